package com.Renrivo.android.slitte.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		Settings settings = new Settings(new JSONObject("{OrderTypeID:2, PushInterCom:1, RadioStreamURL:' http://radio/x ',"
				+ " OrderAddressFields:'Street|Zip|City', UACGroups:{Items:[{GroupID:3, Name:'Admins'}]}}"), true);

		assertEquals(2, settings.getOrderTypeId());
		assertEquals("http://radio/x", settings.getStreamURL());
		assertEquals(3, settings.getOrderAddressFields().size());
		assertEquals(3, settings.getUACGroups().get(0).getGroupID());

		Settings stored = new Settings();
		assertEquals(1, stored.getPushInterCom());
		assertTrue(stored.isAdmin());
		}
	}
