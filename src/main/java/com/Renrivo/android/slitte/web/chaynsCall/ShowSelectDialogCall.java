/*
 * Shows a list selection dialog built from the page's entries and the shared Dialog description,
 * then returns the chosen entries. Each JSONSelectItem with a non-null value becomes a
 * ChaynsSelectDialogListItem carrying its image, value, name and selected flag.
 * ChaynsDialogManager.showSelectDialog displays these with the multiselect and quickfind options
 * and hands back the selected list. That list is converted to SelectItem entries and sent with a
 * button type derived from whether anything was chosen.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

public class ShowSelectDialogCall extends BaseChaynsCall {

    /**
     * Entries as sent by the page; never assigned within this class.
     */
    private ArrayList<JSONSelectItem> list;
    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        // A null or empty list, a missing dialog or a missing activity means no dialog and no
        // reply.
        if (this.list != null && this.list.size() > 0 && this.dialog != null && _requestHandler.getActivity() != null){

            ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<>();
            for (int i = 0; i < this.list.size(); i++){
                // Null entries and entries without a value are dropped; if every entry is dropped,
                // the dialog still opens with an empty list.
                if (this.list.get(i) != null && this.list.get(i).getValue() != null){
                    ChaynsSelectDialogListItem dialogItem = new ChaynsSelectDialogListItem(this.list.get(i).getImage(), this.list.get(i).getValue(), this.list.get(i).getName(), this.list.get(i).isSelected());
                    items.add(dialogItem);
                }
            }

            ChaynsDialogManager.showSelectDialog(_requestHandler.getActivity(), this.dialog.getTitle(), this.dialog.getMessage(), this.dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE), this.dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE), this.dialog.isMultiselect(), this.dialog.isQuickfind(), items, new IValueCallback<ArrayList<ChaynsSelectDialogListItem>>() {
                @Override
                public void callback(ArrayList<ChaynsSelectDialogListItem> Value) {
                    // As in the Facebook picker, a non-empty result reports POSITIVE (1) and a
                    // null or empty one NEGATIVE (0), so CANCEL is never reported.
                    int buttonType = (Value != null && Value.size() > 0 ? ShowDialogCall.ButtonTypes.POSITIVE.getValue() : ShowDialogCall.ButtonTypes.NEGATIVE.getValue());
                    injectJavascript(_requestHandler, callback, new ShowSelectDialogCallResponse(buttonType, Value));
                }
            });
        }
    }

    /**
     * Never constructed here; its fields are only read, through these getters, while the dialog
     * items are built.
     */
    private class JSONSelectItem{
        private String name, image;
        private Object value;
        private boolean isSelected;

        public String getName(){
            return this.name;
        }

        public Object getValue(){
            return this.value;
        }

        public boolean isSelected(){
            return this.isSelected;
        }

        public String getImage(){
            return this.image;
        }
    }

    private class ShowSelectDialogCallResponse{
        private ArrayList<SelectItem> selection;
        private int buttonType;

        public ShowSelectDialogCallResponse(int _buttonType, ArrayList<ChaynsSelectDialogListItem> _items){
            this.buttonType = _buttonType;
            this.selection = new ArrayList<>();
            // selection is never null after construction; null items in the result are skipped.
            if (_items != null && _items.size() > 0){
                for (int i = 0; i < _items.size(); i++){
                    if(_items.get(i) != null)this.selection.add(new SelectItem(_items.get(i)));
                }
            }
        }

        private class SelectItem{
            private String name;
            private Object value, jsonObject;

            public SelectItem(ChaynsSelectDialogListItem _item){
                // name is read from the list item's getValue() and value from its getKey();
                // jsonObject is copied as returned and may be null.
                this.name = _item.getValue();
                this.value = _item.getKey();
                this.jsonObject = _item.getJSONObject();
            }
        }
    }
}
