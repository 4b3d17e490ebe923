/*
 * Holds one entry of a select dialog list, with a key, display text, optional icon URL and
 * selection flag, plus two attached JSON objects that are only stored and returned. toJSON turns
 * the entry into a JSON object.
 */
package com.Renrivo.android.slitte.widgets.dialogs.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsSelectDialogListItem {

    /**
     * The key can be any object, and toJSON writes it under "Value".
     */
    private Object m_key;
    private JSONObject m_jsonObject;
    private JSONObject m_fbJSONObject;
    private String m_value;
    private String m_iconURL;
    private boolean m_isSelected;

    /**
     * With this constructor the icon URL stays null, so toJSON leaves out "Image".
     */
    public ChaynsSelectDialogListItem(Object _key, String _value, boolean _isSelected) {
        m_key = _key;
        m_value = _value;
        m_isSelected = _isSelected;
    }

    public ChaynsSelectDialogListItem(String _iconURL,
                                      Object _key,
                                      String _value,
                                      boolean _isSelected) {
        m_iconURL = _iconURL;
        m_key = _key;
        m_value = _value;
        m_isSelected = _isSelected;
    }

    public String getValue() {
        return m_value;
    }

    public boolean isSelected() {
        return m_isSelected;
    }

    /**
     * Selection is only a flag on this item. Nothing here clears other items when one is selected.
     */
    public void setSelected(boolean selected) {
        m_isSelected = selected;
    }

    public Object getKey() {
        return m_key;
    }

    public String getIconURL() {
        return m_iconURL;
    }

    public void setJSONObject(JSONObject _object) {
        m_jsonObject = _object;
    }
    public JSONObject getJSONObject() {
        return m_jsonObject;
    }

    public void setFBJSONObject(JSONObject _object) {
        m_fbJSONObject = _object;
    }
    public JSONObject getFBJSONObject() {
        return m_fbJSONObject;
    }

    /**
     * Writes the display text as "Text", the key as "Value" and the icon as "Image". If a put
     * throws, the trace is printed and the object is returned with only the keys written before
     * the failure.
     */
    public JSONObject toJSON() {
        JSONObject retval = new JSONObject();
        try {
            retval.put("Text", m_value);
            retval.put("Value", m_key);
            retval.put("Image", m_iconURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }
}
