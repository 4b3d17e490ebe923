/*
 * Robolectric tests for login, logout, the balance and the user page against the backend
 * replacement. The test object registers itself on the app's EventBus and records each login,
 * logout and account-data event in m_alEvents; event waits for the first recorded event of a type.
 * typeLogin drives the user-and-password screen, while loginAnna opens a session directly and
 * clears the record. The tests then compare the app's state with BackendServer.data(), such as the
 * WebTokens map from token to person id.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginActivity;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.ProTests;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.UserActivity;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.backend.BackendServer;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Login with user and password or Facebook, a refused login, logout, the balance and the user page, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Filled by the subscriber methods below; JUnit builds a new test object for each test, so the
     * list starts empty each time.
     */
    private final List<Object> m_alEvents = new ArrayList<>();
    private Context m_context;

    @Subscribe public void onLoggedIn(OnLoggedInEvent _event) { m_alEvents.add(_event); }
    @Subscribe public void onLoggedOut(OnLoggedOutEvent _event) { m_alEvents.add(_event); }
    @Subscribe public void onAccountDataLoaded(OnAccountDataLoaded _event) { m_alEvents.add(_event); }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        m_context = RuntimeEnvironment.getApplication();
        // Registers after the server starts. tearDown unregisters first, so the shared bus stops
        // calling this object once its test ends.
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        BackendServer.stop();
    }

    private <E> E event(final Class<E> _type) throws Exception {
        // Returns the earliest recorded event of the type after waiting for one; a later event of
        // the same type is not seen unless the list was cleared, as loginAnna does.
        ProTests.waitFor(() -> m_alEvents.stream().anyMatch(_type::isInstance));
        return _type.cast(m_alEvents.stream().filter(_type::isInstance).findFirst().get());
    }

    /** LoginManager.login(TOBIT) starts TobitLoginActivity; the user's name and password are typed and sent. */
    private TobitLoginActivity typeLogin(String _user, String _password) throws Exception {
        // LoginManager.login starts TobitLoginActivity from the host. The test builds that
        // activity from the captured intent, fills in the fields and clicks send.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().login(host, false, LoginTypes.TOBIT);
        TobitLoginActivity activity = Robolectric.buildActivity(TobitLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.etTobitLoginUser)).setText(_user);
        ((EditText) activity.findViewById(R.id.etTobitLoginPassword)).setText(_password);
        activity.findViewById(R.id.btnTobitLogin).performClick();
        return activity;
    }

    private String loginAnna() throws Exception {
        // Opens a session without a screen, checks that it succeeded, and clears the recorded
        // events so later waits see only what follows.
        LoginManager.getInstance().openTobitSession(null, "anna", "lindenhof1");
        assertTrue(event(OnLoggedInEvent.class).isSuccess());
        m_alEvents.clear();
        return LoginManager.getInstance().getWebToken();
    }

    @Test
    public void userAndPasswordLogInWithAWebToken() throws Exception {
        TobitLoginActivity activity = typeLogin("anna", "lindenhof1");

        assertTrue(event(OnLoggedInEvent.class).isSuccess());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        String strToken = LoginManager.getInstance().getWebToken();
        // The server's WebTokens map must hold the new token for P-1001.
        assertEquals("P-1001", BackendServer.data().getJSONObject("WebTokens").getString(strToken));
        assertEquals("P-1001", LoginManager.getInstance().getPersonID());
        // The login screen closes on success; on failure, in the next test, it stays open and
        // shows the server's message.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordStaysLoggedOutWithTheServersMessage() throws Exception {
        TobitLoginActivity activity = typeLogin("anna", "falsch");

        assertFalse(event(OnLoggedInEvent.class).isSuccess());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getWebToken());
        assertEquals("Benutzername oder Passwort ist falsch.", ((TextView) activity.findViewById(R.id.tvTobitLoginError)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreNotSent() throws Exception {
        TobitLoginActivity activity = typeLogin("anna", "");

        assertEquals(activity.getString(R.string.tobit_login_missing), ((TextView) activity.findViewById(R.id.tvTobitLoginError)).getText().toString());
        // With an empty password the missing-fields text shows and the server's Requests log stays
        // empty, so nothing was sent.
        assertEquals(0, BackendServer.data().getJSONArray("Requests").length());
    }

    @Test
    public void facebookLoginThroughTheLoginScreenGetsAWebTokenForTheFacebookUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // login(host, true) opens the SDK's LoginActivity, whose login button starts
        // FacebookActivity for a result.
        LoginManager.getInstance().login(host, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        activity.findViewById(com.Renrivo.android.sdk.R.id.btnLogin).performClick();

        // The SDK host's part: run the Facebook screen that was started for a result and hand its result back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Creates FacebookActivity and hands its result code and intent back to LoginActivity, as
        // its host would.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        assertTrue(event(OnLoggedInEvent.class).isSuccess());
        assertTrue(LoginManager.getInstance().isFBLoggedIn());
        // The Facebook user gets a token for P-1002 and the name the server holds for that person.
        assertEquals("P-1002", BackendServer.data().getJSONObject("WebTokens").getString(LoginManager.getInstance().getWebToken()));
        assertEquals("Max Mustermann", LoginManager.getInstance().getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFacebookUserWhoDeclinesTheFriendsPermissionGetsNoFriendsAndNoNewLogin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackManager callbackManager = CallbackManager.Factory.create();
        List<JSONArray> friends = new ArrayList<>();
        // friends::add records each result the friends callback receives.
        LoginManager.getInstance().loadFBFriends(host, callbackManager, friends::add, false);

        // Max signs in on Facebook's screen but grants no friends permission; the host hands the result on.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Feeds RESULT_OK with an empty permissions list under the request code of the started
        // screen.
        callbackManager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra("permissions", new ArrayList<String>()));

        // Facebook counts as logged in, the friends callback ran exactly once with null, and no
        // second screen was started.
        assertTrue(NewFacebookManager.getINSTANCE().isLoggedIn());
        assertEquals(1, friends.size());
        assertNull(friends.get(0));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void aCheckInFacebookCouldNotPostIsNotReportedAsDone() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackManager callbackManager = CallbackManager.Factory.create();
        boolean[] done = { false };
        // Puts an error entry into FacebookSdk's data so that posting fails; the finally block
        // removes it so later tests do not inherit it.
        FacebookSdk.getData().put("error", -1);
        try {
            NewFacebookManager.getINSTANCE().checkIn(host, callbackManager, "1234567890", () -> done[0] = true);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).create().get();
            callbackManager.onActivityResult(started.requestCode, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
            // Runs everything queued on the main looper, so a late done callback would have run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            FacebookSdk.getData().remove("error");
        }

        assertFalse(done[0]);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void logoutClearsThePersonsPreferencesAndEndsTheToken() throws Exception {
        String strToken = loginAnna();
        // Stores person preferences so the test can see logout clear them.
        Preferences.setPreference(m_context, "person_id", "P-1001");
        Preferences.setPreference(m_context, "net_payment_activated", true);
        Preferences.setPreference(m_context, "PREFERENCES_USER_IS_PAGE_ADMIN", true);

        LoginManager.getInstance().logout(false);

        event(OnLoggedOutEvent.class);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(Preferences.getPreference(m_context, "person_id", null));
        assertFalse(Preferences.getPreference(m_context, "net_payment_activated", false));
        // Read with default true, so a key that logout merely removed would fail this check;
        // logout must leave it false.
        assertFalse(Preferences.getPreference(m_context, "PREFERENCES_USER_IS_PAGE_ADMIN", true));
        // The server drops the token later, hence the wait.
        ProTests.waitFor(() -> !BackendServer.data().getJSONObject("WebTokens").has(strToken));
    }

    @Test
    public void aStoredSessionTheServerNoLongerKnowsEndsAtTheStart() throws Exception {
        String strToken = loginAnna();
        // Removes the token on the server only; getSession must then find the stored session
        // unknown and log out.
        BackendServer.data().getJSONObject("WebTokens").remove(strToken);

        LoginManager.getInstance().getSession(null, null);

        event(OnLoggedOutEvent.class);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void theBalanceOfTheLoggedInPersonIsLoaded() throws Exception {
        loginAnna();

        // Loads the balance; 2500 is the available amount the server holds for P-1001.
        AccountManager.getInstance().getAccountData(false);

        event(OnAccountDataLoaded.class);
        assertEquals("P-1001", ActiveCardResManager.getInstance().getAccountData().getPersonID());
        assertEquals(2500, ActiveCardResManager.getInstance().getAccountData().getAvailableAmount());
    }

    @Test
    public void noBalanceWithoutLogin() throws Exception {
        // Without a login the load still reports OnAccountDataLoaded, and no account data is
        // stored.
        AccountManager.getInstance().getAccountData(false);

        event(OnAccountDataLoaded.class);
        assertNull(ActiveCardResManager.getInstance().getAccountData());
    }

    @Test
    public void theUserPageShowsTheAccountOfTheLoggedInPerson() throws Exception {
        String strToken = loginAnna();

        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

        // UserActivity must load the account page with the current token as TobitAccessToken.
        String strUrl = shadowOf((android.webkit.WebView) activity.findViewById(R.id.wvUserPage)).getLastLoadedUrl();
        assertEquals("https://club.vendor.example/login/NetApp/GetAccountData.aspx?TobitAccessToken=" + strToken, strUrl);
        // Fetches that URL directly and reads the whole body (the delimiter \A matches the start
        // of input) to find the person's name.
        try (Scanner page = new Scanner(new URL(strUrl).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Anna Becker"));
        }
        // Renewing the token must report a successful login again while the page stays open.
        LoginManager.getInstance().renewWebToken();
        assertTrue(event(OnLoggedInEvent.class).isSuccess());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theUserPageClosesWithoutLogin() {
        // Without a login the user page finishes during setup instead of loading.
        assertTrue(Robolectric.buildActivity(UserActivity.class).setup().get().isFinishing());
    }
}
