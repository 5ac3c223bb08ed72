/*
 * Posts a JSON body holding a custom e-mail address to the URL from getUrlString, with the bearer
 * token from globals, then tells the user how it went. call maps the HTTP status or a thrown
 * exception onto responseType and returns the error body when it reads one, else null.
 * setDataAfterLoading reads that shared field together with the returned body, so it depends on
 * call having run first. The task is built either for a patient or for a visit with its recipe.
 * Whichever was passed decides where the success dialog's OK button navigates, and all three,
 * unset ones as null, go into every error report sent through SentryUtilsGabinet.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class SendErecipeEmail extends BaseTask<String> {
    private static final String RESULT_TAG = "EMAIL_E_RECIPE_WC_RESP";
    private static final String PARAMS_TAG = "EMAIL_E_RECIPE_WC_PARAM";
    private static final String URL_TAG = "EMAIL_E_RECIPE_WC_URL";
    private final NavigateActivity activity;
    private final Globals globals;
    private final String email;
    /**
     * Only one of patient and visit is set, depending on the constructor; the other stays null.
     */
    private Patient patient;
    private Visit visit;
    /**
     * Resolved at construction from R.id.nav_host_fragment, so the activity must already show that
     * host; only the success action uses it.
     */
    private final NavController navController;

    /**
     * Set only by the visit constructor and read only when building error reports.
     */
    private Recipe recipe;
    /**
     * Shared between call and setDataAfterLoading. Every path in call assigns it, and a later
     * catch can replace an earlier value.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * Patient form: visit and recipe stay null, so success leads to the patient's details.
     */
    public SendErecipeEmail(NavigateActivity activity, Globals globals, Patient patient, String email) {
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        this.email = email;
        navController = Navigation.findNavController(this.activity, R.id.nav_host_fragment);
    }

    /**
     * Visit form: patient stays null, so success leads to the recipes screen with the visit.
     */
    public SendErecipeEmail(NavigateActivity activity, Globals globals, Visit visit, String email, Recipe recipe) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.email = email;
        this.recipe = recipe;
        navController = Navigation.findNavController(this.activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {
        // Without a network no request is made, and null with NO_INTERNET_CONNECTION leads to the
        // no-connection toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();
        Log.d(URL_TAG, url);

        try {
            URL server = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) server.openConnection();

            try {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
                // Every header and the method precede getOutputStream, which opens the connection;
                // HttpURLConnection rejects them afterwards.
                conn.setRequestMethod("POST");

                //Ustawiamy dane do przesłania na serwer
                JSONObject jsonParam = new JSONObject();
                // The address is the only field sent and is not checked here; a null address makes
                // org.json omit the key.
                jsonParam.put("custom_email", email);

                //Wysyłamy dane na serwer
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                Log.d(PARAMS_TAG, jsonParam.toString());
                wr.write(jsonParam.toString());
                wr.flush();

                //Odbieramy dane z serwera
                StringBuilder sb = new StringBuilder();
                // Completes the request and waits for the status that selects the branch below.
                int responseCode = conn.getResponseCode();
                Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(),
                        conn.getResponseMessage()));

                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED:
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        break;
                    default:
                        // 500, 502, 503, 504 and 408 are server-side failures; no body is read,
                        // call returns null and the connection-refused toast follows.
                        if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                                responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            // sb is empty here, so the report's info entry is blank.
                            logSentryError(url, conn, sb);
                        } else if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;

                            if (conn.getErrorStream() != null) {
                                // Reading first puts the body into sb, so the report logged next
                                // includes it.
                                String response = getResponseFromErrorStream(conn, sb);
                                logSentryError(url, conn, sb);
                                return response;
                            } else {
                                logSentryError(url, conn, sb);
                            }
                        } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            // A 400 body is read line by line and returned as a message for the
                            // user, with no error report.
                            responseType = ApiTokenValues.SPECIAL_ERROR;

                            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()
                                    , StandardCharsets.UTF_8))) {
                                String responseLine;
                                while ((responseLine = br.readLine()) != null) {
                                    sb.append(responseLine).append("\n");
                                }
                            }
                            String response = sb.toString();
                            Log.d(RESULT_TAG, response);
                            return response;
                        } else {
                            // Every remaining status, such as 404 or 409, is classed as unknown.
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            if (conn.getErrorStream() != null) {
                                String response = getResponseFromErrorStream(conn, sb);
                                logSentryError(url, conn, sb);
                                return response;
                            } else {
                                logSentryError(url, conn, sb);
                            }
                        }
                        break;
                }
            } finally {
                // Runs on success, on the early returns and when an exception escapes.
                conn.disconnect();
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
        // Reached on success and on paths that read no body.
        return null;
    }

    /**
     * Each line gets a trailing newline and goes into the caller's sb. The trailing newline is
     * counted by the substring in setDataAfterLoading: ["Text"] becomes 9 characters.
     */
    private String getResponseFromErrorStream(HttpsURLConnection conn, StringBuilder sb) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
        String responseLine;
        while ((responseLine = br.readLine()) != null) {
            sb.append(responseLine).append("\n");
        }
        br.close();
        String response = sb.toString();
        Log.d(RESULT_TAG, response);
        return response;
    }

    @Override
    public void setDataAfterLoading(String object) {
        // A body of at least 5 characters wins over responseType. UNKNOWN_ERROR_TOKEN without
        // such a body shows the unknown-error dialog.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // Recorded only on success, before the dialog is shown.
            TrackingApplication.trackerEvent("WYSŁANIE_KODU_ERECEPTY", "email" , "Sukces");
            // The Bundle and destination are chosen when OK is pressed, not when the dialog
            // appears.
            View.OnClickListener action = (View v) -> {
                Bundle bundle = new Bundle();
                // A non-null visit means the visit constructor was used, so the visit goes to the
                // recipes screen.
                if (visit != null) {
                    bundle.putParcelable("visit", visit);
                    navController.navigate(R.id.navRecipes, bundle);
                } else {
                    bundle.putParcelable("patient", patient);
                    // Users whose type reports isRegistration go to navPatientDetailsRecepcja; a
                    // missing user or user type falls back to navPatientDetails.
                    if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null &&
                            globals.getLoggedUser().getUserType().isRegistration()) {
                        navController.navigate(R.id.navPatientDetailsRecepcja, bundle);
                    } else {
                        navController.navigate(R.id.navPatientDetails, bundle);
                    }
                }
            };

            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.emailSucces),
                    R.id.dialog_title, activity.getString(R.string.emailSuccessfull), R.id.dialogText
                    , activity.getString(com.weldanor.utils.R.string.ok), R.id.acceptButton, action,
                    true, R.layout.info_dialog);
            // On tablets the window is fixed at 400 by 400 dp, converted to pixels; phones keep
            // the layout's size.
            if (dialog.getWindow() != null) {
                if (Utils.isTablet(activity)) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
                }
            }
        } else if (object != null && object.length() >= 5) {
            // Drops 2 leading and 3 trailing characters, so ["Text"] plus the appended newline (9
            // characters) becomes Text. A body shorter than 5 characters falls to the branches below.
            object = object.substring(2, object.length() - 3);
            // A body of exactly 5 characters leaves an empty message, since substring(2, 2) is
            // empty.
            handleBadErecipeError(object);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // Reached when a 400 body is shorter than 5 characters; it is shown uncut. Example: a
            // body of ok is read as ok plus a newline, 3 characters, and displayed as is.
            handleBadErecipeError(object);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2
                || responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            // Shows a fixed resource text because no usable server message came back.
            handleErecipeUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    /**
     * Dialog text comes from resources, not from the server.
     */
    private void handleErecipeUnknownError() {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title, activity.getString(R.string.erecipeUnknownError),
                R.id.dialogText, activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
            }
        }
    }

    /**
     * Same dialog layout with caller-supplied text, which here is the server's message.
     */
    private void handleBadErecipeError(String message) {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title, message,
                R.id.dialogText, activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
            }
        }
    }

    /**
     * These three toasts show short fixed messages and do not navigate.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Report for thrown exceptions. Besides the URL and responseType, it adds patient, visit and
     * recipe details through SentryUtilsGabinet helpers, passing null for whichever were not set.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> sentryExtras = new HashMap<>();
        if (url != null) {
            sentryExtras.put("url", url);
        }
        sentryExtras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(sentryExtras, patient);
        SentryUtilsGabinet.createVisitSentryInfo(sentryExtras, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(sentryExtras, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "E-recepta", "Błąd wysyłania kopii roboczej e-recepty",  sentryExtras);
    }

    /**
     * Report for HTTP failures. It re-reads the status and message from the still-open connection
     * and copies sb, so it runs before disconnect and after any body read it should include. An
     * IOException here goes to the outer catches in call.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> sentryExtras = new HashMap<>();
        if (url != null) {
            sentryExtras.put("url", url);
        }
        sentryExtras.put("kod błędu", String.valueOf(conn.getResponseCode()));
        sentryExtras.put("treść błędu", conn.getResponseMessage());
        sentryExtras.put("info", sb.toString());
        sentryExtras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(sentryExtras, patient);
        SentryUtilsGabinet.createVisitSentryInfo(sentryExtras, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(sentryExtras, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
                "E-recepta", "Błąd wysyłania kopii roboczej e-recepty", sentryExtras);
    }
}
