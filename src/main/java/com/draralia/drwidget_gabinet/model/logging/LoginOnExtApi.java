/*
 * Logs a user in against a remote HTTPS API, either with a username and password or with the
 * refresh token kept in the local database. call() posts a form-encoded body and sorts the outcome
 * into the responseType field. On success it stores the access token, login duration, user type
 * and new refresh token in Globals and the database. setDataAfterLoading then reads that field. On
 * success it refreshes the FCM registration; on failure it shows a toast or dialog and may log the
 * user off. If the TLS handshake fails, the whole request is sent once more with a slightly
 * different connection setup.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.model.cloudMess.SendFCMToken;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.UserType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

import static java.net.HttpURLConnection.HTTP_BAD_GATEWAY;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

/**
 * The task's String result is the access token when login succeeds. It is the HTTP status message
 * for the listed server-error codes, and null in every other case. responseType is the only state
 * that call() leaves for setDataAfterLoading, so call() must run first. Otherwise the field keeps
 * its initial UNKNOWN_ERROR_TOKEN.
 */
public class LoginOnExtApi extends BaseTask<String> {

    /**
     * These log tags cover three things: the request URL, the HTTP status message together with
     * any error body, and an HTML page returned with a 200.
     */
    private static final String URL_TAG = "GABINET_LOGIN_E_URL";
    private static final String RESULT_TAG = "GABINET_LOGIN_E_RESP";
    private static final String JSON_TAG = "GABINET_LOGIN_E_JSON_RESP";

    /**
     * Every branch of call() assigns this before it calls logSentryError. That way each report
     * carries the classified type, and setDataAfterLoading can pick its reaction from it.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * This is set only when a 200 JSON response reaches the token branch. setDataAfterLoading uses
     * it to choose among the patient, director and generic dialogs for SPECIAL_ERROR.
     */
    private UserType userType;
    private final Globals globals;
    /**
     * The activity serves as the Context for network checks, string resources, the database helper
     * and dialogs, and it supplies the fragment manager that holds the nav host.
     */
    private final NavigateActivity activity;
    /**
     * This flag is fixed by whichever constructor ran. It chooses the login body template and the
     * method tag sent with error reports.
     */
    private final boolean withPassword;
    /**
     * When true, a failed login also logs the user off, unless the navigation graph already sits
     * on the login fragment.
     */
    private final boolean withLogOff;
    /**
     * Both fields stay null with the token constructor and are read only when withPassword is
     * true. The username is still added to error reports in either mode.
     */
    private String username;
    private String password;

    /**
     * This constructor sets up a silent re-login: the body is built from the refresh token stored
     * by InternalDBHelper.
     */
    public LoginOnExtApi(NavigateActivity activity, Globals globals, boolean withLogOff) {
        this.activity = activity;
        this.globals = globals;
        this.withPassword = false;
        this.withLogOff = withLogOff;
    }

    /**
     * This constructor sets up a login with explicit credentials. They are URL-encoded into the
     * request body.
     */
    public LoginOnExtApi(NavigateActivity activity, Globals globals, String username, String password, boolean withLogOff) {
        this.activity = activity;
        this.globals = globals;
        this.username = username;
        this.password = password;
        this.withPassword = true;
        this.withLogOff = withLogOff;
    }

