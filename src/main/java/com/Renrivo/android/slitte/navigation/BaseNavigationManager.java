/*
 * Chooses and drives tab navigation. A static factory reads the stored navigation mode and returns
 * the matching singleton subclass, which supplies fragment lookup and creation. The shared tab
 * list and the index of the last selected tab are the state every other method works from.
 * Lifecycle, back-press and camera results go to the web view of the fragment at that index, and
 * every selection call funnels through onPageSelected, which updates the index and then notifies
 * the listener. Selection calls need the subclass init to have set the listener and the tab list
 * first.
 */
package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseNavigationManager {

    //region Members
    private static NAVIGATION_MODE m_navigationMode = NAVIGATION_MODE.SWIPE;
    /**
     * Listener told of every page switch, and told by onBackPressed whether the tapp should be
     * marked; it is set by the subclass init.
     */
    protected OnPageChanged m_onpageChanged;
    /**
     * Index into m_tabs of the tab shown now. It starts at 0 and only onPageSelected changes it,
     * so every fragment lookup in the lifecycle methods refers to this tab.
     */
    private int m_lastSelectedPosition;
    /**
     * Tab list shared with subclasses; init and update replace it, and all lookup and selection
     * methods read it.
     */
    protected  ArrayList<Tab> m_tabs;

    //endregion

    //region Constructor
    public static BaseNavigationManager getINSTANCE() {
        // lade nach was für ein navigationsmodus eingestellt wurde
        m_navigationMode = NAVIGATION_MODE.values()[Preferences.getPreference(SlitteApp.getAppContext(),
                "PREF_NAVIGATION_MODE", NAVIGATION_MODE.SWIPE.ordinal())];

        // The preference holds an ordinal of NAVIGATION_MODE and defaults to SWIPE. Each call
        // overwrites the static mode field. Each branch returns that subclass's own singleton, so
        // repeated calls give the same object for a given mode.
        BaseNavigationManager manager = null;
        switch (m_navigationMode) {
            case NORMAL:
                manager = NormalNavigationManager.getINSTANCE();
                break;
            case SWIPE:
                manager = SwipeNavigationManager.getINSTANCE();
                break;
            default:
                manager = SwipeNavigationManager.getINSTANCE();
                break;
        }

        return manager;
    }
    //endregion

    //region getter/setter
    public NAVIGATION_MODE getNavigationMode() {
        // Reads the static field, so it reflects the mode last loaded by getINSTANCE rather than
        // the subclass this instance belongs to.
        return m_navigationMode;
    }

    //endregion

    //region Methods
    public abstract void init(FragmentActivity _activity, FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip,
                              OnPageChanged _onPageChangedListener, ArrayList<Tab> _tabs);
    /**
     * NormalNavigationManager fills in only this container overload, and it selects page 0 once
     * its fields are set.
     */
    public abstract void init(ActionBarActivity _activity, int _containerID, OnPageChanged _onPageChangedListener, ArrayList<Tab> _tabs);
    public abstract void setPageTitle(String _title);
    public abstract View getRootView();
    public abstract void update(ArrayList<Tab> _tabs);
    public abstract void onProgressBarActive(boolean _active);
    /**
     * onPageSelected accepts a null from setFragment and then falls back to getFragment, which
     * only looks up an existing fragment and returns null if there is none.
     */
    protected abstract Fragment setFragment(int _position);
    protected abstract Fragment getFragment(int _position);


    /**
     * When the current fragment is a NewURLFragment that has a web view, asks that web view to
     * reload its facebook state as the host resumes.
     */
    public void onResume(){
        if(this.getFragment(this.m_lastSelectedPosition) instanceof NewURLFragment && (NewURLFragment)this.getFragment(this.m_lastSelectedPosition) != null
                && ((NewURLFragment)this.getFragment(this.m_lastSelectedPosition)).getWebView() != null){
            ((NewURLFragment)this.getFragment(this.m_lastSelectedPosition)).getWebView().facebookReload();
        }
    }

    /**
     * Sends onFocus through JavaScript, then resumes the web view and its timers, reversing the
     * pause made in onStop.
     */
    public void onRestart(){
        if(this.getFragment(this.m_lastSelectedPosition) instanceof NewURLFragment){
            ChaynsWebView webView = ((NewURLFragment) this.getFragment(this.m_lastSelectedPosition)).getWebView();

            if(webView != null){
                webView.invokeJSMethode("onFocus");
                webView.onResume();
                webView.resumeTimers();
            }
        }
    }

    /**
     * Turns live geolocation off only when the current web view is scanning GPS, so location
     * tracking does not keep running while the app is in the background.
     */
    public void onBackground(){
        Fragment currentFragment = this.getFragment(this.m_lastSelectedPosition);

        if(currentFragment instanceof NewURLFragment) {

            if (((NewURLFragment) currentFragment).getWebView() != null && ((NewURLFragment) currentFragment).getWebView().isGPSScanning()) {
                ChaynsWebView webView = ((NewURLFragment) currentFragment).getWebView();

                webView.getLiveGeoLocation(false, false, null);
            }
        }
    }

    /**
     * Pauses the current web view and flags its tab to load again, with the header, the next time
     * it is shown. The changed tab is written back into the fragment arguments under the same key.
     */
    public void onStop(){
        Fragment currentFragment = this.getFragment(this.m_lastSelectedPosition);

        if(currentFragment instanceof NewURLFragment){
            ChaynsWebView webView = ((NewURLFragment) currentFragment).getWebView();

            if(webView != null){
                webView.invokeJSMethode();
                webView.onPause();

                // damit er beim erneuten anzeigen den header nachlädt
                Tab tab = (Tab) currentFragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
                if(tab != null){
                    tab.setUrlLoaded(false);
                    tab.setLoadOnFirstShow(true);

                    Bundle bundleFragment = new Bundle();
                    bundleFragment.putParcelable("TAB_ARGS_PARCEL", tab);

                    currentFragment.getArguments().putAll(bundleFragment);
                }
            }
        }

        // Runs for every fragment type: the tapp ID of the shown tab is saved as the last selected
        // tapp. This assumes the fragment has arguments.
        if(currentFragment != null){
            Tab tab = (Tab) currentFragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if(tab != null){
                // merke welcher Tapp zuletzt angezeigt wurde
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.getTappID());
            }
        }
    }

    /**
     * Runs the same sequence as onRestart: onFocus is sent, and the web view and its timers are
     * resumed.
     */
    public void onDestroy(){

        if(this.getFragment(this.m_lastSelectedPosition) instanceof NewURLFragment){
            ChaynsWebView webView = ((NewURLFragment) this.getFragment(this.m_lastSelectedPosition)).getWebView();

            if(webView != null){
                webView.invokeJSMethode("onFocus");
                webView.onResume();
                webView.resumeTimers();
            }
        }
    }

    /**
     * Every return from the camera reaches the web view. The scanned text is passed on when the
     * intent carries the QR extra, and null is passed otherwise, so the page hears about both a
     * result and a cancel.
     */
    public void onActivityResult(Intent data){
        Fragment currentFragment = this.getFragment(this.m_lastSelectedPosition);

        if(currentFragment != null && currentFragment instanceof NewURLFragment) {
            if (data != null && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT) &&
                    ((NewURLFragment) currentFragment).getWebView() != null)
                ((NewURLFragment) currentFragment).getWebView().fireQRCodeResult(data.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
            else if (((NewURLFragment) currentFragment).getWebView() != null)
                ((NewURLFragment) currentFragment).getWebView().fireQRCodeResult(null);
        }
    }

    public boolean onBackPressed(){
        boolean ret_value = false;
        Fragment currentFragment = this.getFragment(this.m_lastSelectedPosition);
       // An order overview fragment gets the first chance to consume the press. Next the web view
       // steps back in its history. The method returns true when the press was used and false so
       // the caller can handle it.
       if (currentFragment instanceof OrderArticleOverviewFragment) {
            boolean bBackHandled = ((OrderArticleOverviewFragment) currentFragment).checkBackIsPresed();
            if(bBackHandled){
                Logger.e("BackImage: " + bBackHandled);
                return true;
           }
        }

        if (currentFragment instanceof NewURLFragment && ((NewURLFragment)currentFragment).getWebView() != null &&
                ((NewURLFragment)currentFragment).getWebView().canGoBack()) {
            ((NewURLFragment)currentFragment).getWebView().goBack();
            // Once stepping back has used up the history, the listener is told to unmark the tapp.
            if(!((NewURLFragment)currentFragment).getWebView().canGoBack()){
                m_onpageChanged.markTapp(false);
            }

            ret_value = true;
        }

        return ret_value;
    }

    /**
     * Selects the first tab whose name equals Ticker, ignoring case, and returns whether one was
     * found. m_tabs must be set and tab names must be non-null.
     */
    public boolean selectTickerTapp(){

        boolean retBool = false;

        for(int i = 0; i < this.m_tabs.size(); i++ ){

            if(this.m_tabs.get(i).getName().equalsIgnoreCase("Ticker")){
                this.onPageSelected(i);
                retBool = true;
                break;
            }
        }

        return retBool;
    }

    public void selectTapp(int _position){
        this.onPageSelected(_position);
    }

    /**
     * Picks the first tab that matches by name or display text (ignoring case) or by tapp ID,
     * prepares it to load with the header injected, and selects it. If no tab matches, position 0
     * is selected and returned. Example: tabs [News, Ticker], name "ticker" and ID -5 select and
     * return 1.
     */
    public int selectTapp(String _name, int _tappID, String _urlParams){

        int position = 0;

        for(int i = 0; i < this.m_tabs.size(); i++ ) {
            if (m_tabs.get(i).getName().equalsIgnoreCase(_name) || m_tabs.get(i).getText().equalsIgnoreCase(_name) || m_tabs.get(i).getTappID() == _tappID) {
                position = i;

                m_tabs.get(i).setLoadOnFirstShow(true);
                m_tabs.get(i).setInjectHeader(true);

                // übergebene URL-Parameter für den Tapp hinzufügen
                boolean bMoreParameters = false;
                // Any non-null params, even empty ones, are registered app-wide under the tapp's
                // ID.
                if(_urlParams != null){
                    SlitteApp.addTappURLParam(m_tabs.get(i).getTappID(), _urlParams);
                    bMoreParameters = true;
                }

                // Non-empty params also make an existing web view reload on its next load, so the
                // new parameters take effect.
                if(!TextUtils.isEmpty(_urlParams) && this.getFragment(i) instanceof NewURLFragment && ((NewURLFragment)this.getFragment(i)).getWebView() != null){
                    if(!bMoreParameters){
                        ((NewURLFragment)this.getFragment(i)).getWebView().setAdditionalParams(_urlParams);
                    }
                    ((NewURLFragment)this.getFragment(i)).getWebView().setForceReloadOnNextLoad(true);
                }

                break;
            }
        }

        this.onPageSelected(position);


        return position;
    }

    public int getCurrentPosition(){
        return this.m_lastSelectedPosition;
    }

    public Tab getCurrentTapp(){
        // Returns null instead of throwing when no tabs are set or the list has shrunk below the
        // stored index.
        return m_tabs != null && m_tabs.size() > m_lastSelectedPosition ? m_tabs.get(m_lastSelectedPosition) : null;
    }

    /**
     * Returns false only when both lists are the same size and each new tab has an old tab of the
     * same name, ignoring case. Every old tab with that name must also have an equal sort ID and
     * exclusive flag, plus an equal URL and text wherever both sides are non-null. A null _oldTabs
     * compares against m_tabs. Example: the same two names with sort IDs 3 and 4 returns true. A
     * new tab with a null name is never found, so it also yields true.
     */
    public boolean checkIfUpdateNeeded(ArrayList<Tab> _newTabs, ArrayList<Tab> _oldTabs){
        boolean bNeed = true;

        ArrayList<Tab> tabsToCheck = _oldTabs != null ? _oldTabs : this.m_tabs;

        if(_newTabs.size() == tabsToCheck.size()){
            for(Tab newtab : _newTabs){
                boolean bFound = false;
                for(Tab oldtab : tabsToCheck){

                    if(newtab.getName() != null && newtab.getName().equalsIgnoreCase(oldtab.getName())){
                        bFound = true;


                        if(newtab.getSortId() != oldtab.getSortId())
                            return bNeed;

                        if(newtab.getUrl() != null && oldtab.getUrl() != null && !newtab.getUrl().equalsIgnoreCase(oldtab.getUrl()))
                            return bNeed;

                        if(newtab.getText() != null && oldtab.getText() != null && !newtab.getText().equalsIgnoreCase(oldtab.getText()))
                            return bNeed;

                        if(newtab.isExclusiveView() != oldtab.isExclusiveView())
                            return bNeed;
                    }
                }

                if(!bFound)
                    return bNeed;
            }


            bNeed = false;
        }

        return bNeed;
    }

    /**
     * Collections.sort is stable, so the second pass keeps natural order inside each group while
     * moving admin-only tabs ahead of the rest. Among admin-only tabs, a SubTapp with sort ID -1
     * goes behind the others. Example: natural order [A, B admin, C admin SubTapp -1, D admin]
     * becomes [B, D, C, A].
     */
    public static void sortTapps(ArrayList<Tab> _tapps) {
        // first sorts by the natural order of the tabs, after that the admin-only tapps are moved to the front.

        Collections.sort(_tapps);

        Collections.sort(_tapps, new Comparator<Tab>() {
            @Override
            public int compare(Tab lhs, Tab rhs) {
                boolean tabAAdmin = lhs.isShowOnlyAdminMode();
                boolean tabBAdmin = rhs.isShowOnlyAdminMode();

                // if neither is admin-only then return 0
                if (!tabAAdmin && !tabBAdmin) {
                    return 0;
                }
                // if only the left element (lhs) is set to show only admin mode than return -1
                else if (tabAAdmin && !tabBAdmin) {
                    return -1;
                }
                // if only the right element (rhs) is set to show only admin mode than return 1
                else if (tabBAdmin && !tabAAdmin) {
                    return 1;
                }
                // both admin-only: a subtapp without sort id goes behind
                else if (lhs instanceof SubTapp && (lhs).getSortId() == -1) {
                    return rhs instanceof SubTapp && rhs.getSortId() == -1 ? 0 : 1;
                }
                else if (rhs instanceof SubTapp && rhs.getSortId() == -1) {
                    return -1;
                }


                return 0;
            }
        });
    }

    /**
     * Positions at or past the list size are ignored. The old index is kept so the listener gets
     * both the new and the previous fragment. The index is updated before setFragment runs, so
     * code called from it, such as setPageTitle, already sees the new position.
     */
    protected void onPageSelected(int _position) {
        if (m_tabs != null && m_tabs.size() > _position) {

            int oldPosition = this.m_lastSelectedPosition;
            this.m_lastSelectedPosition = _position;
            Fragment current = this.setFragment(_position);

            if(current == null){
                current = this.getFragment(_position);
            }

            Fragment last = this.getFragment(oldPosition);
            this.m_onpageChanged.onPageChanged(current, last, _position, oldPosition);
        }
    }

    /**
     * Finds the first fragment whose web view is tagged with the given tab. The button data is
     * stored under that fragment's position, or the stored entry is removed when the data is null.
     * Nothing happens if no fragment matches.
     */
    public void onSaveWebButton(Tab _tab, ActionBarWebButtonManager.WebButtonDataHolder _dataHolder) {
        for (int i = 0; i < m_tabs.size(); i++) {
            Fragment fragment = getFragment(i);
            if (fragment instanceof NewURLFragment && ((NewURLFragment) fragment).getWebView() != null && ((NewURLFragment) fragment).getWebView().getTag() instanceof Tab) {
                Tab currentTab = (Tab) ((NewURLFragment) fragment).getWebView().getTag();

                // web buttons an Tabs speichern
                // webButton gehört Tab
                if (currentTab.equals(_tab)) {
                    if (_dataHolder != null) {
                        // WebButton hinzufügen
                        ActionBarWebButtonManager.getInstance().putItem(i, _dataHolder);
                    } else {
                        // remove saved WebButton
                        ActionBarWebButtonManager.getInstance().removeItem(i);
                    }
                    break;
                }
            }
        }
    }

    public void pullToRefresh(boolean _on){
        Fragment fragment = getFragment(this.m_lastSelectedPosition);
        if(fragment instanceof NewURLFragment){
            final NewURLFragment urlFragment = (NewURLFragment)fragment;
            if(urlFragment.getRefreshableView() != null){
                // The change is posted to the view's queue, so it runs later on the UI thread
                // rather than inside this call.
                urlFragment.getRefreshableView().post(new Runnable() {
                    @Override
                    public void run() {
                        urlFragment.getRefreshableView().setEnabled(_on);
                    }
                });

            }
        }

    }

    /**
     * Passes the tab held in the current fragment's arguments to ShortcutBuilder; does nothing
     * when there is no current fragment.
     */
    public void createShortcut(){
        Fragment fragment = getFragment(m_lastSelectedPosition);
        if (fragment != null) {
            Tab tab = (Tab) fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            ShortcutBuilder.createShortcut(tab);
        }
    }

    /**
     * Matches internal names ignoring case and skips tabs without a name; returns false for a null
     * or empty list.
     */
    public boolean hasTapp(String _internalName){
        boolean retBool = false;

        if(this.m_tabs != null && this.m_tabs.size() > 0){
            for(int i = 0; i < this.m_tabs.size(); i++ ){

                if(this.m_tabs.get(i).getName() != null && this.m_tabs.get(i).getName().equalsIgnoreCase(_internalName)){
                    retBool = true;
                    break;
                }
            }
        }


        return  retBool;
    }

    /**
     * Starts ExclusiveActivity, with the tapp as an extra, only for tapps flagged for exclusive
     * view; a false result means nothing was started.
     */
    public boolean startExclusiveView(Activity _activity, Tab _tapp){
        boolean bReturn = false;

        if(_activity != null && _tapp != null && _tapp.isExclusiveView()){
            Intent intent = new Intent(_activity, ExclusiveActivity.class);
            intent.putExtra("INTENT_EXTRA_TAPP", _tapp);
            _activity.startActivity(intent);
            bReturn = true;
        }

        return bReturn;
    }

    public Fragment getCurrentFragment(){
        return this.getFragment(this.m_lastSelectedPosition);
    }

    //endregion

    //region Getter/Setter
    protected int getLastSelectedPosition(){
        return m_lastSelectedPosition;
    }
    //endregion

    //region Inner Classes
    public interface OnPageChanged{
        /**
         * Called by onPageSelected after the index changes; _last is the fragment at the previous
         * index and may be null.
         */
        public void onPageChanged(Fragment _current, Fragment _last, int _position, int _oldPosition);
        /**
         * Called with false when the current web view has no history left after going back.
         */
        public void markTapp(boolean _show);
    }

    public enum NAVIGATION_MODE{
        /**
         * The ordinals are the values stored in PREF_NAVIGATION_MODE, so reordering these
         * constants changes how stored settings are read.
         */
        SWIPE, NORMAL
    }
    //endregion
}
