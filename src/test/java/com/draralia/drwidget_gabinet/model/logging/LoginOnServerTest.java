/*
 * Launches MainActivity under Robolectric through AppHost and checks what logins leave in the
 * Globals application object and the InternalDBHelper store. AppHost.start() runs before launch(),
 * and the helper is obtained from the launched activity. Every login runs synchronously against
 * the core login URL, which is chosen by globals.isProd().
 */
package com.draralia.drwidget_gabinet.model.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.draralia.drwidget_gabinet.AppHost;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session rules of the login task against the backend stand-in: what a login stores, and
 * that only an accepted user type gets a token back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOnServerTest {

    private MainActivity activity;
    private Globals globals;
    private InternalDBHelper db;

    @Before
    public void launch() throws Exception {
        AppHost.start();
        activity = AppHost.launch().get();
        globals = (Globals) activity.getApplication();
        db = InternalDBHelper.getInstance(globals, activity);
    }

    /**
     * Logs in with a name and password, passing false as the constructor's last flag, and returns
     * whatever token startSync produces.
     */
    private String login(String user, String password) {
        return new LoginOnServer(activity, globals, user, password, false)
                .startSync(Urls.chooseProperlyCore(globals.isProd()) + Urls.GABINET_LOGIN, 10000);
    }

    @Test
    public void goodPasswordKeepsTheTokenAndTheRefreshToken() {
        String token = login("lekarz", "test1234");
        assertTrue(MainActivity.tokenIsValid(token));
        assertEquals(token, globals.getToken());
        assertTrue(globals.getLoginDuration() > 0);
        assertFalse(db.getRefreshToken().isEmpty());
        assertEquals(activity.getString(R.string.doctorTypeName), db.geUserTypeReloged());
        assertTrue(db.getAutologin());

        // the refresh token logs in alone and is replaced by a new one
        String refreshToken = db.getRefreshToken();
        // The three-argument constructor, with true, is given no credentials, so this login can
        // only rely on the refresh token stored by the first one.
        assertTrue(MainActivity.tokenIsValid(new LoginOnServer(activity, globals, true)
                .startSync(Urls.chooseProperlyCore(globals.isProd()) + Urls.GABINET_LOGIN, 10000)));
        assertNotEquals(refreshToken, db.getRefreshToken());
    }

    @Test
    public void refusedUserTypesGetNoToken() {
        // A refused login still records the user's type in Globals, which the next assertion
        // reads.
        assertFalse(MainActivity.tokenIsValid(login("dyrektor", "test1234")));
        assertEquals(UserType.DIRECTOR, globals.getLoggedUser().getUserType());
        assertFalse(MainActivity.tokenIsValid(login("pacjent", "test1234")));
        assertEquals(UserType.PATIENT, globals.getLoggedUser().getUserType());
        assertFalse(MainActivity.tokenIsValid(login("ksiegowa", "test1234")));
        assertEquals(UserType.OTHER, globals.getLoggedUser().getUserType());
        // A wrong password for an accepted user type also yields no valid token.
        assertFalse(MainActivity.tokenIsValid(login("lekarz", "zle-haslo")));
    }
}