    /**
     * Sends one POST, plus one more only after an SSLHandshakeException, and returns the token, a
     * status message or null, as described on the class. It never throws: every exception is
     * caught and mapped to a responseType.
     */
    @Override
    public String call() {
        String result = null;
        // With no network the request is skipped. The result is null and the type is
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(activity)) {
            String url = getUrlString();
            Log.d(URL_TAG, url);
            try {
                URL obj = new URL(url);
                // This holds the raw user-type name, either from the response or from the
                // database, before it is mapped to a UserType.
                final String[] userType = {""};
                // This manager collects cookies parsed from this response's Set-Cookie headers,
                // and it lives only for this call.
                CookieManager manager = new CookieManager();
                HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();
                try {
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestMethod("POST");
                    // The Referer is the core URL that Urls picks for the production or
                    // non-production environment, according to globals.isProd().
                    conn.setRequestProperty("Referer", Urls.chooseProperlyCore(globals.isProd()));
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setUseCaches(true);

                    // The refresh token is read in both modes, but only the token branch below
                    // puts it into the body.
                    InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, activity);
                    String tokenRef = dbHelper.getRefreshToken();
                    String params;
                    // The placeholders are replaced with URL-encoded values. For example, a login
                    // of "a b&c" becomes "a+b%26c", so the form body cannot be broken up. The
                    // refresh token is inserted without encoding.
                    if (withPassword)
                        params = Urls.createProperlyLoginLink(true).replace("##LOGIN##", URLEncoder.encode(username, StandardCharsets.UTF_8.name())).replace("##PASSWORD##", URLEncoder.encode(password, StandardCharsets.UTF_8.name()));
                    else
                        params = Urls.createProperlyLoginLink(false).replace("##TOKEN##", tokenRef);
                    // Content-Length counts UTF-8 bytes, not characters. For example, "ł" adds 2
                    // to the length.
                    byte[] postData = params.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                    if (manager.getCookieStore().getCookies().size() > 0)
                        conn.setRequestProperty("Cookie", TextUtils.join(";", manager.getCookieStore().getCookies()));
                    // This sets only the connect timeout, at 8000 ms. No read timeout is set on
                    // this connection.
                    conn.setConnectTimeout(8000);
                    // If the body cannot be written, the error is reported and then rethrown, so
                    // the outer catch blocks still classify it.
                    try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                        wr.write(postData);
                    } catch (Exception e) {
                        // At this point responseType has not been reassigned yet, so this report
                        // carries its current value. The rethrown exception is reported again,
                        // with its classified type, by the matching catch below.
                        logSentryError(url, e);
                        throw e;
                    }
                    final StringBuilder output = new StringBuilder();
                    // getResponseCode completes the exchange and blocks until the status line
                    // arrives. Connection failures surface here or at getOutputStream above.
                    int responseCode = conn.getResponseCode();
                    // Only the first cookie that HttpCookie.parse yields from each Set-Cookie
                    // header line is added to the store.
                    List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                    if (cookies != null)
                        for (String cookie : cookies)
                            manager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    Log.d(RESULT_TAG, conn.getResponseMessage());
                    if (responseCode == HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null)
                            output.append(line).append("\n");
                        br.close();
                        // A 200 whose body contains an HTML doctype counts as a server error, not
                        // JSON. The result stays null.
                        if (output.toString().contains("DOCTYPE html")) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            Log.d(JSON_TAG, output.toString());
                            logSentryError(url, conn);
                        } else {
                            // A body that is not valid JSON throws a JSONException. The final
                            // generic catch maps that to UNKNOWN_ERROR_TOKEN.
                            JSONObject responseBody = new JSONObject(output.toString());
                            // A failure needs the status field to be present and false. A body
                            // without that field falls through to the token branch. The message
                            // must equal the no_api_access string in the app's current locale to
                            // count as SPECIAL_ERROR_2.
                            if (responseBody.has(ApiUtils.STATUS_RESP_FIELD) && !JsonUtils.getBoolean(globals, activity, url, responseBody, ApiUtils.STATUS_RESP_FIELD)) {
                                String message = JsonUtils.getString(globals, activity, url, responseBody, ApiUtils.MESSAGE_RESP_FIELD);
                                if (message.equals(activity.getString(R.string.no_api_access)))
                                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                                else
                                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                                logSentryError(url, conn);
                            } else {
                                // The access token goes into Globals before the user type is
                                // checked. Globals therefore keeps it even when the branches below
                                // reject the type and set result to null.
                                result = JsonUtils.getString(globals, activity, url, responseBody, "access_token");
                                globals.setToken(result);

                                // expires_in is passed to setLoginDuration unchanged.
                                long duration = JsonUtils.getLong(globals, activity, url, responseBody, "expires_in");
                                // When the response has no user_type, the type saved in the
                                // database by an earlier login is used instead.
                                if (responseBody.has("user_type"))
                                    userType[0] = JsonUtils.getString(globals, activity, url, responseBody, "user_type");
                                else
                                    userType[0] = dbHelper.geUserTypeReloged();

                                // A null mapping is handled below as UNKNOWN_ERROR_TOKEN. Even
                                // then, the null is written into LoggedUser first.
                                this.userType = UserType.getUserTypeByName(activity, userType[0]);
                                // This creates the LoggedUser on first login, so the setUserType
                                // call that follows always has a target.
                                if (globals.getLoggedUser() == null)
                                    globals.setLoggedUser(new LoggedUser());
                                globals.getLoggedUser().setUserType(this.userType);
                                globals.setLoginDuration(duration);
                                String refreshToken = JsonUtils.getString(globals, activity, url, responseBody, "refresh_token");
                                // The new refresh token and user-type name are saved before
                                // acceptance is checked, so they persist even when this login is
                                // then refused. The returned row id is only logged.
                                long iid = dbHelper.putRefreshToken(refreshToken, userType[0]);
                                Log.d("REFRESH_TOKEN", String.valueOf(iid));
                                // An accepted type means success. A null type is an unknown error.
                                // A known but unaccepted type becomes SPECIAL_ERROR, and
                                // setDataAfterLoading splits that into patient, director or
                                // generic dialogs. The last two cases clear the result.
                                if (this.userType != null && this.userType.isAccepted()) {
                                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                                } else if (this.userType == null) {
                                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                    result = null;
                                    logSentryError(url, conn);
                                } else {
                                    responseType = ApiTokenValues.SPECIAL_ERROR;
                                    result = null;
                                    logSentryError(url, conn);
                                }
                            }
                        }
                    } else if (responseCode == HTTP_BAD_GATEWAY || responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_GATEWAY_TIMEOUT || responseCode == HTTP_INTERNAL_ERROR || responseCode == HTTP_CLIENT_TIMEOUT || responseCode == HTTP_UNAVAILABLE) {
                        // This branch covers 502, 400, 504, 500, 408 and 503. Unlike every other
                        // failure, it returns the status message as a non-null result.
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(url, conn);
                        result = conn.getResponseMessage();
                    } else {
                        // Any other non-200 code, for example 401 or 403, is treated as bad
                        // credentials. The error body is read only for the log, and getErrorStream
                        // may return null when there is none.
                        if (conn.getErrorStream() != null) {
                            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getErrorStream()), StandardCharsets.UTF_8));
                            String line;
                            while ((line = br.readLine()) != null)
                                output.append(line).append("\n");
                            br.close();
                        }
                        Log.d(RESULT_TAG, output.toString());
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, conn);
                    }
                } finally {
                    // The connection is disconnected even when a branch above throws.
                    // logSentryError(url, conn) is always called before this point, while the
                    // connection can still report its status.
                    conn.disconnect();
                }
            } catch (SSLHandshakeException e) {
                // Retry the login
                try {
                    // The second attempt differs from the first: no Referer, caching off, no
                    // cookie handling, and redirects not followed. Its response handling mirrors
                    // the first attempt. A second handshake failure is not retried again. It is an
                    // IOException and ends as SERVER_ERROR_TOKEN.
                    URL obj = new URL(url);
                    final String[] userType = {""};
                    HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();
                    try {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(8000);
                        // With redirects off, a 3xx reply reaches the final else below. For
                        // example, a 302 becomes UNAUTHORIZED_TOKEN.
                        conn.setInstanceFollowRedirects(false);

                        InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, activity);
                        String tokenRef = dbHelper.getRefreshToken();
                        String params;
                        if (withPassword)
                            params = Urls.createProperlyLoginLink(true).replace("##LOGIN##", URLEncoder.encode(username, StandardCharsets.UTF_8.name())).replace("##PASSWORD##", URLEncoder.encode(password, StandardCharsets.UTF_8.name()));
                        else
                            params = Urls.createProperlyLoginLink(false).replace("##TOKEN##", tokenRef);

                        // The body is built exactly as in the first attempt, so both attempts send
                        // the same credentials or token.
                        byte[] postData = params.getBytes(StandardCharsets.UTF_8);
                        int postDataLength = postData.length;
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                        conn.setUseCaches(false);
                        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                            wr.write(postData);
                        } catch (Exception e1) {
                            logSentryError(url, e1);
                            throw e1;
                        }
                        final StringBuilder output = new StringBuilder();
                        int responseCode = conn.getResponseCode();
                        Log.d(RESULT_TAG, conn.getResponseMessage());
                        if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()), StandardCharsets.UTF_8));
                            String line;
                            while ((line = br.readLine()) != null) {
                                output.append(line).append("\n");
                            }
                            br.close();
                            if (output.toString().contains("DOCTYPE html")) {
                                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                                Log.d(JSON_TAG, output.toString());
                                logSentryError(url, conn);
                            } else {
                                JSONObject responseBody = new JSONObject(output.toString());
                                if (responseBody.has(ApiUtils.STATUS_RESP_FIELD) && !JsonUtils.getBoolean(globals, activity, url, responseBody, ApiUtils.STATUS_RESP_FIELD)) {
                                    String message = JsonUtils.getString(globals, activity, url, responseBody, ApiUtils.MESSAGE_RESP_FIELD);
                                    if (message.equals(activity.getString(R.string.no_api_access)))
                                        responseType = ApiTokenValues.SPECIAL_ERROR_2;
                                    else
                                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                                    logSentryError(url, conn);
                                } else {
                                    result = JsonUtils.getString(globals, activity, url, responseBody, "access_token");
                                    globals.setToken(result);

                                    long duration = JsonUtils.getLong(globals, activity, url, responseBody, "expires_in");
                                    if (responseBody.has("user_type"))
                                        userType[0] = JsonUtils.getString(globals, activity, url, responseBody, "user_type");
                                    else
                                        userType[0] = dbHelper.geUserTypeReloged();

                                    this.userType = UserType.getUserTypeByName(activity, userType[0]);
                                    if (globals.getLoggedUser() == null)
                                        globals.setLoggedUser(new LoggedUser());
                                    globals.getLoggedUser().setUserType(this.userType);
                                    globals.setLoginDuration(duration);

                                    String refreshToken = JsonUtils.getString(globals, activity, url, responseBody, "refresh_token");
                                    // The refresh token is saved here as in the first attempt, but
                                    // the row id is not logged.
                                    dbHelper.putRefreshToken(refreshToken, userType[0]);
                                    if (this.userType != null && this.userType.isAccepted()) {
                                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                                    } else if (this.userType == null) {
                                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                        result = null;
                                        logSentryError(url, conn);
                                    } else {
                                        responseType = ApiTokenValues.SPECIAL_ERROR;
                                        result = null;
                                        logSentryError(url, conn);
                                    }
                                }
                            }
                        } else {
                            // This is the same server-error code list as the first attempt, and it
                            // also returns the status message as the result.
                            if (responseCode == HTTP_BAD_GATEWAY || responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_GATEWAY_TIMEOUT || responseCode == HTTP_INTERNAL_ERROR ||
                                    responseCode == HTTP_CLIENT_TIMEOUT || responseCode == HTTP_UNAVAILABLE) {
                                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                                logSentryError(url, conn);
                                result = conn.getResponseMessage();
                            } else {
                                if (conn.getErrorStream() != null) {
                                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getErrorStream()), StandardCharsets.UTF_8));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        output.append(line).append("\n");
                                    }
                                    br.close();
                                }
                                Log.d(RESULT_TAG, output.toString());
                                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                                // The result is cleared explicitly here. On the first attempt it
                                // stays null, because nothing assigned it.
                                result = null;
                                logSentryError(url, conn);
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (UnknownHostException | ConnectException e1) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(url, e1);
                } catch (IOException e1) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, e1);
                } catch (Exception e1) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, e1);
                }
            } catch (UnknownHostException | ConnectException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(url, e);
            } catch (IOException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, e);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, e);
            }
        } else
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        return result;
    }

    /**
     * The data argument is not read; the outcome comes only from responseType. The logging flag in
     * Globals is cleared first, whatever the outcome.
     */
    @Override
    public void setDataAfterLoading(String data) {
        globals.setLogging(false);
        // With no nav host fragment there is no NavController. Every failure then logs off
        // directly, whether or not withLogOff is set.
        NavHostFragment navHostFragment =
                (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = null;
        if (navHostFragment != null)
            navController = navHostFragment.getNavController();
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // On success, autologin is switched on in the database and a tracking event is
            // recorded before the FCM token is checked.
            long id = InternalDBHelper.getInstance(globals, activity).updateAutologin(true);
            Log.d("AUTOLOGIN_UPDATE", String.valueOf(id));
            TrackingApplication.trackerEvent("LOGOWANIE", activity.getString(R.string.logging));
            // The FCM token arrives asynchronously. The callback runs after this method returns,
            // and a failed fetch is only logged.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("FCM_TOKEN", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        String dbFcmToken = InternalDBHelper.getInstance(globals, activity).getFCMToken();

                        // Registration happens only when the FCM token differs from the stored
                        // one. Any stored token is deleted first. In the URL, ##TOKEN## is
                        // replaced with the API access token from Globals, while the FCM token
                        // goes to SendFCMToken separately.
                        if (token != null && !token.equals(dbFcmToken)) {
                            if (dbFcmToken != null)
                                InternalDBHelper.getInstance(globals, activity).deleteFCMToken();
                            new SendFCMToken(activity, globals, token)
                                    .startAsync(String.format("%s%s",
                                            Urls.chooseProperlyCore(globals.isProd()),
                                            Urls.FCM_REGISTER.replace("##TOKEN##", globals.getToken())));
                        }
                    });
        } else {
            // UNKNOWN_ERROR_TOKEN has no branch below. When a NavController exists, it shows
            // nothing and does not log off.
            if (navController == null)
                MainActivity.logOff(activity, globals, false);
            else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
                handleUnauthorisedProblem();
                // The same guard repeats in each branch. The user is logged off only if withLogOff
                // is set and the current destination is known and is not the login fragment. A
                // failed attempt made from the login screen therefore leaves the user there with
                // only the message.
                if (withLogOff && navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() != R.id.loginFragment)
                    MainActivity.logOff(activity, globals, false);
            } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
                handleNoNetworkProblem();
                if (withLogOff && navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() != R.id.loginFragment)
                    MainActivity.logOff(activity, globals, false);
            } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
                handleConnectionRefusedError();
                if (withLogOff && navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() != R.id.loginFragment)
                    MainActivity.logOff(activity, globals, false);
            } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
                // SPECIAL_ERROR is refined by the userType set in call(). Patient and director
                // accounts get their own dialog texts, and every other unaccepted type gets the
                // generic one.
                if (userType == UserType.PATIENT) {
                    handleBadPatientTypeError();
                    if (withLogOff && navController.getCurrentDestination() != null &&
                            navController.getCurrentDestination().getId() != R.id.loginFragment)
                        MainActivity.logOff(activity, globals, false);
                } else if (userType == UserType.DIRECTOR) {
                    handleDirectorTypeError();
                    if (withLogOff && navController.getCurrentDestination() != null &&
                            navController.getCurrentDestination().getId() != R.id.loginFragment)
                        MainActivity.logOff(activity, globals, false);
                } else {
                    handleBadUserTypeError();
                    if (withLogOff && navController.getCurrentDestination() != null &&
                            navController.getCurrentDestination().getId() != R.id.loginFragment)
                        MainActivity.logOff(activity, globals, false);
                }
            } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
                // SPECIAL_ERROR_2 is the server message matching no_api_access. It is shown as a
                // short toast, not a dialog.
                handleNoMobilePermissionError();
                if (withLogOff && navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() != R.id.loginFragment)
                    MainActivity.logOff(activity, globals, false);
            }
        }
    }

    /**
     * This shows a single-button info dialog built from the shared info_dialog layout, with the
     * director-specific text.
     */
    private void handleDirectorTypeError() {
        AlertDialog infoDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title,
                activity.getString(R.string.badUserDirector),
                R.id.dialogText,
                activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton,
                true,
                true,
                R.layout.info_dialog,
                false);

        // On tablets the dialog window is set to 400 by 400 dp, converted to pixels. Without a
        // window, the default size is kept.
        if (infoDialog.getWindow() != null && Utils.isTablet(activity))
            infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
    }

    /**
     * This toast is used for NO_INTERNET_CONNECTION, which comes from the network check or from
     * host and connect exceptions.
     */
    private void handleNoNetworkProblem() {
        if (activity != null)
            Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * This toast is used for UNAUTHORIZED_TOKEN, meaning any non-200 code outside the server-error
     * list.
     */
    private void handleUnauthorisedProblem() {
        if (activity != null)
            Toast.makeText(activity, activity.getString(R.string.badLoginOrPassword), Toast.LENGTH_SHORT).show();
    }

    /**
     * This toast is used for SERVER_ERROR_TOKEN: listed error codes, HTML pages, and general I/O
     * failures.
     */
    private void handleConnectionRefusedError() {
        if (activity != null)
            Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * This is the same dialog as for directors, but with the text for patient accounts. Tablets
     * get the same 400 by 400 dp sizing.
     */
    private void handleBadPatientTypeError() {
        AlertDialog infoDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title,
                activity.getString(R.string.user_is_patient_info),
                R.id.dialogText,
                activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton,
                true,
                true,
                R.layout.info_dialog,
                false);

        if (infoDialog.getWindow() != null && Utils.isTablet(activity))
            infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
    }

    /**
     * This dialog text covers any unaccepted user type that is neither patient nor director.
     */
    private void handleBadUserTypeError() {
        AlertDialog infoDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title,
                activity.getString(R.string.user_is_not_supported_info),
                R.id.dialogText,
                activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton,
                true,
                true,
                R.layout.info_dialog,
                false);

        if (infoDialog.getWindow() != null && Utils.isTablet(activity))
            infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
    }

    /**
     * Like the other toasts, it is skipped when there is no activity.
     */
    private void handleNoMobilePermissionError() {
        if (activity != null)
            Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * The report is tagged with the URL when present, the current responseType name, whether a
     * password or a token was used, and the username, which is null in token mode. The exception
     * itself is passed along.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> additionalData = new HashMap<>();
        if (url != null)
            additionalData.put("url", url);
        additionalData.put("typ odpowiedzi", responseType.name());
        additionalData.put("sposób", withPassword ? "hasło" : "token");
        additionalData.put("login", username);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Logowanie", "Błąd podczas logowania", additionalData);
    }

    /**
     * This version reads the status code and message from the still-open connection and sends the
     * responseType name in place of an exception. getResponseCode can throw, and that exception
     * propagates to the catch blocks in call().
     */
    private void logSentryError(String url, HttpsURLConnection conn) throws Exception {
        HashMap<String, String> additionalData = new HashMap<>();
        if (url != null)
            additionalData.put("url", url);
        additionalData.put("typ odpowiedzi", responseType.name());
        additionalData.put("kod błędu", String.valueOf(conn.getResponseCode()));
        additionalData.put("treść błędu", conn.getResponseMessage());
        additionalData.put("sposób", withPassword ? "hasło" : "token");
        additionalData.put("login", username);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Logowanie", "Błąd podczas logowania", additionalData);
    }

}
