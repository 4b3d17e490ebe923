/*
 * Handles one queued intent at a time on a worker thread. The intent names a data type:
 * PushRegistration sends the push ID and push settings, and any other type fetches data and hands
 * it to store. store writes each part that is present to the database, SlitteApp or preferences,
 * and posts that part's event. Whatever happens, OnUpdateCompleteEvent follows with the result and
 * type. The one exception is a start without a type, which posts nothing.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Location;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.TerminalProfileData;
import com.Renrivo.android.slitte.network.events.OnBannerChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTickerChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one data type from the app service, stores it (database, SlitteApp, preferences) and
 * tells the app: OnTabsChangedEvent, OnTickerChangedEvent, OnBannerChangedEvent, then
 * OnUpdateCompleteEvent(success, type). A start without a data type only starts the service.
 */
public class SlitteDataService extends IntentService {

    /**
     * The data type travels as the enum constant's name.
     */
    private static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";

    public SlitteDataService() {
        super("SlitteDataService");
    }

    public static class DataIntentFactory {

        /**
         * Builds the intent with the app context, so it can be created from anywhere.
         */
        public static Intent createDataRequestIntent(Globals.eDataTypes _type) {
            return new Intent(SlitteApp.getAppContext(), SlitteDataService.class).putExtra(EXTRA_DATA_TYPE, _type.name());
        }
    }

