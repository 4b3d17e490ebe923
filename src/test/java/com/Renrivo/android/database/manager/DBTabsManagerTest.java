/*
 * Checks how the tabs manager stores tapps and filters them for display. It seeds an empty
 * database from the taborder string resource and filters tapps by the user's UAC group ids. It
 * keeps hidden or restricted rows stored while leaving them out of getTabs, and it replaces a row
 * when the same tapp is added again with groups. It also upgrades a database file stamped as
 * version 45. Every test reaches the database through the DBTabsManager singleton, and tearDown
 * closes it after each test. The tab helper builds a displayed tab whose name doubles as its text.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DBTabsManagerTest {

	@After
	public void tearDown() {
		DBTabsManager.getInstance().close();
	}

	@Test
	public void emptyDatabaseIsSeededFromTaborderAndTheDisplayedTappsComeInSortOrder() throws Exception {
		// Clears any first-start list left from before, so the call below computes it now.
		SlitteApp.clearFirstStartTapps();
		ArrayList<Tab> tapps = SlitteApp.getFirstStartTapps();

		// The expected list comes from the same resource the database is seeded from, and each of
		// its entries must exist as a stored tab.
		JSONArray taborder = new JSONObject(SlitteApp.getAppContext().getString(R.string.taborder)).getJSONArray("Tab");
		// Names the first-start list is expected to leave out even when they are displayed.
		List<String> notForUsers = Arrays.asList("Config", "Account", "Scheduler", "eTickets", "KioskMode", "ActiveCards", "OpenBookings");
		ArrayList<Tab> expected = new ArrayList<>();
		for (int i = 0; i < taborder.length(); i++) {
			Tab tab = new Tab(taborder.getJSONObject(i));
			assertNotNull(tab.getName(), DBTabsManager.getInstance().getTab(tab.getName()));
			if (tab.isDisplayed() && !notForUsers.contains(tab.getName())) {
				expected.add(tab);
			}
		}
		// Admin-only tabs come first, then ascending SortId; for example, an admin tab with SortId
		// 9 comes before a normal tab with SortId 1.
		Collections.sort(expected, new Comparator<Tab>() {
			@Override
			public int compare(Tab _a, Tab _b) {
				if (_a.isShowOnlyAdminMode() != _b.isShowOnlyAdminMode()) {
					return _a.isShowOnlyAdminMode() ? -1 : 1;
				}
				return Integer.compare(_a.getSortId(), _b.getSortId());
			}
		});
		assertEquals(names(expected), names(tapps));
	}

	@Test
	public void uacGroupFilterKeepsOnlyTheTappsOfEnabledGroups() {
		DBTabsManager manager = DBTabsManager.getInstance();
		// Two tapps are limited to groups 5 and 7, and a third has no UAC ids.
		manager.addTab(tab("ForGroup5", 1, 5));
		manager.addTab(tab("ForGroup7", 2, 7));
		manager.addTab(tab("ForEveryone", 3));

		// With group 5 enabled the group-7 tapp drops out; with an empty list only the tapp
		// without groups remains. The TreeSets make the comparison ignore the map's key order.
		assertEquals(new TreeSet<>(Arrays.asList("ForGroup5", "ForEveryone")),
				new TreeSet<>(manager.getTabs(new ArrayList<>(Arrays.asList(5))).keySet()));
		assertEquals(new TreeSet<>(Arrays.asList("ForEveryone")), new TreeSet<>(manager.getTabs(new ArrayList<Integer>()).keySet()));
	}

	@Test
	public void storedTabsThatTheUserMayNotSeeGiveNoTabsAndStayAsStored() {
		DBTabsManager manager = DBTabsManager.getInstance();
		manager.addTab(tab("ForGroup5", 1, 5));
		// No group is enabled, so the only tab, limited to group 5, is filtered out.
		assertEquals(0, manager.getTabs(new ArrayList<Integer>()).size());

		Tab hidden = tab("Ticker", 2);
		hidden.setDisplayed(false);
		manager.addTab(hidden);
		// A tab that is not displayed is filtered out as well, yet getTab by name still returns it
		// with its text and its flag.
		assertEquals(0, manager.getTabs(new ArrayList<Integer>()).size());
		assertEquals("Ticker", manager.getTab("Ticker").getText());
		assertFalse(manager.getTab("Ticker").isDisplayed());
	}

	@Test
	public void aTappThatTheServerRestrictsLaterIsNoLongerShownToEveryone() {
		DBTabsManager manager = DBTabsManager.getInstance();
		manager.addTab(tab("Speisekarte", 1));
		// The second add, with the same name and tapp id plus group 5, is expected to replace the
		// first row, so a user in no group sees nothing.
		manager.addTab(tab("Speisekarte", 1, 5));

		assertEquals(0, manager.getTabs(new ArrayList<Integer>()).size());
	}

	@Test
	public void upgradeFromVersion45KeepsTheRowsAndAddsTheNewColumns() {
		Context context = SlitteApp.getAppContext();
		// A non-zero tapp timestamp is set first, because the assertions expect the upgrade to
		// reset it to 0.
		Preferences.setPreference(context, "PREF_TAPP_TIMESTAMP", 4711L);
		// The databases directory may not exist yet in a fresh sandbox, and SQLite cannot create
		// the file without it.
		context.getDatabasePath(DBBaseManager.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBBaseManager.DB_NAME), null);
		// Builds the tabs table with only the columns listed here, so the upgrade has to add the
		// newer ones.
		old.execSQL("CREATE TABLE tabs (name text, display integer, timestamp long, sortid integer, text text, url text, "
				+ "browser text, tapptypeid integer, hinttext text, icon text, rssdisplaytype integer, rssshowrssdate text, "
				+ "introtext text, tappimage text, headline text, tappid integer)");
		old.execSQL("INSERT INTO tabs (name, display, sortid, text, tappid) VALUES ('Ticker', 1, 2, 'Neuigkeiten', 42)");
		// Stamps the file as version 45, so opening it with a newer schema version takes the
		// upgrade route.
		old.setVersion(45);
		old.close();

		Tab tab = DBTabsManager.getInstance().getTabByTappID(42);

		assertEquals("Neuigkeiten", tab.getText());
		// The exclusive-view column did not exist in this table, so the row reads back with false.
		assertFalse(tab.isExclusiveView());
		assertEquals(0L, Preferences.getPreference(context, "PREF_TAPP_TIMESTAMP", -1L));
		// The news table is expected to exist and be empty after the upgrade.
		assertEquals(0, DBNewsManager.getInstance().getNews(null, 0).size());
	}

	/**
	 * No UAC ids means the tab is visible to everyone.
	 */
	private static Tab tab(String _name, int _tappID, Integer... _uacIDs) {
		Tab tab = new Tab(_name, _name);
		tab.setTappID(_tappID);
		tab.setDisplayed(true);
		tab.setUACIDs(new ArrayList<>(Arrays.asList(_uacIDs)));
		return tab;
	}

	private static List<String> names(List<Tab> _tabs) {
		ArrayList<String> retval = new ArrayList<>();
		for (Tab tab : _tabs) {
			retval.add(tab.getName());
		}
		return retval;
	}
}
