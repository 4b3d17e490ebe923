/*
 * Exercises SlitteDataService's request handling against the BackendServer data. Each test calls
 * onHandleIntent directly with an intent from DataIntentFactory and collects, in order of arrival,
 * the tab-change and update-complete events the EventBus delivers. setUp starts the server before
 * subscribing; tearDown unsubscribes, closes the tabs database manager and stops the server. The
 * tests cover a first tab load, an incremental reload keyed on the stored tapp timestamp, a full
 * first-start load, and failure with the server stopped.
 */
package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendServer;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlitteDataServiceTest {

    /**
     * Both event types in arrival order, so tests can check which came first.
     */
    private final ArrayList<Object> m_alEvents = new ArrayList<>();

    @Subscribe
    public void onTabsChanged(OnTabsChangedEvent _event) {
        m_alEvents.add(_event);
    }

    @Subscribe
    public void onUpdateComplete(OnUpdateCompleteEvent _event) {
        m_alEvents.add(_event);
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        DBTabsManager.getInstance().close();
        BackendServer.stop();
    }

    /**
     * Runs a request on a fresh service instance synchronously on the test thread, so all events
     * are in the list when onHandleIntent returns. The last event must be the
     * OnUpdateCompleteEvent for the requested type; if another event came last, the cast throws.
     */
    private OnUpdateCompleteEvent load(Globals.eDataTypes _type) {
        m_alEvents.clear();
        Robolectric.buildService(SlitteDataService.class).create().get()
                .onHandleIntent(SlitteDataService.DataIntentFactory.createDataRequestIntent(_type));
        OnUpdateCompleteEvent complete = (OnUpdateCompleteEvent) m_alEvents.get(m_alEvents.size() - 1);
        assertEquals(_type, complete.getDataType());
        return complete;
    }

    @Test
    public void tabsRefreshStoresTheServersTappsAndTellsTheApp() {
        assertTrue(load(Globals.eDataTypes.Tabs).isSuccess());

        // The tab-change event arrives before the completion event.
        assertTrue(m_alEvents.get(0) instanceof OnTabsChangedEvent);
        assertEquals("Speisekarte", DBTabsManager.getInstance().getTabByTappID(105).getText());
        assertTrue(DBTabsManager.getInstance().getTab("Verwaltung").isShowOnlyAdminMode());
        // The timestamp stored here is what the next tab request is measured against.
        assertEquals(1700000108L, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L));
        assertEquals("LOC-1234", SlitteApp.getSettings().getLocationPersonID());
    }

    @Test
    public void secondRefreshGetsOnlyTappsChangedSinceTheStoredTimestamp() throws Exception {
        load(Globals.eDataTypes.Tabs);
        JSONArray tabs = BackendServer.data().getJSONArray("Tabs");
        // Tapps at positions 4 and 6 of the served list: the first gets new text but keeps its old
        // TimeStamp, the second gets new text and a newer TimeStamp.
        JSONObject menu = tabs.getJSONObject(4);
        JSONObject info = tabs.getJSONObject(6);
        menu.put("Text", "Karte");
        info.put("Text", "Über uns").put("TimeStamp", 1700000200L);

        assertTrue(load(Globals.eDataTypes.Tabs).isSuccess());

        // Still the old text, because its TimeStamp was not raised, so the reload did not fetch
        // it.
        assertEquals("Speisekarte", DBTabsManager.getInstance().getTabByTappID(105).getText());
        assertEquals("Über uns", DBTabsManager.getInstance().getTabByTappID(107).getText());
        // The stored timestamp advances to the newest changed tapp's value.
        assertEquals(1700000200L, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L));
    }

    @Test
    public void firstStartLoadsEverythingTheLocationHas() throws Exception {
        // The served version is raised to 2 so the check on PREF_SERVER_APKVERSION shows that the
        // full load stores it.
        BackendServer.data().getJSONObject("Version").put("CurrentVersion", 2);

        assertTrue(load(Globals.eDataTypes.All).isSuccess());

        assertEquals(7.0134, SlitteApp.getLocationData().getLongitude(), 1e-6);
        assertEquals("201234567890123", SlitteApp.getLocation().getFaceBookId());
        assertEquals(4, DBNewsManager.getInstance().getNews(null, 0).size());
        assertEquals(2, DBNewsManager.getInstance().getAdBannerChangedCount());
        assertEquals(3, DBAlbumsManager.getInstance().getAlbumImages(1).size());
        assertEquals("Kaffee", DBArticleManager.getInstance().getArticle(1001).getArticleName());
        assertTrue(DBBeaconManager.getInstance().hasBeacons());
        assertEquals(2, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SERVER_APKVERSION", 0));
        assertTrue(new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png")).exists());
    }

    @Test
    public void withTheServerStoppedTheUpdateFails() {
        BackendServer.stop();

        // With the server stopped, the request completes with isSuccess false.
        assertFalse(load(Globals.eDataTypes.Ticker).isSuccess());
        // The completion event is the only event: no tab-change event is posted on failure.
        assertEquals(1, m_alEvents.size());
    }
}
