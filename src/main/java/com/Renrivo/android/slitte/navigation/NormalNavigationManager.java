/*
 * Shows one tab at a time by replacing the fragment in a container view. The activity's fragment
 * manager is the record of which fragments exist. Selecting a page reuses the fragment already
 * tied to that tab's tapp ID or builds a new one through TabManager, then sets the action bar
 * title.
 */
package com.Renrivo.android.slitte.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class NormalNavigationManager extends BaseNavigationManager{


    //region Members
    private static NormalNavigationManager INSTANCE;
    /**
     * Taken from the activity in init; every lookup and transaction goes through it.
     */
    private FragmentManager m_fragmentManager;
    private ActionBarActivity m_activity;
    private int m_fragmentContainerID;

    //endregion

    //region Constructor
    public static NormalNavigationManager getINSTANCE(){
        // One shared instance, created on the first call and reused afterwards.
        if(INSTANCE == null)
            INSTANCE = new NormalNavigationManager();

        return INSTANCE;
    }

    //endregion

    //region Methods
    @Override
    public void init(FragmentActivity _activity, FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip, OnPageChanged _onPageChangedListener, ArrayList<Tab> _tabs) {

    }

    /**
     * The listener and tabs are stored before page 0 is selected, because onPageSelected reads
     * both right away.
     */
    @Override
    public void init(ActionBarActivity _activity, int _containerID, OnPageChanged _onpageChangeListener, ArrayList<Tab> _tabs) {
        m_activity = _activity;
        m_fragmentContainerID = _containerID;
        m_onpageChanged = _onpageChangeListener;
        m_fragmentManager = m_activity.getSupportFragmentManager();
        this.m_tabs = _tabs;

        this.onPageSelected(0);
    }

    /**
     * This mode shows no progress indicator.
     */
    @Override
    public void onProgressBarActive(boolean _active) {

    }

    /**
     * Flags the tab to load on first show. The existing fragment is reused when its stored tab
     * still equals this tab; otherwise it is removed and a fresh one is built. Each replace goes
     * on the back stack with a fade animation.
     */
    @Override
    protected Fragment setFragment(int _position) {
        Fragment fragment = this.getFragment(_position);
        Tab tab = this.m_tabs.get(_position);
        tab.setLoadOnFirstShow(true);
        if (fragment == null) {
            fragment = TabManager.createViewFragment(tab);
        } else {
            Tab oldTab = (Tab) fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");

            // Wenn sich der Tab geändert hat muss es sich um einen neuen Tab handeln. Also möchten wir auch den fragment neu erstellen.
            if (!tab.equals(oldTab)) {
                m_fragmentManager.beginTransaction().remove(fragment).commit();
                fragment = TabManager.createViewFragment(tab);
            }
        }
        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(m_fragmentContainerID, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // A null text makes setPageTitle fall back to the current tab's text, which by now is this
        // tab.
        this.setPageTitle(tab.getText());

        return fragment;
    }

    @Override
    protected Fragment getFragment(int _position) {

        // Searches the manager's fragments by tapp ID, newest first, as a dropped fragment stays
        // listed while the back stack holds it; skips the empty slots of fragments gone; assumes
        // each fragment has TAB_ARGS_PARCEL arguments, since a null tab or null arguments throw.
        List<Fragment> fragments = m_fragmentManager.getFragments();
        Tab tab = m_tabs.get(_position);

        if(fragments != null){
            for(int i  = fragments.size() - 1; i >= 0; i--){
                Fragment fragment = fragments.get(i);
                if(fragment == null)
                    continue;
                Tab fragmentTab = (Tab) fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
                if(fragmentTab.getTappID() == tab.getTappID()){
                    return fragment;
                }
            }
        }

        return null;
    }

    @Override
    public void setPageTitle(String _title) {
        // The guard is needed because m_activity is only set by init.
        if(m_activity != null){
            m_activity.getSupportActionBar().setTitle(_title == null ? this.m_tabs.get(this.getLastSelectedPosition()).getText() : _title);
        }
    }

    @Override
    public void update(ArrayList<Tab> _tabs) {
        // Only swaps the list; shown fragments stay as they are until the next setFragment call
        // compares tabs.
        this.m_tabs = _tabs;
    }

    @Override
    public View getRootView() {
        // This mode exposes no root view, so callers get null.
        return null;
    }
    //endregion
}
