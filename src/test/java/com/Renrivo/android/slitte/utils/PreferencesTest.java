/*
 * Checks the Preferences helper on a plain Application context. The first test shows that typed
 * setters and getters round-trip, that getters return the given default for an absent key or for a
 * key stored under another type, and that removePreference makes exists false. The second test
 * stores two favorite orders, deletes one article from them, and checks that the order left empty
 * is dropped and the count preference follows.
 */
package com.Renrivo.android.slitte.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.SortedMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesTest
	{
	/**
	 * Robolectric gives each test a fresh application, so stored preferences start empty in every
	 * test.
	 */
	private final Context	m_context	= RuntimeEnvironment.getApplication();

	@Test
	public void keepsEachTypeAndGivesTheDefaultForMissingOrOtherTypedKeys()
		{
		Preferences.setPreference(m_context, "s", "Text");
		Preferences.setPreference(m_context, "b", true);
		Preferences.setPreference(m_context, "i", 7);
		Preferences.setPreference(m_context, "l", 1234567890123L);

		assertEquals("Text", Preferences.getPreference(m_context, "s", (String) null));
		assertTrue(Preferences.getPreference(m_context, "b", false));
		assertEquals(7, Preferences.getPreference(m_context, "i", 0));
		assertEquals(1234567890123L, Preferences.getPreference(m_context, "l", 0L));
		assertNull(Preferences.getPreference(m_context, "missing", null));
		assertEquals(3, Preferences.getPreference(m_context, "missing", 3));
		// "b" holds a boolean, so asking for an int returns the default 5 rather than failing.
		assertEquals(5, Preferences.getPreference(m_context, "b", 5));

		Preferences.removePreference(m_context, "i");
		assertFalse(Preferences.exists(m_context, "i"));
		}

	@Test
	public void deletingAnArticleDropsOrdersLeftEmpty() throws Exception
		{
		// The first order holds only article 1; the second holds articles 1 and 2.
		Preferences.addFavoriteOrder(m_context, new JSONArray("[{ArticleID:1, Amount:2, AreaID:0}]"), "favorites", "favoritesCount");
		Preferences.addFavoriteOrder(m_context, new JSONArray("[{ArticleID:1, Amount:1, AreaID:0}, {ArticleID:2, Amount:1, AreaID:5}]"), "favorites", "favoritesCount");

		// Removing article 1 empties the first order, which is removed, while the second keeps
		// article 2, so one order remains and the count becomes 1.
		Preferences.deleteArticleFromFavoriteOrder(m_context, 1L, "favorites", "favoritesCount");

		SortedMap<Long, JSONArray> smOrders = Preferences.getFavoriteOrders(m_context, "favorites", "favoritesCount");
		assertEquals(1, smOrders.size());
		// The orders map is sorted by its Long key, so firstKey selects the single remaining
		// order.
		JSONObject jsonArticle = smOrders.get(smOrders.firstKey()).getJSONObject(0);
		assertEquals(2, jsonArticle.getLong("ArticleID"));
		assertEquals(1, Preferences.getPreference(m_context, "favoritesCount", 0));
		}
	}
