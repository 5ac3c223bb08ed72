/*
 * Logs a user in against the server with either a login and password or a stored refresh token,
 * then reacts on screen to the outcome. call sends a form-encoded POST over HTTPS and parses the
 * JSON reply. It stores the access token, login duration, user type and new refresh token, and
 * records an ApiTokenValues outcome in responseType. setDataAfterLoading reads that shared
 * responseType, so it gives a meaningful result only after call has run: on success it turns on
 * autologin and registers the messaging token, otherwise it shows a toast or dialog and may log
 * the user off. The failure paths in call report details through the two logSentryError overloads.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.weldanor.utils.user_interface.navigation.NavigationUtils;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Runs as a BaseTask whose String result is the access token, or null when login fails or the user
 * type is not accepted.
 */
public class LoginOnServer extends BaseTask<String> {
    /**
     * Log tags for the reply body, the status message and the request URL.
     */
    private static final String JSON_TAG = "GABINET_LOGIN_JSON_RESP";
    private static final String RESULT_TAG = "GABINET_LOGIN_RESP";
    private static final String URL_TAG = "GABINET_LOGIN_URL";
    private static final String PARAMS_TAG = "GABNET_LOGIN_PARAMS";


    /**
     * Set only when a 200 JSON reply is parsed; setDataAfterLoading uses it to choose among the
     * patient, director and generic type dialogs.
     */
    private UserType userType;

    /**
     * Both stay null when built by the refresh-token constructor; username is still put into every
     * error report.
     */
    private String username;
    private String password;

    /**
     * Chooses the form template: true sends login and password, false sends the stored refresh
     * token. It also labels the login method in error reports.
     */
    private final boolean withPassword;
    /**
     * When true, a failed login logs the user off, unless the current screen is the login
     * fragment.
     */
    private final boolean withLogOff;
    private final NavigateActivity activity;
    private final Globals globals;

    /**
     * Outcome of call, read later by setDataAfterLoading and written into every error report;
     * stays UNKNOWN_ERROR_TOKEN until a path overwrites it.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * Password login; the credentials are URL-encoded only when the request body is built.
     */
    public LoginOnServer(NavigateActivity activity, Globals globals, String username, String password, boolean withLogOff) {
        this.activity = activity;
        this.globals = globals;
        this.username = username;
        this.password = password;
        this.withPassword = true;
        this.withLogOff = withLogOff;
    }

    /**
     * Refresh-token login; the token is read from the internal database inside call, not passed
     * in.
     */
    public LoginOnServer(NavigateActivity activity, Globals globals, boolean withLogOff) {
        this.activity = activity;
        this.globals = globals;
        this.withPassword = false;
        this.withLogOff = withLogOff;
    }

    /**
     * Returns the access token on success and null otherwise, with the reason in responseType.
     * Example: a 200 reply with status true, an accepted user_type and both tokens returns the
     * access token with SUCCESS_TOKEN. The same reply with an unaccepted type still stores the
     * tokens but returns null with SPECIAL_ERROR.
     */
    @Override
    public String call() {
        String emarUrlString;

        // Checked before any connection is opened, so an offline device returns at once without
        // touching the database or sending a report.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            return null;
        }

        String accessToken = null;

        emarUrlString = getUrlString();

        Log.d(URL_TAG, emarUrlString);

