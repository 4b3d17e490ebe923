// Stand-in for the Facebook SDK's FacebookSdk: keeps the app context; the token cache lives there.
package com.facebook;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {
	private static Context s_context;
	private static JSONObject s_data;

	/** A new app instance (as in tests) starts without the token and trackers of the one before. */
	public static synchronized void sdkInitialize(Context _context) {
		if (s_context != _context.getApplicationContext()) {
			s_context = _context.getApplicationContext();
			AccessToken.reset();
		}
	}

	static Context getContext() {
		return s_context;
	}

	/** The stand-in's own data: its one user ("user") and that user's friends ("friends"). */
	public static synchronized JSONObject getData() {
		if (s_data == null) {
			try (InputStream in = FacebookSdk.class.getResourceAsStream("facebook-standin.json")) {
				s_data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} catch (java.io.IOException | JSONException e) {
				throw new FacebookException("stand-in data: " + e);
			}
		}
		return s_data;
	}
}
