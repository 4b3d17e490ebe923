package com.Renrivo.android.helpers;

import android.net.Uri;

import com.Renrivo.android.slitte.manager.LoginManager;

/**
 * Makes a tapp URL loadable: ##fbtoken## becomes the Facebook access token; the app's own
 * ##...## markers (##norefresh##, ##captionbutton=..## ...) are removed, what follows them stays.
 */
public class SlitteURLHelper
	{
	private static final String	FB_TOKEN	= "##fbtoken##";

	public static String replaceURLParams(String _url)
		{
		if (_url == null)
			return null;
		String strUrl = _url;
		// The marker matches in any letter case. A null token removes the marker.
		if (strUrl.toLowerCase().contains(FB_TOKEN))
			{
			String strToken = LoginManager.getInstance().getFBAccessToken();
			// Uri.encode output has no '$' or '\', so replaceAll treats the token literally.
			strUrl = strUrl.replaceAll("(?i)" + FB_TOKEN, strToken != null ? Uri.encode(strToken) : "");
			}
		// Must run after the token step, or ##fbtoken## would be removed too. For example,
		// "a##norefresh##b" becomes "ab".
		return strUrl.replaceAll("##[^#]*##", "");
		}
	}
