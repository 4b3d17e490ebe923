/*
 * Runs the client version check against the local BackendServer after editing its version
 * thresholds, and records the status and message it reports. check collects the callback's two
 * arguments in a list. The assertions read that list right after checkVersion returns, so they
 * expect the callback to have run by then.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionCheckerTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Index 0 holds the status and index 1 the message; if the callback never runs, get(0) throws.
     */
    private ArrayList<Object> check() {
        final ArrayList<Object> result = new ArrayList<>();
        new ClientVersionChecker(new IClientVersionChecker() {
            @Override
            public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _status, String _message) {
                result.add(_status);
                result.add(_message);
            }
        }).checkVersion(SlitteApp.getAppContext());
        return result;
    }

    @Test
    public void versionUnderTheServersMinimumMustStop() throws Exception {
        BackendServer.start();
        // With MinVersion 2 and WarnVersion 3, the check is expected to report STOP together with
        // the server's StopMessage text, not WARNING.
        BackendServer.data().getJSONObject("Version").put("MinVersion", 2).put("WarnVersion", 3);

        ArrayList<Object> result = check();

        assertEquals(ClientVersionChecker.eVersionCheckStati.STOP, result.get(0));
        assertEquals(BackendServer.data().getJSONObject("Version").getString("StopMessage"), result.get(1));
    }

    @Test
    public void versionUnderTheWarningVersionWarns() throws Exception {
        BackendServer.start();
        // Only WarnVersion is raised, so the app passes the minimum but falls below the warning
        // threshold.
        BackendServer.data().getJSONObject("Version").put("WarnVersion", 2);

        assertEquals(ClientVersionChecker.eVersionCheckStati.WARNING, check().get(0));
    }
}
