/*
 * Checks that TestpushManager asks the backend for a test push only once per installed app
 * version. The test puts one registration ID both into the BackendServer data and into the app
 * preferences, then calls handleTestpush. It waits until the preference holding the last tested
 * version equals the current version code and calls handleTestpush a second time. The server's
 * TestPushes array must then hold exactly one entry, and that entry must be the registration ID.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestpushManagerTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void theServerIsAskedForATestPushOncePerAppVersion() throws Exception {
        BackendServer.start();
        // The server side and the local preference get the same ID, because that ID is the value
        // the first assertion expects the server to record.
        BackendServer.data().getJSONArray("PushRegistrations").put(new JSONObject().put("RegistrationID", "APA91-lindenhof-2"));
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_C2DM_REGISTRATION_ID", "APA91-lindenhof-2");
        // Read once, before either call; both assertions look at this array after the second call.
        final JSONArray testPushes = BackendServer.data().getJSONArray("TestPushes");

        TestpushManager.getInstance().handleTestpush();
        // The test waits because the first call does not finish synchronously. Once
        // PREF_TESTPUSH_LAST_VERSION equals the version code, the second call sees that this
        // version was already handled.
        ProTests.waitFor(() -> Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TESTPUSH_LAST_VERSION", 0)
                == StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        TestpushManager.getInstance().handleTestpush();

        assertEquals("APA91-lindenhof-2", testPushes.getString(0));
        // A length of 1 shows that the second call, made after the version was stored, sent
        // nothing.
        assertEquals(1, testPushes.length());
    }
}
