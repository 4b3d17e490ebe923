/*
 * Turns list scrolling into a running vertical offset. Each change is reported to the hosting
 * activity when it implements OnTappScroll, but only while this tapp is the one visible to the
 * user. The offset is rebuilt from cached row heights because a list view only knows its visible
 * children.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.ListFragment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

import com.Renrivo.android.helpers.Logger;

/**
 * List tapp: passes the list's scroll offset on to the activity, which collapses its header.
 */
public abstract class BaseListFragment extends ListFragment implements AbsListView.OnScrollListener {

    public interface OnTappScroll {
        void onTappScroll(int _scrollY, boolean _up);

        void showActionBar();

        float getScrollY();

        boolean hasToSelectItem();

        int getPageStripHeight();
    }

    private boolean m_bTappVisible;
    private int m_iLastScrollY;
    /**
     * Height per adapter position, recorded as each row becomes the first visible one; positions
     * never seen count as 0.
     */
    private final SparseIntArray m_saRowHeights = new SparseIntArray();

    @Override
    public void setUserVisibleHint(boolean _isVisibleToUser) {
        super.setUserVisibleHint(_isVisibleToUser);
        m_bTappVisible = _isVisibleToUser;
    }

    @Override
    public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {
        View first = _view.getChildAt(0);
        if (first == null) {
            return;
        }
        m_saRowHeights.put(_firstVisibleItem, first.getHeight());
        // The offset is the hidden part of the first row plus the cached heights above it. For
        // example, rows 0 and 1 of heights 100 and 120, with row 2 at top -30, give 250.
        int scrollY = -first.getTop();
        for (int i = 0; i < _firstVisibleItem; i++) {
            scrollY += m_saRowHeights.get(i);
        }
        // The activity receives the negated change: going from 200 to 250, it gets -50 with up
        // false.
        if (m_bTappVisible && getActivity() instanceof OnTappScroll) {
            ((OnTappScroll) getActivity()).onTappScroll(-(scrollY - m_iLastScrollY), m_iLastScrollY > scrollY);
        }
        m_iLastScrollY = scrollY;
    }

    @Override
    public void onScrollStateChanged(AbsListView _view, int _scrollState) {
        // a header left half collapsed is shown again once the list stops
        if (_scrollState == SCROLL_STATE_IDLE && m_bTappVisible && getActivity() instanceof OnTappScroll
                && ((OnTappScroll) getActivity()).hasToSelectItem()) {
            ((OnTappScroll) getActivity()).showActionBar();
        }
    }

    /**
     * Called when the page becomes current: with the header fully shown the list starts at its top.
     */
    public void onVisible() {
        Logger.enter();
        if (getActivity() instanceof OnTappScroll && getView() != null
                && ((OnTappScroll) getActivity()).getScrollY() <= 0) {
            getListView().setSelection(0);
        }
    }
}
