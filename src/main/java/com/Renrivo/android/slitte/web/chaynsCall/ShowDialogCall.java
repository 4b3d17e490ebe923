/*
 * Shows a native dialog described by the page's Dialog object and reports which button closed it.
 * The title, the message and the POSITIVE and NEGATIVE button texts are looked up from Dialog and
 * passed to ChaynsDialogManager.showDialog. Its Integer result is translated into a ButtonTypes
 * value and sent back to the named callback. The select-dialog calls reuse Dialog and ButtonTypes
 * and also read multiselect, quickfind and displayMe from the same object.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

import java.util.ArrayList;

public class ShowDialogCall extends BaseChaynsCall {

    @JSONRequired
    private Dialog dialog;
    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // Both a parsed dialog and an activity are needed; without either, no dialog is shown and
        // the page gets no reply.
        if (this.dialog != null && _requestHandler.getActivity() != null){
            ChaynsDialogManager.showDialog(_requestHandler.getActivity(), this.dialog.getTitle(), this.dialog.getMessage(), this.dialog.getButtonText(ButtonTypes.POSITIVE), this.dialog.getButtonText(ButtonTypes.NEGATIVE), new IValueCallback<Integer>() {
                @Override
                public void callback(Integer _type) {
                    int newValue = 0;
                    // The manager's codes 0, 1 and 2 map to CANCEL (-1), POSITIVE (1) and NEGATIVE
                    // (0), so 2 becomes 0. Any other code keeps newValue at 0, the same number as
                    // NEGATIVE.
                    switch (_type){
                        case 0:
                            newValue = ButtonTypes.CANCEL.getValue();
                            break;
                        case 1:
                            newValue = ButtonTypes.POSITIVE.getValue();
                            break;
                        case 2:
                            newValue = ButtonTypes.NEGATIVE.getValue();
                            break;
                        default:
                            break;
                    }
                    injectJavascript(_requestHandler, callback, new ShowDialogCallResponse(newValue));
                }
            });
        }
    }

    /**
     * The numbers are the values exchanged with the page: CANCEL -1, NEGATIVE 0, POSITIVE 1.
     * Button.getButtonType matches the page's int against them.
     */
    public enum ButtonTypes{
        CANCEL(-1),
        NEGATIVE(0),
        POSITIVE(1);

        private int value;

        ButtonTypes(int _value){
            this.value = _value;
        }

        public int getValue(){
            return this.value;
        }
    }

    private class ShowDialogCallResponse{
        private int buttonType;

        public ShowDialogCallResponse(int _buttonType){
            this.buttonType = _buttonType;
        }
    }

    /**
     * Never constructed in this file; its fields are only read here, through these getters.
     */
    public class Dialog{
        private String title, message;
        private ArrayList<Button> buttons;
        private boolean multiselect, quickfind, displayMe;

        public String getTitle(){
            return this.title;
        }

        public String getMessage(){
            return this.message;
        }

        /**
         * Returns the text of the first non-null button whose type matches. It returns null when
         * buttons is null or empty or when nothing matches, and that null is passed on to the
         * dialog manager as it is.
         */
        public String getButtonText(ButtonTypes _type){
            String retval = null;
            if (this.buttons != null && this.buttons.size() > 0) {
                for (int i = 0; i < this.buttons.size(); i++) {
                    if (this.buttons.get(i) != null && this.buttons.get(i).getButtonType() == _type) {
                        retval = this.buttons.get(i).getText();
                        break;
                    }
                }
            }
            return retval;
        }

        public ArrayList<Button> getButton(){
            return this.buttons;
        }

        public boolean isMultiselect(){
            return this.multiselect;
        }

        public boolean isQuickfind(){
            return this.quickfind;
        }

        public boolean isDisplayMe(){
            return this.displayMe;
        }

        private class Button{
            private String text;
            private int buttonType;

            public String getText(){
                return this.text;
            }

            /**
             * Unknown numbers fall back to POSITIVE: buttonType 7 matches no constant, so that
             * button counts as positive and may supply the POSITIVE text, while 0 maps to
             * NEGATIVE.
             */
            public ButtonTypes getButtonType(){
                ButtonTypes retval = ButtonTypes.POSITIVE;
                for (int i = 0; i < ButtonTypes.values().length; i++){
                    if (this.buttonType == ButtonTypes.values()[i].getValue()){
                        retval = ButtonTypes.values()[i];
                        break;
                    }
                }
                return retval;
            }
        }
    }
}
