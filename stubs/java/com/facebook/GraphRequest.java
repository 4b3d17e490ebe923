// Stand-in for the Facebook SDK's GraphRequest: answers the friends request from the stand-in's data and accepts feed posts; callbacks run on the main thread.
// An "error" code put into the stand-in's data (tests) fails each request with that code, as a network error (-1) does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse _response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray _objects, GraphResponse _response);
	}

	private final AccessToken m_token;
	private final String m_strPermission;
	private final JSONObject m_post;
	private final Callback m_callback;
	private final GraphJSONArrayCallback m_arrayCallback;
	private Bundle m_parameters = new Bundle();

	private GraphRequest(AccessToken _token, String _permission, JSONObject _post, Callback _callback,
			GraphJSONArrayCallback _arrayCallback) {
		m_token = _token;
		m_strPermission = _permission;
		m_post = _post;
		m_callback = _callback;
		m_arrayCallback = _arrayCallback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken _token, GraphJSONArrayCallback _callback) {
		return new GraphRequest(_token, "user_friends", null, null, _callback);
	}

	/**
	 * The real SDK posts to any graph path; this stub throws FacebookException for any path but
	 * me/feed.
	 */
	public static GraphRequest newPostRequest(AccessToken _token, String _graphPath, JSONObject _graphObject,
			Callback _callback) {
		if (!"me/feed".equals(_graphPath)) {
			throw new FacebookException("stand-in serves only me/feed, not " + _graphPath);
		}
		return new GraphRequest(_token, "publish_actions", _graphObject, _callback, null);
	}

	public void setParameters(Bundle _parameters) {
		m_parameters = _parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		JSONObject user = FacebookSdk.getData().optJSONObject("user");
		FacebookRequestError error = null;
		if (m_token == null || !m_token.getToken().equals(user.optString("token"))) {
			error = new FacebookRequestError(190);
		} else if (!m_token.getPermissions().contains(m_strPermission)) {
			error = new FacebookRequestError(m_post != null ? 200 : 10);
		} else if (FacebookSdk.getData().has("error")) {
			error = new FacebookRequestError(FacebookSdk.getData().optInt("error"));
		}
		GraphResponse response = new GraphResponse(error);
		if (m_arrayCallback != null) {
			JSONArray friends = new JSONArray();
			JSONArray all = FacebookSdk.getData().optJSONArray("friends");
			int limit = m_parameters.getInt("limit", Integer.MAX_VALUE);
			for (int i = 0; error == null && i < all.length() && i < limit; i++) {
				friends.put(all.optJSONObject(i));
			}
			m_arrayCallback.onCompleted(error == null ? friends : null, response);
		} else {
			if (error == null) {
				Log.i("FacebookStandIn", "feed post of " + user.optString("id") + ": " + m_post);
			}
			m_callback.onCompleted(response);
		}
	}
}
