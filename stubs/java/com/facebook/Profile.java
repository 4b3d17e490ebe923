// Stand-in for the Facebook SDK's Profile: the profile of the current token's user, known only for the stand-in's own user.
package com.facebook;

import org.json.JSONObject;

public final class Profile {
	private static Profile s_current;

	private final JSONObject m_json;

	private Profile(JSONObject _json) {
		m_json = _json;
	}

	public static synchronized Profile getCurrentProfile() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			s_current = null;
		} else if (s_current == null || !s_current.getId().equals(token.getUserId())) {
			fetchProfileForCurrentAccessToken();
		}
		return s_current;
	}

	public static synchronized void fetchProfileForCurrentAccessToken() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		JSONObject user = FacebookSdk.getData().optJSONObject("user");
		s_current = token != null && user.optString("token").equals(token.getToken()) ? new Profile(user) : null;
	}

	public String getId() {
		return m_json.optString("id");
	}

	public String getName() {
		return m_json.optString("name");
	}

	public String getFirstName() {
		return m_json.optString("first_name");
	}

	public String getLastName() {
		return m_json.optString("last_name");
	}
}
