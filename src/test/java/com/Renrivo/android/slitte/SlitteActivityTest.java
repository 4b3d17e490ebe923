package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the start through the launcher, the tabs, the drawer, tapps chosen by link, back. */
@RunWith(RobolectricTestRunner.class)
public class SlitteActivityTest {

    private Application m_app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        m_app = (Application) SlitteApp.getAppContext();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Starts the launcher with the intent, then the activity it hands on to, then the data service the first start asks for. */
    private SlitteActivity start(Intent _intent) throws Exception {
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, _intent).setup();
        Intent forwarded = shadowOf(m_app).getNextStartedActivity();
        assertEquals(SlitteActivity.class.getName(), forwarded.getComponent().getClassName());
        final SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class, forwarded).setup().get();
        final Intent[] service = new Intent[1];
        ProTests.waitFor(() -> {
            Intent next = shadowOf(m_app).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("SlitteDataService")) {
                service[0] = next;
            }
            return service[0] != null;
        });
        Robolectric.buildService(TickerTests.Refresh.class).create().get().run(service[0]);
        ProTests.waitFor(() -> drawer(activity).getCount() == 7);
        return activity;
    }

    private static ViewPager pager(SlitteActivity _activity) {
        return (ViewPager) _activity.findViewById(R.id.main_view_pager);
    }

    private static TabListAdapter drawer(SlitteActivity _activity) {
        return (TabListAdapter) ((HeaderViewListAdapter) ((ListView) _activity.findViewById(R.id.left_drawer)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theStartShowsTheServersTappsAsTabsAndInTheDrawer() throws Exception {
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = pager(activity);
        String[] titles = { "Aktuelles", "Reservierung", "Bestellen", "Fotos", "Speisekarte", "Neuigkeiten", "Info" };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
            assertEquals(titles[i], drawer(activity).getItem(i).getText());
        }
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aSwipeAndADrawerRowSelectTheirTapp() throws Exception {
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        pager(activity).setCurrentItem(1);
        ProTests.waitFor(() -> drawer(activity).getItem(1).isSelected());

        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        list.performItemClick(list, 3 + list.getHeaderViewsCount(), 0);
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3 && drawer(activity).getItem(3).isSelected());
    }

    @Test
    public void aSelectTappLinkOpensThatTapp() throws Exception {
        final SlitteActivity activity = start(new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL,
                Uri.parse("chayns://selectTapp?ShowName=Fotos")));
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3);
    }

    @Test
    public void theLastSelectedTappIsShownAgainOnTheNextStart() throws Exception {
        Preferences.setPreference(m_app, "PREF_LAST_SELECTED_TAPP", 104);
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ProTests.waitFor(() -> pager(activity).getCurrentItem() == 3);
    }

    @Test
    public void theNormalNavigationModeOfTheSettingsShowsOneTappAtATime() throws Exception {
        Preferences.setPreference(m_app, "PREF_NAVIGATION_MODE", 1);
        final SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        list.performItemClick(list, 2 + list.getHeaderViewsCount(), 0);
        ProTests.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.rlFragmentContainer) instanceof OrderArticleOverviewFragment);
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        SlitteActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.onBackPressed();
        assertTrue(!Preferences.getPreference(m_app, "PREF_KILLED_APP_TEST", false));
        activity.onBackPressed();
        assertTrue(Preferences.getPreference(m_app, "PREF_KILLED_APP_TEST", false));
    }
}
