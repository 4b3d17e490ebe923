/*
 * Groups stateless static helpers: network and NFC checks, the app's version code, URL and
 * file-name cleanup, and dp/px conversions against the app context's display metrics. It also
 * stops timers, keeps the C2DM status by name in the preferences, posts toasts through a handler
 * and colors NumberPicker text. German price text and UTC day and month text complete it; the date
 * helpers build a new formatter on each call.
 */
package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimeZone;

/** Small helpers used all over the app. */
public class StaticMethods
	{
	/** Preference holding the name of the C2DM registration status. */
	public static final String	PREF_C2DM_STATUS	= "PREF_C2DM_STATUS";

	public static boolean hasNetworkConnection(Context _context)
		{
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no ConnectivityManager, no active network, or an active
		// network that is not connected yet.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
		}

	public static int getVersionCode(Context _context)
		{
		try
			{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
			}
		catch (PackageManager.NameNotFoundException e)
			{
			Logger.e(e.getMessage());
			// 0 stands for an unknown version; ClientVersionChecker compares it like any other
			// code.
			return 0;
			}
		}

	/** @return the URL with blanks and other characters a URL may not hold percent-encoded */
	public static String convertURL(String _url)
		{
		if (_url == null)
			return null;
		String strUrl = _url.trim();
		if (strUrl.startsWith("//"))
			strUrl = "http:" + strUrl;
		return Uri.encode(strUrl, ":/?&=#%+,;@!$'()*[]~");
		}

	private static DisplayMetrics metrics()
		{
		return SlitteApp.getAppContext().getResources().getDisplayMetrics();
		}

	public static int dpToPx(int _dp)
		{
		// Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
		return Math.round(_dp * metrics().density);
		}

	/** @return the dimension resource in pixels of the screen's real horizontal or vertical density */
	public static int dpToPx(int _dimenResId, boolean _horizontal)
		{
		DisplayMetrics dm = metrics();
		// getDimension gives pixels at the logical density, and dividing by that density recovers
		// dp. At density 2.0 a 16 dp dimension gives 32 px, so fDp is 16.
		float fDp = SlitteApp.getAppContext().getResources().getDimension(_dimenResId) / dm.density;
		// Scales by the physical dpi against the 160-dpi baseline: 16 dp with xdpi 441 is 44.1,
		// which rounds to 44.
		return Math.round(fDp * (_horizontal ? dm.xdpi : dm.ydpi) / DisplayMetrics.DENSITY_DEFAULT);
		}

	public static int spToPx(int _dimenResId)
		{
		// getDimensionPixelSize applies the resource's own unit, which for sp includes the font
		// scale, and returns whole pixels.
		return SlitteApp.getAppContext().getResources().getDimensionPixelSize(_dimenResId);
		}

	public static int pxToDp(int _px)
		{
		// Example: 45 px at density 2.0 is 22.5, which Math.round makes 23.
		return Math.round(_px / metrics().density);
		}

	public static void stopTimer(Timer _timer)
		{
		if (_timer != null)
			{
			_timer.cancel();
			// purge drops the cancelled tasks from the timer's queue. A null timer is ignored.
			_timer.purge();
			}
		}

	public static boolean isNFCCompatible(Context _context)
		{
		return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
				&& NfcAdapter.getDefaultAdapter(_context) != null;
		}

	public static eC2DMRegStati getC2DMStatusFromPrefs(Context _context, eC2DMRegStati _default)
		{
		String strStatus = Preferences.getPreference(_context, PREF_C2DM_STATUS, (String) null);
		try
			{
			// No stored value, or a name that matches no constant and makes valueOf throw, both
			// give the default.
			return strStatus != null ? eC2DMRegStati.valueOf(strStatus) : _default;
			}
		catch (IllegalArgumentException e)
			{
			return _default;
			}
		}

	public static void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _status)
		{
		Preferences.setPreference(_context, PREF_C2DM_STATUS, _status.name());
		}

	/** @return the text with every character a file name may not hold replaced by '_' */
	public static String removeInvalidCharsForScreenshots(String _text)
		{
		// Backslash, slash, colon, asterisk, question mark, quote, angle brackets, bar and
		// whitespace become '_'. For example, "a b:c" gives "a_b_c", and null gives an empty
		// string.
		return _text == null ? "" : _text.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		}

	public static void showToast(final Activity _activity, Handler _handler, final String _message, final int _duration)
		{
		if (_message == null)
			return;
		// Posting lets callers on any thread show the toast, which then runs on the handler's
		// thread. A null message shows nothing.
		_handler.post(new Runnable()
			{
			@Override
			public void run()
				{
				Toast.makeText(_activity, _message, _duration).show();
				}
			});
		}

	public static void setNumberPickerTextColor(NumberPicker _picker, int _color)
		{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
			_picker.setTextColor(_color);
			return;
			}
		try
			{
			// Before Android 10 the wheel's paint is reached by reflection. If that fails, the
			// error is logged and only the input text below gets the color.
			Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
			field.setAccessible(true);
			((android.graphics.Paint) field.get(_picker)).setColor(_color);
			}
		catch (Exception e)
			{
			Logger.e(e.getMessage());
			}
		// The EditText child shows the selected value and is colored separately from the wheel
		// paint.
		for (int i = 0; i < _picker.getChildCount(); i++)
			{
			View child = _picker.getChildAt(i);
			if (child instanceof EditText)
				((EditText) child).setTextColor(_color);
			}
		_picker.invalidate();
		}

	/**
	 * @param _cents amount in cents
	 * @param _withCurrency appends " €"
	 * @param _withPlusSign puts a '+' before positive amounts
	 * @return e.g. "1.234,50 €" (German format)
	 */
	public static String createPriceString(int _cents, boolean _withCurrency, boolean _withPlusSign)
		{
		// Uses German grouping and a decimal comma: 123450 cents gives "1.234,50", and -50 gives
		// "-0,50".
		String strPrice = String.format(Locale.GERMANY, "%,.2f", _cents / 100.0);
		// Zero and negative amounts get no '+'. With both flags set, 123450 becomes "+1.234,50 €".
		if (_withPlusSign && _cents > 0)
			strPrice = "+" + strPrice;
		return _withCurrency ? strPrice + " \u20ac" : strPrice;
		}

	/** @param _utcSeconds UTC time in seconds @return the day of month, e.g. "05" */
	public static String getUTCDay(long _utcSeconds)
		{
		return formatUTC("dd", _utcSeconds);
		}

	/** @param _utcSeconds UTC time in seconds @return the short German month name, e.g. "Jan" */
	public static String getUTCMonth(long _utcSeconds)
		{
		// Removes a dot that the German short month name may carry.
		return formatUTC("MMM", _utcSeconds).replace(".", "");
		}

	private static String formatUTC(String _pattern, long _utcSeconds)
		{
		// A new formatter per call means no SimpleDateFormat instance is shared between callers or
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat(_pattern, Locale.GERMAN);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(_utcSeconds * 1000L));
		}
	}
