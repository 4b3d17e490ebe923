/*
 * Turns a page's call URL into a typed call object and runs it. chaynsCall finds the marker and
 * parses the command number, then maps the number to a BaseChaynsCall subclass. It checks the
 * decoded JSON against that class's key annotations, and finally lets Gson fill an instance and
 * calls call(this). Call objects reach back through the getters for the activity, the web view,
 * the current Tab and the Facebook callback manager, and through getJSONString for their results.
 * Every failure is logged and the URL dropped; nothing is thrown to the caller.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.net.Uri;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.web.chaynsCall.*;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONOptionalRequired;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Runs the calls a page makes by navigating to chayns://chaynscall/&lt;ChaynsCommands number&gt;/&lt;URL-encoded JSON&gt;
 * (slitte:// works alike; the JSON part may be left out).
 */
public class NewChaynsRequestHandler
{
    private static final String CALL_MARKER = "chaynscall";

    private final Activity m_activity;
    private final ChaynsWebView m_webView;
    private final Gson m_gson = new Gson();

    public NewChaynsRequestHandler(Activity _activity, ChaynsWebView _webView)
    {
        m_activity = _activity;
        m_webView = _webView;
    }

    public void chaynsCall(String _url)
    {
        Logger.enter();
        // The URL is lower-cased only for this search, so the marker is found in any case; the
        // substring below is cut from the original URL, so the JSON keeps its case.
        int iStart = _url != null ? _url.toLowerCase().indexOf(CALL_MARKER) : -1;
        if (iStart < 0)
        {
            Logger.e("chaynsCall: no call in " + _url);
            return;
        }
        String[] straParts = _url.substring(iStart + CALL_MARKER.length()).split("/", 3);
        try
        {
            // A missing number or non-numeric text throws into the catch; an unknown number gives
            // a null command, which getCallClass turns into null.
            ChaynsCommands command = getCommand(Integer.parseInt(straParts[1].trim()));
            Class<? extends BaseChaynsCall> callClass = getCallClass(command);
            if (callClass == null)
            {
                Logger.d("chaynsCall: not supported " + command);
                return;
            }
            // Missing JSON or an empty last part becomes "{}", which passes only when the class
            // has no required keys.
            String strJSON = straParts.length > 2 && !straParts[2].isEmpty() ? Uri.decode(straParts[2]) : "{}";
            // Validation runs on the raw JSON before Gson because Gson would leave missing fields
            // at false, 0 or null without complaint. Malformed JSON throws here into the catch.
            if (!hasRequiredKeys(callClass, new JSONObject(strJSON)))
            {
                Logger.e("chaynsCall: required key missing for " + command + ": " + strJSON);
                return;
            }
            m_gson.fromJson(strJSON, callClass).call(this);
        }
        catch (Exception e)
        {
            Logger.e("chaynsCall: cannot run " + _url + ": " + e);
        }
    }

    private static ChaynsCommands getCommand(int _iValue)
    {
        for (ChaynsCommands command : ChaynsCommands.values())
        {
            if (command.getValue() == _iValue)
            {
                return command;
            }
        }
        return null;
    }