        try {
            // A malformed URL string throws MalformedURLException, an IOException, which the outer
            // catch turns into SERVER_ERROR_TOKEN.
            URL myEmarUrl = new URL(emarUrlString);

            HttpsURLConnection httpsConnection;

            try {
                // The cast fails with ClassCastException for a non-HTTPS URL; that reaches the
                // final catch and yields UNKNOWN_ERROR_TOKEN.
                httpsConnection = (HttpsURLConnection) myEmarUrl.openConnection();
            } catch (UnknownHostException | ConnectException e) {
                e.printStackTrace();

                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

                logSentryError(emarUrlString, e);

                return null;
            }
            // The finally below disconnects on every exit from this block, including the early
            // returns.
            try {
                httpsConnection.setDoOutput(true);
                httpsConnection.setDoInput(true);
                httpsConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsConnection.setRequestMethod("POST");

                // Only the connect phase is bounded, at 8000 ms. Redirects are not followed, so a
                // 3xx reply reaches the last status branch and is reported as UNAUTHORIZED_TOKEN.
                httpsConnection.setConnectTimeout(8000);
                httpsConnection.setInstanceFollowRedirects(false);

                InternalDBHelper internalDBHelper = InternalDBHelper.getInstance(globals, activity);

                // Read on both paths, though only the token template uses it.
                String refreshToken = internalDBHelper.getRefreshToken();

                String params;

                // The login and password placeholders in the form template are replaced with the
                // form-encoded values.
                if (withPassword) {
                    params = Urls.createProperlyLoginLink(true).replace("##LOGIN##", URLEncoder.encode(username, "UTF-8")).replace("##PASSWORD##", URLEncoder.encode(password, "UTF-8"));
                } else {
                    // The refresh token is inserted as stored, without URL encoding.
                    params = Urls.createProperlyLoginLink(false).replace("##TOKEN##", refreshToken);
                }

                // Content-Length must count bytes, not characters, so the length comes from the
                // UTF-8 array: a login containing one two-byte letter adds 2 to it, not 1.
                byte[] postData = params.getBytes(StandardCharsets.UTF_8);


                int postDataLength = postData.length;
                httpsConnection.setRequestProperty("charset", "utf-8");
                httpsConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                httpsConnection.setUseCaches(false);

                // A failed write is logged and ends the login, so no response to a request without
                // the credentials is read.
                try(DataOutputStream wr = new DataOutputStream(httpsConnection.getOutputStream()))
                {
                    wr.write(postData);
                }
                catch (Exception e)
                {
                    // responseType still holds its earlier value, initially UNKNOWN_ERROR_TOKEN,
                    // when this report is made. The rethrown exception then reaches an outer
                    // catch, which sets the final type and reports it.
                    logSentryError(emarUrlString, e);
                    throw e;
                }

                //Get Response
                StringBuilder responseBuilder = new StringBuilder();
                String line;

                // Reading the status code waits for the server's reply; an I/O failure here goes
                // to the outer catches.
                int respCode = httpsConnection.getResponseCode();

                Log.d(RESULT_TAG, httpsConnection.getResponseMessage());

                if (respCode == HttpURLConnection.HTTP_OK) { //success
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), StandardCharsets.UTF_8));

                    while ((line = br.readLine()) != null) {
                        responseBuilder.append(line).append("\n");
                    }

                    br.close();

                    // A 200 reply carrying an HTML page instead of JSON counts as a server error;
                    // null is returned because accessToken is still unset.
                    if (responseBuilder.toString().contains("DOCTYPE html")) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

                        Log.d(JSON_TAG, responseBuilder.toString());

