/*
 * Checks German cent formatting: 123450 becomes 1.234,50; the first flag adds the euro sign, and
 * the second adds + or -.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StaticMethodsTest
	{
	@Test
	public void priceStringIsGermanWithOptionalCurrencyAndSign()
		{
		assertEquals("1.234,50 \u20ac", StaticMethods.createPriceString(123450, true, false));
		assertEquals("+0,05", StaticMethods.createPriceString(5, false, true));
		assertEquals("-2,00 \u20ac", StaticMethods.createPriceString(-200, true, true));
		}
	}