    /**
     * Several commands share one class, such as showing and hiding the caption button; the call
     * then reads its own fields, such as enabled, to tell them apart. Any command not listed
     * returns null and is logged as not supported.
     */
    private static Class<? extends BaseChaynsCall> getCallClass(ChaynsCommands _command)
    {
        if (_command == null)
        {
            return null;
        }
        switch (_command)
        {
            case ENABLE_PTR:
                return EnablePullToRefreshCall.class;
            case SELECT_TAB:
            case SELECT_TAB_WITH_PARAMS:
                return SelectTappCall.class;
            case SHOW_PICTURE:
                return ShowPictureCall.class;
            case SHOW_CAPTIONBUTTON:
            case HIDE_CAPTIONBUTTON:
                return CaptionButtonCall.class;
            case SHOW_BACKBUTTON:
            case HIDE_BACKBUTTON:
                return BackButtonCall.class;
            case REQUEST_GEO_LOCATION:
                return RequestGeoLocationCall.class;
            case SHOW_DIALOG:
                return ShowDialogCall.class;
            case FILE_CHOOSER:
                return UploadImageCall.class;
            case DATETIME_PICKER:
                return DateTimePickerCall.class;
            case SHOW_URL:
                return ShowInternalURL.class;
            case GET_SLITTE_DATA:
                return GetSlitteDataCall.class;
            case SCAN_QR_CODE:
                return QRScanCall.class;
            case NFC_CALLBACK_PERSONID:
                return SetPersonDataCallbackCall.class;
            case NFC_CALLBACK_RFID:
                return SetRFIDNFCCallbackCall.class;
            case BLUETOOTH_SEARCH:
                return BluetoothSearchCall.class;
            case BLUETOOTH_CONNECT:
                return BluetoothConnectCall.class;
            case BLUETOOTH_WRITE:
                return BluetoothWriteCall.class;
            case BLUETOOTH_ENABLE:
                return EnableBluetoothCall.class;
            case FTL_START:
                return FTLStartCall.class;
            case SHOW_SELECT_DIALOG:
                return ShowSelectDialogCall.class;
            case SHOW_FB_FRIENDS_SELECT_DIALOG:
                return ShowFBFriendsSelectDialogCall.class;
            case TOBIT_FACEBOOK_LOGIN:
            case TOBIT_LOGIN:
                return TobitLoginCall.class;
            case REFRESH_ACCOUNTDATA:
                return RefreshAccountDataCall.class;
            case OPEN_USER_PAGE:
                return OpenUserPageCall.class;
            case ON_TAPP_VISIBILITY_CHANGED:
                return OnTappVisibilityChanged.class;
            case OPEN_PBA_QR_CODE:
                return OpenPBAQRCodeCall.class;
            case CLOSE_INTERNAL_URL:
                return CloseInternalURLCall.class;
            case CREATE_OR_UPDATE_SUBTAPP:
                return CreateOrUpdateSubTapp.class;
            case CLOSE_OR_REMOVE_SUBTAPP:
                return CloseOrRemoveSubTapp.class;
            case REGISTER_NETWORK_LISTENER:
                return RegisterNetworkListenerCall.class;
            case ADD_ERROR_LISTENER:
            case REGISTER_ERROR_LISTENER:
                return AddErrorListenerCall.class;
            case UPDATE_FLOATING_ACTION_BUTTON:
                return UpdateFloatingActionButtonCall.class;
            case SET_OBJECT_APP_CACHE:
                return SetObjectAppCacheCall.class;
            case GET_OBJECT_APP_CACHE:
                return GetObjectAppCacheCall.class;
            default:
                return null;
        }
    }

    /**
     * Checks the raw JSON: every @JSONRequired key present, and one @JSONOptionalRequired key if the class has any.
     */
    private static boolean hasRequiredKeys(Class<?> _callClass, JSONObject _json)
    {
        // Only fields declared on the class itself are checked, not inherited ones. With
        // @JSONRequired callback and @JSONOptionalRequired a and b: {"callback":"f","b":1} passes,
        // {"callback":"f"} fails because no optional key is present, and {"a":1} fails because
        // callback is missing.
        boolean bHasOptional = false;
        boolean bOptionalFound = false;
        for (Field field : _callClass.getDeclaredFields())
        {
            if (field.isAnnotationPresent(JSONRequired.class) && !_json.has(field.getName()))
            {
                return false;
            }
            if (field.isAnnotationPresent(JSONOptionalRequired.class))
            {
                bHasOptional = true;
                // has() is true for a key whose value is JSON null, so null satisfies the check.
                bOptionalFound |= _json.has(field.getName());
            }
        }
        return !bHasOptional || bOptionalFound;
    }

    public ChaynsWebView getWebView()
    {
        return m_webView;
    }

    public Activity getActivity()
    {
        return m_activity;
    }

    public Tab getTab()
    {
        // The Tab comes from the web view's tag; the result is null without a web view or when the
        // tag holds something else.
        return m_webView != null && m_webView.getTag() instanceof Tab ? (Tab) m_webView.getTag() : null;
    }

    public CallbackManager getFacebookCallbackManager()
    {
        // Only a BaseFragmentActivity supplies a callback manager; any other activity gives null.
        return m_activity instanceof BaseFragmentActivity ? ((BaseFragmentActivity) m_activity).getCallbackManager() : null;
    }

    /** JSON text for a javascript: URL ('%' escaped so the URL is not decoded into something else). */
    public String getJSONString(Object _object)
    {
        return m_gson.toJson(_object).replace("%", "\\u0025");
    }
}
