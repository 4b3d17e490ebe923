/*
 * Robolectric tests for the ticker fragment against the backend replacement. Every test shows a
 * ticker tab built from JSON. It then checks the adapter's News items, views inside the list's
 * first row (banners, order container, QR section, update banner) or the intents the fragment
 * starts. Several tests change BackendServer.data() directly, either before a refresh so the app
 * loads the change or afterwards to see what the app sent back. setUp clears the account data held
 * by ActiveCardResManager and tearDown logs out, so each test starts without stored account data
 * or a login.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TickerTests;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnShowOrderItemEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.Renrivo.backend.BackendServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.Renrivo.android.slitte.ProTests.waitFor;

/** The Ticker tapp with the news, banners, orders and updates of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewTickerFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Starts without account data; the QR test waits for it to become non-null after its own
        // load.
        ActiveCardResManager.getInstance().setAccountData(null);
    }

    @After
    public void tearDown() {
        TickerTests.logout();
        DBTabsManager.getInstance().close();
    }

    private static NewTickerFragment showTicker() throws Exception {
        // The tab is built in memory from a JSON name and icon, so showing it needs no tab from
        // the database.
        return TickerTests.show(new Tab(new JSONObject("{Name:'Ticker', Icon:'aktuell'}")));
    }

    private static View header(NewTickerFragment _ticker, int _id) {
        // Reads position 0 of the ListView's own adapter rather than getListAdapter, and finds the
        // view with the given id in that row. Tests keep these views and watch them change after
        // clicks, so this row is the live one.
        ListView list = _ticker.getListView();
        return list.getAdapter().getView(0, null, list).findViewById(_id);
    }

    private static long[] ids(NewTickerFragment _ticker) {
        // Collects each adapter item's id in order, for comparison as a string such as "[501, 502,
        // 503, 504]".
        long[] ids = new long[_ticker.getListAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((News) _ticker.getListAdapter().getItem(i)).getId();
        }
        return ids;
    }

    @Test
    public void tickerRefreshShowsTheServersNewsNewestFirstWithTheBanners() throws Exception {
        final NewTickerFragment ticker = showTicker();
        // Before any ticker refresh the adapter holds a placeholder entry.
        assertTrue(((News) ticker.getListAdapter().getItem(0)).isPlaceholder());

        TickerTests.refresh(Globals.eDataTypes.Ticker);

        assertEquals("[501, 502, 503, 504]", java.util.Arrays.toString(ids(ticker)));
        final ImageView picture = new ImageView(ticker.getActivity());
        // Loads the first entry's picture into a throwaway ImageView and waits for a drawable, so
        // image loading from the backend replacement is exercised too.
        NewImageLoader.getINSTANCE().loadNewsImage((News) ticker.getListAdapter().getItem(0), picture);
        waitFor(() -> picture.getDrawable() != null);
        final ViewGroup permanent = (ViewGroup) header(ticker, R.id.llAdBannerPermanentContainer);
        final ViewGroup changing = (ViewGroup) header(ticker, R.id.llAdBannerChangeContainer);
        // Each banner container gets one child whose tag is the banner's News: 601 in the
        // permanent container, 602 in the changing one.
        waitFor(() -> permanent.getChildCount() == 1 && changing.getChildCount() == 1);
        assertEquals(601, ((News) permanent.getChildAt(0).getTag()).getId());
        assertEquals(602, ((News) changing.getChildAt(0).getTag()).getId());
        final int iHeader = ticker.getResources().getDimensionPixelSize(R.dimen.actionbar_title_image_height);
        // A view's top is only set after layout, hence the wait for a height; the banner must then
        // start no higher than the action bar title image height.
        waitFor(() -> permanent.getHeight() > 0);
        assertTrue("below the header", permanent.getTop() >= iHeader);
    }

    @Test
    public void aRecycledCardKeepsNoTextOfTheEntryBefore() throws Exception {
        NewTickerFragment ticker = showTicker();
        // Two pairs: in each pair the second entry lacks the text the first has, Description for
        // type 90 and Message for type 60.
        TickerListAdapterDefault adapter = new TickerListAdapterDefault(ticker.getActivity(), java.util.Arrays.asList(
                new News(new JSONObject("{ID:1, Type:90, Name:'Sommerfest', Description:'Die schönsten Bilder.'}")),
                new News(new JSONObject("{ID:2, Type:90, Name:'Terrasse'}")),
                new News(new JSONObject("{ID:3, Type:60, Message:'Schaut mal!', Description:'Neue Karte'}")),
                new News(new JSONObject("{ID:4, Type:60, Description:'Neue Karte'}"))));

        // Steps by two: entry i is rendered fresh and its view is handed as convertView to entry
        // i+1. For i = 0 the Sommerfest row is reused for Terrasse, and the message text must come
        // out empty rather than kept.
        for (int i = 0; i < adapter.getCount(); i += 2) {
            View row = adapter.getView(i + 1, adapter.getView(i, null, ticker.getListView()), ticker.getListView());
            assertEquals("", ((TextView) row.findViewById(R.id.tvTickerCardMessage)).getText().toString());
        }
    }

    @Test
    public void anAdminDeletesAnEntryOnTheServerAndInTheList() throws Exception {
        // Logs in with this web token and loads all data, then activates only UAC group 1 and
        // deactivates every other group, before the ticker is shown.
        TickerTests.login("WT-PETRA-0003");
        TickerTests.refresh(Globals.eDataTypes.All);
        for (Settings.UACGroup group : SlitteApp.getSettings().getUACGroups()) {
            group.setActive(group.getGroupID() == 1);
        }
        final NewTickerFragment ticker = showTicker();

        // Row 0 of getListAdapter is news 501; its delete icon opens a dialog, and the positive
        // button confirms.
        ticker.getListAdapter().getView(0, null, ticker.getListView())
                .findViewById(R.id.ivTickerCardShortDeleteIcon).performClick();
        ((ChaynsDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        // Deletion finishes later, so the test waits until three entries remain. It then checks
        // the order of what is left and that the server's News array no longer holds 501.
        waitFor(() -> ticker.getListAdapter().getCount() == 3);
        assertEquals("[502, 503, 504]", java.util.Arrays.toString(ids(ticker)));
        assertFalse(BackendServer.data().getJSONArray("News").toString().contains("\"ID\":501"));
    }

    @Test
    public void tappingItemsOpensTheWebDetailAndTheAlbum() throws Exception {
        TickerTests.refresh(Globals.eDataTypes.All);
        NewTickerFragment ticker = showTicker();
        ListView list = ticker.getListView();

        // List position 2 opens news 502, so positions again run one ahead of the adapter's items.
        list.performItemClick(list, 2, 0);
        Intent detail = shadowOf(ticker.getActivity()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(502, ((News) detail.getParcelableExtra("INTENT_EXTRA_NEWS_DATA")).getId());
        // Starts WebDetailActivity from the captured intent and checks that its web view loaded
        // the URL of news 502.
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, detail).setup().get();
        assertEquals("https://app.service.example/tapps/speisekarte.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.wvWebDetail)).getLastLoadedUrl());

        // Position 3, news 503, opens an album; that start happens later, so the test peeks until
        // an intent is there before taking it.
        list.performItemClick(list, 3, 0);
        final android.app.Activity host = ticker.getActivity();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent album = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoAlbumImagesActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, ((Album) album.getParcelableExtra("INTENT_EXTRA_ALBUM_DATA")).getId());
    }

    @Test
    public void aPendingOrderIsCancelledFromTheHeader() throws Exception {
        // Adds to the live server data an open order 9001 of 480 for P:P-1001, a matching open
        // booking of -480 on the first person, and a type 10 news for order 17. All of this
        // happens before login and refresh, so the ticker loads them.
        JSONObject data = BackendServer.data();
        data.getJSONArray("Orders").put(new JSONObject("{OrderID:9001, OrderNo:17, Owner:'P:P-1001', Status:'open', Total:480}"));
        data.getJSONArray("Persons").getJSONObject(0).getJSONArray("Bookings").put(new JSONObject("{BookingID:90, OrderID:9001, Amount:-480, Open:true}"));
        data.getJSONArray("News").put(new JSONObject("{ID:900, Type:10, Owner:'P:P-1001', Message:'Bestellung 17: 2 Kaffee',"
                + " OrderNo:17, OrderID:9001, ExpirationTime:4102444800, CreationTime:1700009000}"));
        TickerTests.login("WT-ANNA-0001");
        TickerTests.refresh(Globals.eDataTypes.Ticker);
        NewTickerFragment ticker = showTicker();
        final ViewGroup orders = (ViewGroup) header(ticker, R.id.rlOrderContainer);

        // Posting OnShowOrderItemEvent(true) must make the order container visible.
        EventBus.getInstance().post(new OnShowOrderItemEvent(true));
        assertEquals(View.VISIBLE, orders.getVisibility());
        // Clicking the order and confirming hides the container at once, while the server's status
        // changes later, hence the wait for "canceled".
        orders.getChildAt(0).performClick();
        ((ChaynsDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        assertEquals(View.GONE, orders.getVisibility());
        final JSONArray serverOrders = data.getJSONArray("Orders");
        waitFor(() -> "canceled".equals(serverOrders.getJSONObject(0).getString("Status")));
    }

    @Test
    public void theQRSectionShowsTheCodeOfTheLoggedInPerson() throws Exception {
        TickerTests.login("WT-ANNA-0001");
        TickerTests.refresh(Globals.eDataTypes.All);
        // Requests the balance and waits until ActiveCardResManager holds it, since setUp cleared
        // it; the PBA container is then expected to be visible.
        AccountManager.getInstance().getAccountData(false);
        waitFor(() -> ActiveCardResManager.getInstance().getAccountData() != null);
        NewTickerFragment ticker = showTicker();
        assertEquals(View.VISIBLE, header(ticker, R.id.rlPBAContainer).getVisibility());

        // Clicking the header opens the QR section whose image is checked next.
        header(ticker, R.id.rlHeader).performClick();

        assertPersonsCode((ImageView) header(ticker, R.id.ivQRCodeWidget));
        // PayByAppCardActivity started with the action INTENT_PBA_CREATE must show a code with the
        // same content.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), PayByAppCardActivity.class).setAction("INTENT_PBA_CREATE");
        PayByAppCardActivity card = Robolectric.buildActivity(PayByAppCardActivity.class, create).setup().get();
        assertPersonsCode((ImageView) card.findViewById(R.id.ivPayByAppCardQRCode));
    }

    /**
     * Waits for a bitmap and copies its pixels row by row, with a stride equal to the width, then
     * decodes the QR code with ZXing. That text is decoded again with QRCodeValueGenerator, which
     * must report OK, person P-1001 and the app's locationid resource.
     */
    private static void assertPersonsCode(final ImageView _view) throws Exception {
        waitFor(() -> _view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) _view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String strCode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        QRCodeValueGenerator generator = new QRCodeValueGenerator();
        assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, generator.decodeForAccount(strCode));
        assertEquals("P-1001", generator.PersonID);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.locationid), generator.LocationID);
    }

    @Test
    public void theUpdateBannerComesOnlyWithANewerServerVersionAndDownloadsIt() throws Exception {
        TickerTests.refresh(Globals.eDataTypes.All);
        NewTickerFragment ticker = showTicker();
        final View update = header(ticker, R.id.rlUpdateContainer);
        // With the server at its initial version the update banner stays hidden.
        assertEquals(View.GONE, update.getVisibility());

        // Raising CurrentVersion to 2 on the server and refreshing again makes the banner appear.
        BackendServer.data().getJSONObject("Version").put("CurrentVersion", 2);
        TickerTests.refresh(Globals.eDataTypes.All);

        assertEquals(View.VISIBLE, update.getVisibility());
        // A click starts the download. Once the banner hides, the application must have started an
        // ACTION_VIEW intent whose data path ends in the APK name.
        update.performClick();
        waitFor(() -> update.getVisibility() == View.GONE);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/77890-12345.apk"));
    }
}