    @Override
    protected void onHandleIntent(Intent _intent) {
        Logger.enter();
        String strType = _intent == null ? null : _intent.getStringExtra(EXTRA_DATA_TYPE);
        if (strType == null) {
            // A start without a type ends here and posts no completion event.
            return;
        }
        // A name that is not an eDataTypes constant throws here, outside the try, so no completion
        // event follows.
        Globals.eDataTypes type = Globals.eDataTypes.valueOf(strType);
        SlitteDataConnector connector = new SlitteDataConnector();
        boolean bSuccess;
        try {
            if (type == Globals.eDataTypes.PushRegistration) {
                String strId = C2DMessaging.getRegistrationId(this);
                // This short-circuits: without a registration ID or settings no request is made
                // and the result is false.
                bSuccess = strId != null && SlitteApp.getSettings() != null
                        && connector.registerForPush(strId, SlitteApp.getSettings().pushSettingsToJSON());
            } else {
                // The stored tapp timestamp goes with every data request; it is 0 until a Tabs
                // answer has been stored.
                long lTimestamp = Preferences.getPreference(this, "PREF_TAPP_TIMESTAMP", 0L);
                JSONObject data = connector.getSlitteData(type, lTimestamp);
                // A null answer counts as failure and nothing is stored.
                bSuccess = data != null;
                if (bSuccess) {
                    store(data, connector);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            bSuccess = false;
        }
        EventBus.getInstance().post(new OnUpdateCompleteEvent(bSuccess, type));
    }

    /**
     * Parts are handled in a fixed order, each only when its key is present. An exception from a
     * required inner key ends store, keeps the earlier parts and makes the update fail.
     */
    private void store(JSONObject _data, SlitteDataConnector _connector) throws Exception {
        JSONObject settings = _data.optJSONObject("Settings");
        if (settings != null) {
            // The settings are set on SlitteApp first, because the two image loads below read
            // their URLs and timestamps from there.
            SlitteApp.setSettings(new Settings(settings, true));
            loadImage(_connector, SlitteApp.getSettings().getTickerBackgroundImageURL(), SlitteApp.getSettings().getTickerBackgroundImageTimeStamp(),
                    FileManager.eImageTypes.BackgroundImage, "background_image.png");
            loadImage(_connector, SlitteApp.getSettings().getSplashBrandingURL(), SlitteApp.getSettings().getSplashBrandingTimeStamp(),
                    FileManager.eImageTypes.BackgroundBranding, "background_branding_image");
        }
        // LocationData gates the location block; Location, TerminalProfileData, ActionbarLogo,
        // Beacons and Version are then required, and a missing one throws.
        if (_data.has("LocationData")) {
            SlitteApp.setLocationData(new JsonLocationDataModel(_data.getJSONObject("LocationData")));
            SlitteApp.setLocation(new Location(_data.getJSONObject("Location")));
            SlitteApp.setTerminalProfilData(new TerminalProfileData(_data.getJSONObject("TerminalProfileData")));
            SlitteApp.setIsSlittePro(_data.optInt("SlittePro"));
            String strLogo = _data.getJSONObject("ActionbarLogo").toString();
            // The logo JSON is compared as text, so the event fires only on a change; on the first
            // run the stored value is null, so it is stored and announced.
            if (!strLogo.equals(Preferences.getPreference(this, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null))) {
                Preferences.setPreference(this, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", strLogo);
                EventBus.getInstance().post(new OnActionbarLogoChanged());
            }
            // Beacons are replaced, not merged: all are deleted and then the received list is
            // added.
            DBBeaconManager.getInstance().deleteAll();
            JSONArray beacons = _data.getJSONArray("Beacons");
            for (int i = 0; i < beacons.length(); i++) {
                DBBeaconManager.getInstance().addBeacon(beacons.getJSONObject(i));
            }
            JSONObject version = _data.getJSONObject("Version");
            // Both version values are stored on every location answer, whether or not an update
            // exists.
            Preferences.setPreference(this, "PREF_SERVER_APKVERSION", version.optInt("CurrentVersion"));
            Preferences.setPreference(this, "PREF_SERVER_FORCE_SHOW_UPDATE", version.optBoolean("ForceShowUpdate"));
            // For example, a CurrentVersion of 12 against an installed version code of 11 posts
            // the event. A missing CurrentVersion reads 0 and never does.
            if (version.optInt("CurrentVersion") > StaticMethods.getVersionCode(this)) {
                EventBus.getInstance().post(new OnUpdateAvailableEvent());
            }
        }
        JSONArray tabs = _data.optJSONArray("Tabs");
        if (tabs != null) {
            for (int i = 0; i < tabs.length(); i++) {
                // Tabs are added without clearing the table first.
                DBTabsManager.getInstance().addTab(new Tab(tabs.getJSONObject(i)), true);
            }
            // The timestamp is saved only after all tabs were added, so if one fails the next
            // request still sends the old timestamp.
            Preferences.setPreference(this, "PREF_TAPP_TIMESTAMP", _data.getLong("TimeStamp"));
            EventBus.getInstance().post(new OnTabsChangedEvent(false));
        }
        JSONArray news = _data.optJSONArray("News");
        if (news != null) {
            // Only rows with adbannertype 0 are deleted before the new news are added; ad banners
            // are replaced separately below.
            DBNewsManager.getInstance().del(DBNewsManager.NEWS_TABLE, "adbannertype=0");
            for (int i = 0; i < news.length(); i++) {
                DBNewsManager.getInstance().addNews(new News(news.getJSONObject(i)));
            }
            EventBus.getInstance().post(new OnTickerChangedEvent());
            DBNewsManager.getInstance().deleteAdBanners();
            // Banners are required whenever News is present, and a missing key throws after the
            // ticker was already stored.
            JSONArray banners = _data.getJSONArray("Banners");
            for (int i = 0; i < banners.length(); i++) {
                DBNewsManager.getInstance().addNews(new News(banners.getJSONObject(i)));
            }
            EventBus.getInstance().post(new OnBannerChangedEvent());
        }
        JSONArray albums = _data.optJSONArray("Albums");
        if (albums != null) {
            // Albums are replaced as a whole.
            DBAlbumsManager.getInstance().deleteAll();
            for (int i = 0; i < albums.length(); i++) {
                DBAlbumsManager.getInstance().addAlbum(albums.getJSONObject(i));
            }
        }
        JSONObject articles = _data.optJSONObject("Articles");
        if (articles != null) {
            DBArticleManager.getInstance().deleteAll();
            // Both Areas and Groups are required and both are stored as article groups, before the
            // articles that follow.
            for (String strKey : new String[] { "Areas", "Groups" }) {
                JSONArray groups = articles.getJSONArray(strKey);
                for (int i = 0; i < groups.length(); i++) {
                    DBArticleManager.getInstance().addArticleGroup(groups.getJSONObject(i));
                }
            }
            JSONArray items = articles.getJSONArray("Articles");
            for (int i = 0; i < items.length(); i++) {
                DBArticleManager.getInstance().addArticle(items.getJSONObject(i));
            }
        }
    }

    /** Downloads a settings image when its timestamp changed and tells the action bar. */
    private void loadImage(SlitteDataConnector _connector, String _strUrl, int _iTimestamp, FileManager.eImageTypes _type, String _strFile) {
        // Each image type has its own timestamp key, such as PREF_IMAGE_TIMESTAMP_BackgroundImage.
        String strPref = "PREF_IMAGE_TIMESTAMP_" + _type.name();
        // For example, with 0 stored and a timestamp of 5, the image is downloaded and 5 is
        // stored. The next call with 5 skips the download. A failed download stores nothing, so
        // the next call tries again.
        if (_strUrl != null && !_strUrl.isEmpty() && _iTimestamp != Preferences.getPreference(this, strPref, 0)
                && _connector.downloadImage(_strUrl, FileManager.getImagePath(this, _type, _strFile))) {
            Preferences.setPreference(this, strPref, _iTimestamp);
            EventBus.getInstance().post(new OnBackgroundImageUpdate());
        }
    }
}
