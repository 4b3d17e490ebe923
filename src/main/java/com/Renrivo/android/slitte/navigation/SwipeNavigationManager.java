package com.Renrivo.android.slitte.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.SectionPagerAdapter;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Manager for the Swipe Navigation.
 */
public class SwipeNavigationManager extends BaseNavigationManager implements ViewPager.OnPageChangeListener
{
    /**
     * Lazily created in getINSTANCE without locking, so it is meant to be reached from one thread
     * only; two threads racing on first access could each build an instance.
     */
    private static SwipeNavigationManager INSTANCE;

    private SectionPagerAdapter m_pagerAdapter;
    private FixedViewPager m_viewPager;
    private PagerSlidingTabStrip m_slidingTabStrip;
    private boolean m_pageLock;

    public SwipeNavigationManager()
    {

    }

    /** Get instance of the Manager. If the Manager is NULL, create a new one. **/
    public static SwipeNavigationManager getINSTANCE()
    {
        if ( INSTANCE == null )
        {
            INSTANCE = new SwipeNavigationManager();
        }
        return INSTANCE;
    }

    /**
     * Initialize the Manager.
     *
     * @param _activity
     *         -   Activity
     * @param _viewPager
     *         -   The ViewPager to show the Fragments
     * @param _slidingTabStrip
     *         -   The SlidingTabStrip to show the Tab Names
     * @param _onPageChangedListener
     *         -   The Listener
     * @param _tabs
     *         -   The Tab List to show
     */
    @Override
    public void init(FragmentActivity _activity, FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip, OnPageChanged _onPageChangedListener, ArrayList<Tab> _tabs)
    {

        m_viewPager = _viewPager;
        this.m_slidingTabStrip = _slidingTabStrip;
        this.m_onpageChanged = _onPageChangedListener;

        ArrayList<Tab> pagerTabs = null;

        // Only tabs that are non-null, not exclusive views and not SubTapp entries reach the
        // pager. A null or empty input leaves m_tabs null rather than an empty list.
        if ( _tabs != null && _tabs.size() > 0 )
        {
            pagerTabs = new ArrayList<Tab>();
            for ( int i = 0; i < _tabs.size(); i++ )
            {
                if ( _tabs.get( i ) != null && !_tabs.get( i ).isExclusiveView() && !(_tabs.get( i ) instanceof SubTapp) )
                {
                    pagerTabs.add( _tabs.get( i ) );
                }
            }
        }

        this.m_tabs = pagerTabs;

        // Every tab shown by the pager gets its header injected; update repeats this so that
        // replaced tab lists behave the same.
        if ( this.m_tabs != null )
        {
            for ( int i = 0; i < this.m_tabs.size(); i++ )
            {
                this.m_tabs.get( i ).setInjectHeader( true );
            }
        }

        // Set PageMargin (separator)
        int pageMargin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, SlitteApp.getAppContext().getResources().getDisplayMetrics() );
        this.m_viewPager.setPageMargin( pageMargin );

        // Set Color for Tab Strip
        this.m_slidingTabStrip.setIndicatorColor( SlitteApp.getAppContext().getResources().getColor( android.R.color.white ) );

        // Set the indicator height, hide the line under the Tab Strip and make the dividers transparent
        this.m_slidingTabStrip.setIndicatorHeight( (int) SlitteApp.getAppContext().getResources().getDimension( R.dimen.pagestrip_indicator_height ) );
        this.m_slidingTabStrip.setUnderlineColorResource( android.R.color.white );
        this.m_slidingTabStrip.setUnderlineHeight( 0 );
        this.m_slidingTabStrip.setDividerColor( SlitteApp.getAppContext().getResources().getColor( android.R.color.transparent ) );

        // Set Padding in the left and the right
        this.m_slidingTabStrip.setTabPaddingLeftRight( (int) SlitteApp.getAppContext().getResources().getDimension( R.dimen.pagestrip_divider_padding ) );


        // Set Pager Strip height
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.m_slidingTabStrip.getLayoutParams();

        // The strip height is the action bar height minus the indicator height, so strip plus
        // indicator fill one action bar height. For example, 56 minus 2 gives 54.
        int height = (int) SlitteApp.getAppContext().getResources().getDimension( R.dimen.abc_action_bar_default_height_material );
        height = height - (int) SlitteApp.getAppContext().getResources().getDimension( R.dimen.pagestrip_indicator_height );

        params.height = height;

        this.m_slidingTabStrip.setLayoutParams( params );


        this.m_pagerAdapter = new SectionPagerAdapter( _activity.getSupportFragmentManager(), m_viewPager );
        this.m_pagerAdapter.updateAllTabs( m_tabs );
        this.m_viewPager.setAdapter( m_pagerAdapter );
        this.m_slidingTabStrip.setViewPager( m_viewPager, LoginManager.getInstance().isLoggedIn() );
        this.m_slidingTabStrip.setOnPageChangeListener( this );

