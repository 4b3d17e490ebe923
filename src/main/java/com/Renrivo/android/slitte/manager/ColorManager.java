package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Color;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Tints of the app's main colour (R.color.Percent100) mixed with white, and a stable colour per initial letter.
 */
public class ColorManager
{
	public static int get20Percent() { return getPercent(0.20f); }
	public static int get24Percent() { return getPercent(0.24f); }
	public static int get60Percent() { return getPercent(0.60f); }
	public static int get65Percent() { return getPercent(0.65f); }
	public static int get80Percent() { return getPercent(0.80f); }

	/**
	 * _fShare is the main colour's share; the rest is white.
	 */
	private static int getPercent(float _fShare)
	{
		int iMain = SlitteApp.getAppContext().getResources().getColor(R.color.Percent100);
		return Color.rgb(mix(Color.red(iMain), _fShare), mix(Color.green(iMain), _fShare), mix(Color.blue(iMain), _fShare));
	}

	private static int mix(int _iChannel, float _fShare)
	{
		// Example: channel 100 at 0.20 gives 100·0.2 + 255·0.8 = 20 + 204 = 224.
		return Math.round(_iChannel * _fShare + 255 * (1 - _fShare));
	}

	/** A colour for a letter: the same letter always gets the same hue. */
	public static int getUserColor(Context _context, char _cLetter)
	{
		// Upper-casing gives 'a' and 'A' the same hue. For 'A' (65): 65·47 = 3055, and 3055 % 360
		// = 175°. Saturation and value are fixed.
		return Color.HSVToColor(new float[] { (Character.toUpperCase(_cLetter) * 47) % 360, 0.55f, 0.75f });
	}
}
