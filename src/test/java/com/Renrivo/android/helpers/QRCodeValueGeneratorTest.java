/*
 * Round-trips an account QR value through QRCodeValueGenerator and checks both failure results of
 * decodeForAccount. One instance encodes person, location and timestamp, and a fresh instance must
 * decode them back. Tan stays 0 because it was never set.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeValueGeneratorTest
	{
	@Test
	public void decodesWhatItEncodesAndReportsADamagedValue()
		{
		QRCodeValueGenerator encoder = new QRCodeValueGenerator();
		encoder.PersonID = "132-45678";
		encoder.LocationID = 4711;
		encoder.Timestamp = 1450000000L;
		String strValue = encoder.encodeForAccount();

		QRCodeValueGenerator decoder = new QRCodeValueGenerator();
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, decoder.decodeForAccount(strValue));
		assertEquals("132-45678", decoder.PersonID);
		assertEquals(4711, decoder.LocationID);
		assertEquals(1450000000L, decoder.Timestamp);
		assertEquals(0, decoder.Tan);

		encoder.PersonID = "132-45679";
		String strOther = encoder.encodeForAccount();
		// Joins the first 12 characters of one value to the rest of a value for another person, so
		// the parts come from two encodings; decoding is expected to report DAMAGED.
		String strDamaged = strValue.substring(0, 12) + strOther.substring(12);
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.DAMAGED, new QRCodeValueGenerator().decodeForAccount(strDamaged));
		// Text that is not an encoded value at all gives INVALID, which differs from DAMAGED.
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.INVALID, new QRCodeValueGenerator().decodeForAccount("https://example.com"));
		}
	}
