/*
 * Keeps one WebButtonDataHolder per tapp position in a single shared SparseArray. Callers put,
 * read and remove holders by position, and a tap runs the holder's loadJSMethod.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.CaptionButtonCall;

/**
 * The web pages' action bar buttons, one per tapp position.
 */
public class ActionBarWebButtonManager
{
    private static final ActionBarWebButtonManager INSTANCE = new ActionBarWebButtonManager();

    /**
     * Putting a holder at a taken position replaces the old one; getItem returns null for an empty
     * position.
     */
    private final SparseArray<WebButtonDataHolder> m_saButtons = new SparseArray<WebButtonDataHolder>();

    public static ActionBarWebButtonManager getInstance()
    {
        return INSTANCE;
    }

    public void putItem(int _position, WebButtonDataHolder _dataHolder)
    {
        m_saButtons.put(_position, _dataHolder);
    }

    public void removeItem(int _position)
    {
        m_saButtons.remove(_position);
    }

    public WebButtonDataHolder getItem(int _position)
    {
        return m_saButtons.get(_position);
    }

    /**
     * An inner, non-static class, so each holder also references the manager instance.
     */
    public class WebButtonDataHolder
    {
        public String strButtonText;
        public String strMethodeName;
        public ChaynsWebView webView;
        public CaptionButtonCall newCall;
        public NewChaynsRequestHandler requestHandler;

        /** Runs the button's page function: the call's callback, or the named function of the old URL form. */
        public void loadJSMethod()
        {
            Logger.enter();
            // A CaptionButtonCall takes precedence over the method name; with neither set, nothing
            // happens.
            if (newCall != null)
            {
                newCall.onClick(requestHandler);
            }
            else if (webView != null && strMethodeName != null)
            {
                // Adds "()" only to a bare name: "reload" becomes "javascript:reload()", while
                // "reload(1)" is used as given.
                webView.loadUrl("javascript:" + strMethodeName + (strMethodeName.contains("(") ? "" : "()"));
            }
        }
    }
}
