/*
 * Runs APKDownloader against the BackendServer for one APK file name, collects every progress
 * value passed to its callback, and blocks on the task's result. The test then checks the size of
 * the downloaded file and that the last progress value is 100. It also checks that an activity was
 * started to install the file, with the APK MIME type and the file's own path.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class APKDownloaderTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        BackendServer.start();
        final ArrayList<Integer> progress = new ArrayList<>();

        File apk = new APKDownloader(new IValueCallback<Integer>() {
            @Override
            public void callback(Integer _value) {
                progress.add(_value);
            }
        }).execute("77890-12345.apk").get();
        // Idling the main looper runs anything the download posted there, so progress callbacks
        // and the install intent have arrived before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(65536, apk.length());
        // Only the last reported value is fixed; how many intermediate values came before it is
        // left open.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The MIME type the app sets is the concatenation of these two Globals constants.
        assertEquals(Globals.APK_INTENT1 + Globals.APK_INTENT2, install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }
}
