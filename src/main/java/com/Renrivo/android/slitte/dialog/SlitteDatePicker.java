/*
 * Building the object opens the dialog and reports through the callback; nothing is kept
 * afterwards, so the instance has no further use.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

/**
 * Date picker shown at once. Times in ms, 0 = not given (now, no limit); the callback gets the picked
 * day (time of day kept) in Unix seconds, or -1 when cancelled.
 */
public class SlitteDatePicker
{
    public SlitteDatePicker(Activity _activity, long _lSelectedMs, final IValueCallback<Long> _callback, long _lMinMs, long _lMaxMs)
    {
        // One Calendar serves as both the dialog's start date and the result, which is how the
        // time of day survives: e.g. a selected 14:30 on 3 May, picked as 5 May, gives 5 May 14:30
        // in seconds.
        final Calendar calendar = Calendar.getInstance();
        // Values of 0 or below keep the current time.
        if (_lSelectedMs > 0)
        {
            calendar.setTimeInMillis(_lSelectedMs);
        }
        DatePickerDialog dialog = new DatePickerDialog(_activity, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker _view, int _iYear, int _iMonth, int _iDay)
            {
                calendar.set(_iYear, _iMonth, _iDay);
                // Integer division drops the milliseconds.
                _callback.callback(calendar.getTimeInMillis() / 1000);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The limits apply to the picker only; the result is not checked again.
        if (_lMinMs > 0)
        {
            dialog.getDatePicker().setMinDate(_lMinMs);
        }
        if (_lMaxMs > 0)
        {
            dialog.getDatePicker().setMaxDate(_lMaxMs);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface _dialog)
            {
                // Called on the dialog's cancel path; a dismiss that is not a cancel sends
                // nothing.
                _callback.callback(-1L);
            }
        });
        dialog.show();
    }
}
