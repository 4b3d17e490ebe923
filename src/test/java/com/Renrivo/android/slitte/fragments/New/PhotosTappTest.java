/*
 * Runs the Albums tapp against a local backend server. The test loads the albums through the data
 * service, shows the tapp as the pager would, and waits for two albums. It taps one and takes its
 * id from the OnSelectAlbumEvent on the bus. It then opens the album's image activity with that
 * album, as the main activity does, and waits for a grid of two images. Each test starts the
 * backend and registers on the bus first, and unregisters and closes the tabs database afterwards.
 */
package com.Renrivo.android.slitte.fragments.New;

import static com.Renrivo.android.slitte.ProTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.TickerTests;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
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
import org.robolectric.RuntimeEnvironment;

/** The Albums tapp and an album's image grid with the albums of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTappTest {
    /**
     * Set by onSelectAlbum; it stays null until an album is tapped.
     */
    private String m_strSelected;

    @Subscribe
    public void onSelectAlbum(OnSelectAlbumEvent _event) {
        m_strSelected = _event.getSelectedAlbum();
    }

    @Before
    public void setUp() throws Exception {
        // Started before any refresh so the data service's requests reach it.
        BackendServer.start();
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        DBTabsManager.getInstance().close();
    }

    @Test
    public void listsTheServersAlbumsAndSelectingOneOpensItsImages() throws Exception {
        // Loads the albums into the local store before the page is shown, so the list has data to
        // fill from.
        TickerTests.refresh(Globals.eDataTypes.Album);
        final PhotosTapp photos = TickerTests.show(new Tab(new JSONObject("{Name:'Albums', Icon:'fotos'}")));
        // The adapter may be filled after show returns, so the test waits for it and for both
        // albums.
        waitFor(() -> photos.getListAdapter() != null && photos.getListAdapter().getCount() == 2);
        assertEquals("Unsere Terrasse", ((Album) photos.getListAdapter().getItem(0)).getName());

        ListView list = photos.getListView();
        // Otto delivers events to subscribers during the post, so m_strSelected is set by the time
        // the next line runs.
        list.performItemClick(list, 2, 0);
        assertEquals("2", m_strSelected);

        // SlitteActivity.selectAlbumEvent opens the album found by that id
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumImagesActivity.class)
                .putExtra("INTENT_EXTRA_ALBUM_DATA", DBAlbumsManager.getInstance().getAlbum(Long.parseLong(m_strSelected)));
        PhotoAlbumImagesActivity album = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, open).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.gvAlbumImages);
        // The grid's adapter may be set after setup returns, so the test waits for it before
        // counting images.
        waitFor(() -> grid.getAdapter() != null);
        // The activity title is the album's name.
        assertEquals("Sommerfest", album.getTitle());
        assertEquals(2, grid.getAdapter().getCount());
    }
}
