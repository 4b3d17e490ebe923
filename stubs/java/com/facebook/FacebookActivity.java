// Stand-in for the Facebook SDK's login screen: the stand-in user signs in at once and grants what was asked.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Finishes at once with RESULT_OK, while the SDK's activity first shows a login screen.
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
