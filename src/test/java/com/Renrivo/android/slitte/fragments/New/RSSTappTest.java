/*
 * Robolectric tests for the RSS tapp over the feed that the backend replacement serves. Every test
 * shows the stored tab "Neuigkeiten" through TickerTests.show. It then waits through waitForList
 * for the adapter class that the tab's display type selects, and checks the item count, the opened
 * item or the date visibility of a freshly rendered first row. showWith first rewrites that tab's
 * display type and date flag and stores it again, so the fragment is built with those settings.
 */
package com.Renrivo.android.slitte.fragments.New;

import static com.Renrivo.android.slitte.ProTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.TickerTests;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An RSS tapp (type 6) with the feed of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class RSSTappTest {

    @Before
    public void setUp() throws Exception {
        // The backend replacement runs before the tab refresh, so the refresh has a server to read
        // from.
        BackendServer.start();
        TickerTests.refresh(Globals.eDataTypes.Tabs);
    }

    @After
    public void tearDown() {
        DBTabsManager.getInstance().close();
    }

    private static ListAdapter waitForList(final RSSTapp _rss, final Class<?> _adapter) throws Exception {
        // Waits until the adapter has the expected class, not merely until one is set, so an
        // adapter of another class cannot end the wait. The adapter is then read again and
        // returned.
        waitFor(() -> _adapter.isInstance(_rss.getListAdapter()));
        return _rss.getListAdapter();
    }

    private static int dateVisibility(RSSTapp _rss, int _id) {
        // Renders position 0 anew, with no view to recycle, and returns the visibility of the view
        // with the given id inside that row.
        return _rss.getListAdapter().getView(0, null, _rss.getListView()).findViewById(_id).getVisibility();
    }

    @Test
    public void showsTheFeedAsCardsWithDatesAndOpensAnItem() throws Exception {
        RSSTapp rss = TickerTests.show(DBTabsManager.getInstance().getTab("Neuigkeiten"));

        ListAdapter items = waitForList(rss, TickerListAdapterDefault.class);
        assertEquals(2, items.getCount());
        assertEquals(701, ((News) items.getItem(0)).getId());
        assertEquals(View.VISIBLE, dateVisibility(rss, R.id.tvTickerCardDate));

        ListView list = rss.getListView();
        // The click uses list position 1 yet opens item 701, which is the adapter's item 0, so the
        // list's positions run one ahead of the adapter's.
        list.performItemClick(list, 1, 0);
        Intent detail = shadowOf(rss.getActivity()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(701, ((News) detail.getParcelableExtra("INTENT_EXTRA_NEWS_DATA")).getId());
    }

    private static RSSTapp showWith(int _iDisplayType) throws Exception {
        Tab tab = DBTabsManager.getInstance().getTab("Neuigkeiten");
        // Changes the display type and hides dates on the stored tab, then writes it back through
        // addTab before TickerTests.show.
        tab.setRssDisplayType(_iDisplayType);
        tab.setShowRSSDate(false);
        DBTabsManager.getInstance().addTab(tab);
        return TickerTests.show(tab);
    }

    @Test
    public void theCompactDisplayTypeListsWithoutDatesWhenTheTappHidesThem() throws Exception {
        // The compact type must lead to TickerListAdapterCompact, which waitForList waits for.
        RSSTapp rss = showWith(RSSTapp.RSS_DISPLAY_TYPE_COMPACT);

        assertEquals(2, waitForList(rss, TickerListAdapterCompact.class).getCount());
        assertEquals(View.GONE, dateVisibility(rss, R.id.tvTickerCardCompactShortDate));
    }

    @Test
    public void cardsHideTheirDatesWhenTheTappHidesThem() throws Exception {
        // Display type 0 gives the default card adapter, as the wait below expects, so this checks
        // the card date view of the same feed with dates switched off.
        RSSTapp rss = showWith(0);

        waitForList(rss, TickerListAdapterDefault.class);
        assertEquals(View.GONE, dateVisibility(rss, R.id.tvTickerCardDate));
    }
}
