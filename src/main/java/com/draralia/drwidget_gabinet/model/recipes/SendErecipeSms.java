/*
 * Sends the chosen phone number to a server endpoint as a JSON POST and then tells the user
 * whether the e-prescription text message went out. The task's call makes the request, sorts the
 * HTTP outcome into responseType and returns any error body text or null. setDataAfterLoading then
 * reads responseType and a response string to show a success dialog that navigates onward, or an
 * error dialog or toast. Each failure is reported to Sentry along with whatever patient, visit and
 * recipe data the task holds. Which constructor was used decides which of those fields are set and
 * where the success dialog navigates.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The String result of call is either error text read from the server or null; success is
 * signalled through responseType rather than through the returned text.
 */
public class SendErecipeSms extends BaseTask<String> {

    private final NavigateActivity activity;
    private final Globals globals;
    private final String phone;
    /**
     * Written by call and read by setDataAfterLoading. If it stays UNKNOWN_ERROR_TOKEN with no
     * response text, setDataAfterLoading shows the unknown-error dialog.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final NavController navController;

    /**
     * Only one constructor sets visit, and only the other sets patient, so one of the two stays
     * null; recipe is set only alongside visit. The Sentry helpers are handed these fields even
     * when they are null.
     */
    private Visit visit;
    private Patient patient;
    private Recipe recipe;

    /**
     * Logcat tags for the request URL, the JSON body and the server reply.
     */
    private final static String PARAMS_TAG = "SMS_E_RECIPE_WC_PARAMS";
    private final static String URL_TAG =    "SMS_E_RECIPE_WC_URL";
    private final static String RESULT_TAG = "SMS_E_RECIPE_WC_RESP";