                        logSentryError(emarUrlString, httpsConnection);
                    } else {
                        // A body that is not valid JSON throws JSONException, which the final
                        // catch maps to UNKNOWN_ERROR_TOKEN.
                        JSONObject jo = new JSONObject(responseBuilder.toString());

                        // A reply without the status field skips this check and is read directly
                        // as a token reply.
                        if (jo.has(ApiUtils.STATUS_RESP_FIELD)) {
                            if (!JsonUtils.getBoolean(globals, activity, emarUrlString, jo, ApiUtils.STATUS_RESP_FIELD)) {
                                // Within a false status the migration flag takes precedence:
                                // data_migrated true gives SPECIAL_ERROR_3. Otherwise a message
                                // equal to the no_api_access string gives SPECIAL_ERROR_2, and
                                // anything else gives UNKNOWN_ERROR_TOKEN.
                                if (jo.has("data_migrated") && jo.getBoolean("data_migrated")) {
                                    responseType = ApiTokenValues.SPECIAL_ERROR_3;

                                    logSentryError(emarUrlString, httpsConnection);
                                } else if (JsonUtils.getString(globals, activity, emarUrlString, jo, ApiUtils.MESSAGE_RESP_FIELD).equals(activity.getString(R.string.no_api_access))) {
                                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                                } else {
                                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                }

                                logSentryError(emarUrlString, httpsConnection);

                                return null;
                            }
                        }

                        // The token goes into globals before the user type is checked, so globals
                        // keeps it even when this call later returns null.
                        accessToken = JsonUtils.getString(globals, activity, emarUrlString, jo, "access_token");

                        globals.setToken(accessToken);

                        long expiresIn = JsonUtils.getLong(globals, activity, emarUrlString, jo, "expires_in");

                        String userTypeName;

                        // A reply without user_type falls back to the type stored with the
                        // previous refresh token.
                        if (jo.has("user_type")) {
                            userTypeName = JsonUtils.getString(globals, activity, emarUrlString, jo, "user_type");
                        } else {
                            userTypeName = internalDBHelper.geUserTypeReloged();
                        }

                        userType = UserType.getUserTypeByName(activity, userTypeName);

                        // Creates the logged user on first login so the type can be set; an
                        // existing user object is reused.
                        if (globals.getLoggedUser() == null) {
                            globals.setLoggedUser(new LoggedUser());
                        }

                        globals.getLoggedUser().setUserType(userType);
                        globals.setLoginDuration(expiresIn);

                        // The new refresh token and type name are saved before the acceptance
                        // check, so the next token login uses them whatever the outcome here.
                        String refreshTokenNew = JsonUtils.getString(globals, activity, emarUrlString, jo, "refresh_token");
                        long id = internalDBHelper.putRefreshToken(refreshTokenNew, userTypeName);
                        Log.d("REFRESH_TOKEN", String.valueOf(id));

                        // A null type means the name matched no UserType and gives
                        // UNKNOWN_ERROR_TOKEN; a known but unaccepted type gives SPECIAL_ERROR.
                        if ((userType != null) && (userType.isAccepted())) {
                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                        } else {
                            // the token is only handed back for an accepted user type
                            accessToken = null;

                            if (userType == null) {
                                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                                logSentryError(emarUrlString, httpsConnection);
                            } else {
                                responseType = ApiTokenValues.SPECIAL_ERROR;

                                logSentryError(emarUrlString, httpsConnection);
                            }
                        }
                    }
                } else if (respCode == HttpURLConnection.HTTP_BAD_GATEWAY || respCode == HttpURLConnection.HTTP_BAD_REQUEST || respCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || respCode == HttpURLConnection.HTTP_INTERNAL_ERROR || respCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || respCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // The listed codes 400, 408, 500, 502, 503 and 504 count as server trouble,
                    // not bad credentials.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

                    logSentryError(emarUrlString, httpsConnection);

                    return null;
                } else {
                    // Any other status, such as 401, 403 or 404, is reported as bad credentials;
                    // the error body, when present, is read only for the debug log.
                    InputStream errorStream = httpsConnection.getErrorStream();

                    if (errorStream != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));

                        while ((line = br.readLine()) != null) {
                            responseBuilder.append(line).append("\n");
                        }

                        br.close();
                    }

                    Log.d(RESULT_TAG, responseBuilder.toString());

                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;

                    logSentryError(emarUrlString, httpsConnection);
                }

                // On the 200 path this is the token, or null after an HTML reply or an unaccepted
                // type.
                return accessToken;
            } finally {
                httpsConnection.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
            // Caught before the general IOException, so an unreachable host or a refused
            // connection is reported as NO_INTERNET_CONNECTION.
            e.printStackTrace();

            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            logSentryError(emarUrlString, e);
        } catch (IOException e) {
            // Any other I/O failure, including a failed write or an unreadable reply, counts as a
            // server error.
            e.printStackTrace();

            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

            logSentryError(emarUrlString, e);
        } catch (Exception e) {
            // Remaining failures, such as JSON parsing or a report that fails while reading the
            // connection, become UNKNOWN_ERROR_TOKEN.
            e.printStackTrace();

            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

            logSentryError(emarUrlString, e);
        }

        // Reached only after one of the catches above.
        return accessToken;
    }

    /**
     * The outcome is taken from responseType as set by call. Success needs no navigation
     * controller. Any failure without a nav host fragment just logs the user off. Otherwise each
     * failure type shows its own toast or dialog. Every type except migration then logs off when
     * withLogOff is set and the screen is not the login fragment.
     */
    @Override
    public void setDataAfterLoading(String result) {
        // Cleared first, so the flag drops whatever the outcome.
        globals.setLogging(false);

        NavHostFragment navHostFragment = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

        NavController navController = null;

        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }

        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            InternalDBHelper internalDBHelper = InternalDBHelper.getInstance(globals, activity);

            // Automatic login is turned on only after a successful login.
            Log.d("AUTOLOGIN_UPDATE", String.valueOf(internalDBHelper.updateAutologin(true)));

            TrackingApplication.trackerEvent("LOGOWANIE", activity.getString(R.string.logging));

            // The messaging token is fetched asynchronously; registration happens in the listener,
            // after this method has returned.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("FCM_TOKEN", "Fetching FCM registration token failed", task.getException());

                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                String oldToken = InternalDBHelper.getInstance(globals, activity).getFCMToken();

                if (oldToken != null && oldToken.length() > 0) {
                    Log.d("FCM_TOKEN_OLD", oldToken);
                }

                if (token != null) {
                    Log.d("FCM_TOKEN_NEW", token);
                }

                // Registration runs only when the token changed: an unchanged token does nothing,
                // while a new one deletes any stored old token and then sends the new one.
                if (token != null && !token.equals(oldToken)) {
                    if (oldToken != null) {
                        InternalDBHelper.getInstance(globals, activity).deleteFCMToken();
                    }

                    SendFCMToken sendFirebaseToken = new SendFCMToken(activity, globals, token);

                    // The registration URL embeds the access token that call stored in globals, so
                    // this depends on a successful call.
                    sendFirebaseToken.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                            Urls.FCM_REGISTER.replace("##TOKEN##", globals.getToken())));
                }
            });

        } else if (navController == null) {
            // Without a navigation controller no error toast or dialog is shown, and the user is
            // logged off whatever withLogOff says. Example: NO_INTERNET_CONNECTION with no nav
            // host gives only a log-off, no toast.
            MainActivity.logOff(activity, globals, false);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_3) {
            // The migration dialog never logs off, even with withLogOff set.
            handleMigrationError();
        }  else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();

            // Log-off is skipped when the current destination is the login fragment or is unknown.
            if (withLogOff) {
                if (navController.getCurrentDestination() != null) {
                    if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                        MainActivity.logOff(activity, globals, false);
                    }
                }
            }
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();

            if (withLogOff) {
                if (navController.getCurrentDestination() != null) {
                    if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                        MainActivity.logOff(activity, globals, false);
                    }
                }
            }
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();

            if (withLogOff) {
                if (navController.getCurrentDestination() != null) {
                    if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                        MainActivity.logOff(activity, globals, false);
                    }
                }
            }
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // The dialog depends on the unaccepted type: patients and directors get specific texts
            // and any other type a generic one. All three then follow the same log-off rule.
            if (userType == UserType.PATIENT) {
                handleBadPatientTypeError();

                if (withLogOff) {
                    if (navController.getCurrentDestination() != null) {
                        if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                            MainActivity.logOff(activity, globals, false);
                        }
                    }
                }
            } else if (userType == UserType.DIRECTOR) {
                handleDirectorTypeError();

                if (withLogOff) {
                    if (navController.getCurrentDestination() != null) {
                        if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                            MainActivity.logOff(activity, globals, false);
                        }
                    }
                }
            } else {
                handleBadUserTypeError();

                if (withLogOff) {
                    if (navController.getCurrentDestination() != null) {
                        if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                            MainActivity.logOff(activity, globals, false);
                        }
                    }
                }
            }
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleNoMobilePermissionError();

            if (withLogOff) {
                if (navController.getCurrentDestination() != null) {
                    if (navController.getCurrentDestination().getId() != R.id.loginFragment) {
                        MainActivity.logOff(activity, globals, false);
                    }
                }
            }
        }
    }

    /**
     * Shows a one-button info dialog; on tablets its window is fixed at 400 by 400 dp.
     */
    private void handleDirectorTypeError() {
        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), com.weldanor.utils.R.id.dialog_title, activity.getString(R.string.badUserDirector),
                com.weldanor.utils.R.id.dialogText, activity.getString(R.string.cancel), R.id.acceptButton, true, true, R.layout.info_dialog, false);

        if (alertDialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
    }

    /**
     * Shows the download dialog built by showMydrDownloadDialog.
     */
    private void handleMigrationError() {
        showMydrDownloadDialog(activity);
    }

    /**
     * Short toast; nothing is shown when activity is null.
     */
    private void handleNoNetworkProblem() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleUnauthorisedProblem() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.badLoginOrPassword), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleConnectionRefusedError() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same dialog and tablet sizing as for directors, with the patient text.
     */
    private void handleBadPatientTypeError() {
        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), com.weldanor.utils.R.id.dialog_title, activity.getString(R.string.user_is_patient_info),
                com.weldanor.utils.R.id.dialogText, activity.getString(R.string.cancel), R.id.acceptButton, true, true, R.layout.info_dialog, false);

        if (alertDialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
    }

    /**
     * Same dialog and tablet sizing as for directors, with the text for unsupported types.
     */
    private void handleBadUserTypeError() {
        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), com.weldanor.utils.R.id.dialog_title, activity.getString(R.string.user_is_not_supported_info),
                com.weldanor.utils.R.id.dialogText, activity.getString(R.string.cancel), R.id.acceptButton, true, true, R.layout.info_dialog, false);

        if (alertDialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
    }

    private void handleNoMobilePermissionError() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds the dialog by hand from info_dialog so the accept button can be relabelled and wired.
     * A click cancels the dialog, then tries navigateToMydrEdm. If that returns false, a download
     * dialog is shown, which needs context to be an AppCompatActivity. The background is cleared
     * after show, and the shown dialog is returned.
     */
    public static AlertDialog showMydrDownloadDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(com.weldanor.utils.R.id.dialog_title);
        tvTitle.setText(context.getString(com.weldanor.utils.R.string.lookOut));

        TextView tvTextError = dialogView.findViewById(com.weldanor.utils.R.id.dialogText);
        tvTextError.setText(context.getString(R.string.migratedUserNewApp));

        Button negativeButton = dialogView.findViewById(com.weldanor.utils.R.id.acceptButton);
        // Without the button the dialog still shows, but it has no download action.
        if (negativeButton != null) {
            negativeButton.setText(context.getString(R.string.download));
        }

        final AlertDialog loginDialog = builder.create();

        if (negativeButton != null) {
            negativeButton.setOnClickListener(v -> {
                loginDialog.cancel();

                if (!NavigationUtils.navigateToMydrEdm(context)) {
                    NavigationUtils.displayDownloadMyDrEdmDialog((AppCompatActivity) context);
                }
            });
        }

        loginDialog.show();

        if (loginDialog.getWindow() != null) {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return loginDialog;
    }

    /**
     * Report for failures that have a reply: it adds the status code and message read back from
     * the connection. These reads can throw, and the exception then reaches call's catches.
     * responseType must be set before calling, since the report records its name.
     */
    private void logSentryError(String url, HttpsURLConnection httpsConnection) throws Exception {
        HashMap<String, String> extras = new HashMap<>();

        if (url != null) {
            extras.put("url", url);
        }

        extras.put("typ odpowiedzi", responseType.name());
        extras.put("kod błędu", String.valueOf(httpsConnection.getResponseCode()));
        extras.put("treść błędu", httpsConnection.getResponseMessage());

        String loginMethod = withPassword ? "hasło" : "token";

        extras.put("sposób", loginMethod);

        // In token mode username is null here, and HashMap stores the null as it is.
        extras.put("login", username);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Logowanie", "Błąd podczas logowania", extras);
    }

    /**
     * Report for exceptions: the same extras without the HTTP fields, passing the exception
     * itself.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();

        if (url != null) {
            extras.put("url", url);
        }

        extras.put("typ odpowiedzi", responseType.name());

        String loginMethod = withPassword ? "hasło" : "token";

        extras.put("sposób", loginMethod);

        extras.put("login", username);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Logowanie", "Błąd podczas logowania", extras);
    }
}
