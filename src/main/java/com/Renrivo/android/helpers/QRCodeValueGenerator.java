package com.Renrivo.android.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * The value of the account QR code: PersonID, LocationID, the UTC time in seconds it was made and
 * an optional TAN, with a checksum, Base64 (URL-safe) encoded. A staff device decodes it.
 */
public class QRCodeValueGenerator
	{
	public enum DESERILAZIONSTATE
		{
		OK, INVALID, DAMAGED
		}

	private static final String	PREFIX	= "PBA1";

	public String	PersonID;
	public long		Timestamp;
	public int		LocationID;
	public int		Tan;

	public String encodeForAccount()
		{
		// PersonID comes last, so it may contain ';'. The decoder splits into at most 6 fields and
		// keeps the rest whole.
		String strPayload = PREFIX + ";" + LocationID + ";" + Timestamp + ";" + Tan + ";" + PersonID;
		// The checksum covers everything after the first ';', i.e. the whole payload from "PBA1"
		// on.
		String strValue = crc(strPayload) + ";" + strPayload;
		return Base64.encodeToString(strValue.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
		}

	/** Fills the fields from the value; on anything but OK they keep their values. */
	public DESERILAZIONSTATE decodeForAccount(String _value)
		{
		if (_value == null)
			return DESERILAZIONSTATE.INVALID;
		String strValue;
		try
			{
			strValue = new String(Base64.decode(_value.trim(), Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
			}
		catch (IllegalArgumentException e)
			{
			return DESERILAZIONSTATE.INVALID;
			}
		int iSplit = strValue.indexOf(';');
		String[] staFields = strValue.split(";", 6);
		// Wrong field count or prefix is INVALID. Only a checksum or number problem counts as
		// DAMAGED.
		if (iSplit < 0 || staFields.length != 6 || !PREFIX.equals(staFields[1]))
			return DESERILAZIONSTATE.INVALID;
		if (!crc(strValue.substring(iSplit + 1)).equals(staFields[0]))
			return DESERILAZIONSTATE.DAMAGED;
		try
			{
			// All numbers are parsed before any field is set, so a bad number leaves the fields
			// unchanged.
			int iLocationID = Integer.parseInt(staFields[2]);
			long lTimestamp = Long.parseLong(staFields[3]);
			int iTan = Integer.parseInt(staFields[4]);
			LocationID = iLocationID;
			Timestamp = lTimestamp;
			Tan = iTan;
			PersonID = staFields[5];
			return DESERILAZIONSTATE.OK;
			}
		catch (NumberFormatException e)
			{
			return DESERILAZIONSTATE.DAMAGED;
			}
		}

	private static String crc(String _text)
		{
		CRC32 crc = new CRC32();
		crc.update(_text.getBytes(StandardCharsets.UTF_8));
		// Always 8 lower-case hex digits (0x1a2b gives "00001a2b"). Locale.ROOT keeps the digits
		// ASCII on every device. An upper-case checksum would not compare equal.
		return String.format(Locale.ROOT, "%08x", crc.getValue());
		}
	}
