/*
 * Parses server settings JSON into Settings and checks the parsed values. Passing true also stores
 * the settings, so a Settings built later with no arguments, or rebuilt from the stored
 * PREF_SETTINGS string, sees the same values.
 */
package com.Renrivo.android.slitte.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
	{
	@Test
	public void serverSettingsCarryTheirValuesAndTheIntsSurviveTheNextStart() throws Exception
		{
		// The stream URL has surrounding spaces and the address fields are split on '|'; the
		// asserts expect the trimmed URL and three fields.
		Settings settings = new Settings(new JSONObject("{OrderTypeID:2, PushInterCom:1, RadioStreamURL:' http://radio/x ',"
				+ " OrderAddressFields:'Street|Zip|City', UACGroups:{Items:[{GroupID:3, Name:'Admins'}]}}"), true);

		assertEquals(2, settings.getOrderTypeId());
		assertEquals("http://radio/x", settings.getStreamURL());
		assertEquals(3, settings.getOrderAddressFields().size());
		assertEquals(3, settings.getUACGroups().get(0).getGroupID());

		// Built with no arguments, so it reads back what the settings above stored, including
		// PushInterCom 1 and the admin state set when the Admins group was saved.
		Settings stored = new Settings();
		assertEquals(1, stored.getPushInterCom());
		assertTrue(stored.isAdmin());
		}

	@Test
	public void creditCardsAndInactiveGroupsSurviveTheReloadFromTheStoredSettings() throws Exception
		{
		// The object is discarded; only the copy stored by passing true is used below.
		new Settings(new JSONObject("{AcceptCreditCard:1, UACGroups:{Items:[{GroupID:5, Name:'Stammgaeste', Active:false}]}}"), true);

		Settings reloaded = new Settings(new JSONObject(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS", "")), false);
		assertTrue(reloaded.acceptCreditCard());
		assertFalse(reloaded.getUACGroups().get(0).isActive());
		// An inactive group stays in the group list but is left out of the enabled IDs.
		assertTrue(reloaded.getEnabledUACGroupIDs().isEmpty());
		}
	}
