/*
 * Drives the app's session flows under Robolectric: launch MainActivity, log in through the login
 * screen, then check the current navigation destination and what the Globals application object
 * holds. The backend is started before each test by AppHost. Tests edit its tables to set up
 * cases, and move the simulated clock to expire sessions. Lifecycle changes go through
 * ActivityController, so the app can be restarted, backgrounded or closed within one test. Refresh
 * tokens stored through InternalDBHelper decide whether a fresh launch skips the login screen.
 */
package com.draralia.drwidget_gabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.model.cloudMess.SendFCMToken;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.sentry.SentryEvent;

/**
 * The session jobs from the launcher: log in, auto-login, log off, session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Handle on the backend that AppHost started, used to change its tables, such as a user's
     * password, before the app is launched.
     */
    private Backend backend;
    /**
     * The Robolectric application cast to Globals; it holds the logged-in user, the session token
     * and the login duration that the assertions read.
     */
    private Globals globals;

    /**
     * Runs before each test, so every test gets a backend from AppHost.start() and reads the
     * current application object.
     */
    @Before
    public void startBackend() throws Exception {
        backend = AppHost.start();
        globals = (Globals) RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves a string resource, so the assertions compare against the app's own message text
     * rather than a copy of it.
     */
    private String string(int id) {
        return globals.getString(id);
    }

    /**
     * Reads the message of the newest AlertDialog from the dialogText view of the shared utils
     * layout, then dismisses the dialog so it does not stay over the login screen for the next
     * attempt.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(com.weldanor.utils.R.id.dialogText)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void doctorLogsInAndSeesTheVisits() {
        MainActivity activity = AppHost.launch().get();
        // A first launch with no stored session lands on the login screen.
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
        AppHost.logIn(activity, "lekarz", "test1234");
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));
        assertEquals("lekarz", globals.getLoggedUser().getLogin());
    }

    /** A device registered twice is refused the second time, and the report of it leaves the session token out. */
    @Test
    public void refusedDeviceRegistrationIsReportedWithoutTheSessionToken() {
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
        // The list is taken before the two sends and checked after them, so the test relies on it
        // gaining entries as reports come in.
        List<SentryEvent> reports = AppHost.errorReports();
        for (int i = 0; i < 2; i++) {
            // The URL is the core base chosen by isProd() plus the FCM_REGISTER path, with
            // ##TOKEN## replaced by the session token. The same device id is sent twice, so the
            // second send is refused and is the only one reported.
            new SendFCMToken(activity, globals, "device-1").startAsync(String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()), Urls.FCM_REGISTER.replace("##TOKEN##", globals.getToken())));
            AppHost.waitForTasks();
        }
        assertEquals(1, reports.size());
        // The report names the fcm_devices endpoint it failed on.
        assertTrue(String.valueOf(reports.get(0).getExtra("url")).contains("fcm_devices"));
        // The session token appeared in the request URL, but none of the report's extras may
        // contain it.
        assertFalse(reports.get(0).getExtras().toString().contains(globals.getToken()));
    }

    @Test
    public void passwordWithFormCharactersLogsIn() {
        // Gives the user a password containing '+' and '&', which mean a space and a field
        // separator in form encoding; the login only succeeds if the app encodes them.
        backend.table("persons").stream().filter(p -> "lekarz".equals(p.get("username"))).findFirst().get()
                .put("password", "test+12&34");
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test+12&34");
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndStay() {
        // Each refused attempt is checked in turn on the same activity; some refusals end in a
        // toast and others in a dialog, which dialogText() dismisses before the next try.
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "");
        assertEquals(string(R.string.no_login_or_password), ShadowToast.getTextOfLatestToast());
        AppHost.logIn(activity, "lekarz", "zle-haslo");
        assertEquals(string(R.string.badLoginOrPassword), ShadowToast.getTextOfLatestToast());
        AppHost.logIn(activity, "dyrektor", "test1234");
        assertEquals(string(R.string.badUserDirector), dialogText());
        AppHost.logIn(activity, "pacjent", "test1234");
        assertEquals(string(R.string.user_is_patient_info), dialogText());
        AppHost.logIn(activity, "ksiegowa", "test1234");
        assertEquals(string(R.string.user_is_not_supported_info), dialogText());
        AppHost.logIn(activity, "przeniesiony", "test1234");
        assertEquals(string(R.string.migratedUserNewApp), dialogText());
        AppHost.logIn(activity, "bezdostepu", "test1234");
        assertEquals(string(R.string.no_mobile_permission_info), ShadowToast.getTextOfLatestToast());
        // With no active network the app reports no connection, even for valid credentials; after
        // every refusal the login screen is still showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.logIn(activity, "lekarz", "test1234");
        assertEquals(string(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
    }

    @Test
    public void restartLogsInWithTheStoredRefreshToken() {
        // The controller is kept so the activity can be torn down fully before the second launch.
        ActivityController<MainActivity> app = AppHost.launch();
        AppHost.logIn(app.get(), "lekarz", "test1234");
        String firstToken = globals.getToken();
        // A full pause, stop and destroy, so the next launch can only get in through the stored
        // refresh token.
        app.pause().stop().destroy();

        MainActivity activity = AppHost.launch().get();
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));
        // A different token shows that the restart opened a new session and did not reuse the old
        // one.
        assertNotEquals(firstToken, globals.getToken());
        activity.finish();

        // a refresh token the server no longer knows: the login screen
        InternalDBHelper.getInstance(globals, activity).putRefreshToken("forgotten", "Lekarz");
        activity = AppHost.launch().get();
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
    }

    @Test
    public void logOffReturnsToTheLoginScreenForGood() {
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
        activity.findViewById(R.id.logOff).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
        // Logging off clears the session token in Globals.
        assertNull(globals.getToken());
        activity.finish();
        // A fresh launch also stays on login, so logging off removed what autologin would use.
        assertEquals(R.id.loginFragment, AppHost.currentDestination(AppHost.launch().get()));

        // 'Wyloguj po zamknięciu' switched on in the settings: the app swiped away (no onDestroy)
        // does not log in by itself at the next start, and the refresh token is gone
        activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
        activity.findViewById(R.id.settingsBM).performClick();
        AppHost.waitForTasks();
        // Turns on the setting to log off on close; the next launch happens without destroying
        // this activity, which mimics the app being swiped away.
        activity.findViewById(R.id.logoffUserOnClose).performClick();
        activity = AppHost.launch().get();
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
        // The stored refresh token reads back as an empty string, not null.
        assertEquals("", InternalDBHelper.getInstance(globals, activity).getRefreshToken());

        // closing the app with back logs off
        ActivityController<MainActivity> app = AppHost.launch();
        AppHost.logIn(app.get(), "lekarz", "test1234");
        // Calling finish() before destroy marks this as the user closing the app, not a
        // configuration teardown; that is the path that must log off.
        app.get().finish();
        app.pause().stop().destroy();
        assertNull(globals.getToken());
        assertEquals(R.id.loginFragment, AppHost.currentDestination(AppHost.launch().get()));
    }

    @Test
    public void expiredSessionRefreshesItsTokenOrEnds() {
        ActivityController<MainActivity> app = AppHost.launch();
        MainActivity activity = app.get();
        AppHost.logIn(activity, "lekarz", "test1234");
        String firstToken = globals.getToken();
        // With autologin enabled, expiry is met by fetching a new token, and the visits screen
        // stays.
        expireSession();
        assertNotNull(globals.getToken());
        assertNotEquals(firstToken, globals.getToken());
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));

        // without autologin (safe mode) the session ends, here while the app is in the background
        InternalDBHelper.getInstance(globals, activity).updateAutologin(false);
        // Moves the activity to the background before expiry, so the session ends while the app is
        // not visible.
        app.pause().stop();
        expireSession();
        assertEquals(string(R.string.sessionExpired), ShadowToast.getTextOfLatestToast());
        assertNull(globals.getToken());
        // Only after the activity returns to the foreground and pending tasks run does it switch
        // to the login screen.
        app.start().resume();
        AppHost.waitForTasks();
        assertEquals(R.id.loginFragment, AppHost.currentDestination(activity));
    }

    /**
     * Moves the simulated clock one second past the login duration (for example 601 seconds for a
     * duration of 600), then runs the tasks that became due, so the app's expiry handling fires.
     */
    private void expireSession() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(globals.getLoginDuration() + 1));
        AppHost.waitForTasks();
    }
}