    /**
     * Patient-based use: visit and recipe stay null, so after success the dialog returns to a
     * patient details screen. The NavController is looked up here, so the activity must already
     * contain the nav_host_fragment view.
     */
    public SendErecipeSms(NavigateActivity activity, Globals globals, Patient patient, String phone) {
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        this.phone = phone;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Visit-based use: patient stays null, and the non-null visit sends the success navigation to
     * the recipes screen.
     */
    public SendErecipeSms(NavigateActivity activity, Globals globals, Visit visit, String phone, Recipe recipe) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.phone = phone;
        this.recipe = recipe;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Sets responseType on every path before returning. Error statuses that come with a readable
     * body return that text, and all other outcomes return null.
     */
    @Override
    public String call() {
        String response = null;
        // Gives up before opening any connection, so a device with no network yields
        // NO_INTERNET_CONNECTION and a null result.
        if(!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String urlS = getUrlString();
        Log.d(URL_TAG, urlS);

        try {
            // The cast needs an https URL; any other connection type throws ClassCastException,
            // which the final catch turns into UNKNOWN_ERROR_TOKEN.
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(urlS).openConnection();
            try {
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty(
                        "Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");

                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));

                urlConnection.setRequestMethod("POST");

                JSONObject jsonObject = new JSONObject();

                // The body carries only this key, e.g. {"custom_telephone":"500600700"}. If phone
                // is null, org.json drops the key and the body becomes {}.
                jsonObject.put("custom_telephone", phone);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                Log.d(PARAMS_TAG, jsonObject.toString());

                wr.write(jsonObject.toString());
                wr.flush();
                String line;
                StringBuilder sb = new StringBuilder();
                // Reading the status code completes the request. Each branch below maps a group of
                // codes to one token.
                int HttpResult = urlConnection.getResponseCode();
                Log.d(RESULT_TAG, String.format("%d: %s",urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                // On 200 or 201, response stays null and setDataAfterLoading takes the success
                // branch.
                if (HttpResult == HttpURLConnection.HTTP_OK || HttpResult == HttpsURLConnection.HTTP_CREATED) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST ) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    try (BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8))) {
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                    }
                    response = sb.toString();
                    Log.d(RESULT_TAG, response);
                } else if ( HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlS, urlConnection, sb);
                } else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN || HttpResult ==  HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    if (urlConnection.getErrorStream() != null) {
                        response = getResponseFromErrorStream(urlConnection, sb);
                        logSentryError(urlS, urlConnection, sb);
                        return response;
                    } else {
                        logSentryError(urlS, urlConnection, sb);
                        return null;
                    }
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    if (urlConnection.getErrorStream() != null) {
                        response = getResponseFromErrorStream(urlConnection, sb);
                        logSentryError(urlS, urlConnection, sb);
                        return response;
                    } else {
                        logSentryError(urlS, urlConnection, sb);
                        return null;
                    }
                }
            }
            finally {
                urlConnection.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlS, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlS, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlS, e);
        }

        // Reached after success, after a 400, after a server-error status or after an exception;
        // response is null in all of these except the 400.
        return response;
    }

    /**
     * The caller must first check that getErrorStream is non-null. Lines are appended to the
     * caller's sb, each ending in "\n", so a later logSentryError call also records the body under
     * "info".
     */
    private String getResponseFromErrorStream(HttpsURLConnection urlConnection, StringBuilder sb) throws IOException {
        BufferedReader br;
        String response;
        String line;
        br = new BufferedReader(
                new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();

        response = sb.toString();

        Log.d(RESULT_TAG, response);
        return response;
    }

    /**
     * Branch order matters: success wins, then any non-empty response shows the server text
     * whatever responseType is, and only after that do the token-specific handlers run.
     */
    @Override
    public void setDataAfterLoading(String response) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

            // Records a successful send in the app's analytics tracker.
            TrackingApplication.trackerEvent("WYSŁANIE_KODU_ERECEPTY", "sms", "Sukces");


            // The accept button's listener does the navigation, so the user stays on the current
            // screen until they confirm.
            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.smsSucces), R.id.dialog_title,
                    activity.getString(R.string.smsSuccessfull), R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, v -> {
                        Bundle bundle = new Bundle();
                        if (visit != null) {
                            bundle.putParcelable("visit", visit);
                            navController.navigate(R.id.navRecipes, bundle);
                        } else {
                            bundle.putParcelable("patient", patient);
                            // The null checks skip the reception screen when there is no logged
                            // user or no user type, and navPatientDetails is used instead.
                            if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null && globals.getLoggedUser().getUserType().isRegistration()) {
                                navController.navigate(R.id.navPatientDetailsRecepcja, bundle);
                            } else {
                                navController.navigate(R.id.navPatientDetails, bundle);
                            }
                        }
                    }, true, R.layout.info_dialog);

            // On tablets, the dialog is resized to a fixed 400 by 400 dp; on phones the layout
            // keeps its own size.
            if (dialog.getWindow() != null && Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }

        } else if (response != null && !response.isEmpty()){
            // strip the wrapping characters around the server message
            if (response.length() >= 5) {
                response = response.substring(2);
                // Together with the line above, this drops the first two and the last three
                // characters; the last one is the "\n" appended per line. It runs only with at
                // least five characters, e.g. 12 characters leave 7.
                response = response.substring(0, response.length() - 3);
            }
            // Text shorter than five characters is shown unchanged.
            handleBadErecipeError(response);
        } else if (this.responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleBadErecipeError(response);
        } else if (this.responseType == ApiTokenValues.SPECIAL_ERROR_2
                || this.responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleErecipeUnknownError();
        } else if (this.responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (this.responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (this.responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    /**
     * Generic warning dialog used when the server gave no readable explanation.
     */
    private void handleErecipeUnknownError() {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                activity.getString(R.string.erecipeUnknownError), R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null && Utils.isTablet(activity)) {
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

    /**
     * Same dialog as the unknown-error case, but showing the server text passed in.
     */
    private void handleBadErecipeError(String message) {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                message, R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null && Utils.isTablet(activity)) {
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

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
     * Used for exceptions, so it has no status code to record, only the URL, the current
     * responseType and the entity details. responseType is set before each call so the report
     * names the right outcome.
     */
    private void logSentryError(String urlS, Exception e) {
        HashMap<String, String> infoMap = new HashMap<>();
        if (urlS != null) {
            infoMap.put("url", urlS);
        }
        infoMap.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(infoMap, patient);
        SentryUtilsGabinet.createVisitSentryInfo(infoMap, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(infoMap, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "E-recepta", "Błąd wysyłania kopii roboczej e-recepty", infoMap);
    }

    /**
     * Reads the status code and message again from the connection, so it must run before
     * disconnect. The report is labelled with responseType.name(), which callers set beforehand.
     */
    private void logSentryError(String urlS, HttpsURLConnection urlConnection, StringBuilder sb) throws IOException {
        HashMap<String, String> infoMap = new HashMap<>();
        if (urlS != null) {
            infoMap.put("url", urlS);
        }
        infoMap.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        infoMap.put("treść błędu", urlConnection.getResponseMessage());
        infoMap.put("info", sb.toString());
        infoMap.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(infoMap, patient);
        SentryUtilsGabinet.createVisitSentryInfo(infoMap, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(infoMap, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "E-recepta", "Błąd wysyłania kopii roboczej e-recepty", infoMap);
    }
}
