/*
 * Asks the server to drop this device's FCM registration with an authenticated HTTPS DELETE, then
 * either hands over to registering a new token or finishes a sign-out, depending on the
 * constructor argument. call() performs the request and records the outcome only in responseType.
 * setDataAfterLoading() reads that field, so it must run after call(), and it ignores the returned
 * string. On success the stored FCM token is also removed from the internal database. Failures are
 * sent to the error reporter with the URL, status and error body, except a 404 and the early
 * no-network return.
 */
package com.draralia.drwidget_gabinet.model.cloudMess;

import android.app.Activity;
import android.util.Log;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class DeleteFCMToken extends BaseTask<String> {

    private static final String RESULT_CODE_TAG = "DELETE_FCM";
    private static final String RESULT_TAG = "DELETE_FCM_RES";
    private static final String URL_TAG = "DELETE_FCM_URL";
    private final Activity activity;
    private final Globals globals;
    /**
     * When non-null, this token is registered after the delete, whatever its outcome; when null,
     * the run ends by clearing the stored refresh token and the session token.
     */
    private final String newTokenToRegister;
    /**
     * Every path through call() overwrites this before setDataAfterLoading() and the reporters
     * read it.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public DeleteFCMToken(Activity activity, Globals globals, String newTokenToRegister) {
        this.activity = activity;
        this.globals = globals;
        this.newTokenToRegister = newTokenToRegister;
    }

    /**
     * Ustawienia UI przed wykonaniem call().
     */
    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
    }

    @Override
    public String call() {
        // A caught exception leaves this empty, so call() returns "" there but null on the
        // no-network path; neither value is used afterwards.
        String response = "";
        String fullUrl;
        int responseCode;
        // This early exit sends no error report.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        fullUrl = getUrlString();
        Log.d(URL_TAG, fullUrl);
        try {
            URL url = new URL(fullUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            connection.setRequestMethod("DELETE");
            StringBuilder builder = new StringBuilder();
            responseCode = connection.getResponseCode();
            String temp = "";
            // The error stream is read first and kept in temp for the reports. It is null for
            // successful statuses, so for 200/201 the builder is still empty when the body is
            // appended below.
            if (connection.getErrorStream() != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                temp = builder.toString();
                Log.d(RESULT_TAG, temp);
            }
            try {
                if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    reader.close();
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                } else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                    responseType = ApiTokenValues.BAD_REQUEST_TOKEN;
                    // responseType is assigned before each report because the report includes its
                    // name.
                    logSentryError(fullUrl, connection, temp);

                } else if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                    // A 404 is not reported, and setDataAfterLoading() treats it like any other
                    // failure, so the local FCM token is kept.
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(fullUrl, connection, temp);

                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(fullUrl, connection, temp);

                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(fullUrl, connection, temp);

                }
                response = builder.toString();
                Log.d(RESULT_CODE_TAG, String.format("%s: %s", responseCode, connection.getResponseMessage()));
                Log.d(RESULT_TAG, response);
            } finally {
                connection.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(fullUrl, e);

        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(fullUrl, e);

        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(fullUrl, e);
        }

        Log.d(RESULT_TAG, response);
        return response;
    }

    /**
     * UI po pobraniu danych.
     */
    @Override
    public void setDataAfterLoading(String ignored) {
        Log.d(RESULT_TAG, responseType.name());
        // A deleteFCMToken() result of -1 is logged as "NIE"; any other value is logged as "TAK".
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d("FCM_DEL", "usunieto, z bazy: " + (InternalDBHelper.getInstance(globals, activity).deleteFCMToken() == -1 ? "NIE" : "TAK"));
        } else Log.d("FCM_DEL", "nie usunieto");
        // The cast requires the activity to be a NavigateActivity, otherwise a ClassCastException
        // is thrown. The URL is the production or non-production core address chosen by
        // globals.isProd(), followed by FCM_REGISTER with "##TOKEN##" replaced by the session
        // token.
        if (newTokenToRegister != null) {
            new SendFCMToken((NavigateActivity) activity, globals, newTokenToRegister).
                    startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.FCM_REGISTER.replace("##TOKEN##", globals.getToken())));
        } else {
            // In the sign-out branch the refresh token pair is stored as empty strings and the
            // in-memory session token is dropped.
            InternalDBHelper.getInstance(globals, activity).putRefreshToken("", "");
            globals.setToken(null);
        }
    }


    private void logSentryError(String fullUrl, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        if (fullUrl != null) {
            additional.put("url", fullUrl);
        }
        additional.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "FCM", "Błąd usuwania tokenu", additional);
    }

    /**
     * getResponseCode() and getResponseMessage() can throw IOException. Since this is called
     * inside call()'s try block, such an exception lands in the IOException handler there.
     */
    private void logSentryError(String fullUrl, HttpsURLConnection connection, String temp) throws IOException {
        HashMap<String, String> additional = new HashMap<>();
        if (fullUrl != null) {
            additional.put("url", fullUrl);
        }
        additional.put("kod błędu", String.valueOf(connection.getResponseCode()));
        additional.put("treść błędu", connection.getResponseMessage());
        additional.put("typ odpowiedzi", responseType.name());
        if (!temp.isEmpty()) {
            additional.put("error", temp);
        }
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "FCM", "Błąd usuwania tokenu", additional);
    }
}
