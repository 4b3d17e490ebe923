/*
 * Shows a date picker, a time picker, or a date picker followed by a time picker, as chosen by the
 * numeric type. The picked value is sent to the page function named by callback, wrapped as
 * selectedDate. The selected, min and max dates arrive in seconds and are scaled to milliseconds
 * before they reach the pickers. In dateTime mode, the date result decides whether the time picker
 * opens or the date result is sent at once.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows a date and/or time picker and passes the selected timestamp to the callback
 *
 */
public class DateTimePickerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    /**
     * Seconds; if the page does not send it, it stays at the int default of 0 and becomes 0 ms.
     */
    private int selectedDate;

    private int minDate;

    private int maxDate;

    @JSONRequired
    private int  type;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getActivity() != null){

            // The multiplication by 1000L widens to long first, so large second counts do not
            // overflow int. For example, 1700000000 seconds gives 1700000000000 ms.
            long lTimestamp = -1;
            try {
                lTimestamp = selectedDate * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }

            long tminDate = -1;
            try {
                tminDate = minDate * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }

            long tmaxDate = -1;
            try {
                tmaxDate = maxDate * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These final copies let the anonymous callbacks below capture the min and max values.
            final long fminDate = tminDate;
            final long fmaxDate = tmaxDate;

            // getType maps any value it cannot match to dateTime, so every request takes one of
            // the three named branches.
            switch (getType()){

                case date:

                    // In date mode, the picker result goes straight to the page callback.
                    new SlitteDatePicker(_requestHandler.getActivity(), lTimestamp, new IValueCallback<Long>() {
                        @Override
                        public void callback(Long Value) {
                            DateTimePickerCall.this.injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(Value));
                        }
                    }, fminDate, fmaxDate);

                    break;
                case time:

                    new SlitteTimePicker(_requestHandler.getActivity(), lTimestamp, new IValueCallback<Long>() {
                        @Override
                        public void callback(Long Value) {
                            DateTimePickerCall.this.injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(Value));
                        }
                    }, true,  fminDate, fmaxDate);
                    break;
                case dateTime:

                    new SlitteDatePicker(_requestHandler.getActivity(), lTimestamp, new IValueCallback<Long>() {
                        @Override
                        public void callback(final Long DValue) {
                            // A negative date result skips the time picker and is reported as it
                            // is.
                            if (DValue >= 0){
                                new SlitteTimePicker(_requestHandler.getActivity(), (DValue * 1000), new IValueCallback<Long>() {
                                    @Override
                                    public void callback(Long Value) {
                                        DateTimePickerCall.this.injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(Value));
                                    }
                                }, false, fminDate, fmaxDate);
                            } else {
                                DateTimePickerCall.this.injectJavascript(_requestHandler, callback, new DateTimePickerCallResponse(DValue));
                            }

                        }
                    }, fminDate, fmaxDate);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Finds the constant whose value equals type. For example, 2 gives time, while 0 or 3 match no
     * constant and give dateTime.
     */
    private DatePickerType getType(){
        DatePickerType retval = DatePickerType.dateTime;
        for (int i = 0; i < DatePickerType.values().length; i++){
            if (DatePickerType.values()[i].getValue() == type){
                retval = DatePickerType.values()[i];
                break;
            }
        }
        return retval;
    }

    /**
     * JSON payload with the single field selectedDate, holding the picker's value.
     */
    private class DateTimePickerCallResponse {
        @SuppressWarnings("FieldCanBeLocal")
        private long selectedDate;

        public DateTimePickerCallResponse(long _selectedDate){
            this.selectedDate = _selectedDate;
        }
    }

    /**
     * The page sends the values 1, 2 and 4 in type. The lookup compares these values and not
     * ordinals, so reordering the constants does not change the mapping.
     */
    private enum DatePickerType {
        date(1),
        time(2),
        dateTime(4);

        private int value;

        DatePickerType(int _value){
            value = _value;
        }

        public int getValue(){
            return value;
        }
    }
}
