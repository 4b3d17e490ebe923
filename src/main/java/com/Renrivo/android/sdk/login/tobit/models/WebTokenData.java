/*
 * Wraps the account service's JSON description of a token's owner and reads each field only when
 * its getter runs, so the JSON object passed in is the only state and nothing is checked up front.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import org.json.JSONObject;

/** The person a web token belongs to, as the account service describes it. */
public class WebTokenData {

    private final JSONObject m_json;

    public WebTokenData(JSONObject _json) {
        m_json = _json;
    }

    public String getFirstName() {
        return m_json.optString("FirstName", null);
    }

    public String getLastName() {
        return m_json.optString("LastName", null);
    }

    public String getName() {
        return m_json.optString("Name", null);
    }

    public String getFacebookUserID() {
        return m_json.optString("FacebookUserID", null);
    }

    public int getTobitUserID() {
        // optInt yields 0 when TobitUserID is missing or not a number, so 0 also means no ID.
        return m_json.optInt("TobitUserID");
    }

    public String getPersonID() {
        return m_json.optString("PersonID", null);
    }

    JSONObject toJSON() {
        return m_json;
    }
}
