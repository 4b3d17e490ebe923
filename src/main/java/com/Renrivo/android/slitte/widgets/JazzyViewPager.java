/*
 * Cross-fades neighbouring pages during a swipe when fading is on. The adapter must call
 * setObjectForPosition for each page so that onPageScrolled can find the Fragment or View at a
 * position. Positions never registered, and Fragments without a view yet, are skipped.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a page transition effect; with fading on, the pages fade into each other while swiped.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect m_eEffect = TransitionEffect.Standard;
    private boolean m_bFadeEnabled = false;
    /**
     * Entries are only added or overwritten here, never removed, so a position keeps the last
     * object set for it.
     */
    private final HashMap<Integer, Object> m_hmObjects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context _context) {
        super(_context);
    }

    public JazzyViewPager(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public void setTransitionEffect(TransitionEffect _effect) {
        m_eEffect = _effect;
    }

    public void setFadeEnabled(boolean _enabled) {
        m_bFadeEnabled = _enabled;
    }

    /**
     * Remembers the page object (a Fragment or a View) shown at the position, for the transition.
     */
    public void setObjectForPosition(Object _object, int _position) {
        m_hmObjects.put(_position, _object);
    }

    private View findViewFromObject(int _position) {
        Object object = m_hmObjects.get(_position);
        if (object instanceof Fragment) {
            return ((Fragment) object).getView();
        }
        return object instanceof View ? (View) object : null;
    }

    @Override
    protected void onPageScrolled(int _position, float _offset, int _offsetPixels) {
        if (m_eEffect == TransitionEffect.Standard && m_bFadeEnabled) {
            View left = findViewFromObject(_position);
            View right = findViewFromObject(_position + 1);
            if (left != null) {
                left.setAlpha(1 - _offset);
            }
            if (right != null) {
                // The left page's alpha is 1 - offset and the right page's is offset; at offset
                // 0.3 the left shows 0.7 and the right 0.3. At offset 0 the right page gets 1
                // instead of 0.
                right.setAlpha(_offset == 0 ? 1 : _offset);
            }
        }
        super.onPageScrolled(_position, _offset, _offsetPixels);
    }
}
