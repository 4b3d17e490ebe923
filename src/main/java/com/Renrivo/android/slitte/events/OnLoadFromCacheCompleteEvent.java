/*
 * Pairs a page address with the web view that loaded it from the cache; both are fixed at
 * construction.
 */
package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

/** A page was loaded from the cache. */
public class OnLoadFromCacheCompleteEvent
	{
	private final String	m_strURL;
	private final WebView	m_webView;

	public OnLoadFromCacheCompleteEvent(String _url, WebView _webView)
		{
		m_strURL = _url;
		m_webView = _webView;
		}

	public String getURL()
		{
		return m_strURL;
		}

	public WebView getWebView()
		{
		return m_webView;
		}
	}
