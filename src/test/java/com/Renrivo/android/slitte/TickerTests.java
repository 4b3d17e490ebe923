/*
 * Static steps shared by several tests. refresh runs the app's data service for one data type on
 * the calling thread. show builds a tapp's page with TabManager, attaches it to a bare activity
 * and waits for its view. login and logout open and clear the active session. PhotosTappTest, for
 * one, calls refresh before show so the page finds its data already loaded.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps shared by the ticker, album and RSS tests. */
public final class TickerTests {

    /**
     * The private constructor keeps this class a holder of static helpers only.
     */
    private TickerTests() {
    }

    /** The data service as the app starts it, run on the test thread. */
    public static class Refresh extends SlitteDataService {
        /**
         * Builds the same request intent the app sends for a data type and handles it through a
         * direct call, so the work is finished when load returns.
         */
        void load(Globals.eDataTypes _type) {
            onHandleIntent(DataIntentFactory.createDataRequestIntent(_type));
        }

        void run(Intent _intent) {
            onHandleIntent(_intent);
        }
    }

    public static void refresh(Globals.eDataTypes _type) {
        // create() runs the service's own creation before load, so load works on a service that is
        // set up as the app starts it.
        Robolectric.buildService(Refresh.class).create().get().load(_type);
    }

    /** The tapp's page, made by TabManager as the pager makes it, shown in an activity. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F show(Tab _tab) throws Exception {
        // setup() takes the activity through its start-up callbacks, so it can host a fragment.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment fragment = TabManager.createViewFragment(_tab);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Applies the commit at once instead of on a later main-looper pass.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Returns only after the fragment has a view, so callers can look up its widgets right
        // away.
        ProTests.waitFor(() -> fragment.getView() != null);
        // The caller's declared type chooses F; a page of another class fails with a
        // ClassCastException at the caller's assignment.
        return (F) fragment;
    }

    public static void login(String _strWebToken) throws Exception {
        final Session session = Session.getActiveSession(RuntimeEnvironment.getApplication(), null);
        session.openSession(_strWebToken, null, null);
        // Opening the session may finish after openSession returns, so this waits until the
        // session reports the TOBIT login type.
        ProTests.waitFor(() -> session.getLoginType() == LoginTypes.TOBIT);
    }

    public static void logout() {
        // Clears the same active session that login opened.
        Session.getActiveSession(RuntimeEnvironment.getApplication(), null).clearSession();
    }
}
