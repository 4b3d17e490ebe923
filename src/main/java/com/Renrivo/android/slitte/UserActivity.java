/*
 * Shows the account page in a ChaynsWebView and builds its URL from the account service address
 * (the debug one when PREF_DEBUG_TEST_SERVICE is set), the URL-encoded web token and optional
 * extra parameters. The web view is paused and resumed together with the activity.
 */
package com.Renrivo.android.slitte;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * The logged-in person's account page (balance, bookings, top-up) from the account service, with
 * the optional INTENT_EXTRA_URL_PARAMS ("p1&p2...") appended; the logout button ends the login.
 */
public class UserActivity extends BaseFragmentActivity {
	private ChaynsWebView m_wvUserPage;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		String strWebToken = LoginManager.getInstance().getWebToken();
		// Without a web token there is no login to show, so the activity closes before any layout
		// is set and m_wvUserPage stays null.
		if (strWebToken == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_user);
		setTitle(LoginManager.getInstance().getName());
		m_wvUserPage = (ChaynsWebView) findViewById(R.id.wvUserPage);
		findViewById(R.id.btnUserLogout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				LoginManager.getInstance().logout(false);
				finish();
			}
		});

		// The token is encoded, e.g. "a b" becomes "TobitAccessToken=a%20b", so characters such as
		// & or = in it cannot split the query.
		String strUrl = (Preferences.getPreference(this, Globals.PREF_DEBUG_TEST_SERVICE, false)
				? Globals.URL_GET_ACCOUNT_DATA_DEBUG : Globals.URL_GET_ACCOUNT_DATA) + "TobitAccessToken="
				+ Uri.encode(strWebToken);
		String strParams = getIntent().getStringExtra("INTENT_EXTRA_URL_PARAMS");
		if (!TextUtils.isEmpty(strParams)) {
			// The extra parameters are appended as they are, e.g. "p1=1&p2=2" adds "&p1=1&p2=2",
			// so they must already be encoded.
			strUrl += "&" + strParams;
		}
		// ChaynsWebView's login/logout handlers read the Tab its view carries.
		Tab tab = new Tab();
		tab.setUrl(strUrl);
		m_wvUserPage.setTag(tab);
		m_wvUserPage.loadUrl(strUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_wvUserPage != null) {
			m_wvUserPage.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (m_wvUserPage != null) {
			m_wvUserPage.onPause();
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		if (_item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}
}
