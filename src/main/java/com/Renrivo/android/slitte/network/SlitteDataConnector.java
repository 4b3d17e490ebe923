package com.Renrivo.android.slitte.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app service's functions (SLITTE): location data, cards, check-in, ticker, pictures, push.
 * Every answer carries "StatusCode" (0 = done) and "StatusMessage".
 */
public class SlitteDataConnector extends NetworkConnectorInterface {

    /**
     * Only an explicit StatusCode 0 counts as done. A missing code reads as -1, and a null
     * response (no connection or failed call) is never ok.
     */
    static boolean isOk(JSONObject _response) {
        return _response != null && _response.optInt("StatusCode", -1) == 0;
    }

    /**
     * _keyValues are key/value pairs with String keys. A null value leaves its key out of the
     * request, and any failure gives null.
     */
    private JSONObject call(String _strFunction, Object... _keyValues) {
        Logger.enter();
        try {
            JSONObject request = getRequestData(true, Globals.eDataTypes.None);
            for (int i = 0; i + 1 < _keyValues.length; i += 2) {
                request.put((String) _keyValues[i], _keyValues[i + 1]);
            }
            return sendRequest(eWebServiceType.SLITTE, _strFunction, request, true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Loads the data of one type changed since _lTimestamp (GetSlitteDataAll, ...Tabs, ...Ticker,
     * ...Album, ...Articles). Blocking; null on failure.
     */
    public JSONObject getSlitteData(Globals.eDataTypes _type, long _lTimestamp) {
        // The registration id and push settings go only with type All. For other types, or without
        // a registration id or settings, these keys are omitted.
        String strRegistrationId = _type == Globals.eDataTypes.All ? C2DMessaging.getRegistrationId(SlitteApp.getAppContext()) : null;
        // The function name comes from the enum name, so Tabs calls "GetSlitteDataTabs".
        JSONObject response = call("GetSlitteData" + _type.name(), "TimeStamp", _lTimestamp, "RegistrationID", strRegistrationId,
                "PushSettings", strRegistrationId == null || SlitteApp.getSettings() == null ? null : SlitteApp.getSettings().pushSettingsToJSON());
        return isOk(response) ? response : null;
    }

    /** Stores the image at the URL as a PNG file; false if it could not be loaded. */
    public boolean downloadImage(String _strUrl, String _strPath) {
        Bitmap bitmap = loadImageFromServer(_strUrl);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(_strPath)) {
            // PNG is lossless, so the quality of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return false;
        }
    }

    /** Sends the push registration id with the push settings; true when the server stored them. */
    public boolean registerForPush(String _strRegistrationId, JSONObject _pushSettings) {
        return isOk(call("PushRegistration", "RegistrationID", _strRegistrationId, "PushSettings", _pushSettings));
    }

    /** The server's version information (MinVersion, CurrentVersion, ForceShowUpdate, Message). */
    public JSONObject versionCheck() {
        // Returns the raw answer without an isOk check; null only when the call failed.
        return call("VersionCheck");
    }

    public ResponseStatus checkInUser() {
        JSONObject response = call("CheckInUser");
        // Null only without an answer. A non-zero StatusCode still yields a ResponseStatus.
        return response == null ? null : new ResponseStatus(response);
    }

    public ResponseStatus checkCardforUser(String _strRfid) {
        JSONObject response = call("CheckCardForUser", "RFID", _strRfid);
        return response == null ? null : new ResponseStatus(response);
    }

    /** Assigns the card to the person; never null, a failed request gives its text. */
    public AccountResult setPersonRFID(String _strRfid, String _strPersonId, String _strPassword) {
        JSONObject response = call("SetPersonRFID", "RFID", _strRfid, "CardPersonID", _strPersonId, "Password", _strPassword);
        if (response == null) {
            // Without an answer, only StatusText is set; there is no StatusCode.
            response = new JSONObject();
            try {
                response.put("StatusText", SlitteApp.getAppContext().getString(R.string.backend_no_connection));
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        return new AccountResult(response);
    }

    /** Asks in the background whether the person (PersonID or Facebook ID) is staff; answers on the UI thread. */
    public void isUserStaff(final String _strId, final IValueCallback<Boolean> _callback) {
        Logger.enter();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                JSONObject response = call("IsUserStaff", "ID", _strId);
                // False both on failure and for non-staff. The answer arrives on the UI thread.
                answerOnUiThread(_callback, isOk(response) && response.optBoolean("IsStaff"));
            }
        });
    }

    /** Same as isUserStaff for a user name and password (kiosk mode's staff exit). */
    public void checkStaffLogin(final String _strUserName, final String _strPassword, final IValueCallback<Boolean> _callback) {
        Logger.enter();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                JSONObject response = call("CheckStaffLogin", "UserName", _strUserName, "Password", _strPassword);
                answerOnUiThread(_callback, isOk(response) && response.optBoolean("IsStaff"));
            }
        });
    }

    private static void answerOnUiThread(final IValueCallback<Boolean> _callback, final boolean _bValue) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _callback.callback(_bValue);
            }
        });
    }

    /** Asks the server to send a test push to this device; true when accepted. */
    public boolean sendTestPush(String _strRegistrationId) {
        return isOk(call("TestPush", "RegistrationID", _strRegistrationId));
    }

    public boolean deleteTickerEntry(long _lNewsId) {
        return isOk(call("DeleteTickerEntry", "NewsID", _lNewsId));
    }

    /** The items of an RSS tapp, newest first; null on failure. */
    public ArrayList<News> getRSSItems(int _iTappId) {
        JSONObject response = call("GetRSSItems", "TappID", _iTappId);
        if (!isOk(response)) {
            return null;
        }
        ArrayList<News> alItems = new ArrayList<>();
        JSONArray items = response.optJSONArray("Items");
        for (int i = 0; items != null && i < items.length(); i++) {
            alItems.add(new News(items.optJSONObject(i)));
        }
        return alItems;
    }

    /** Scales the picture to the options, uploads it and posts OnChoosePictureEvent with its URL (null on failure). */
    public void sendTakenPicture(String _strPath, UploadImageCall.Options _options) {
        Logger.enter();
        String strUrl = null;
        // decodeFile gives null for a missing or undecodable file. Then nothing is uploaded and
        // the event carries null.
        Bitmap bitmap = _strPath == null ? null : BitmapFactory.decodeFile(_strPath);
        if (bitmap != null) {
            // Scales only when both limits are above 0. The factor is capped at 1, so pictures are
            // never enlarged: 4000x3000 with limits 1000x1000 gives min(0.25, 0.33) = 0.25, so
            // 1000x750.
            if (_options != null && _options.getMaxWidth() > 0 && _options.getMaxHeight() > 0) {
                float fScale = Math.min(1f, Math.min((float) _options.getMaxWidth() / bitmap.getWidth(),
                        (float) _options.getMaxHeight() / bitmap.getHeight()));
                // Math.max keeps each side at least 1 pixel for very small factors.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * fScale)),
                        Math.max(1, Math.round(bitmap.getHeight() * fScale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // NO_WRAP keeps line breaks out of the JSON string value.
            JSONObject response = call("UploadImage", "Image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            if (isOk(response)) {
                // A missing URL field also gives null.
                strUrl = response.optString("URL", null);
            }
        }
        // Posted in every case, so a listener always gets an answer, null on any failure.
        EventBus.getInstance().post(new OnChoosePictureEvent(strUrl));
    }
}
