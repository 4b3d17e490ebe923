/*
 * Builds a snapshot of app, device and user state in two parallel forms. The static
 * getGlobalInformation path writes an org.json tree through nested static helper classes.
 * Constructing GlobalInformation instead fills an object graph of private inner classes whose
 * field names mirror the same keys. Both forms read resources, SlitteApp, LoginManager,
 * DBTabsManager and Preferences at the moment they run and cache nothing between calls. Each
 * static helper catches its own exceptions and returns what it has built so far. The object form
 * adds exclusive-view and sub-tapp flags per tab and a sub-tapp list, which the JSON form lacks.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the three sections used by the Gson form; the static getGlobalInformation neither reads
 * nor writes these fields.
 */
public class GlobalInformation {


    @SerializedName("AppInfo")
    private NewAppInfo appInfo;

    @SerializedName("Device")
    private NewDeviceInfo device;

    @SerializedName("AppUser")
    private NewAppUser appUser;

    /**
     * Builds the whole object graph eagerly: every inner constructor and field initializer reads
     * resources, settings and login state now, so the object is a snapshot taken at construction.
     * _tab may be null and only decides whether TappSelected is set.
     */
    public GlobalInformation(Tab _tab){
        appInfo = new NewAppInfo(_tab);
        device = new NewDeviceInfo();
        appUser = new NewAppUser();
    }

