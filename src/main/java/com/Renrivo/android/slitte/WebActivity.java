/*
 * Hosts one NewURLFragment filling the content area and routes the back key and the results of
 * activities its page started to that fragment's ChaynsWebView. The fragment gets a Tab taken from
 * the intent, or one assembled from the URL and title extras. getWebView is the lookup each later
 * step uses. It returns null while the content slot holds no NewURLFragment, so each caller checks
 * for null first.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * One web page on its own: a sub-tapp (INTENT_EXTRA_TAPP) or a URL (INTENT_EXTRA_URL_EXTERN with
 * INTENT_EXTRA_TITLE, or INTENT_EXTRA_URL). A page closing it by call returns BUNDLE_RESULT_OBJECT.
 */
public class WebActivity extends BaseFragmentActivity
{
    public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT";

    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        // A tab extra wins. Only without it are the URL and title extras read, so they are ignored
        // whenever a tab is passed.
        Tab tab = getIntent().getParcelableExtra(INTENT_EXTRA_TAPP);
        if (tab == null)
        {
            tab = new Tab();
            String strUrl = getIntent().getStringExtra(INTENT_EXTRA_URL_EXTERN);
            // The extern URL takes precedence over INTENT_EXTRA_URL. If neither is set, the tab's
            // URL stays null.
            tab.setUrl(strUrl != null ? strUrl : getIntent().getStringExtra(INTENT_EXTRA_URL));
            tab.setText(getIntent().getStringExtra(INTENT_EXTRA_TITLE));
        }
        if (tab.getText() != null)
        {
            setTitle(tab.getText());
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a new page and drop the restored one.
        if (_savedInstanceState == null)
        {
            // Set before parcelling so that the fragment receives the tab with the flag already
            // on.
            tab.setLoadOnFirstShow(true);
            Bundle bundleArgs = new Bundle();
            bundleArgs.putParcelable("TAB_ARGS_PARCEL", tab);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Fragment.instantiate(this, NewURLFragment.class.getName(), bundleArgs)).commit();
        }
    }

    public ChaynsWebView getWebView()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Null when the content slot is empty or holds a fragment of another type.
        return fragment instanceof NewURLFragment ? ((NewURLFragment) fragment).getWebView() : null;
    }

    @Override
    public void onBackPressed()
    {
        // The web view's history is walked first. The activity closes only when the page cannot go
        // back or there is no web view.
        if (getWebView() != null && getWebView().canGoBack())
        {
            getWebView().goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item)
    {
        if (_item.getItemId() == android.R.id.home)
        {
            // The up arrow finishes rather than opening a parent, so the user returns to whatever
            // activity started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(_item);
    }

    /** The results of the calls its page started: internal URL closed, QR code, Bluetooth, picture upload. */
    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);
        ChaynsWebView webView = getWebView();
        // Results that arrive while no web view exists are dropped.
        if (webView == null)
        {
            return;
        }
        // A close result without data is ignored, since there is no result object to hand to the
        // page.
        if (_requestCode == ShowInternalURL.INTERNAL_URL_CLOSE_RESULT && _data != null)
        {
            webView.closeInternalFired(_data.getStringExtra(BUNDLE_RESULT_OBJECT));
        }
        else if (_requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE)
        {
            // A scan that returns no data still fires, with null, so the page learns that the scan
            // ended.
            webView.fireQRCodeResult(_data != null ? _data.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT) : null);
        }
        else if (_requestCode == ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE)
        {
            // after onResume, when the web view listens again
            new Handler(getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The event carries no result code, so enabling and refusing Bluetooth post
                    // the same callback.
                    EventBus.getInstance().post(new OnBluetoothEnabledCallback());
                }
            });
        }
        else if (_requestCode == UploadImageCall.INTENT_IMAGE_CHOOSER)
        {
            // A cancelled chooser sends a null path. On success, getPicturePath falls back to the
            // camera file when the intent carries no URI.
            final String strPath = _resultCode != RESULT_OK ? null : getPicturePath(_data);
            // The options are read here on the main thread, before the background task that uses
            // them runs.
            final UploadImageCall.Options options = webView.getImageOptions();
            TaskExecutor.executeAsynchronous(new Runnable()
            {
                @Override
                public void run()
                {
                    new SlitteDataConnector().sendTakenPicture(strPath, options);
                }
            });
        }
    }

    /** The camera's file, or the gallery picture's path. */
    private String getPicturePath(Intent _data)
    {
        if (_data == null || _data.getData() == null)
        {
            // No URI means the camera wrote the picture to the fixed cache.jpg in the
            // CameraPicture folder, which is created if missing.
            return FileManager.getImagePath(this, FileManager.eImageTypes.CameraPicture, "cache.jpg");
        }
        String strPath = null;
        // Asks the media store for the file-path column of the chosen URI. The result is null if
        // there is no cursor or no row.
        Cursor cursor = getContentResolver().query(_data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                strPath = cursor.getString(0);
            }
            // Closed on every path that opened it, whether or not a row was found.
            cursor.close();
        }
        return strPath;
    }
}
