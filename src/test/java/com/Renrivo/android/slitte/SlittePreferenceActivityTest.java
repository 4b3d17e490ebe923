/*
 * Robolectric tests that change a setting the way the settings screen does and then read it back
 * through Preferences, as the rest of the app reads it. One test taps a row through the screen's
 * own adapter. The other feeds the navigation preference's change listener a string value and
 * expects an int to be stored and the navigation manager to be switched.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.navigation.NormalNavigationManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlittePreferenceActivityTest {

    /** Taps the preference row as the user would. */
    private static void tap(SlittePreferenceActivity _activity, String _key) {
        PreferenceScreen screen = _activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (_key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Only the position picks the row here, so the view arguments are passed as null
                // and the id as 0.
                screen.onItemClick(null, null, i, 0);
                return;
            }
        }
        throw new AssertionError(_key + " not shown");
    }

    @Test
    public void aTickedSettingIsWhatTheAppReads() {
        SlittePreferenceActivity activity = Robolectric.setupActivity(SlittePreferenceActivity.class);

        tap(activity, "PREF_AUDIO_ONLY_ON_WIFI");

        // Read with a default of false, so this passes only if the tap actually wrote true under
        // that key.
        assertTrue(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false));
    }

    @Test
    public void navigationModeIsStoredAsTheIntTheNavigationReads() {
        SlittePreferenceActivity activity = Robolectric.setupActivity(SlittePreferenceActivity.class);

        Preference navigation = activity.findPreference("PREF_NAVIGATION_MODE");
        // A list preference hands its listener the chosen value as a String, so "1" is passed here
        // the same way.
        navigation.getOnPreferenceChangeListener().onPreferenceChange(navigation, "1");

        // The stored value must be the int 1 rather than the string, and the navigation singleton
        // must now be the normal manager.
        assertEquals(1, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NAVIGATION_MODE", 0));
        assertTrue(BaseNavigationManager.getINSTANCE() instanceof NormalNavigationManager);
    }
}
