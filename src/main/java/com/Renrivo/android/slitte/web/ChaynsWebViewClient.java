/*
 * Drives the page lifecycle of a ChaynsWebView and routes its link clicks. In
 * shouldOverrideUrlLoading, chaynscall URLs go to NewChaynsRequestHandler, media, tel, mailto and
 * unknown schemes go to outside apps through intents, and http(s) loads stay in the web view.
 * onPageStarted and onPageFinished use the Tab held in the web view's tag to track whether its URL
 * is loaded, swap a placeholder icon for the page, inject a top padding and tell the page's script
 * it is ready. onReceivedError retries the failing URL a few times before blanking the page.
 * setToClearHistory arms a one-time history wipe that doUpdateVisitedHistory carries out.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.Toast;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.Timer;

public class ChaynsWebViewClient extends WebViewClient
{
    private IconTextView m_ivImage = null;

    private boolean m_bForceLoading = false;

    private Timer m_Timer = null;

    /**
     * Retry budget for onReceivedError, shared by every failing URL for the life of this client;
     * nothing in this class resets it, so after three retries each later error blanks the page at
     * once.
     */
    private int m_iReloadTrys = 3;

    private Activity m_activity = null;
    private NewChaynsRequestHandler m_requestHandler = null;

    /**
     * One-shot flag set by setToClearHistory and used up by the next doUpdateVisitedHistory call.
     */
    private boolean m_bToClearHistory = false;

    public ChaynsWebViewClient(Activity _activity, ChaynsWebView _webView, IconTextView _ivImage)
    {
        super();

        this.m_activity = _activity;

        m_ivImage = _ivImage;
        m_requestHandler = new NewChaynsRequestHandler(_activity, _webView);
        // The page stays hidden behind the placeholder icon until onPageFinished or
        // onReceivedError makes it visible again.
        _webView.setVisibility(View.INVISIBLE);
        if (m_ivImage != null)
        {
            m_ivImage.setVisibility(View.VISIBLE);
        }

        // Remote WebView debugging needs API 19 or higher; the app must allow it, and then the
        // stored preference decides, with false as the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlitteApp.canWebViewDebugging())
        {
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
        }

        // If registration on the event bus throws, the error is ignored so that building the
        // client still succeeds.
        try
        {
            EventBus.getInstance().register(this);
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView _webView, String _url)
    {
        // True tells the WebView that this method handled the URL and it must not load it; false
        // lets the WebView load it itself.
        boolean bReturn = true;
        Logger.enter();
        Log.i("WebViewClient", "shouldOverrideUrlLoading: " + _url);
        try
        {

            if (_url.toLowerCase().contains("slitte://chaynscall") || _url.toLowerCase().contains("chayns://chaynscall"))
            {
                m_requestHandler.chaynsCall(_url);

            }
            else if (_url.toLowerCase().startsWith("slitte://"))
            {
            }
            else
            {
                if (_url.contains(".mp3"))
                {
                    Intent MusicIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    MusicIntent.setDataAndType(Uri.parse(_url), "audio/*");
                    MusicIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    _webView.getContext().startActivity(MusicIntent);
                    _webView.stopLoading();
                    _webView.clearView();
                }
                else if (_url.contains(".mp4") || _url.contains(".3gp"))
                {
                    // Facebook video links are checked first; a login page still loads in the web
                    // view, so sign-in can go on.
                    if (_url.contains("facebook.com"))
                    {
                        if (_url.contains("login.php"))
                        {
                            bReturn = false;
                        }
                        else
                        {
                            // For a URL of the form A!B only B is opened as video; with no '!'
                            // indexOf gives -1, so the substring starts at 0 and the whole URL is
                            // used.
                            String strVideoUrl = _url.substring(_url.indexOf("!") + 1, _url.length());
                            Intent VideoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            VideoIntent.setDataAndType(Uri.parse(strVideoUrl), "video/*");
                            VideoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            _webView.getContext().startActivity(VideoIntent);
                            _webView.stopLoading();
                            _webView.clearView();
                        }
                    }
                    else
                    {
                        Intent VideoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        VideoIntent.setDataAndType(Uri.parse(_url), "video/*");
                        VideoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        _webView.getContext().startActivity(VideoIntent);
                        _webView.stopLoading();
                        _webView.clearView();
                    }
                }
                else if (_url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(_url));
                    _webView.getContext().startActivity(intent);
                }
                else if (_url.startsWith("mailto:"))
                {
                    MailTo mt = MailTo.parse(_url);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    // Comma-separated recipients become an array, for example "a@x,b@y" gives two
                    // entries; a missing field gives an empty array instead of null.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[] {} : mt.getTo().split(","));
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? new String[] {} : mt.getCc().split(","));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
                    _webView.getContext().startActivity(emailIntent);

                }
                else if (_url.startsWith("http://") || _url.startsWith("https://"))
                {

                    bReturn = false;
                }
                else
                {

                    // Any other scheme, such as a market or geo link, is handed to whichever app
                    // claims it.
                    _webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(e.getMessage());

            // Reached when startActivity finds no app for the intent, among other failures; after
            // the toast it returns false, so the WebView tries to load the URL itself.
            Toast.makeText(
                    _webView.getContext(),
                    SlitteApp.getAppContext().getResources()
                            .getString(com.Renrivo.android.slitte.R.string.no_app_found_to_handle_this),
                    Toast.LENGTH_LONG).show();
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    public void onPageStarted(WebView _webView, String _url, Bitmap favicon)
    {
        Logger.enter();
        Log.i("WebViewClient", "onPageStarted: " + _url);

        Tab tab = null;

        if (_webView.getTag() instanceof Tab)
        {
            tab = (Tab) _webView.getTag();
        }

        // A page brought back by restoreState whose tab was already loaded skips all the work
        // below; the flag is cleared again in onPageFinished.
        if (((ChaynsWebView) _webView).isRestoredState() && tab != null && tab.isUrlLoaded())
        {

        }
        else
        {

            int iCacheMode = _webView.getSettings().getCacheMode();

            if (tab != null)
            {
                // Marks the tab as loading; onPageFinished sets it back to loaded and
                // onReceivedError clears it.
                tab.setUrlLoaded(false);
            }

            ((ChaynsWebView) _webView).setFullHeight(_url.toLowerCase().contains("fullheight=1"));

            if (m_activity != null && m_activity instanceof SlitteActivity)
            {
                ((SlitteActivity) m_activity).showActionBar();

            }

            // The placeholder swap runs only with the default cache mode, so loads served from
            // cache keep the current page visible; a tab named "About" (any case) never shows the
            // placeholder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                if (m_ivImage != null && tab != null)
                {
                    if (iCacheMode != WebSettings.LOAD_DEFAULT)
                    {

                    }
                    else
                    {
                        if (tab == null || tab.getName() == null || !tab.getName().equalsIgnoreCase("About"))
                        {
                            _webView.setVisibility(View.INVISIBLE);
                            m_ivImage.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            m_ivImage.setVisibility(View.GONE);
                        }

                    }
                }
            }
            ((ChaynsWebView) _webView).hideFabButton();

            // Tabs whose browser setting is "extern" (any case) open the URL in an outside app,
            // and the in-app load is stopped.
            if (_url != null && tab != null && !TextUtils.isEmpty(tab.getBrowser()) && tab.getBrowser().toLowerCase().equals("extern"))
            {
                _webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                _webView.stopLoading();
                _webView.clearView();
            }
            else
            {
                super.onPageStarted(_webView, _url, favicon);
            }

        }
    }

    @Override
    public void onPageFinished(WebView _webView, String _url)
    {
        Tab tab = null;

        Logger.enter();
        Log.i("WebViewClient", "onPageFinished: " + _url);

        if (_webView.getTag() instanceof Tab)
        {
            tab = (Tab) _webView.getTag();
        }

        // Adds 150px of top padding for tabs that inject a header, unless the URL asked for
        // fullheight=1 in onPageStarted.
        if (tab != null && tab.isInjectHeader() && !((ChaynsWebView) _webView).isFullHeight())
        {
            _webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:150px !important';})()");
        }

        if (((ChaynsWebView) _webView).isRestoredState() && tab != null && tab.isUrlLoaded())
        {
            ((ChaynsWebView) _webView).setIsRestoredState(false);
        }
        else
        {
            ((ChaynsWebView) _webView).setIsRestoredState(false);

            if (tab != null)
            {
                tab.setUrlLoaded(true);
            }

            if (tab != null && tab.isInjectHeader() && !((ChaynsWebView) _webView).isFullHeight())
            {
                _webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:150px !important';})()");
            }
            // When the load came from cache only, the placeholder is left alone and the web view
            // simply becomes visible.
            int iCacheMode = _webView.getSettings().getCacheMode();
            _webView.setVisibility(View.VISIBLE);
            if (m_ivImage != null && iCacheMode != WebSettings.LOAD_CACHE_ONLY)
            {
                // Cross-fades in 250 ms from the placeholder to the page in 500 ms; the
                // placeholder is set to GONE only when its fade ends.
                if (tab != null && (tab.getName() == null || !tab.getName().equalsIgnoreCase("About")))
                {
                    AlphaAnimation alphaImage = new AlphaAnimation(1.00f, 0.00f);
                    alphaImage.setDuration(250);
                    alphaImage.setAnimationListener(new AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            m_ivImage.setVisibility(View.GONE);

                        }
                    });
                    m_ivImage.startAnimation(alphaImage);
                    AlphaAnimation alphaWeb = new AlphaAnimation(0.00f, 1.00f);
                    alphaWeb.setDuration(500);
                    _webView.startAnimation(alphaWeb);
                }
            }

            // The onLoad and onFocus script hooks run only when a network connection is present,
            // so pages loaded offline don't get them.
            if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
            {
                super.onPageFinished(_webView, _url);
                _webView.requestFocus(View.FOCUS_DOWN);
                if (_webView instanceof ChaynsWebView)
                {
                    ((ChaynsWebView) _webView).invokeJSMethode("onLoad", "onFocus");
                }
            }

            // Loads served only from cache report their completion through onLoadFromCacheComplete
            // with the URL and the web view.
            if (iCacheMode == WebSettings.LOAD_CACHE_ONLY)
            {
                if (_webView instanceof ChaynsWebView)
                {
                    ((ChaynsWebView) _webView).onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(_url, _webView));
                }
            }

            if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isSendDocumentReady())
            {
                // Hands the page a JSON-like object of global information built from the current
                // tab by calling its ChaynsDocumentReady function.
                _webView.loadUrl("javascript:ChaynsDocumentReady(" + GlobalInformation.getGlobalInformation(tab).toString() + ")");
            }

            // A pending history wipe takes priority; otherwise, if the page can go back, the
            // activity is asked to mark the tapp.
            if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isClearHistory())
            {
                _webView.clearHistory();
                ((ChaynsWebView) _webView).setClearHistory(false);
            }
            else if (m_activity != null && m_activity instanceof SlitteActivity && _webView.canGoBack())
            {

                ((SlitteActivity) m_activity).markTapp(true);
            }
        }
    }

    @Override
    public void onReceivedError(WebView _webView, int errorCode, String description, String failingUrl)
    {
        Logger.enter();
        Log.i("WebViewClient", "onReceivedError: " + failingUrl + " message: " + description);
        // On API 11 or higher, the placeholder fades out over 500 ms while the page fades in over
        // 1500 ms, so the error state can be seen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (m_ivImage != null)
            {
                AlphaAnimation alphaImage = new AlphaAnimation(1.00f, 0.00f);
                alphaImage.setDuration(500);
                alphaImage.setAnimationListener(new AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        m_ivImage.setVisibility(View.GONE);

                    }
                });
                m_ivImage.startAnimation(alphaImage);
                _webView.setVisibility(View.VISIBLE);
                AlphaAnimation alphaWeb = new AlphaAnimation(0.00f, 1.00f);
                alphaWeb.setDuration(1500);
                _webView.startAnimation(alphaWeb);
            }
        }

        _webView.stopLoading();
        _webView.clearView();

        if (_webView.getTag() instanceof Tab)
        {
            Tab tab = (Tab) _webView.getTag();
            // The tab is marked not loaded, so a later onPageStarted does not take the
            // restored-state shortcut for it.
            tab.setUrlLoaded(false);
        }

        // With the default budget of 3, the first three errors reload the failing URL; after that,
        // each error blanks the document body instead.
        if (m_iReloadTrys > 0)
        {
            _webView.loadUrl(failingUrl);
            m_iReloadTrys--;
        }
        else
        {
            _webView.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {

        Logger.enter();

        // When the flag is set, this history update is not passed on; the back/forward list is
        // cleared and the flag is reset so only one wipe happens.
        if (!m_bToClearHistory)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
        else
        {
            m_bToClearHistory = false;
            view.clearHistory();
        }
    }

    /**
     * If the History should be cleared
     */
    public void setToClearHistory()
    {
        m_bToClearHistory = true;
    }

}
