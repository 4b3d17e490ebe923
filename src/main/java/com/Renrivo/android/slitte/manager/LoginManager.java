/*
 * Singleton that links the app's login screens and data loading to the session object and the
 * Facebook manager. Building the one instance registers it on the event bus, so its two @Subscribe
 * methods get login and logout done events only after getInstance has run once. The session is
 * fetched with this object as its LoginInterface, so session results come back through onLogin,
 * which starts data service requests and posts OnLoggedInEvent. The user accessors switch on the
 * session's login type; for Facebook logins the name and ID accessors ask the Facebook manager
 * first and fall back to the web token data.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.TobitLoginManager;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnShowCheckinItem;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;

public class LoginManager implements LoginInterface
{
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static LoginManager INSTANCE;
    /**
     * Set by getSession so the stored session is renewed at most once; calling renewSession
     * directly skips this guard.
     */
    private boolean m_bSessionRestored;
    
    private LoginManager()
    {
        // Registration happens here, so the @Subscribe handlers below receive nothing until
        // getInstance has been called.
        EventBus.getInstance().register(this);
    }
    
    public static LoginManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new LoginManager();
        }
        return INSTANCE;
    }
    
    public void registerTracker()
    {
        // Each callback from the Facebook tracker forces a web token renewal, the same step
        // renewSession takes for a logged-in user.
        NewFacebookManager.getINSTANCE().registerTracker(SlitteApp.getAppContext(), R.string.facebook_app_id, new ICallback()
        {
            
            @Override
            public void callback()
            {
                renewWebToken();
            }
        });
    }
    
    public void stopTracking()
    {
        NewFacebookManager.getINSTANCE().stopTracking();
    }
    
    /**
     * The first activity of the process to ask renews a stored session (see renewSession).
     */
    public void getSession(Activity _activity, Bundle _bundle)
    {
        if (!m_bSessionRestored)
        {
            m_bSessionRestored = true;
            renewSession();
        }
    }
    
    /**
     * Renews a stored session, whose result arrives through onLogin like any login and loads the
     * data; for a user who is not logged in the data are loaded at once, with no login event (the
     * first start loads them itself).
     */
    public void renewSession()
    {
        if (isLoggedIn())
        {
            renewWebToken();
        }
        else if (!Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true))
        {
            // A user who is not logged in and is past the first start gets all data requested
            // straight away.
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
        }
    }
    
    /**
     * Each accessor below calls this again rather than keeping a reference, and passes this
     * manager as the listener that receives onLogin.
     */
    public Session getTobitSession()
    {
        return Session.getActiveSession(SlitteApp.getAppContext(), this);
    }
    
    public void openTobitSession(String _webToken, String _userName, String _password)
    {
        getTobitSession().openSession(_webToken, _userName, _password);
    }
    
    public void renewWebToken()
    {
        getTobitSession().forceRenewToken();
    }
    
    /**
     * Sends no permissions, so a Facebook login started this way puts no permissions extra on the
     * intent.
     */
    public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType)
    {
        login(_activity, _forceFacebook, _loginType, null);
    }
    
    public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType, ArrayList<String> _permissions)
    {
        // With _forceFacebook set, the SDK login screen is shown with an empty bundle, and
        // _loginType and _permissions are ignored.
        if (_forceFacebook)
        {
            Bundle bundle = new Bundle();
            
            TobitLoginManager.showLoginScreen(_activity, bundle);
            
        } else
        {
            Intent loginActivitiyIntent = new Intent(_activity, TobitLoginActivity.class);
            // Only TOBIT and FACEBOOK add an extra; NONE starts the login activity with no login
            // type extra at all.
            if (_loginType == LoginTypes.TOBIT)
            {
                loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT", "TOBIT");
            } else if (_loginType == LoginTypes.FACEBOOK)
            {
                loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK", "FACEBOOK");
                // add to the intent if present the list with the permissions
                if(_permissions != null)
                {
                    loginActivitiyIntent.putExtra("INTENT_EXTRA_PERMISSIONS", _permissions);
                }
            }
            // start login activity with the selected login type
            _activity.startActivity(loginActivitiyIntent);
        }
    }
    
    /**
     * Uses LoginTypes.NONE, so without _forceFacebook the login activity opens with no type
     * chosen.
     */
    public void login(Activity _activity, boolean _forceFacebook)
    {
    	login(_activity, _forceFacebook, LoginTypes.NONE);
        
    }
    
    public void silentFacebookConnect(final Activity _activity, final CallbackManager _callbackManager, final ArrayList<String> _permissions)
    {
        // Does nothing unless the activity is a TobitLoginActivity.
        if (_activity instanceof TobitLoginActivity)
        {
            NewFacebookManager.getINSTANCE().login(_activity, _callbackManager, new IValueCallback<Boolean>()
            {
                @Override
                public void callback(Boolean _bSuccess)
                {
                    // A failed login or null permissions ends here with no event posted; only
                    // success with permissions goes on to requestPermissions, which posts the
                    // result.
                    if (_bSuccess)
                    {
                        if(_permissions != null)
                        {
                            requestPermissions(_activity, _callbackManager, _permissions);
                        }
                    }
                }
            });
        }
    }
    
    public void clearTobitSession()
    {
        getTobitSession().clearSession();
    }
    
    
    
    public void logout(boolean _onlyFB)
    {
        // With _onlyFB false the session is logged out as well; the Facebook logout runs in both
        // cases.
        if (!_onlyFB)
        {
            getTobitSession().logout();
        }
        NewFacebookManager.getINSTANCE().logout();
    }
    
    public void requestPermissions(Activity _activity, CallbackManager _callbackManager, ArrayList<String> _permissions)
    {
        NewFacebookManager.getINSTANCE().requestPermissions(_activity, _callbackManager, _permissions, new IValueCallback<Boolean>()
        {
            @Override
            public void callback(Boolean _bSuccess)
            {
                // Success and failure both post the event, carrying the flag.
                EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(_bSuccess));
            }
        });
    }
    
    public void checkin(Activity _activity, CallbackManager _callbackManager)
    {

        // Checks in at the Facebook ID of the current location from SlitteApp; on completion it
        // posts the checked-in event and hides the checkin item.
        NewFacebookManager.getINSTANCE().checkIn(_activity, _callbackManager, SlitteApp.getLocation().getFaceBookId(), new ICallback()
        {
            @Override
            public void callback()
            {
                EventBus.getInstance().post(new OnCheckedInEvent());
                EventBus.getInstance().post(new OnShowCheckinItem(false));
            }
        });
    }
    
    public void loadFBFriends(Activity _activity, CallbackManager _callbackManager, IValueCallback<JSONArray> _callback, boolean _withMe)
    {
        // Passes straight through; the JSONArray reaches _callback without any handling here.
        NewFacebookManager.getINSTANCE().requestFriends(_activity, _callbackManager, _withMe, _callback);
    }
    
    /**
     * A null or NONE login type gives null. Example: a FACEBOOK login whose Facebook first name is
     * null, with web token data present, returns the first name from the web token data.
     */
    public String getFirstName()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getFirstName();
                    }
                    break;
                case FACEBOOK:
                    retval = NewFacebookManager.getINSTANCE().getFirstName();
                    if(retval == null)
                    {
                        if(getTobitSession().getWebTokenData() != null)
                        {
                            retval = getTobitSession().getWebTokenData().getFirstName();
                        }
                    }
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    /**
     * Same lookup order as getFirstName, for the last name.
     */
    public String getLastName()
    {
        String retval = null;
        
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getLastName();
                    }
                    break;
                case FACEBOOK:
                    retval = NewFacebookManager.getINSTANCE().getLastName();
                    if(retval == null)
                    {
                        if(getTobitSession().getWebTokenData() != null)
                        {
                            retval = getTobitSession().getWebTokenData().getLastName();
                        }
                    }
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    /**
     * Same lookup order as getFirstName, for the full name.
     */
    public String getName()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getName();
                    }
                    break;
                case FACEBOOK:
                    retval = NewFacebookManager.getINSTANCE().getName();
                    if(retval == null)
                    {
                        if(getTobitSession().getWebTokenData() != null)
                        {
                            retval = getTobitSession().getWebTokenData().getName();
                        }
                    }
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    public String getWebToken()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            // TOBIT and FACEBOOK both return the session's web token; any other type gives null.
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    retval = getTobitSession().getWebToken();
                    break;
                case FACEBOOK:
                    retval = getTobitSession().getWebToken();
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    public String getFBAccessToken()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                // Only a FACEBOOK login returns the Facebook access token; a TOBIT login gives
                // null.
                case FACEBOOK:
                    retval = NewFacebookManager.getINSTANCE().getAccessToken();
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    public String getFBID()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case FACEBOOK:
                    retval = NewFacebookManager.getINSTANCE().getID();
                    // If the Facebook manager has no ID, the Facebook user ID stored in the web
                    // token data is used instead.
                    if(retval == null)
                    {
                        if(getTobitSession().getWebTokenData() != null)
                        {
                            retval = getTobitSession().getWebTokenData().getFacebookUserID();
                        }
                        else
                        {
                            retval = null;
                        }
                    }
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    /**
     * 0 means unknown: it is returned for a null login type, a type other than TOBIT or FACEBOOK,
     * or missing web token data.
     */
    public int getTobitUserID()
    {
        int retval = 0;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getTobitUserID();
                    }
                    else
                    {
                        retval = 0;
                    }
                    break;
                case FACEBOOK:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getTobitUserID();
                    }
                    else
                    {
                        retval = 0;
                    }
                    break;
                default:
                    retval = 0;
                    break;
            }
        }
        return retval;
    }

    /**
     * Read only from the web token data for both login types; null when it or the login type is
     * missing.
     */
    public String getPersonID()
    {
        String retval = null;
        if(getTobitSession().getLoginType() != null)
        {
            switch(getTobitSession().getLoginType())
            {
                case TOBIT:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getPersonID();
                    }
                    else
                    {
                        retval = null;
                    }
                    break;
                case FACEBOOK:
                    if(getTobitSession().getWebTokenData() != null)
                    {
                        retval = getTobitSession().getWebTokenData().getPersonID();
                    }
                    else
                    {
                        retval = null;
                    }
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }
    
    public boolean isLoggedIn()
    {
        // A null login type is not equal to NONE, so it counts as logged in here, while the
        // accessors above treat null as no login.
        return getTobitSession().getLoginType() != LoginTypes.NONE;
    }
    
    public boolean isFBLoggedIn()
    {
        return getTobitSession().getLoginType() == LoginTypes.FACEBOOK;
    }
    
    @Subscribe public void onLoginDoneEvent(OnLoginDoneEvent _event)
    {
        // A failed login changes nothing here.
        if(_event.isSuccess())
        {
            // Resets the stored timestamp to 0L, the same value the logout handler writes.
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);
            // Opens the session from the Facebook access token, with null as the first argument.
            getTobitSession().openSession(null, NewFacebookManager.getINSTANCE().getAccessToken());
            EventBus.getInstance().post(new OnShowCheckinItem(true));
        }
    }
    
    @Subscribe public void onLogoutDoneEvent(OnLogoutDoneEvent _event)
    {
        // Removes the user's stored preferences before any logout event is posted, so receivers
        // never see the old values.
        Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
        Preferences.removePreference(SlitteApp.getAppContext(), "person_id");
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);

        // Account data is cleared before OnAccountDataLoaded is posted, so its receivers read no
        // account.
        ActiveCardResManager.getInstance().setAccountData(null);
        // hide checkin in drawer activity
        EventBus.getInstance().post(new OnShowCheckinItem(false));
        // now notify the receivers that you are logged out
        EventBus.getInstance().post(new OnAccountDataLoaded());
        EventBus.getInstance().post(new OnLoggedOutEvent());

        // The QR code service is started again after the account data is cleared, as onLogin does
        // after a login, and then only the tabs are requested.
        Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
        SlitteApp.getAppContext().startService(qrWidgetIntent);
        SlitteApp.getAppContext().startService(
                SlitteDataService.DataIntentFactory
                        .createDataRequestIntent(Globals.eDataTypes.Tabs));
    }
    

    @Override
    public void onLogin(SessionStatus _status)
    {
        Logger.enter();
            // A forced logout runs logout(false), which ends both the session and the Facebook
            // login and posts no OnLoggedInEvent.
            if(_status == SessionStatus.FORCE_LOGOUT)
            {
                logout(false);
            }
            else
            {
                boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);
                // Both branches replace this intent before it is started.
                Intent intent = new Intent();
                // On the first start only the tabs are requested; later starts set the splash flag
                // and request all data.
                if (bFirstStart)
                {
                    intent = SlitteDataService.DataIntentFactory
                            .createDataRequestIntent(Globals.eDataTypes.Tabs);
                } else
                {
                    // request all data
                    SlitteApp.setIsSplashscreenGetSlitteData(true);
                    intent = SlitteDataService.DataIntentFactory
                            .createDataRequestIntent(Globals.eDataTypes.All);
                    // Starts the service with a plain intent before the All request below is sent.
                    SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), SlitteDataService.class));
                    
                }
                SlitteApp.getAppContext().startService(intent);
                
                // Only LOGGED_IN restarts the QR code service, but every status other than
                // FORCE_LOGOUT loads data and posts the event. For example, any other status posts
                // OnLoggedInEvent(false).
                if(_status == SessionStatus.LOGGED_IN)
                {
                    Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
                    SlitteApp.getAppContext().startService(qrWidgetIntent);
                }
                EventBus.getInstance().post(new OnLoggedInEvent(_status == SessionStatus.LOGGED_IN ? true : false));
            }
        
    }
}