        // Up to five pages on each side of the current one stay alive, so switching between nearby
        // tabs does not recreate their fragments.
        this.m_viewPager.setOffscreenPageLimit( 5 );

        // Reports the shown page as selected once the pager has made it, because the pager itself
        // does not report its initial page. If m_pageLock is still set from an earlier setFragment,
        // this call is swallowed.
        m_viewPager.post( new Runnable() { public void run() { onPageSelected( m_viewPager.getCurrentItem() ); } } );
    }

    /**
     * Show or hide the TabStrip Text Shadow.
     * @param _visible
     *          -   visible or not
     */
    public void setTabStripTextShadowVisible(boolean _visible)
    {
        m_slidingTabStrip.setTextShadowVisible(_visible);
    }


    ////////////////////////////////////////////////////////////////////////////////
    ///
    /// BaseNavigationManager
    ///
    ////////////////////////////////////////////////////////////////////////////////

    // Not used for Swipe Navigation
    @Override
    public void init( ActionBarActivity activity, int container, OnPageChanged onPageChangeListener, ArrayList<Tab> tabs ) {}
    @Override
    protected Fragment setFragment( int position ) {
        // Marks the next onPageSelected as caused by code, so it does not call back through
        // super.onPageSelected; the pager reports no selection when the page is already current.
        // Always returns null; the fragment is looked up later through getFragment.
        m_pageLock = m_viewPager.getCurrentItem() != position;
        m_viewPager.setCurrentItem( position );
        return null; }
    @Override
    protected Fragment getFragment( int position ) {
        return m_pagerAdapter.getFragment( position ); }


    /** Update the Tabs shown by the pager **/
    @Override
    public void update( ArrayList<Tab> tabs )
    {
        ArrayList<Tab> pagerTabs = null;

        if ( tabs != null && tabs.size() > 0 )
        {
            pagerTabs = new ArrayList<Tab>();
            for ( int i = 0; i < tabs.size(); i++ )
            {
                if ( tabs.get( i ) != null && !tabs.get( i ).isExclusiveView() && !(tabs.get( i ) instanceof SubTapp) )
                {
                    pagerTabs.add( tabs.get( i ) );
                }
            }
        }

        // If both the old and the new list exist and checkIfUpdateNeeded reports no change, the
        // adapter is left untouched. A null list on either side always forces a rebuild.
        if (m_tabs != null && pagerTabs != null)
        {
            boolean updateNeeded = checkIfUpdateNeeded(pagerTabs, m_tabs);

            if (!updateNeeded)
            {
                return;
            }
        }

        this.m_tabs = pagerTabs;

        if ( this.m_tabs != null )
        {
            for ( int i = 0; i < this.m_tabs.size(); i++ )
            {
                this.m_tabs.get( i ).setInjectHeader( true );
            }
        }


        // Setting the adapter again makes the pager drop its cached pages and rebuild them from
        // the new list. A failure is only printed, and the strip is still notified below.
        try
        {
            this.m_pagerAdapter.updateAllTabs( this.m_tabs );
            this.m_viewPager.setAdapter( this.m_pagerAdapter );
            this.m_slidingTabStrip.setViewPager( this.m_viewPager, LoginManager.getInstance().isLoggedIn() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        m_slidingTabStrip.notifyDataSetChanged(LoginManager.getInstance().isLoggedIn());
    }

    @Override
    public View getRootView()
    {
        return m_viewPager.getRootView();
    }

    @Override
    public void setPageTitle( String title )
    {
    }


    ////////////////////////////////////////////////////////////////////////////////
    ///
    /// ViewPager.OnPageChangeListener
    ///
    ////////////////////////////////////////////////////////////////////////////////


    /**
     * Notified when progressbar state changes (visible/ invisible)
     *
     * @param active
     *         true if progress bar is visible otherwise false
     */
    @Override
    public void onProgressBarActive( boolean active )
    {
        // Both branches keep the underline at zero height, so the progress state has no visible
        // effect here.
        if ( active )
        {
            this.m_slidingTabStrip.setUnderlineHeight( 0 );
        }
        else
        {
            this.m_slidingTabStrip.setUnderlineHeight( 0 );
        }
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not necessarily complete.
     *
     * @param position
     *         Position index of the new selected page.
     */
    @Override
    public void onPageSelected( int position )
    {
        m_slidingTabStrip.setUnderlineHeight( 0 );
        // Selections started by setFragment are not forwarded. The lock is cleared on every call,
        // so it only suppresses the very next selection.
        if ( !m_pageLock )
        {
            super.onPageSelected( position );
        }
        m_pageLock = false;
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {

    }

    @Override
    public void onPageScrollStateChanged( int state )
    {

    }
}
