// Stand-in for the Facebook SDK's login.LoginManager: login runs through FacebookActivity; its result signs in the stand-in user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class LoginManager {
	public static final int REQUEST_CODE = 0xFB0;
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static LoginManager INSTANCE;

	private final Map<CallbackManager, FacebookCallback<LoginResult>> m_callbacks = new WeakHashMap<CallbackManager, FacebookCallback<LoginResult>>();

	public static synchronized LoginManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LoginManager();
		}
		return INSTANCE;
	}

	public void registerCallback(CallbackManager _callbackManager, FacebookCallback<LoginResult> _callback) {
		m_callbacks.put(_callbackManager, _callback);
	}

	/**
	 * Read and publish logins take one path here and accept any permission; the real SDK throws
	 * when a publish permission is asked for in a read login.
	 */
	public void logInWithReadPermissions(Activity _activity, Collection<String> _permissions) {
		logIn(_activity, _permissions);
	}

	public void logInWithPublishPermissions(Activity _activity, Collection<String> _permissions) {
		logIn(_activity, _permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** Called by CallbackManager with every result its activity gets. */
	public boolean onActivityResult(CallbackManager _callbackManager, int _requestCode, int _resultCode, Intent _data) {
		FacebookCallback<LoginResult> callback = m_callbacks.get(_callbackManager);
		if (_requestCode != REQUEST_CODE || callback == null) {
			return false;
		}
		if (_resultCode != Activity.RESULT_OK || _data == null) {
			callback.onCancel();
			return true;
		}
		// Every requested permission is granted, plus public_profile and those of the current
		// token; the real SDK grants only what the user accepts.
		JSONObject user = FacebookSdk.getData().optJSONObject("user");
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("public_profile");
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) {
			permissions.addAll(current.getPermissions());
		}
		permissions.addAll(_data.getStringArrayListExtra(EXTRA_PERMISSIONS));
		Log.i("FacebookStandIn", "login " + user.optString("id") + " granted " + permissions);
		AccessToken.setCurrentAccessToken(new AccessToken(user.optString("token"), null, user.optString("id"),
				permissions, null, null, null, null));
		Profile.fetchProfileForCurrentAccessToken();
		callback.onSuccess(new LoginResult());
		return true;
	}

	private void logIn(Activity _activity, Collection<String> _permissions) {
		ArrayList<String> permissions = _permissions != null ? new ArrayList<String>(_permissions) : new ArrayList<String>();
		_activity.startActivityForResult(new Intent(_activity, FacebookActivity.class)
				.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions), REQUEST_CODE);
	}
}
