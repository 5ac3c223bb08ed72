/*
 * Sends a patient's SMS and email notification choices to the server as a JSON PATCH over HTTPS,
 * then reports the outcome to the user. call performs the request and turns the HTTP status or
 * exception into an ApiTokenValues value kept in responseType. setDataAfterLoading reads that
 * value, updates the local Patient only on success, and shows a toast for each outcome. Failures
 * are also sent to Sentry with the URL, the outcome and patient details attached.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class PatientInfos extends BaseTask<Void> {
    private static final String PARAMS_TAG = "PATIENT_INFO_PARAMS";
    private static final String URL_TAG = "PATIENT_INFO_URL";
    private static final String RESULT_TAG = "PATIENT_INFO";
    private static final String RESP_TAG = "PATIENT_INFO_RESP";
    private static final String JSON_TAG = "PATIENT_INFO_JSON_RESP";
    private final Globals globals;
    private final boolean notificationSms;
    private final boolean notificationEmail;
    private final Patient patient;
    private final NavigateActivity activity;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so if call never assigns it, setDataAfterLoading falls
     * through to the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * The two flags are the requested new settings; patient is changed only after the server
     * accepts them.
     */
    public PatientInfos(NavigateActivity activity, Globals globals, boolean notificationSms, boolean notificationEmail, Patient patient) {
        this.activity = activity;
        this.globals = globals;
        this.notificationSms = notificationSms;
        this.notificationEmail = notificationEmail;
        this.patient = patient;
    }

    @Override
    public Void call() {
        // With no network, no request is made and the outcome goes straight to
        // NO_INTERNET_CONNECTION without a Sentry report.
        if (Utils.isNetworkAvailable(activity)) {
            String urlString = getUrlString();
            Log.d(URL_TAG, urlString);
            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                try {
                    conn.setRequestMethod("PATCH");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setDoOutput(true);
                    conn.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("notification_email", notificationEmail);
                    jsonParam.put("notification_sms", notificationSms);
                    Log.d(PARAMS_TAG, jsonParam.toString());
                    // The body holds only two ASCII keys and boolean literals, so writeBytes,
                    // which keeps the low byte of each char, sends it unchanged.
                    // Try-with-resources closes the stream before the response code is read.
                    try (DataOutputStream os = new DataOutputStream(conn.getOutputStream())) {
                        os.writeBytes(jsonParam.toString());
                        os.flush();
                    }

                    StringBuilder result = new StringBuilder();
                    BufferedReader bufferedReader;
                    String line;
                    int responseCode = conn.getResponseCode();
                    // Only 200 and 202 count as success; any other status, including other 2xx
                    // codes such as 204, goes to the else branch and ends as UNKNOWN_ERROR_TOKEN
                    // unless matched below.
                    if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED) {
                        bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                        bufferedReader.close();

                        String response = result.toString();
                        Log.d(RESULT_TAG, response);
                        // The body is read and logged but not parsed; success depends on the
                        // status code alone.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        Log.d(JSON_TAG, response);
                    } else {
                        // responseType is assigned before each logSentryError call, because the
                        // report records its current name.
                        if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            logSentryError(urlString, conn);
                        } else if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                            responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                            logSentryError(urlString, conn);
                        } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_BAD_REQUEST || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(urlString, conn);
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(urlString, conn);
                        }
                        // Queries the connection for the code again. Any IOException thrown here
                        // or inside logSentryError is caught below and overwrites responseType.
                        Log.d(RESP_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                    }
                } finally {
                    // Runs on both the success and error paths, including when an exception
                    // escapes, so the connection is always released.
                    conn.disconnect();
                }
            } catch (final UnknownHostException e1) {
                e1.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(urlString, e1);
            } catch (final IOException e1) {
                e1.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, e1);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return null;
    }

    /**
     * Relies on responseType as left by call, so it must run after call finishes. Success, auth,
     * network and server outcomes each get their own toast; all others get the unknown-error
     * toast.
     */
    @Override
    public void setDataAfterLoading(Void result) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            TrackingApplication.trackerEvent("ZMIANA_POWIADOMIEŃ_PACJENTA", "ZMIANA_POWIADOMIEŃ_PACJENTA");
            // The local Patient mirrors the server only after a confirmed success; on failure it
            // keeps its previous settings.
            patient.setNotificationEmail(notificationEmail);
            patient.setNotificationSms(notificationSms);
            Toast.makeText(this.activity, this.activity.getString(R.string.changesSaved), Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN || responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            // 401 and 403 share one permissions message.
            handleUnauthorizedError();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleTooOldAndroidError();
        } else {
            handleUnknownError();
        }
    }

    private void handleUnauthorizedError() {
        Toast.makeText(this.activity, this.activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(this.activity, this.activity.getString(R.string.no_connection_send_pat_info), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(this.activity, this.activity.getString(R.string.connection_refused_send_pat_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(this.activity, this.activity.getString(R.string.unknown_error_send_pat_info), Toast.LENGTH_SHORT).show();
    }

    private void handleTooOldAndroidError() {
        Toast.makeText(this.activity, this.activity.getString(com.weldanor.utils.R.string.tooOldAndroid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions. It attaches the URL, when present, and the outcome name to the Sentry
     * event along with patient details.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> extraData = new HashMap<>();
        if (urlString != null) {
            extraData.put("url", urlString);
        }
        extraData.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(extraData, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Pacjent", "Błąd podczas wysyłania ustawień pacjenta", extraData);
    }

    /**
     * Used for non-success statuses. It adds the status code and message, and passes the outcome
     * name instead of an exception. It can throw because it queries the connection.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn) throws Exception {
        HashMap<String, String> extraData = new HashMap<>();
        if (urlString != null) {
            extraData.put("url", urlString);
        }
        extraData.put("typ odpowiedzi", responseType.name());
        extraData.put("kod błędu", String.valueOf(conn.getResponseCode()));
        extraData.put("treść błędu", conn.getResponseMessage());
        SentryUtilsGabinet.createPatientSentryInfo(extraData, patient);
        // The outcome name is passed as the error value, so events for one status class share a
        // single label.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Pacjent", "Błąd podczas wysyłania ustawień pacjenta", extraData);
    }
}
