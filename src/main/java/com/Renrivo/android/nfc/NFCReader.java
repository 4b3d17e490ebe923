package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.Renrivo.android.helpers.Logger;

/**
 * Reads the card id from a TECH/TAG/NDEF_DISCOVERED intent: the tag id (EXTRA_ID, else the id of
 * EXTRA_TAG) as upper-case hex; null when the intent carries none.
 */
public class NFCReader
{
	public String getDataFromIntent(Intent _intent)
	{
		Logger.enter();
		// EXTRA_ID is preferred; the tag object's id is only a fallback.
		byte[] baId = _intent != null ? _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) : null;
		if (baId == null && _intent != null)
		{
			Tag tag = _intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null)
			{
				baId = tag.getId();
			}
		}
		// Also null for an empty id, so callers never get "".
		if (baId == null || baId.length == 0)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : baId)
		{
			// Each byte becomes two upper-case hex digits, e.g. {0x04, 0xA1} gives "04A1".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
