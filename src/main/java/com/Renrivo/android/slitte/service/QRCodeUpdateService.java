/*
 * Worked off one intent at a time on a background thread, after which the IntentService stops
 * itself. It builds the account QR value from the logged-in person, the location ID from resources
 * and the current UTC time, or leaves it null. It then sends an update broadcast carrying that
 * value to each widget provider of this app.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;

/**
 * Started on login and logout: computes the account QR value of the logged-in person (null when
 * logged out) and hands it to this package's app widgets, then stops itself.
 */
public class QRCodeUpdateService extends IntentService {
	/**
	 * Extra under which the widgets receive the value; null means no one is logged in.
	 */
	public static final String INTENT_EXTRA_QR_CODE_VALUE = "INTENT_EXTRA_QR_CODE_VALUE";

	public QRCodeUpdateService() {
		super("QRCodeUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent _intent) {
		Logger.enter();
		// Stays null when no one is logged in or the person ID is missing, and the widgets are
		// still told, so they can clear the code.
		String strValue = null;
		String strPersonID = LoginManager.getInstance().getPersonID();
		if (LoginManager.getInstance().isLoggedIn() && strPersonID != null) {
			QRCodeValueGenerator generator = new QRCodeValueGenerator();
			generator.PersonID = strPersonID;
			generator.LocationID = getResources().getInteger(R.integer.locationid);
			// The UTC time is part of the value, so each run gives a new value even for the same
			// person.
			generator.Timestamp = TimeManager.getInstance().getUTCTime();
			strValue = generator.encodeForAccount();
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
			// Providers of other apps are skipped; only this package's widgets get the value.
			if (getPackageName().equals(info.provider.getPackageName())) {
				// One broadcast per provider carries all of its widget IDs, so every instance of
				// that widget gets the same value.
				sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider))
						.putExtra(INTENT_EXTRA_QR_CODE_VALUE, strValue));
			}
		}
	}
}
