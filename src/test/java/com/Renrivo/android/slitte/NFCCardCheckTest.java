/*
 * Sends an NFC tag intent to NFCIntentReceiver while the app counts as not in the foreground. It
 * checks that the intent is forwarded to the splash screen, then starts SlitteActivity with the
 * same intent content. It waits until a dialog shows the server's answer. The answer comes from
 * BackendServer after setup, so the dialog is polled through ProTests.waitFor.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user's (non-pro) card check: the tag read while the app is closed starts it and shows the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class NFCCardCheckTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void aTagReadWhileTheAppIsClosedIsCheckedByTheServer() throws Exception {
        BackendServer.start();
        // Marks the app as closed, which is expected to make the receiver forward the tag instead
        // of handling it in place.
        SlitteApp.setIsActivityInForground(false);
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] { 0x04, (byte) 0xD4, (byte) 0xE5 });

        // Only create is run, so the receiver is expected to start the next activity from
        // onCreate.
        Robolectric.buildActivity(NFCIntentReceiver.class, tag).create();
        Intent forwarded = shadowOf((Application) SlitteApp.getAppContext()).getNextStartedActivity();
        assertEquals(SlitteSplashScreenActivity.class.getName(), forwarded.getComponent().getClassName());

        // The splash screen itself is not run; its intent is copied with its extras and pointed at
        // SlitteActivity.
        Robolectric.buildActivity(SlitteActivity.class, new Intent(forwarded).setClass(SlitteApp.getAppContext(), SlitteActivity.class)).setup();
        // Waits until a dialog exists and contains the message view, since the answer arrives
        // asynchronously.
        ProTests.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.Renrivo.android.slitte.widgets.R.id.tvChaynsDialogMessage) != null);

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(com.Renrivo.android.slitte.widgets.R.id.tvChaynsDialogMessage);
        // Without a logged-in user, the card check is expected to ask the user to log in.
        assertEquals("Bitte melde dich an, um deine Karte zu prüfen.", message.getText().toString());
    }
}
