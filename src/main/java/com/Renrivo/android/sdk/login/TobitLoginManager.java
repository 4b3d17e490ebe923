package com.Renrivo.android.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sammelpunkt für alle Methoden, die die Login Activity betreffen.
 */
public class TobitLoginManager {

	/**
	 * Zeigt die Tobit Login Activity an.
	 * 
	 * @param _activity
	 *            Parent Activity
	 * @param _args
	 *            Extras, die an die Login Activity übergeben werden.
	 */
	public static void showLoginScreen(Activity _activity, Bundle _args) {
		// The given activity is both the intent's context and the one that starts the login
		// screen.
		Intent loginActivitiyIntent = new Intent(_activity, LoginActivity.class);
		loginActivitiyIntent.putExtras(_args);
		_activity.startActivity(loginActivitiyIntent);
	}

}
