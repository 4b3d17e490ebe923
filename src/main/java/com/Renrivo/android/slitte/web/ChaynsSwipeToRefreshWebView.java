/*
 * Wraps a ChaynsWebView in a swipe-to-refresh container, so that pulling down reloads the Tab
 * stored as the web view's tag. Each factory override that passes a callback gives the new web
 * view this object as its ICallback, and the callback() method then stops the refresh spinner.
 * restoreState rebuilds a web view from a saved Bundle, reattaches its Tab and hides the
 * placeholder icon.
 */
package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.IconTextView;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh;

public class ChaynsSwipeToRefreshWebView extends BaseSwipeToRefresh<ChaynsWebView, IconTextView, ProgressBar, FloatingActionButton> implements OnRefreshListener, ICallback
{

    /**
     * Placeholder icon that is shown while a page loads; restoreState hides it because the
     * restored page is already there.
     */
    private IconTextView m_imageView = null;

    /**
     * Only this constructor registers the instance as its own refresh listener; the AttributeSet
     * constructor does not.
     */
    public ChaynsSwipeToRefreshWebView(Context context, IconTextView _imageView, ProgressBar _progressbar, FloatingActionButton _fabButton)
    {
        super(context, _imageView, _progressbar, _fabButton);

        m_imageView = _imageView;
        setOnRefreshListener(this);
    }

    public ChaynsSwipeToRefreshWebView(Context context, AttributeSet attrs, IconTextView _imageView)
    {
        super(context, attrs);
        m_imageView = _imageView;
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context)
    {
        return new ChaynsWebView(context);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, IconTextView _imageView)
    {
        this.m_imageView = _imageView;
        return new ChaynsWebView(context, _imageView, null, null, this);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, IconTextView _imageView, ProgressBar _progressBar, FloatingActionButton _fabButton)
    {
        return new ChaynsWebView(context, _imageView, _progressBar, _fabButton, this);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, AttributeSet attrs)
    {
        return new ChaynsWebView(context, attrs);
    }

    @Override
    public void onRefresh()
    {
        // A pull reloads only when the tag is a Tab; with any other tag nothing is reloaded, but
        // the spinner still starts below.
        if (getRefreshView().getTag() instanceof Tab && getRefreshView().getTag() != null)
        {
            final Tab tab = (Tab) getRefreshView().getTag();
            getRefreshView().loadUrl(tab.getUrl(), new ICallback()
            {

                @Override
                public void callback()
                {
                    if (tab != null)
                    {
                        // Runs once the reload reports back, and removes the stored tapp URL
                        // parameter for this tab's ID from SlitteApp.
                        SlitteApp.removeTappURLParam(tab.getTappID());
                    }
                }
            });
        }
        setRefreshing(true);
    }

    @Override
    public void callback()
    {
        // Called through the ICallback handed to the ChaynsWebView in createRefreshableView, and
        // ends the spinner that onRefresh started.
        setRefreshing(false);
    }

    public void disablePullToRefresh(boolean _disablePullToRefresh)
    {
        setEnabled(!_disablePullToRefresh);
    }

    public void restoreState(Bundle _bundle)
    {

        getRefreshView().restoreState(_bundle);
        getRefreshView().setVisibility(View.VISIBLE);
        // The flag lets ChaynsWebViewClient.onPageStarted skip its reset work while the tab still
        // reports its URL as loaded.
        getRefreshView().setIsRestoredState(true);
        // If the bundle has no Tab under this key, the tag becomes null and later pulls only show
        // the spinner.
        Tab tab = _bundle.getParcelable("TAB_ARGS_PARCEL");
        getRefreshView().setTag(tab);
        if (m_imageView != null)
        {
            m_imageView.setVisibility(View.GONE);
        }
    }

}