    /**
     * Builds the same three sections on demand as org.json objects. Each put has its own try, so
     * an exception in one section still leaves the others in the result; the returned object is
     * never null, though a section may be partial. JSONObject.put with a null value removes the
     * key instead of storing JSON null, so absent data such as no tabs, no groups or no stream URL
     * appears as a missing key downstream.
     */
    public static JSONObject getGlobalInformation(Tab _tab) {
        JSONObject retval = new JSONObject();
        try {
            retval.put("AppInfo", AppInfo.getAppInfo(_tab));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            retval.put("Device", Device.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            retval.put("AppUser", AppUser.getAppUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    private static class AppUser {
        /**
         * Reads each login value from LoginManager.getInstance() in turn. A single try covers all
         * of them, so the first exception stops further puts and the object keeps only the keys
         * added before it. FacebookUserName and FullName both come from getName().
         */
        private static JSONObject getAppUser() {
            JSONObject retval = new JSONObject();
            try {
                retval.put("FacebookID", LoginManager.getInstance().getFBID());
                retval.put("FacebookAccessToken", LoginManager.getInstance().getFBAccessToken());
                retval.put("FacebookUserName", LoginManager.getInstance().getName());
                retval.put("PersonID", LoginManager.getInstance().getPersonID());
                // getUACGroups returns null when there are no groups, so this put drops the
                // UACGroups key rather than writing an empty array.
                retval.put("UACGroups", UACGroup.getUACGroups());
                retval.put("TobitUserID", LoginManager.getInstance().getTobitUserID());
                retval.put("TobitAccessToken", LoginManager.getInstance().getWebToken());
                retval.put("FirstName", LoginManager.getInstance().getFirstName());
                retval.put("LastName", LoginManager.getInstance().getLastName());
                retval.put("FullName", LoginManager.getInstance().getName());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        private static class UACGroup {
            /**
             * Returns null, not an empty array, when settings are missing or hold no groups.
             * Otherwise it adds one object per group with GroupID, Name and Active, where Active
             * is 1 for an active group and 0 otherwise. A JSONException on one group skips only
             * that group.
             */
            private static JSONArray getUACGroups() {
                JSONArray retval = null;
                if ((SlitteApp.getSettings() != null)
                        && (SlitteApp.getSettings().getUACGroups() != null)
                        && (SlitteApp.getSettings().getUACGroups().size() > 0)) {
                    retval = new JSONArray();
                    for (Settings.UACGroup group : (SlitteApp.getSettings().getUACGroups())) {
                        try {
                            retval.put(new JSONObject().put("GroupID", group.getGroupID()).put("Name", group.getGroupName())
                                    .put("Active", group.isActive() ? 1 : 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return retval;
            }
        }
    }

    private static class Device {
        /**
         * Fills platform values from android.os.Build and the app resources; LanguageID is a
         * string resource, so it is resolved against the current resource configuration. One try
         * covers every put, so a failure leaves the later keys, including Metrics, unset.
         */
        private static JSONObject getDevice() {
            JSONObject retval = new JSONObject();
            try {
                retval.put("SystemName", "Android");
                retval.put("SystemVersion", Build.VERSION.RELEASE);
                retval.put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
                retval.put("LanguageID", SlitteApp.getAppContext().getString(R.string.language_id));

                retval.put("Model", Build.MODEL);
                retval.put("Metrics", DeviceMetrics.getDeviceMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        private static class DeviceMetrics {
            /**
             * Describes text styles and margins in pixels. Each Font call passes 0 for left, top
             * and right, so only the bottom margin is resolved. ContentTileMargin uses one
             * dimension for both sides and has no top, while TappIntroMargin sets all four edges.
             * FontFace is a literal, not a resource.
             */
            private static JSONObject getDeviceMetrics() {
                JSONObject retval = new JSONObject();
                try {
                    retval.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default));
                    retval.put("ContentTileMargin", Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right));
                    retval.put("FontFace", "sans-serif");
                    retval.put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1));
                    retval.put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2));
                    retval.put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline));
                    retval.put("TappIntroMargin", Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin));
                    retval.put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retval;
            }

            private static class Margin {
                /**
                 * The parameter order is bottom, left, top, right, while the keys are written
                 * bottom, left, right, top; callers must follow the parameter order. A 0 argument
                 * yields 0 directly, with no dpToPx lookup. The flag passed to dpToPx is false for
                 * the vertical edges and true for the horizontal ones. Example: getMargin(a, 0, 0,
                 * a) converts only Bottom and Right and gives 0 for Left and Top.
                 */
                private static JSONObject getMargin(int _Bottom, int _Left, int _Top, int _Right) {
                    JSONObject retval = new JSONObject();
                    try {
                        retval.put("Bottom", (_Bottom == 0) ? 0 : StaticMethods.dpToPx(_Bottom, false));
                        retval.put("Left", (_Left == 0) ? 0 : StaticMethods.dpToPx(_Left, true));
                        retval.put("Right", (_Right == 0) ? 0 : StaticMethods.dpToPx(_Right, true));
                        retval.put("Top", (_Top == 0) ? 0 : StaticMethods.dpToPx(_Top, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return retval;
                }
            }

            private static class Font {
                /**
                 * _resourceID is the text size and is converted with spToPx. The line height goes
                 * through dpToPx with the flag true and has no 0 shortcut. The four margin ids are
                 * forwarded to Margin.getMargin in the same bottom, left, top, right order.
                 */
                private static JSONObject getFont(int _resourceID, int _resourceBottom, int _resourceLeft, int _resourceTop, int _resourceRight, int _resourceLineHeight) {
                    JSONObject retval = new JSONObject();
                    try {
                        retval.put("LineHeight", StaticMethods.dpToPx(_resourceLineHeight, true));
                        retval.put("Margin", Margin.getMargin(_resourceBottom, _resourceLeft, _resourceTop, _resourceRight));
                        retval.put("Size", StaticMethods.spToPx(_resourceID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return retval;
                }
            }
        }
    }

    private static class AppInfo {
        /**
         * Collects app resources, location data, the tab list and playback state into one object.
         * All puts share the outer try, so an exception in an early put, such as a resource
         * lookup, leaves later keys unset. Location data may be null; FacebookPageID then falls
         * back to an empty string and the licence value to 0.
         */
        private static JSONObject getAppInfo(Tab _tab) {
            JSONObject retval = new JSONObject();
            try {
                retval.put("ColorScheme", SlitteApp.getAppContext().getResources().getInteger(R.integer.colorsheme));
                retval.put("FacebookAppID", SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id));
                retval.put("FacebookPageID", (SlitteApp.getLocationData() != null) ? SlitteApp.getLocationData().getFacebookID() : "");
                // Joins two string resources with a hyphen; for example, "123" and "456" give
                // "123-456".
                retval.put("SiteID", SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2));
                retval.put("Title", SlitteApp.getAppContext().getResources().getText(R.string.location_name));
                // The version code is sent as a string, not as a number.
                retval.put("Version", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
                retval.put("SchemeColors", ColorScheme.getColorScheme());
                // getTappInfo returns null when there are no tabs, so the Tapps key is dropped
                // rather than set to an empty array.
                retval.put("Tapps", TappInfo.getTappInfo());
                retval.put("PlaybackInfo", PlaybackInfo.getPlaybackInfo());
                retval.put("ChaynsProLicence", (SlitteApp.getLocationData() != null) ? SlitteApp.getLocationData().getChaynsProLicence() : 0);
                // Written only for a non-null tab, with the same four keys as each Tapps entry but
                // without UAC group ids. Its own catch keeps a JSONException from escaping to the
                // outer handler.
                if (_tab != null) {
                    try {
                        retval.put("TappSelected", new JSONObject().put("InternalName", _tab.getName()).put("ShowName", _tab.getText()).put("SortID", _tab.getSortId()).put("TappID", _tab.getTappID()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        private static class PlaybackInfo {
            /**
             * Booleans are encoded as 1 or 0. The stream URL comes from the saved preference first
             * and falls back to the settings value only when the preference is unset. If both are
             * null, the put leaves StreamURL out of the object.
             */
            private static JSONObject getPlaybackInfo(){
                JSONObject retval = new JSONObject();
                try{
                    retval.put("IsAppControlVisible", (Preferences.getPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_BUTTON_VISIBLE",false) ? 1 : 0));
                    retval.put("PlayBackStatus",(SlitteApp.isPlayStream() ? 1 : 0));

                    String streamURL = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_CONTROL_STREAMURL",null);
                    if ((streamURL == null) && (SlitteApp.getSettings() != null) && SlitteApp.getSettings().getStreamURL() != null){
                        streamURL = SlitteApp.getSettings().getStreamURL();
                    }
                    retval.put("StreamURL",streamURL);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return retval;
            }
        }

        private static class ColorScheme {
            /**
             * Each colour int is masked with 0xffffff to drop the alpha byte, then formatted as
             * six zero-padded upper-case hex digits after a #. Example: 0xFF3A7BD5 becomes
             * #3A7BD5, and 0x80000A0B becomes #000A0B.
             */
            private static JSONObject getColorScheme() {
                JSONObject retval = new JSONObject();
                try {
                    retval.put("Background", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.background_color) & 0xffffff)));
                    retval.put("C100", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent100) & 0xffffff)));
                    retval.put("C80", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent80) & 0xffffff)));
                    retval.put("C30", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent30) & 0xffffff)));
                    retval.put("C20", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent20) & 0xffffff)));
                    retval.put("C10", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent10) & 0xffffff)));
                    retval.put("Item", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.card_background) & 0xffffff)));
                    retval.put("Menu", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.menu) & 0xffffff)));
                    retval.put("StartScreenBackground", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.startscreen_background) & 0xffffff)));
                    retval.put("Text", String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.bodytext) & 0xffffff)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retval;
            }
        }

        private static class TappInfo {
            /**
             * Lists only the displayed tabs from the String-keyed map that getTabs(null) returns;
             * a null or empty map gives a null result. HashMap iteration order is unspecified, so
             * the array is not ordered for display and consumers must sort by SortID.
             */
            private static JSONArray getTappInfo() {
                JSONArray retval = null;
                HashMap<String, Tab> tabHashMap = DBTabsManager.getInstance().getTabs(null);
                if ((tabHashMap != null) && (tabHashMap.size() > 0)) {
                    retval = new JSONArray();
                    for (Tab tab : tabHashMap.values()) {
                        if (tab.isDisplayed()) {
                            try {
                                JSONObject tapp = new JSONObject().put("InternalName", tab.getName()).put("ShowName", tab.getText()).put("SortID", tab.getSortId()).put("TappID", tab.getTappID());
                                // Adds UACGroupIDs only when the tab has at least one id;
                                // otherwise the entry has no such key rather than an empty array.
                                if ((tab.getUACIDs() != null) && (tab.getUACIDs().size() > 0)) {
                                    JSONArray uacgroupIds = new JSONArray();
                                    for (Integer uacid : tab.getUACIDs()) {
                                        uacgroupIds.put(uacid);
                                    }
                                    tapp.put("UACGroupIDs", uacgroupIds);
                                }
                                retval.put(tapp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return retval;
            }
        }
    }


    /**
     * Object-form counterpart of AppInfo. Field initializers run before the constructor body, so
     * the resource fields and the empty Tapps list exist before the constructor fills Tapps. As a
     * non-static inner class it can only be created from a GlobalInformation instance.
     */
    private class NewAppInfo {

        private int ColorScheme = SlitteApp.getAppContext().getResources().getInteger(R.integer.colorsheme);

        private String FacebookAppID = SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id);

        private String FacebookPageID = (SlitteApp.getLocationData() != null) ? SlitteApp.getLocationData().getFacebookID() : "";

        private String SiteID = SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2);

        private String Title = SlitteApp.getAppContext().getResources().getText(R.string.location_name).toString();

        private String Version = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));

        private NewSchemeColor SchemeColors = new NewSchemeColor();

        private ArrayList<NewTab> Tapps = new ArrayList<>();

        private NewPlaybackInfo PlaybackInfo;

        private int ChaynsProLicence;

        /**
         * Stays null when the constructor receives no tab.
         */
        private NewTab TappSelected;

        /**
         * Present only in the object form; getGlobalInformation writes no sub-tapp data.
         */
        private ArrayList<SubTapp> subTapps;

        /**
         * Unlike getTappInfo, Tapps stays an empty list rather than null when there are no tabs,
         * and each entry also carries the exclusive-view and sub-tapp flags. Iteration runs over
         * HashMap values, so the list order is unspecified.
         */
        public NewAppInfo(Tab _tab){
            HashMap<String, Tab> tabHashMap = DBTabsManager.getInstance().getTabs(null);
            if ((tabHashMap != null) && (tabHashMap.size() > 0)) {
                for (Tab tab : tabHashMap.values()) {
                    if (tab.isDisplayed()) {
                        Tapps.add(new NewTab(tab));
                    }
                }
            }
            PlaybackInfo = new NewPlaybackInfo();

            ChaynsProLicence = (SlitteApp.getLocationData() != null) ? SlitteApp.getLocationData().getChaynsProLicence() : 0;

            TappSelected = (_tab != null) ? new NewTab(_tab) : null;

            subTapps = SubTappManager.getINSTANCE().getSubTapps();
        }

        /**
         * Follows the same preference-first, settings-fallback rule as getPlaybackInfo. The two
         * flag fields are set by initializers before the constructor resolves StreamURL, which
         * stays null when neither source has a value.
         */
        private class NewPlaybackInfo {

            private int IsAppControlVisible = (Preferences.getPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_BUTTON_VISIBLE",false) ? 1 : 0);

            private int PlayBackStatus = (SlitteApp.isPlayStream() ? 1 : 0);

            private String StreamURL;

            public NewPlaybackInfo(){
                String streamURL = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_CONTROL_STREAMURL",null);
                if ((streamURL == null) && (SlitteApp.getSettings() != null) && SlitteApp.getSettings().getStreamURL() != null){
                    streamURL = SlitteApp.getSettings().getStreamURL();
                }
                StreamURL = streamURL;
            }
        }

        /**
         * Takes a Tab's name, label, sort position, id, UAC ids and view flags. Unlike the JSON
         * entries, UACGroupIDs is assigned as is, even when it is empty or null. _tab must not be
         * null, because every getter is called on it.
         */
        private class NewTab {

            private String InternalName;

            private String ShowName;

            private int SortID;

            private int TappID;

            private ArrayList<Integer> UACGroupIDs;

            private boolean isExclusiveView;

            private boolean isSubTapp;

            public NewTab(Tab _tab){
                InternalName = _tab.getName();
                ShowName = _tab.getText();
                SortID = _tab.getSortId();
                TappID = _tab.getTappID();
                UACGroupIDs = _tab.getUACIDs();
                isExclusiveView = _tab.isExclusiveView();
                isSubTapp = _tab.isSubTapp();
            }
        }

        /**
         * Every colour is resolved in a field initializer with the same alpha mask and #RRGGBB
         * format as ColorScheme.getColorScheme; the constructor adds no work of its own.
         */
        private class NewSchemeColor {

            private String Background = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.background_color) & 0xffffff));

            private String C100 = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent100) & 0xffffff));

            private String C80 = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent80) & 0xffffff));

            private String C30 = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent30) & 0xffffff));

            private String C20 = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent20) & 0xffffff));

            private String C10 = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.Percent10) & 0xffffff));

            private String Item = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.card_background) & 0xffffff));

            private String Menu = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.menu) & 0xffffff));

            private String StartScreenBackground = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.startscreen_background) & 0xffffff));

            private String Text = String.format("#%06X", (SlitteApp.getAppContext().getResources().getColor(R.color.bodytext) & 0xffffff));

            public NewSchemeColor(){}
        }
    }

    /**
     * Object-form counterpart of Device.getDevice. Every value, including the nested metrics, is
     * read in a field initializer, so construction performs all resource and dimension lookups at
     * once. No try surrounds them, so an exception here propagates out of the GlobalInformation
     * constructor.
     */
    private class NewDeviceInfo {

        private String SystemName = "Android";

        private String SystemVersion = Build.VERSION.RELEASE;

        private String UID = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());

        private String LanguageID = SlitteApp.getAppContext().getString(R.string.language_id);

        private String Model = Build.MODEL;

        private NewDeviceMetrics Metrics = new NewDeviceMetrics();

        public NewDeviceInfo() {
        }

        private class NewDeviceMetrics {

            /**
             * Uses the same style arguments as getDeviceMetrics, in the order text size, bottom,
             * left, top, right, line height.
             */
            private NewFont BodyText = new NewFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default);

            private NewMargin ContentTileMargin = new NewMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right);

            private String FontFace = "sans-serif";

            private NewFont H1 = new NewFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1);

            private NewFont H2 = new NewFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2);

            private NewFont Subtitle = new NewFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline);

            private NewMargin TappIntroMargin = new NewMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin);

            private NewFont Title = new NewFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title);

            public NewDeviceMetrics() {
            }

            /**
             * The constructor takes bottom, left, top, right, which differs from the field order.
             * Zero ids map to 0 without a lookup; vertical edges pass false to dpToPx and
             * horizontal edges pass true, matching Margin.getMargin.
             */
            private class NewMargin {

                private int Bottom;

                private int Left;

                private int Right;

                private int Top;

                public NewMargin(int _Bottom, int _Left, int _Top, int _Right) {
                    Bottom = (_Bottom == 0) ? 0 : StaticMethods.dpToPx(_Bottom, false);
                    Left = (_Left == 0) ? 0 : StaticMethods.dpToPx(_Left, true);
                    Right = (_Right == 0) ? 0 : StaticMethods.dpToPx(_Right, true);
                    Top = (_Top == 0) ? 0 : StaticMethods.dpToPx(_Top, false);
                }
            }

            private class NewFont {

                private int LineHeight;

                private NewMargin Margin;

                private int Size;

                /**
                 * Applies the same conversions as Font.getFont: spToPx for the size, dpToPx with
                 * true for the line height, and a NewMargin built from the four margin ids.
                 */
                public NewFont(int _resourceID, int _resourceBottom, int _resourceLeft, int _resourceTop, int _resourceRight, int _resourceLineHeight) {
                    LineHeight = StaticMethods.dpToPx(_resourceLineHeight, true);
                    Margin = new NewMargin(_resourceBottom, _resourceLeft, _resourceTop, _resourceRight);
                    Size = StaticMethods.spToPx(_resourceID);
                }
            }
        }
    }

    /**
     * The first four login fields are read in initializers before the constructor runs, and the
     * rest are set in the constructor body. FacebookUserName and FullName are both taken from
     * getName().
     */
    private class NewAppUser {

        private String FacebookID = LoginManager.getInstance().getFBID();

        private String FacebookAccessToken = LoginManager.getInstance().getFBAccessToken();

        private String FacebookUserName = LoginManager.getInstance().getName();

        private String PersonID = LoginManager.getInstance().getPersonID();

        private ArrayList<NewUACGroup> UACGroups;

        private int TobitUserID;

        private String TobitAccessToken;

        private String FirstName;

        private String LastName;

        private String FullName;

        public NewAppUser() {
            // UACGroups stays null when the settings or their group list are missing or empty.
            // Null entries in the list are skipped, so the list may be shorter than the settings
            // list.
            if ((SlitteApp.getSettings() != null)
                    && (SlitteApp.getSettings().getUACGroups() != null)
                    && (SlitteApp.getSettings().getUACGroups().size() > 0)) {
                UACGroups = new ArrayList<>();
                for (Settings.UACGroup group : (SlitteApp.getSettings().getUACGroups())) {
                    if (group != null){
                        UACGroups.add(new NewUACGroup(group));
                    }
                }
            }

            TobitUserID = LoginManager.getInstance().getTobitUserID();
            TobitAccessToken = LoginManager.getInstance().getWebToken();
            FirstName = LoginManager.getInstance().getFirstName();
            LastName = LoginManager.getInstance().getLastName();
            FullName = LoginManager.getInstance().getName();
        }

        private class NewUACGroup {

            private int GroupID;

            private String Name;

            private int Active;

            /**
             * GroupID and Name are taken directly from the settings group; Active is 1 for an
             * active group and 0 otherwise, the same encoding as the JSON form.
             */
            public NewUACGroup(Settings.UACGroup _group) {
                GroupID = _group.getGroupID();
                Name = _group.getGroupName();
                Active = _group.isActive() ? 1 : 0;
            }
        }
    }
}
