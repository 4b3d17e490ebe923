// Stand-in for the Facebook SDK's CallbackManager: hands an activity's result to the login callback registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
	public boolean onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		return LoginManager.getInstance().onActivityResult(this, _requestCode, _resultCode, _data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
