/*
 * Tests the pro features of the main screen with the debug pro preference switched on. The test
 * object subscribes to the notification bus and collects every message shown into m_alShown. NFC
 * tags arrive as new intents through the activity controller, built by tag. The tests check
 * reading a known card, unloading it on the backend and in the app, the message for an unknown
 * card, and leaving kiosk mode through the kiosk password or a staff login. Because work runs on
 * background threads, every check after an action goes through ProTests.waitFor.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendServer;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Pro device jobs on the main screen: reading customer cards, unloading, leaving kiosk mode. */
@RunWith(RobolectricTestRunner.class)
public class ProCardTest {

    /**
     * Filled by onShowNotification in the order the messages are posted; tests read the first
     * entry.
     */
    private final ArrayList<String> m_alShown = new ArrayList<>();

    /**
     * Called through the notification bus for each message while the test is registered there.
     */
    @Subscribe
    public void onShowNotification(OnShowNotificationEvent _event) {
        m_alShown.add(_event.getMessage());
    }

    @Before
    public void setUp() throws Exception {
        // The pro preference is set before any activity is built, so the main screen starts in pro
        // mode.
        BackendServer.start();
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DEBUG_PRO_MODUS", true);
        // Registers before the test runs, so no early notification is missed; tearDown unregisters
        // so later tests don't collect into this list.
        EventBus.getNotificationInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getNotificationInstance().unregister(this);
        BackendServer.stop();
    }

    /** The system's intent for a tag with this id, as the foreground dispatch delivers it. */
    private static Intent tag(int... _id) {
        // Each int is cast to a byte and keeps only its low 8 bits; 0xA1, which is 161, becomes
        // -95. Values above 0xFF would lose their high bits.
        byte[] baId = new byte[_id.length];
        for (int i = 0; i < _id.length; i++) {
            baId[i] = (byte) _id[i];
        }
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, baId);
    }

    /**
     * Clicks a button inside a dialog by its view id; this throws if the dialog has no such view.
     */
    private static void click(Dialog _dialog, int _id) {
        _dialog.findViewById(_id).performClick();
    }

    @Test
    public void aKnownCardLoadsItsHoldersDataAndBalanceAndCanBeUnloaded() throws Exception {
        ActivityController<SlitteActivity> controller = Robolectric.buildActivity(SlitteActivity.class).setup();

        // Delivers a seven-byte tag id as if it came through foreground dispatch while the screen
        // is in front.
        controller.newIntent(tag(0x04, 0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6));
        // Waits for both the loaded holder and the shown message, since they arrive separately.
        ProTests.waitFor(() -> SlitteApp.getPersonData() != null && !m_alShown.isEmpty());

        assertEquals("P-1001", SlitteApp.getPersonData().getPersonId());
        assertEquals(2500, SlitteApp.getPersonData().getAmountAvailable());
        // An available amount of 2500 must appear in the menu as 25 formatted with two decimals
        // plus the euro sign.
        assertEquals(String.format("%1.2f", 25f) + " \u20ac",
                shadowOf(controller.get()).getOptionsMenu().findItem(R.id.menu_slitte_pro_money_text).getTitle().toString());

        // Choosing unload opens a confirmation dialog; its positive button starts the unload.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_slittepro_uncharge_card);
        click(ShadowDialog.getLatestDialog(), com.Renrivo.android.slitte.widgets.R.id.btnChaynsDialogPositive);
        final JSONObject anna = BackendServer.data().getJSONArray("Persons").getJSONObject(0);
        // The balance must reach 0 first in the backend's record of the first person, then in the
        // app's own person data.
        ProTests.waitFor(() -> anna.getInt("Balance") == 0);
        ProTests.waitFor(() -> SlitteApp.getPersonData().getAccountBalance() == 0);
    }

    @Test
    public void anUnknownCardGivesTheAppsMessage() throws Exception {
        ActivityController<SlitteActivity> controller = Robolectric.buildActivity(SlitteActivity.class).setup();

        // A four-byte id that matches no account.
        controller.newIntent(tag(0x01, 0x02, 0x03, 0x04));
        ProTests.waitFor(() -> !m_alShown.isEmpty());

        assertEquals(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found), m_alShown.get(0));
        // No holder data may be loaded for an unknown card.
        assertEquals(null, SlitteApp.getPersonData());
    }

    @Test
    public void kioskModeEndsOnlyWithTheKioskPasswordOrAStaffLogin() throws Exception {
        // Kiosk mode and its password are set before the activity is built, so the screen starts
        // in kiosk mode.
        SlitteApp.setIsKioskMode(true);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_PASSWORD", "theke42");
        SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Clicks the view of the drawer's last row, which opens the kiosk password dialog.
        drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).performClick();
        Dialog passwordDialog = ShadowDialog.getLatestDialog();

        ((EditText) passwordDialog.findViewById(R.id.etEnterAccountDataLoginName)).setText("falsch");
        // A wrong password must leave kiosk mode on.
        click(passwordDialog, R.id.btnOk);
        assertTrue(SlitteApp.isKioskMode());

        // A long click on the dialog's text opens the staff login dialog instead.
        passwordDialog.findViewById(R.id.tvText).performLongClick();
        Dialog staffDialog = ShadowDialog.getLatestDialog();
        ((EditText) staffDialog.findViewById(R.id.etEnterAccountDataLoginName)).setText("anna");
        ((EditText) staffDialog.findViewById(R.id.etEnterAccountDataPassword)).setText("lindenhof1");
        // Clears earlier toasts so only the answer to this login can match.
        ShadowToast.reset();
        click(staffDialog, R.id.btnOk);
        // A login the backend rejects shows the wrong-password toast and keeps kiosk mode.
        ProTests.waitFor(() -> activity.getString(R.string.wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SlitteApp.isKioskMode());

        ((EditText) staffDialog.findViewById(R.id.etEnterAccountDataLoginName)).setText("petra");
        ((EditText) staffDialog.findViewById(R.id.etEnterAccountDataPassword)).setText("kasse3");
        // A login the backend accepts ends kiosk mode.
        click(staffDialog, R.id.btnOk);
        ProTests.waitFor(() -> !SlitteApp.isKioskMode());
        // The stored flag is read with a default of true, so it must be present and false.
        assertFalse(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_ACTIVE", true));
    }
}
