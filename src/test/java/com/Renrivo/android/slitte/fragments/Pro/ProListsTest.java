/*
 * Robolectric tests for the pro list fragments and OpenCardBookingsActivity against the backend
 * replacement, which is started and stopped around each test. show hosts a ListFragment in a bare
 * FragmentActivity and waits for its adapter. rows joins the items' toString values for contains
 * checks and failure messages. Fragment counts subtract the list's header views, so only data rows
 * are counted.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.OpenCardBookingsActivity;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pro tapps ActiveCards and OpenBookings and the current card's bookings. */
@RunWith(RobolectricTestRunner.class)
public class ProListsTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static ListView show(final ListFragment _fragment) throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Commits into android.R.id.content and runs the transaction at once, so the fragment's
        // view exists; the adapter arrives later, hence the wait.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) _fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ProTests.waitFor(() -> _fragment.getListAdapter() != null);
        return _fragment.getListView();
    }

    private static String rows(ListAdapter _adapter) {
        // Appends each item's toString followed by '|', so items a and b give "a|b|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _adapter.getCount(); i++) {
            sb.append(_adapter.getItem(i)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void activeCardsListsTheServersActiveCardsAndTappingOneMakesItCurrent() throws Exception {
        ListView list = show(new ProActiveCardFragment());

        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertTrue(rows(list.getAdapter()), rows(list.getAdapter()).contains("Petra Schulz"));
        // Clicks the first row after the headers, the first card, which must then become the
        // current person P-1001.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("P-1001", SlitteApp.getPersonData().getPersonId());
    }

    @Test
    public void openBookingsListsTheUnpaidBookings() throws Exception {
        ListView list = show(new ProOpenBookingFragment());

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertTrue(rows(list.getAdapter()), rows(list.getAdapter()).contains("Latte Macchiato"));
    }

    @Test
    public void theCurrentCardsBookingsComeFromTheServer() throws Exception {
        // Sets the current person from the card id before the activity starts; the activity is
        // then expected to list that card's two bookings with a title containing 25.
        SlitteApp.setPersonData(PayBitSystemConnector.getInstance().getPersonData("04A1B2C3D4E5F6", false));
        final OpenCardBookingsActivity activity = Robolectric.setupActivity(OpenCardBookingsActivity.class);

        ProTests.waitFor(() -> activity.getListAdapter() != null);
        assertEquals(2, activity.getListAdapter().getCount());
        assertTrue(rows(activity.getListAdapter()).contains("Frühstück Lindenhof, Kaffee"));
        assertTrue(activity.getTitle().toString(), activity.getTitle().toString().contains("25"));
    }
}
