/*
 * Drives OrderSaleActivity through the basket, address, time and send steps for each order type,
 * while the local BackendServer records orders, reservations and requests in its data. open stores
 * the order type in the order_type_id preference, installs default Settings and builds the
 * activity into s_controller, which tearDown destroys; every test therefore calls open. setUp
 * starts the server, resets the shared OrderArticleResManager and sets the delivery service type.
 * idle runs queued main-looper work, and waitFor repeats it with short sleeps until a condition
 * holds, because server answers arrive asynchronously. ContactsProvider serves postal rows to the
 * contact search.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Renrivo.android.helpers.ContactManager;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.fragments.order.OrderTimeFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Orders from the basket screen to the backend replacement, per order type (Settings OrderTypeID). */
@RunWith(RobolectricTestRunner.class)
public class OrderSaleActivityTest {
	/**
	 * Set by open and destroyed in tearDown; a test that opens twice destroys the first controller
	 * itself, as the block-time test does.
	 */
	private static ActivityController<OrderSaleActivity> s_controller;
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// Clears shared basket and order state, so articles from an earlier test do not carry
		// over.
		OrderArticleResManager.resetResources();
		PayBitSystemConnector.getInstance().setDeliverserviceType(1);
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "first_order", false);
	}

	@After
	public void tearDown() {
		s_controller.pause().stop().destroy();
		// Clearing the session keeps a login opened by one test from reaching the next.
		Session.getActiveSession(RuntimeEnvironment.getApplication(), null).clearSession();
	}

	@Test
	public void normalOrderWithCommentIsSentAndBecomesTheLastOrder() throws Exception {
		final Session session = Session.getActiveSession(RuntimeEnvironment.getApplication(), null);
		// Logging in completes asynchronously, so the test waits until the login type becomes
		// TOBIT before it opens the screen.
		session.openSession("WT-ANNA-0001", null, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return session.getLoginType() == LoginTypes.TOBIT;
			}
		});
		OrderArticleResManager.getInstance().addArticle(article(1001, "Kaffee", 250));
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		final OrderSaleActivity activity = open(1);
		// On the basket step the send menu item is hidden, so sending goes through btnOrderNext
		// here.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_btn_ok_order_send).isVisible());

		activity.findViewById(R.id.btnOrderComment).performClick();
		// The comment dialog is the latest AlertDialog; its EditText is found by type through
		// firstOf.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) firstOf(dialog.getWindow().getDecorView(), EditText.class)).setText("Bitte ohne Zucker");
		// In this dialog the negative button takes the comment over, as the Comment assertion
		// below shows.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		activity.findViewById(R.id.btnOrderNext).performClick();
		// The activity finishes once the order has been accepted, so waiting on isFinishing covers
		// the server round trip.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JSONArray orders = BackendServer.data().getJSONArray("Orders");
		// Reads the last entry of Orders, the one this send added.
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals("Bitte ohne Zucker", order.getString("Comment"));
		assertEquals(1001, order.getJSONArray("Articles").getJSONObject(0).getInt("ArticleID"));
		assertEquals(1022, order.getJSONArray("Articles").getJSONObject(1).getInt("ArticleID"));
		// Afterwards the basket is empty and its two articles are kept as the last order.
		assertTrue(OrderArticleResManager.getInstance().getOrderList().isEmpty());
		assertEquals(2, OrderArticleResManager.getInstance().getLastOrder().size());
	}

	@Test
	public void tkwyDeliveryWithIncompleteAddressIsHeldBack() throws Exception {
		OrderArticleResManager.getInstance().addArticle(article(1001, "Kaffee", 250));
		OrderSaleActivity activity = open(2);
		// Delivery is chosen, and the address step then gets only a name and a street, so zip code
		// and city are missing.
		activity.findViewById(R.id.rbOrderDelivery).performClick();
		activity.findViewById(R.id.btnOrderNext).performClick();
		idle();
		((EditText) activity.findViewById(R.id.etAddressName)).setText("Anna");
		((EditText) activity.findViewById(R.id.etAddressStreet)).setText("Markt 1");
		activity.findViewById(R.id.btnAddressNext).performClick();
		idle();

		TextView tvMessage = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChaynsDialogMessage);
		// The incomplete-address dialog appears and no TKWYAddPickUpTimes request is recorded, so
		// the check happens before any reservation.
		assertEquals(activity.getString(R.string.tkwy_incomplete_address_text), tvMessage.getText().toString());
		assertEquals(0, requests("TKWYAddPickUpTimes"));
	}

	@Test
	public void deliveryServiceShowsTheServersRefusalOfAnAddressAndReservesOnceForAnAddressItTakes() throws Exception {
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		// The name is preset in the shared manager, so the address form needs only street, zip
		// code and city.
		OrderArticleResManager.getInstance().setEditTextName("Anna");
		final OrderSaleActivity activity = open(3);
		activity.findViewById(R.id.rbOrderDelivery).performClick();
		activity.findViewById(R.id.btnOrderNext).performClick();
		idle();
		final MenuItem next = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_btn_ok_order_send);
		((EditText) activity.findViewById(R.id.etAddressStreet)).setText("Markt 1");
		((EditText) activity.findViewById(R.id.etAddressZipCode)).setText("10115");
		((EditText) activity.findViewById(R.id.etAddressCity)).setText("Berlin");
		// The first address is sent through the menu item and is expected to be refused by the
		// server.
		activity.onOptionsItemSelected(next);
		// Waits until the refusal dialog shows and the item is enabled again, so a second attempt
		// is possible.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return next.isEnabled() && ShadowDialog.getLatestDialog() != null && "Diese Adresse liegt nicht im Liefergebiet.".equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChaynsDialogMessage)).getText().toString());
			}
		});

		ShadowDialog.getLatestDialog().dismiss();
		((EditText) activity.findViewById(R.id.etAddressZipCode)).setText("48683");
		((EditText) activity.findViewById(R.id.etAddressCity)).setText("Vreden");
		// Second attempt with another zip code and city.
		activity.onOptionsItemSelected(next);
		// Waits for the times fragment and for three TKWYAddPickUpTimes requests recorded in
		// total.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return activity.getSupportFragmentManager().findFragmentById(R.id.rlOrderSaleContainer) instanceof OrderTimeFragment
						&& requests("TKWYAddPickUpTimes") == 3;
			}
		});
		// Only one reservation is stored, the one for the accepted address.
		assertEquals(1, BackendServer.data().getJSONArray("Reservations").length());
	}

	@Test
	public void backFromTheTimesCancelsTheReservation() throws Exception {
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		final OrderSaleActivity activity = open(2);
		// Order type 2 without choosing delivery, so next leads straight to the times fragment and
		// makes a reservation.
		activity.findViewById(R.id.btnOrderNext).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentById(R.id.rlOrderSaleContainer) instanceof OrderTimeFragment;
			}
		});
		assertEquals(1, BackendServer.data().getJSONArray("Reservations").length());

		// Going back from the times is expected to delete the reservation on the server, clear the
		// TKWY data and keep the activity open.
		activity.onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return BackendServer.data().getJSONArray("Reservations").length() == 0;
			}
		});
		assertNull(OrderArticleResManager.getInstance().getTKWYData());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTkwyOrderSentWithinItsBlockTimeLeavesTheNextOrdersReservation() throws Exception {
		// With BlockTime set to 10, lBlockEnd below approximates when the block of the order sent
		// now runs out.
		BackendServer.data().getJSONObject("Ordering").put("BlockTime", 10);
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		final OrderSaleActivity activity = open(2);
		activity.findViewById(R.id.btnOrderNext).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.rgOrderTimes) != null;
			}
		});
		long lBlockEnd = System.currentTimeMillis() + 10000;
		// Picks the first time offered and sends the order.
		firstOf(activity.findViewById(R.id.rgOrderTimes), RadioButton.class).performClick();
		idle();
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_btn_ok_order_send));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Closes the first screen by hand, so the second open gets a fresh activity; tearDown
		// later destroys the second one.
		s_controller.pause().stop().destroy();

		// The second order gets a longer block time, so the first order's block running out is the
		// only event that could remove the new reservation.
		BackendServer.data().getJSONObject("Ordering").put("BlockTime", 300);
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		open(2).findViewById(R.id.btnOrderNext).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return BackendServer.data().getJSONArray("Reservations").length() == 1;
			}
		});
		// The new reservation must exist before the first block ends, otherwise the check below
		// would prove nothing.
		assertTrue(System.currentTimeMillis() < lBlockEnd);
		// Sleeps until 1 s after the first block's end, then runs pending main-looper tasks, so
		// any timer due by then has fired before the count is checked.
		Thread.sleep(lBlockEnd + 1000 - System.currentTimeMillis());
		idle();
		assertEquals(1, BackendServer.data().getJSONArray("Reservations").length());
	}

	@Test
	public void aRecreatedScreenShowsOnlyItsOwnFragment() throws Exception {
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		open(2);
		// Recreating restores fragments from saved state; the container must then hold one child,
		// not the restored fragment plus a fresh one.
		s_controller.recreate();
		idle();
		assertEquals(1, ((ViewGroup) s_controller.get().findViewById(R.id.rlOrderSaleContainer)).getChildCount());
	}

	@Test
	public void orderLocationNamesTheMissingAddressFields() throws Exception {
		OrderArticleResManager.getInstance().addArticle(article(1022, "Croissant", 180));
		OrderSaleActivity activity = open(4);
		// onCreateOptionsMenu fills a RoboMenu, so the send item can be looked up directly.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.findViewById(R.id.btnOrderNext).performClick();
		idle();
		((EditText) activity.findViewById(R.id.etAddressName)).setText("Anna");
		((EditText) activity.findViewById(R.id.etAddressStreet)).setText("Markt 1");
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_btn_ok_order_send));
		idle();

		TextView tvMessage = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChaynsDialogMessage);
		// The message names the missing fields, here "PLZ, Ort" for zip code and city.
		assertEquals(activity.getString(R.string.normal_order_address_text, "PLZ, Ort"), tvMessage.getText().toString());
	}

	@Test
	public void contactSearchTakesNoAddressPartsOverFromTheRowBefore() throws Exception {
		// Grants the contacts permission and registers the provider under the contacts authority,
		// so the search's queries reach it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContentProvider contacts = Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
		// The first row has a full street line and the second a null street; the assertions check
		// that the second result inherits nothing from the first.
		contacts.insert(ContactsContract.Data.CONTENT_URI, postal("Anna Berg", "Marktstraße 12, 48683 Ahaus"));
		contacts.insert(ContactsContract.Data.CONTENT_URI, postal("Anna Kuhn", null));
		OrderSaleActivity activity = open(1);

		ArrayList<TKWYAddress> alAddresses = new ContactManager(activity).searchContacts("Anna", false);

		assertEquals("Marktstraße 12", alAddresses.get(0).getAddress());
		assertEquals("48683", alAddresses.get(0).getZipCode());
		// The second contact gets empty strings, not the first row's values.
		assertEquals("", alAddresses.get(1).getAddress());
		assertEquals("", alAddresses.get(1).getZipCode());
		assertEquals("", alAddresses.get(1).getCity());
	}

	/** The device's contacts: the provider's data table with its postal address rows. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * An in-memory database created in onCreate; it lasts as long as the provider.
		 */
		private SQLiteDatabase m_db;

		@Override
		public boolean onCreate() {
			m_db = SQLiteDatabase.create(null);
			// One table holding the columns the postal rows use; data1 to data9 are the generic
			// Data columns that the StructuredPostal constants map to, for example STREET to
			// data4.
			m_db.execSQL("CREATE TABLE data (display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data7 TEXT, data9 TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri _uri, String[] _projection, String _strWhere, String[] _args, String _strOrder) {
			// Queries go straight to the table and ignore the URI, so the search's projection and
			// selection must name these columns.
			return m_db.query("data", _projection, _strWhere, _args, null, null, _strOrder);
		}

		@Override
		public Uri insert(Uri _uri, ContentValues _values) {
			// Appends the new row id, or -1 if the insert failed, to the URI.
			return Uri.withAppendedPath(_uri, String.valueOf(m_db.insert("data", null, _values)));
		}

		@Override
		public String getType(Uri _uri) {
			return null;
		}

		@Override
		public int delete(Uri _uri, String _strWhere, String[] _args) {
			return 0;
		}

		@Override
		public int update(Uri _uri, ContentValues _values, String _strWhere, String[] _args) {
			return 0;
		}
	}

	/**
	 * Builds one postal row with empty city and postcode; the street may be null.
	 */
	private static ContentValues postal(String _strName, String _strStreet) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, _strName);
		values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		values.put(StructuredPostal.STREET, _strStreet);
		values.put(StructuredPostal.CITY, "");
		values.put(StructuredPostal.POSTCODE, "");
		return values;
	}

	@Test
	public void aStaleBalanceThatCannotBeReloadedHoldsTheArticleBack() throws Exception {
		// Net payment is switched on, so adding an article is expected to check the available
		// balance.
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "net_payment_activated", true);
		OrderArticleResManager.getInstance().addArticle(article(1001, "Kaffee", 250));
		OrderSaleActivity activity = open(1);
		// a balance loaded more than a minute ago
		SlitteApp.setPersonData(new PersonData(new JSONObject().put("PersonID", "P-1001").put("AmountAvailable", 100)) {
			@Override
			public boolean isTimeStampDeprecated() {
				// A timestamp that always reads as stale means the stored balance cannot be used
				// without reloading it.
				return true;
			}
		});
		ListView basket = (ListView) activity.findViewById(R.id.lvOrderBasket);

		// Taps the plus button on the first basket row to try adding another unit.
		basket.getAdapter().getView(0, null, basket).findViewById(R.id.btnAdd).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		// The expected text is built with the same format string and default locale, so the
		// decimal separator matches whatever the app produces.
		assertEquals(activity.getString(R.string.slitte_pro_insufficient_amount_available, String.format("%1.2f", 4f) + "\u00A0\u20AC"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChaynsDialogMessage)).getText().toString());
		// The row still holds one unit, so the added unit was held back.
		assertEquals(1, OrderArticleResManager.getInstance().getOrderList().values().iterator().next().size());
	}

	/**
	 * Every test fills the basket before calling this, so the screen finds the articles when it is
	 * set up.
	 */
	private static OrderSaleActivity open(int _iOrderType) throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "order_type_id", _iOrderType);
		SlitteApp.setSettings(new Settings());
		s_controller = Robolectric.buildActivity(OrderSaleActivity.class).setup();
		OrderSaleActivity activity = s_controller.get();
		idle();
		return activity;
	}

	private static Article article(long _lId, String _strName, int _iPrice) throws Exception {
		return new Article(new JSONObject().put("ID", _lId).put("Name", _strName).put("Price", _iPrice));
	}

	/**
	 * Counts the recorded backend calls whose Function matches; 0 when the server has no Requests
	 * array yet.
	 */
	private static int requests(String _strFunction) throws Exception {
		int iCount = 0;
		JSONArray requests = BackendServer.data().optJSONArray("Requests");
		for (int i = 0; requests != null && i < requests.length(); i++) {
			iCount += _strFunction.equals(requests.getJSONObject(i).getString("Function")) ? 1 : 0;
		}
		return iCount;
	}

	/**
	 * Depth-first search for the first view of the given class, the view itself included; null if
	 * there is none.
	 */
	static View firstOf(View _view, Class<?> _class) {
		if (_class.isInstance(_view)) {
			return _view;
		}
		for (int i = 0; _view instanceof ViewGroup && i < ((ViewGroup) _view).getChildCount(); i++) {
			View found = firstOf(((ViewGroup) _view).getChildAt(i), _class);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs the tasks queued on the main looper, so UI updates posted by clicks and callbacks take
	 * effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the condition, then fails only once 15 s have passed; otherwise it idles the main
	 * looper and sleeps 20 ms before checking again. A condition that is already true returns at
	 * once.
	 */
	static void waitFor(Callable<Boolean> _condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 15000;
		while (!_condition.call()) {
			if (System.currentTimeMillis() > lEnd) {
				fail("timed out");
			}
			idle();
			Thread.sleep(20);
		}
	}
}
