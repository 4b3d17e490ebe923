/*
 * Acts as an invisible entry point for NFC system intents: when the app isn't in the foreground it
 * flags the read and forwards the tag id to the splash screen, otherwise it posts the whole intent
 * on the event bus; it finishes immediately either way.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class NFCIntentReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);

		if (!SlitteApp.isActivityInForground() && getIntent() != null && getIntent().getExtras() != null) {
			// App is not started and an NFC tag has been read
			SlitteApp.setisNFCReadForCheck(true);
			Intent intent = new Intent(this, SlitteSplashScreenActivity.class);
			intent.setAction(getIntent().getAction());
			// Only the tag id is forwarded; other extras are dropped.
			intent.putExtra(NfcAdapter.EXTRA_ID, getIntent().getExtras().getByteArray(NfcAdapter.EXTRA_ID));
			startActivity(intent);
		} else {
			if (getIntent() != null)
				handelintent(getIntent());
		}

		finish();
	}

	private void handelintent(Intent intent) {
		Logger.enter();
		if (intent != null) {
			EventBus.getInstance().post(new OnNFCReceivedFromSystemIntentEvent(intent));
		}
	}
}
