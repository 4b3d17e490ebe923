/*
 * Swipe-to-refresh layout that wraps one child view built by a subclass. Each constructor calls
 * the matching createRefreshableView hook and then init. init sizes that child to fill the layout,
 * adds it and sets the four-colour progress scheme. getRefreshView returns the child to callers.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseSwipeToRefresh<T extends View, S extends View, K extends View, Z extends View> extends SwipeRefreshLayout
{
    protected abstract T createRefreshableView(Context context);

    protected abstract T createRefreshableView(Context context, S firstView);

    protected abstract T createRefreshableView(Context context, S firstView, K secondView, Z thirdView);

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Assigned in every constructor before init runs; init dereferences it, so a hook must not
     * return null.
     */
    private T m_refreshView;

    public BaseSwipeToRefresh(Context context)
    {
        super(context);

        // The hook runs inside the superclass constructor, so a subclass's own field initializers
        // have not run yet when it is called.
        m_refreshView = createRefreshableView(context);
        init();
    }

    public BaseSwipeToRefresh(Context context, S firstView, K secondView, Z thirdView)
    {
        super(context);

        m_refreshView = createRefreshableView(context, firstView, secondView, thirdView);
        init();
    }

    public BaseSwipeToRefresh(Context context,
                              AttributeSet attrs)
    {
        super(context, attrs);

        m_refreshView = createRefreshableView(context, attrs);

        init();
    }

    private void init()
    {
        // Match-parent sizing makes the wrapped view fill the whole refresh layout.
        m_refreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(m_refreshView);

        setColorSchemeResources(com.Renrivo.android.slitte.R.color.Percent100,
                                com.Renrivo.android.slitte.R.color.Percent10,
                                com.Renrivo.android.slitte.R.color.Percent80,
                                com.Renrivo.android.slitte.R.color.Percent20);
    }

    public T getRefreshView()
    {
        return m_refreshView;
    }
}
