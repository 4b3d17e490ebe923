package com.Renrivo.android.slitte.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.KioskModeFragment;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewTickerFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProActiveCardFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProOpenBookingFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-element enum; every method is static, so the INSTANCE constant itself is not used by this
 * code.
 */
public enum TabManager {
    INSTANCE;

    /**
     * This method creates tabs from the R.string.taborder resource.
     *
     * @param _bOnlyIsDisplayed should return only displayed tabs
     * @return a hashmap with tabs, the tab name is the key
     */
    public static HashMap<String, Tab> getTabsFromAppValues(boolean _bOnlyIsDisplayed) {
        Logger.enter();
        HashMap<String, Tab> hmTabs = null;

        String strTabs = SlitteApp.getAppContext().getString(R.string.taborder);
        // The resource holds the JSON with its quotes escaped as &quot;, so they are turned back
        // into real quotes before parsing.
        strTabs = strTabs.replace("&quot;", "\"");

        Logger.i(strTabs);

        try {
            JSONObject jsonTabs = new JSONObject(strTabs);

            //check if we have tabs at all
            if (!jsonTabs.isNull("Tab")) {
                hmTabs = new HashMap<>();
                JSONArray jsonArrayTabs = jsonTabs.getJSONArray("Tab");
                Tab tab;
                for (int i = 0; i < jsonArrayTabs.length(); i++) {
                    tab = new Tab(jsonArrayTabs.getJSONObject(i));
                    if (!_bOnlyIsDisplayed || tab.isDisplayed()) {
                        // Keyed by tab name, so when two tabs share a name the later one replaces
                        // the earlier one.
                        hmTabs.put(tab.getName(), tab);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hmTabs;
    }

    /**
     * Creates a fragment according the given tab information and returns it.
     *
     * @param _tab - the tab parcel
     * @return the fragment to be shown
     */
    public static Fragment createViewFragment(Tab _tab) {
        Fragment returnFragment;

        Logger.enter();

        // The Info tab's URL is always rebuilt from the site IDs, version code and kiosk flag,
        // replacing any URL it came with.
        if (_tab.getName() != null && _tab.getName().equalsIgnoreCase("Info")) {
            // Gives "&KioskMode=1" in kiosk mode and "&KioskMode=0" otherwise.
            String strKioskMode = "&KioskMode=" + (SlitteApp.isKioskMode() ? "1" : "0");
            String strUrl = "http://infotab.example/slitte/InfoTab.aspx?SiteID=" + SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2) + "&AppName=slitte&SysName=Android&Version=" + StaticMethods.getVersionCode(SlitteApp.getAppContext()) + strKioskMode + "##norefresh##";
            _tab.setUrl(strUrl);
        }

        //create fragment according to tab name
        if (_tab.getName() == null) {
            switch (_tab.getTappTypeID()) {
                case 6://RSS
                    returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), buildBundle(_tab));
                    break;
                default://all other tabs are handled like url fragment
                    returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), buildBundle(_tab));
                    break;
            }
        } else {
            // Names are compared without regard to case. Unknown names fall back to the same
            // type-6 check as unnamed tabs.
            if (_tab.getName().equalsIgnoreCase("ActiveCards")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), ProActiveCardFragment.class.getName(), buildBundle(_tab));
            } else if (_tab.getName().equalsIgnoreCase("Albums")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), PhotosTapp.class.getName(), buildBundle(_tab));
            } else if (_tab.getName().equalsIgnoreCase("Articles")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), OrderArticleOverviewFragment.class.getName(), buildBundle(_tab));
            } else if (_tab.getName().equalsIgnoreCase("KioskMode")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), KioskModeFragment.class.getName(), buildBundle(_tab));
            } else if (_tab.getName().equalsIgnoreCase("OpenBookings")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), ProOpenBookingFragment.class.getName(), buildBundle(_tab));
            } else if (_tab.getName().equalsIgnoreCase("Ticker")) {
                returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewTickerFragment.class.getName(), buildBundle(_tab));
            } else {
                if (_tab.getTappTypeID() == 6) {
                    returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), buildBundle(_tab));
                } else { //all other tabs like url
                    returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), buildBundle(_tab));
                }
            }
        }
        return returnFragment;
    }

    /**
     * Builds a bundle from the tab parcel
     *
     * @param _tab - the tab parcel
     * @return the bundle
     */
    private static Bundle buildBundle(Tab _tab) {
        Bundle bundleFragmentArgs = new Bundle();
        bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", _tab);
        return bundleFragmentArgs;
    }
}
