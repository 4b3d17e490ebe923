/*
 * Drives the kiosk-mode fragment in a bare activity. Activating with two different passwords must
 * leave kiosk mode off. Matching passwords must turn it on, post one OnReinitEvent on the Otto
 * bus, store the password and the discharge-card flag, and store no area. The test registers
 * itself on the bus to count those events.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KioskModeFragmentTest {

    /**
     * Filled by onReinit for each event delivered while the test is registered on the bus.
     */
    private final ArrayList<Object> m_alReinits = new ArrayList<>();

    @Subscribe
    public void onReinit(OnReinitEvent _event) {
        m_alReinits.add(_event);
    }

    @Test
    public void startingKioskModeNeedsTheSamePasswordTwiceAndStoresTheSettings() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KioskModeFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        EventBus.getInstance().register(this);
        // Runs queued main-thread work so the layout is settled before the field's position is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The password field must start no higher than the header image height, so the header does
        // not cover it.
        assertTrue("below the header", activity.findViewById(R.id.etKioskModePassword).getTop()
                >= activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_image_height));
        ((EditText) activity.findViewById(R.id.etKioskModePassword)).setText("theke42");
        ((EditText) activity.findViewById(R.id.etKioskModePasswordRepeat)).setText("theke24");

        // The two passwords differ ("theke42" and "theke24"), so this click must not start kiosk
        // mode.
        activity.findViewById(R.id.btnKioskModeActivate).performClick();
        assertFalse(SlitteApp.isKioskMode());

        ((EditText) activity.findViewById(R.id.etKioskModePasswordRepeat)).setText("theke42");
        ((CheckBox) activity.findViewById(R.id.cbKioskModeDischargeCard)).setChecked(false);
        activity.findViewById(R.id.btnKioskModeActivate).performClick();
        // Unregisters before the asserts so no later event can change the count.
        EventBus.getInstance().unregister(this);

        assertTrue(SlitteApp.isKioskMode());
        // Exactly one reinit is expected: from the successful click, with none from the rejected
        // one.
        assertEquals(1, m_alReinits.size());
        assertEquals("theke42", Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_PASSWORD", ""));
        assertFalse(Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", true));
        // No area was chosen, so no area key may be written.
        assertFalse(Preferences.exists(activity, "PREFERENCES_KIOSK_MODE_AREA"));
    }
}
