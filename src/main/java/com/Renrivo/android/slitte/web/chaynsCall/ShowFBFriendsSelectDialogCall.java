/*
 * Shows a Facebook friends picker built from the same Dialog description as ShowDialogCall, plus
 * an optional preSelection, and reports the chosen friends back to the page.
 * ChaynsDialogManager.showFBFriendsDialog also receives the request handler's Facebook callback
 * manager, the multiselect and displayMe flags and both button texts. The list it returns is
 * reduced to each item's Facebook JSON fields. That list is sent with a button type derived from
 * whether anything was selected.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {

    /**
     * Optional entries to preselect, passed to the dialog manager unchanged; may be null.
     */
    private ArrayList<String> preSelection;
    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // The page gets no reply when the activity or the dialog is missing.
        if (_requestHandler.getActivity() != null && this.dialog != null){
            ChaynsDialogManager.showFBFriendsDialog(_requestHandler.getActivity(), _requestHandler.getFacebookCallbackManager(), this.dialog.getTitle(), this.dialog.getMessage(), this.dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE), this.dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE), this.dialog.isMultiselect(), this.preSelection, this.dialog.isDisplayMe(), new IValueCallback<ArrayList<ChaynsSelectDialogListItem>>() {
                @Override
                public void callback(ArrayList<ChaynsSelectDialogListItem> Value) {
                    // The button type is derived from the result, not from the button pressed. A
                    // non-empty selection reports POSITIVE (1) and a null or empty one NEGATIVE
                    // (0), so CANCEL is never sent here.
                    int buttonType = (Value != null && Value.size() > 0 ? ShowDialogCall.ButtonTypes.POSITIVE.getValue() : ShowDialogCall.ButtonTypes.NEGATIVE.getValue());
                    injectJavascript(_requestHandler, callback, new ShowFBFriendsSelectDialogCallResponse(buttonType, Value));
                }
            });
        }
    }

    private class ShowFBFriendsSelectDialogCallResponse{
        private ArrayList<SelectItem> selection;
        private int buttonType;

        public ShowFBFriendsSelectDialogCallResponse(int _buttonType, ArrayList<ChaynsSelectDialogListItem> _items){
            this.buttonType = _buttonType;
            // selection is never null after construction; it is empty when nothing was chosen.
            this.selection = new ArrayList<>();
            if (_items != null && _items.size() > 0){
                for (int i = 0; i < _items.size(); i++){
                    JSONObject object = _items.get(i).getFBJSONObject();
                    // Items without a Facebook JSON object are skipped, so selection can be
                    // shorter than the returned list.
                    if(object != null)this.selection.add(new SelectItem(object));
                }
            }
        }

        private class SelectItem{
            /**
             * Typed as Object so each JSON value is copied in whatever type the JSON holds; absent
             * keys leave the field null.
             */
            private Object first_name, gender, last_name, name, id;

            public SelectItem(JSONObject _user){
                if (_user.has("first_name")){
                    // JSONObject.get throws only for a missing key, which has() already rules out;
                    // any caught exception is printed and leaves this field null.
                    try {
                        this.first_name = _user.get("first_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (_user.has("gender")){
                    try {
                        this.gender = _user.get("gender");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (_user.has("last_name")){
                    try {
                        this.last_name = _user.get("last_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (_user.has("name")){
                    try {
                        this.name = _user.get("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (_user.has("id")){
                    try {
                        this.id = _user.get("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
