package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

/**
 * Time picker shown at once for the day of the given time (ms, 0 = now). The callback gets the picked
 * time in Unix seconds, kept within min/max (ms, 0 = no limit). Cancelled: -1 when only a time is asked,
 * else the given day unchanged (its date was already picked).
 */
public class SlitteTimePicker
{
    public SlitteTimePicker(Activity _activity, long _lSelectedMs, final IValueCallback<Long> _callback, final boolean _bTimeOnly,
                            final long _lMinMs, final long _lMaxMs)
    {
        final Calendar calendar = Calendar.getInstance();
        if (_lSelectedMs > 0)
        {
            calendar.setTimeInMillis(_lSelectedMs);
        }
        // Taken before the picker changes the calendar, so a cancel can return the time the caller
        // gave.
        final long lGivenSeconds = calendar.getTimeInMillis() / 1000;
        TimePickerDialog dialog = new TimePickerDialog(_activity, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker _view, int _iHour, int _iMinute)
            {
                // The date stays as given; only hour and minute come from the picker.
                calendar.set(Calendar.HOUR_OF_DAY, _iHour);
                calendar.set(Calendar.MINUTE, _iMinute);
                // Milliseconds are not reset, but they drop out in the division by 1000.
                calendar.set(Calendar.SECOND, 0);
                long lMs = calendar.getTimeInMillis();
                // Min is checked before max. For example, with min 12:00, picking 11:30 gives
                // 12:00. If min lies after max, the result is max.
                if (_lMinMs > 0 && lMs < _lMinMs)
                {
                    lMs = _lMinMs;
                }
                if (_lMaxMs > 0 && lMs > _lMaxMs)
                {
                    lMs = _lMaxMs;
                }
                _callback.callback(lMs / 1000);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface _dialog)
            {
                // With _bTimeOnly the caller gets -1. Otherwise it gets the day it passed in,
                // unchanged, down to the second.
                _callback.callback(_bTimeOnly ? -1L : lGivenSeconds);
            }
        });
        dialog.show();
    }
}
