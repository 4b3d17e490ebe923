/*
 * Drives AudioStreamService through its start and stop intents using Robolectric's
 * ShadowMediaPlayer. It records the playing flag of each OnAudioStreamStatusChangedEvent the
 * EventBus delivers. setUp registers the test instance and tearDown unregisters it, so a later
 * test instance does not receive these events. One test plays a registered stream and then stops
 * it. The other makes the data source throw and expects a single stopped status and a self-stop.
 */
package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamServiceTest {

    private static final String URL = "http://app.service.example/stream/lindenhof.mp3";
    /**
     * Playing flags in the order they were received; each test compares the whole list, so any
     * extra or missing event fails it.
     */
    private final ArrayList<Boolean> m_alPlaying = new ArrayList<>();

    @Subscribe
    public void onStatus(OnAudioStreamStatusChangedEvent _event) {
        m_alPlaying.add(_event.isIsPlaying());
    }

    @Before
    public void setUp() {
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * The action is the app's package prefix plus the short command name, and the stream URL
     * travels in INTENT_EXTRA_STREAM_URL.
     */
    private static Intent intent(String _action, String _url) {
        return new Intent(SlitteApp.getAppContext(), AudioStreamService.class)
                .setAction("com.Renrivo.android.slitte." + _action).putExtra("INTENT_EXTRA_STREAM_URL", _url);
    }

    @Test
    public void startPlaysTheStreamAndStopStopsIt() {
        // ShadowMediaPlayer only accepts data sources it has media info for; here that is a 60000
        // ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<AudioStreamService> controller =
                Robolectric.buildService(AudioStreamService.class, intent("START_STREAM", URL)).create().startCommand(0, 1);
        // Preparing completes through the main looper, so it is idled before the playing event is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(true), m_alPlaying);
        // Starting the stream stores its URL in preferences under PREF_PLAYBACK_CONTROL_STREAMURL.
        assertEquals(URL, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null));

        // The second command goes to the same service instance with start ID 2, so it acts on the
        // stream started above.
        controller.withIntent(intent("STOP_STREAM", "stop")).startCommand(0, 2);

        assertEquals(Arrays.asList(true, false), m_alPlaying);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aStreamThatCannotBePlayedReportsStopped() {
        // addException makes setting this URL as the data source throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new java.io.IOException("no stream"));
        ServiceController<AudioStreamService> controller =
                Robolectric.buildService(AudioStreamService.class, intent("START_STREAM", URL)).create().startCommand(0, 1);

        // No looper idle comes before this check, so the stopped status must already have been
        // posted while startCommand ran.
        assertEquals(Arrays.asList(false), m_alPlaying);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
