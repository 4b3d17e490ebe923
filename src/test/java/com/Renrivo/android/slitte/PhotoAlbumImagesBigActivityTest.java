/*
 * Drives the full-screen album viewer through Robolectric against the test backend: album images
 * are loaded into the database by TickerTests.refresh, then the viewer is opened with an album and
 * a start position, or with a plain list of image URLs. open stores its controller in the static
 * s_controller and waits until the pager has been laid out and shows the requested page. Later
 * steps in a test use that controller to save state, restart or destroy the screen. Swipes and
 * taps are simulated as raw touch events, and shareIntent reads the share menu's intent back
 * through reflection.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.ProTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.imageviewer.ImageFragment;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/** An album's images full screen: paging, captions, sharing, leaving; and a web page's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumImagesBigActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend before it builds any activity or refreshes data.
        BackendServer.start();
    }

    @After
    public void tearDown() {
        // Closes the shared tabs database singleton after each test; nothing here destroys
        // s_controller.
        DBTabsManager.getInstance().close();
    }

    /**
     * Holds the viewer last built by open or by the restore test, so a test can later pause, save,
     * restart or destroy it.
     */
    private static ActivityController<PhotoAlbumImagesBigActivity> s_controller;

    /**
     * A position the pager can't reach makes waitFor time out after 10 s rather than return a
     * half-built screen.
     */
    private static PhotoAlbumImagesBigActivity open(Intent _intent, final int _iPosition) throws Exception {
        s_controller = Robolectric.buildActivity(PhotoAlbumImagesBigActivity.class, _intent).setup();
        final PhotoAlbumImagesBigActivity activity = s_controller.get();
        ImageViewPager pager = pager(activity);
        // A width above 0 means layout has run, so swipes have real distances; the count and
        // current item show the adapter is filled and has moved to the requested page.
        waitFor(() -> pager.getWidth() > 0 && pager.getAdapter() != null && pager.getAdapter().getCount() > _iPosition
                && pager.getCurrentItem() == _iPosition);
        return activity;
    }

    private static ImageViewPager pager(PhotoAlbumImagesBigActivity _activity) {
        return (ImageViewPager) _activity.findViewById(R.id.vpImagePager);
    }

    /**
     * The intent carries database album 1 and the start position; the viewer may show a different
     * page when the position is out of range.
     */
    private static Intent albumAt(int _iPosition) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumImagesBigActivity.class)
                .putExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_ALBUM_DATA, DBAlbumsManager.getInstance().getAlbum(1))
                .putExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_POSITION_DATA, _iPosition);
    }

    private static void touch(View _view, int _iAction, float _x, long _lDown, long _lTime) {
        // Every event is placed at half the view's height with meta state 0; only x and the times
        // vary.
        MotionEvent event = MotionEvent.obtain(_lDown, _lTime, _iAction, _x, _view.getHeight() / 2f, 0);
        _view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void openedAtPositionTwoItShowsThatImageASwipeMovesOnAndATapHidesTheCaptions() throws Exception {
        // Adds a fourth image to the first album in the server data, so there is a page after
        // position 2 to swipe to.
        BackendServer.data().getJSONArray("Albums").getJSONObject(0).getJSONArray("Images")
                .put(new JSONObject("{Source:'https://app.service.example/images/album_fest_1.png', Name:'Die Gäste'}"));
        // Pulls the changed album data from the backend into the database before the viewer reads
        // it.
        TickerTests.refresh(Globals.eDataTypes.Album);
        PhotoAlbumImagesBigActivity activity = open(albumAt(2), 2);
        final ImageViewPager pager = pager(activity);
        final ImageFragment image = (ImageFragment) ((ImageFragmentAdapter) pager.getAdapter()).getFragment(2);
        // The page at position 2 must show its own caption, which proves the start position was
        // honoured.
        assertEquals("Abendsonne", image.getTvDescription().getText().toString());

        long lDown = SystemClock.uptimeMillis();
        // Starts the drag at 80 % of the width. The moves go to 65, 50, 35, 20 and 5 % at 10 ms
        // steps, and the release is at 5 % after 60 ms: a quick leftward fling over three quarters
        // of the width, which pages forward once.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, lDown, lDown);
        for (int i = 1; i <= 5; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - 0.15f * i), lDown, lDown + 10 * i);
        }
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.05f, lDown, lDown + 60);
        waitFor(() -> pager.getCurrentItem() == 3);

        final ImageFragment next = (ImageFragment) ((ImageFragmentAdapter) pager.getAdapter()).getFragment(3);
        View photo = next.getView().findViewById(R.id.slideshow_photo);
        lDown = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the photo and not a drag.
        touch(photo, MotionEvent.ACTION_DOWN, 10, lDown, lDown);
        touch(photo, MotionEvent.ACTION_UP, 10, lDown, lDown + 50);
        waitFor(() -> next.getView().findViewById(R.id.slideshow_text_background_land).getVisibility() != View.VISIBLE);
        // The same tap also hides the action bar.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void openedPastTheAlbumsEndItShowsAndSharesTheLastImage() throws Exception {
        // The album keeps only its three server images here, so position 5 is past the end.
        TickerTests.refresh(Globals.eDataTypes.Album);
        Intent intent = albumAt(5);
        Field provider = PhotoAlbumImagesBigActivity.class.getDeclaredField("m_shareActionProvider");
        provider.setAccessible(true);
        final PhotoAlbumImagesBigActivity activity;
        synchronized (DBAlbumsManager.class) { // the images come from the database after the share menu was made
            activity = Robolectric.buildActivity(PhotoAlbumImagesBigActivity.class, intent).setup().get();
            // The share provider is set while the lock is held; only afterwards can the pager be
            // filled.
            waitFor(() -> provider.get(activity) != null);
        }
        // Three images and a requested position of 5 must end on the last page, index 2.
        waitFor(() -> pager(activity).getAdapter() != null && pager(activity).getAdapter().getCount() == 3 && pager(activity).getCurrentItem() == 2);
        File file = new File(FileManager.getImagePath(activity, FileManager.eImageTypes.AlbumImage, "album_terrasse_3.png"));
        // The share intent must point at the local file of the last image, not at its web address.
        assertEquals(Uri.fromFile(file), shareIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void afterTheSystemEndedTheAppTheRestoredImagesShowTheirCaptions() throws Exception {
        // Saves the state of a viewer opened at the first image and destroys it, as the system
        // would before ending the process.
        TickerTests.refresh(Globals.eDataTypes.Album);
        open(albumAt(0), 0);
        Bundle state = new Bundle();
        s_controller.pause().stop().saveInstanceState(state).destroy();
        for (String strField : new String[] { "m_ivpViewPager", "m_ifaAdapter" }) { // a new process has neither
            Field field = ImageFragment.class.getDeclaredField(strField);
            field.setAccessible(true);
            // The fields are static, so the receiver is null; clearing them leaves the restored
            // fragments without the pager and adapter a fresh process would lack.
            field.set(null, null);
        }

        // Passing the saved bundle lets the fragment manager recreate the image fragments from
        // state instead of through the adapter.
        s_controller = Robolectric.buildActivity(PhotoAlbumImagesBigActivity.class, albumAt(0)).setup(state);
        ImageFragment image = null;
        for (Fragment fragment : s_controller.get().getSupportFragmentManager().getFragments()) {
            // Picks the restored fragment whose argument says it shows the first image.
            if (fragment instanceof ImageFragment && fragment.getArguments().getInt("image_view_index") == 0) {
                image = (ImageFragment) fragment;
            }
        }
        assertEquals("Die Terrasse am Morgen", image.getTvDescription().getText().toString());
        // The caption's background must be visible again after the restore, not only its text set.
        assertEquals(View.VISIBLE, image.getView().findViewById(R.id.slideshow_text_background_land).getVisibility());
    }

    @Test
    public void theShareIntentCarriesTheImageTheAlbumGridStored() throws Exception {
        TickerTests.refresh(Globals.eDataTypes.Album);
        // Opens the album grid; its intent uses the extra key as a literal string.
        Intent grid = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumImagesActivity.class)
                .putExtra("INTENT_EXTRA_ALBUM_DATA", DBAlbumsManager.getInstance().getAlbum(1));
        PhotoAlbumImagesActivity album = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, grid).setup().get();
        final File file = new File(FileManager.getImagePath(album, FileManager.eImageTypes.AlbumImage, "album_terrasse_3.png"));
        // A non-empty file means the grid has downloaded the third image to disk, which the share
        // intent must later point to.
        waitFor(() -> file.length() > 0);
        GridView gvImages = (GridView) album.findViewById(R.id.gvAlbumImages);
        for (int i = 0; i < 3; i++) {
            // Each of the first three cells must be square: its height equals the column width.
            assertEquals(gvImages.getColumnWidth(), gvImages.getChildAt(i).getHeight());
        }
        // Clicking the third cell starts the viewer; open then builds it from that started intent
        // and waits for page 2.
        gvImages.performItemClick(gvImages, 2, 2);

        PhotoAlbumImagesBigActivity activity = open(shadowOf(album).getNextStartedActivity(), 2);

        Intent share = shareIntent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the image family of the MIME type is checked, so any image subtype passes.
        assertTrue(share.getType().startsWith("image/"));
    }

    /** The intent the share menu's ShareActionProvider hands to the chosen app. */
    private static Intent shareIntent(PhotoAlbumImagesBigActivity _activity) throws Exception {
        // Support ActivityChooserModel keeps a model per history file name. Looking one up with
        // the provider's file name yields the model holding the intent set on the provider. The
        // members are reached by reflection because they are not public.
        Field provider = PhotoAlbumImagesBigActivity.class.getDeclaredField("m_shareActionProvider");
        provider.setAccessible(true);
        Field history = android.support.v7.widget.ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        history.setAccessible(true);
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", android.content.Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(get.invoke(null, _activity, history.get(provider.get(_activity))));
    }

    @Test
    public void aPagesPicturesAreShownInTheirOrder() throws Exception {
        // Two web picture addresses in order; no album or position is given, so open waits for
        // page 0.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://app.service.example/images/album_fest_1.png",
                "https://app.service.example/images/album_fest_2.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumImagesBigActivity.class)
                .putExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_IMAGE_URLS, urls);

        ImageViewPager pager = pager(open(intent, 0));

        assertEquals(2, pager.getAdapter().getCount());
        ImageFragment second = (ImageFragment) ((ImageFragmentAdapter) pager.getAdapter()).getFragment(1);
        // The second page's argument must be the second address, which shows that the order is
        // kept.
        assertEquals(urls.get(1), second.getArguments().getString("image_scource"));

        s_controller.pause().stop().destroy();
        // The viewer must finish destroying normally when it was built from a URL list.
        assertTrue(s_controller.get().isDestroyed());
    }
}
