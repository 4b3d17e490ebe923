/*
 * Robolectric tests of the push receiver, each run against a BackendServer started before it and
 * stopped after it. The first checks that a message arriving while the main screen runs is posted
 * on the notification bus and raises no system notification. The second checks that a message in
 * the background becomes a notification whose intent opens the splash screen with the tapp name.
 * The third checks that a registration ID received after the app's REGISTER request reaches the
 * server through SlitteDataService and sets the stored status to DONE.
 */
package com.Renrivo.android.C2DMLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendServer;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class C2DMBaseReceiverTest {

    private final ArrayList<String> m_alShown = new ArrayList<>();
    private final Context m_context = SlitteApp.getAppContext();

    /**
     * Receives the notification bus's events once a test registers this instance, and collects
     * their messages for waitFor to check.
     */
    @Subscribe
    public void onShowNotification(OnShowNotificationEvent _event) {
        m_alShown.add(_event.getMessage());
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Starts the main screen; returns the service intents its start sent. */
    private ArrayList<Intent> startApp() {
        // setup() runs the activity through its creation lifecycle. The loop then takes every
        // service intent that start queued, which also leaves the queue empty for later checks.
        Robolectric.buildActivity(SlitteActivity.class).setup();
        ArrayList<Intent> alStarted = new ArrayList<>();
        for (Intent intent; (intent = shadowOf((Application) m_context).getNextStartedService()) != null; ) {
            alStarted.add(intent);
        }
        return alStarted;
    }

    @Test
    public void aPushMessageReachesTheMainScreen() throws Exception {
        startApp();
        // Registering on the notification bus lets onShowNotification see what the receiver posts.
        EventBus.getNotificationInstance().register(this);

        new C2DMBaseReceiver().onReceive(m_context, new Intent(Globals.C2DM_RECEIVE_INTENT)
                .putExtra("message", "Heute Live-Musik ab 20 Uhr").putExtra("type", "2"));

        // Waits until the message has been collected instead of checking once straight away.
        ProTests.waitFor(() -> m_alShown.contains("Heute Live-Musik ab 20 Uhr"));
        EventBus.getNotificationInstance().unregister(this);
        // No notification is expected, because the message went to the running screen instead of
        // the status bar.
        assertEquals(0, shadowOf((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aPushMessageInTheBackgroundIsANotificationForTheSplash() {
        // Puts the app in the background so that the push below is expected to become a
        // notification.
        SlitteApp.setIsActivityInForground(false);
        new C2DMBaseReceiver().onReceive(m_context, new Intent(Globals.C2DM_RECEIVE_INTENT)
                .putExtra("message", "Neue Speisekarte").putExtra("type", "ShowTapp").putExtra("tappname", "105"));

        Notification notification = shadowOf((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(C2DMBaseReceiver.NOTIFICATION_ID);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SlitteSplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", open.getAction());
        assertEquals("105", open.getStringExtra("tappname"));
        // A ShowTapp push carries the tapp name but no id extra.
        assertFalse(open.hasExtra("id"));
    }

    @Test
    public void theRegistrationIdReachesTheServerAndTheStatusBecomesDone() throws Exception {
        Intent register = null;
        for (Intent started : startApp()) {
            // Keeps the last started intent with the REGISTER action and ignores the others.
            register = "com.google.android.c2dm.intent.REGISTER".equals(started.getAction()) ? started : register;
        }
        assertEquals("YOUR_PUSH_SENDER_ID", register.getStringExtra("sender"));

        new C2DMBaseReceiver().onReceive(m_context, new Intent(Globals.C2DM_REGISTRATION_INTENT).putExtra("registration_id", "APA91-lindenhof-1"));
        // Handling the ID starts a service; the test waits for its intent before taking it.
        ProTests.waitFor(() -> shadowOf((Application) m_context).peekNextStartedService() != null);
        Intent request = shadowOf((Application) m_context).getNextStartedService();
        assertEquals(SlitteDataService.class.getName(), request.getComponent().getClassName());
        // The service is run by hand with that intent, since Robolectric does not run started
        // services on its own.
        Robolectric.buildService(SlitteDataService.class, request).create().startCommand(0, 1);

        final JSONArray registrations = BackendServer.data().getJSONArray("PushRegistrations");
        // The status is read from preferences, with FIRST_START as the default when none is
        // stored, and must reach DONE.
        ProTests.waitFor(() -> StaticMethods.getC2DMStatusFromPrefs(m_context, eC2DMRegStati.FIRST_START) == eC2DMRegStati.DONE);
        assertEquals("APA91-lindenhof-1", registrations.getJSONObject(0).getString("RegistrationID"));
    }
}
