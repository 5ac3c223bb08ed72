/*
 * Registers this device's FCM token with the server through an authenticated HTTPS POST whose JSON
 * body carries the token and the platform "android", and stores the token in the internal database
 * once it is accepted. call() sends the request and sorts the reply into responseType.
 * setDataAfterLoading() acts only on that field, so it must follow call(), and it ignores its
 * string argument. A 400 reply saying the field must be unique is treated like acceptance for
 * local storage. Logged and reported URLs show the session token as ##TOKEN##, and reports also
 * carry the FCM token.
 */
package com.draralia.drwidget_gabinet.model.cloudMess;

import android.util.Log;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Wysyłanie tokenu FCM na serwer.
 */

public class SendFCMToken extends BaseTask<String> {

    private static final String URL_TAG = "SEND_FCM_URL";
    private static final String RESULT_TAG = "SEND_FCM";
    private static final String PARAMS_TAG = "SEND_FCM_PARAMS";
    private static final String RESP_TAG = "SEND_FCM_RESP";
    private static final String JSON_TAG = "SEND_FCM_JSON_RESP";
    private final NavigateActivity activity;
    private final Globals globals;
    private final String fcmToken;
    /**
     * This starts as null, and every path through call() sets it before the reporters call name()
     * on it. If it is still null, setDataAfterLoading() takes its error-logging branch.
     */
    private ApiTokenValues responseType;

    public SendFCMToken(NavigateActivity activity, Globals globals, String fcmToken) {
        this.activity = activity;
        this.globals = globals;
        this.fcmToken = fcmToken;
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
        // call() returns null on every path except a 400 reply containing non_field_errors, where
        // it returns the text under the error body's first key.
        String response = "";
        String fullUrl;
        int responseCode;
        // This early exit sends no error report.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        fullUrl = getUrlString();
        // The session token in the address goes to no log and no report.
        Log.d(URL_TAG, fullUrl.replace(globals.getToken(), "##TOKEN##"));
        // The connection is declared outside the try block so the finally block can disconnect it
        // on every exit, including the returns inside the branches.
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(fullUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            connection.setRequestMethod("POST");
            // The body has exactly two keys, registration_id holding the FCM token and type fixed
            // to "android".
            JSONObject data = new JSONObject();
            data.put("registration_id", fcmToken);
            data.put("type", "android");

            Log.d(PARAMS_TAG, data.toString());
            // The body must be written and closed before getResponseCode() reads the reply.
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(data.toString());
            out.flush();
            out.close();
            StringBuilder builder = new StringBuilder();
            String temp = "";
            responseCode = connection.getResponseCode();
            Log.d(RESP_TAG, responseCode + ": " + connection.getResponseMessage());
            // The error body is collected into temp first; it is null for 200/201, so the success
            // body then fills an empty builder.
            if (connection.getErrorStream() != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                temp = builder.toString();
                Log.d(RESP_TAG, temp);
            }
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                response = builder.toString();
                Log.d(RESULT_TAG, response);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                // SUCCESS_TOKEN is already set at this point. If the body is not valid JSON, the
                // general catch resets responseType to UNKNOWN_ERROR_TOKEN, and the token is then
                // not stored.
                JSONObject jsonObject = new JSONObject(response);
                Log.d(JSON_TAG, jsonObject.toString());
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return null;
            } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                // If the error body is not JSON, the report on the next lines is skipped and the
                // general catch reports the failure instead.
                JSONObject jsonObject = new JSONObject(temp);
                Log.d(JSON_TAG, jsonObject.toString());
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                // The report is sent while responseType is still UNKNOWN_ERROR_TOKEN, so it shows
                // that type even when the checks below refine it.
                logSentryError(fullUrl, connection, temp);
                // For a body containing non_field_errors, the value under the first key yielded by
                // jsonObject.keys() is read with JsonUtils.getString() and returned. If the object
                // has no keys, the method falls through to return null.
                if (temp.contains("non_field_errors")) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    Iterator<String> i = jsonObject.keys();
                    if (i.hasNext()) {
                        String key = i.next();
                        response = JsonUtils.getString(activity, fullUrl, jsonObject, key);
                        return response;
                    }
                } else if (temp.contains("This field must be unique.")) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                    return null;
                }
            } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(fullUrl, connection, temp);
            } else if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                logSentryError(fullUrl, connection, temp);
            } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(fullUrl, connection, temp);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(fullUrl, connection, temp);
            }
            // This disconnect covers the branches that do not return early; the finally block
            // disconnects again on every exit.
            connection.disconnect();
            Log.d(RESP_TAG, connection.getResponseMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(fullUrl, e);
        } catch (IOException e) {
            // This also catches an IOException thrown inside the status-based logSentryError,
            // replacing the responseType set before it.
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(fullUrl, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(fullUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * UI po pobraniu danych.
     */
    @Override
    public void setDataAfterLoading(String ignored) {
        // Any previously stored token is deleted before the new one is saved, and the numeric
        // result of putFCMToken() is written to the log.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // * Czyszczenie bazy internal
            if (InternalDBHelper.getInstance(globals, activity).getFCMToken()!= null)
                InternalDBHelper.getInstance(globals, activity).deleteFCMToken();
            Log.d("FCM_TOKEN", String.format("wyslany - %d: %s", InternalDBHelper.getInstance(globals, activity).putFCMToken(fcmToken), fcmToken));
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            Log.d("FCM_TOKEN", String.format("ponowne logowanie - %s ", fcmToken));
            if (InternalDBHelper.getInstance(globals, activity).getFCMToken()!= null)
                InternalDBHelper.getInstance(globals, activity).deleteFCMToken();
            InternalDBHelper.getInstance(globals, activity).putFCMToken(fcmToken);
        } else Log.d("FCM_TOKEN", String.format("błąd - %s", fcmToken));
    }

    /**
     * Both reporters call this to attach the FCM token being sent.
     */
    private void createAdditional(HashMap<String, String> additional) {
        additional.put("fcmToken", fcmToken);
    }

    private void logSentryError(String fullUrl, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        if (fullUrl != null) {
            // The session token is masked here just as in the logged URL.
            additional.put("url", fullUrl.replace(globals.getToken(), "##TOKEN##"));
        }
        additional.put("typ odpowiedzi", responseType.name());
        createAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "FCM", "Błąd wysyłania tokenu", additional);
    }

    /**
     * getResponseCode() and getResponseMessage() can throw IOException. Called from inside
     * call()'s try block, that exception reaches the IOException handler there.
     */
    private void logSentryError(String fullUrl, HttpsURLConnection connection, String temp) throws IOException {
        HashMap<String, String> additional = new HashMap<>();
        if (fullUrl != null) {
            additional.put("url", fullUrl.replace(globals.getToken(), "##TOKEN##"));
        }
        additional.put("kod błędu", String.valueOf(connection.getResponseCode()));
        additional.put("treść błędu", connection.getResponseMessage());
        additional.put("typ odpowiedzi", responseType.name());
        if (!temp.isEmpty()) {
            additional.put("error", temp);
        }
        createAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "FCM", "Błąd wysyłania tokenu", additional);
    }
}
