package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.Renrivo.android.helpers.Logger;
import com.facebook.CallbackManager;

/**
 * Base of the app's activities: owns the Facebook CallbackManager that logins and permission
 * requests started from the activity register on, and hands it every activity result.
 */
public class BaseFragmentActivity extends ActionBarActivity {
	private CallbackManager m_callbackManager;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		// Created before super.onCreate, so fragments restored there can already get it.
		m_callbackManager = CallbackManager.Factory.create();
		super.onCreate(_savedInstanceState);
	}

	/** The subclasses answer android.R.id.home, so the up arrow is shown wherever there is an action bar. */
	@Override
	protected void onPostCreate(Bundle _savedInstanceState) {
		super.onPostCreate(_savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// Without this hand-over, Facebook login and permission callbacks registered on the
		// manager never fire.
		m_callbackManager.onActivityResult(_requestCode, _resultCode, _data);
	}
}
