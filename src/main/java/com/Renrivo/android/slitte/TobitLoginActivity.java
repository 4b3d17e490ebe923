/*
 * Drives a login screen that switches between a form and a progress indicator: a button hands user
 * name and password, or a Facebook connect, to LoginManager, and the outcome comes back as events
 * on the app's EventBus, which the activity listens to from onCreate to onDestroy.
 * m_bAwaitPermissions keeps the activity open after a Facebook login that asked for extra
 * permissions until the permissions event arrives; only then may finishIfLoggedIn close it.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Login with user name and password, or with Facebook. With INTENT_EXTRA_LOGIN_TYPE_FACEBOOK the
 * Facebook login starts at once (and asks for INTENT_EXTRA_PERMISSIONS); with
 * INTENT_EXTRA_LOGIN_TYPE_TOBIT only the user and password form is offered. Finishes once logged in.
 */
public class TobitLoginActivity extends BaseFragmentActivity {
	private View m_vForm;
	private View m_vProgress;
	private TextView m_tvError;
	private boolean m_bAwaitPermissions;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_tobit_login);
		m_vForm = findViewById(R.id.llTobitLoginForm);
		m_vProgress = findViewById(R.id.pbTobitLogin);
		m_tvError = (TextView) findViewById(R.id.tvTobitLoginError);
		final EditText etUser = (EditText) findViewById(R.id.etTobitLoginUser);
		final EditText etPassword = (EditText) findViewById(R.id.etTobitLoginPassword);
		View btnFacebook = findViewById(R.id.btnTobitLoginFacebook);
		// Registered here and unregistered in onDestroy, so login events reach this instance only
		// while it exists.
		EventBus.getInstance().register(this);

		findViewById(R.id.btnTobitLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The user name is trimmed, but the password is used exactly as typed.
				String strUser = etUser.getText().toString().trim();
				String strPassword = etPassword.getText().toString();
				if (TextUtils.isEmpty(strUser) || TextUtils.isEmpty(strPassword)) {
					showError(getString(R.string.tobit_login_missing));
				} else {
					showProgress(true);
					LoginManager.getInstance().openTobitSession(null, strUser, strPassword);
				}
			}
		});
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				connectFacebook(null);
			}
		});

		// The Tobit extra hides the Facebook button; the Facebook extra starts a login at once,
		// but only on first creation, so a recreated activity does not start a second login.
		if (getIntent().hasExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT")) {
			btnFacebook.setVisibility(View.GONE);
		} else if (getIntent().hasExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK") && _savedInstanceState == null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> alPermissions = (ArrayList<String>) getIntent().getSerializableExtra("INTENT_EXTRA_PERMISSIONS");
			connectFacebook(alPermissions);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		if (_item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}

	private void connectFacebook(ArrayList<String> _permissions) {
		showProgress(true);
		// A null or empty list means no permissions, so there is nothing extra to wait for.
		m_bAwaitPermissions = _permissions != null && _permissions.size() > 0;
		// The Facebook result reaches this activity's CallbackManager through the base class's
		// onActivityResult.
		LoginManager.getInstance().silentFacebookConnect(this, getCallbackManager(), _permissions);
	}

	@Subscribe
	public void onLoginDoneEvent(OnLoginDoneEvent _event) {
		// A successful OnLoginDoneEvent changes nothing here; closing waits for onLoggedInEvent or
		// the permissions event.
		if (!_event.isSuccess()) {
			m_bAwaitPermissions = false;
			showError(getString(R.string.tobit_login_failed));
		}
	}

	@Subscribe
	public void onRequestPermissionsChangedEvent(OnRequestPermissionsChangedEvent _event) {
		// The permissions answer ends the wait whether they were granted or not, and the screen
		// closes if the login holds.
		m_bAwaitPermissions = false;
		finishIfLoggedIn();
	}

	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event) {
		if (_event.isSuccess()) {
			finishIfLoggedIn();
		} else {
			// The session's own status message is preferred; an empty one falls back to the
			// generic failure text.
			String strMessage = LoginManager.getInstance().getTobitSession().getStatusMessage();
			showError(TextUtils.isEmpty(strMessage) ? getString(R.string.tobit_login_failed) : strMessage);
		}
	}

	private void finishIfLoggedIn() {
		// Both conditions must hold: logged in, with no permission request still pending.
		if (!m_bAwaitPermissions && LoginManager.getInstance().isLoggedIn()) {
			finish();
		}
	}

	private void showError(String _message) {
		showProgress(false);
		m_tvError.setText(_message);
		m_tvError.setVisibility(View.VISIBLE);
	}

	/**
	 * Progress and form are shown alternately and any earlier error is hidden, so showError calls
	 * this first and then shows its message.
	 */
	private void showProgress(boolean _show) {
		m_vProgress.setVisibility(_show ? View.VISIBLE : View.GONE);
		m_vForm.setVisibility(_show ? View.GONE : View.VISIBLE);
		m_tvError.setVisibility(View.GONE);
	}
}
