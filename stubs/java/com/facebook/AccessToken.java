// Stand-in for the Facebook SDK's AccessToken: the current token is kept across starts and trackers hear of each change.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
	private static final String PREFS = "com.facebook.AccessTokenManager";
	private static AccessToken s_current;
	private static boolean s_bLoaded;
	static final ArrayList<AccessTokenTracker> s_trackers = new ArrayList<AccessTokenTracker>();

	private final String m_strToken;
	private final String m_strApplicationId;
	private final String m_strUserId;
	private final Set<String> m_permissions;

	/**
	 * This stub drops declined permissions, source and both dates, and it accepts a null or empty
	 * token, application id or user id, which the SDK's token rejects.
	 */
	public AccessToken(String _token, String _applicationId, String _userId, Collection<String> _permissions,
			Collection<String> _declinedPermissions, String _source, Date _expirationTime, Date _lastRefreshTime) {
		m_strToken = _token;
		m_strApplicationId = _applicationId;
		m_strUserId = _userId;
		m_permissions = _permissions != null ? new HashSet<String>(_permissions) : new HashSet<String>();
	}

	public String getToken() {
		return m_strToken;
	}

	public String getUserId() {
		return m_strUserId;
	}

	public Set<String> getPermissions() {
		return m_permissions;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		if (!s_bLoaded && FacebookSdk.getContext() != null) {
			s_bLoaded = true;
			String stored = prefs().getString("token", null);
			if (stored != null) {
				try {
					JSONObject json = new JSONObject(stored);
					JSONArray perms = json.getJSONArray("permissions");
					ArrayList<String> permissions = new ArrayList<String>();
					for (int i = 0; i < perms.length(); i++) {
						permissions.add(perms.getString(i));
					}
					s_current = new AccessToken(json.getString("token"), json.optString("appId", null),
							json.optString("userId", null), permissions, null, null, null, null);
				} catch (JSONException e) {
					prefs().edit().remove("token").apply();
				}
			}
		}
		return s_current;
	}

	public static void setCurrentAccessToken(AccessToken _token) {
		AccessToken old;
		synchronized (AccessToken.class) {
			old = getCurrentAccessToken();
			s_current = _token;
			s_bLoaded = true;
			if (FacebookSdk.getContext() != null) {
				SharedPreferences.Editor editor = prefs().edit();
				if (_token == null) {
					editor.remove("token");
				} else {
					try {
						editor.putString("token", new JSONObject().put("token", _token.m_strToken)
								.put("appId", _token.m_strApplicationId).put("userId", _token.m_strUserId)
								.put("permissions", new JSONArray(_token.m_permissions)).toString());
					} catch (JSONException e) {
						throw new FacebookException(e.getMessage());
					}
				}
				editor.apply();
			}
		}
		// Trackers are called directly on this thread whenever the object differs, whereas the SDK
		// compares tokens with equals and sends the change as a local broadcast.
		if (old != _token) {
			ArrayList<AccessTokenTracker> trackers;
			synchronized (s_trackers) {
				trackers = new ArrayList<AccessTokenTracker>(s_trackers);
			}
			for (AccessTokenTracker tracker : trackers) {
				tracker.onCurrentAccessTokenChanged(old, _token);
			}
		}
	}

	static synchronized void reset() {
		s_current = null;
		s_bLoaded = false;
		synchronized (s_trackers) {
			s_trackers.clear();
		}
	}

	private static SharedPreferences prefs() {
		return FacebookSdk.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
