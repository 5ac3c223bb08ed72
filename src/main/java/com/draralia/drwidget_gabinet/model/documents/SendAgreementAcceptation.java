/*
 * Sends a PATCH request that marks an agreement as accepted, then reports the result with a toast
 * or a tracking event. The boolean given at construction picks which flag is sent as "True":
 * data_processing_agreement for the personal-data agreement, or is_ice_auth_signed otherwise. call
 * stores the outcome in responseType and setDataAfterLoading reads it afterwards, so the default
 * unknown-error value is what it sees if call never assigned anything.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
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

public class SendAgreementAcceptation extends BaseTask<Void> {
    private static final String RESULT_TAG = "AGREEMENT_ACC";
    private static final String URL_TAG = "AGREEMENT_ACC_URL";
    private static final String PARAMS_TAG = "AGREEMENT_ACC_PARAMS";
    private static final String RESP_TAG = "AGREEMENT_ACC_RESP";
    private static final String JSON_TAG = "AGREEMENT_ACC_JSON_RESP";

    private final NavigateActivity activity;

    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final Globals globals;

    /**
     * True sends the data-processing flag and fires a tracking event on success. False sends the
     * other flag.
     */
    private final boolean personal;

    public SendAgreementAcceptation(NavigateActivity activity, Globals globals, boolean personal) {
        super();
        this.activity = activity;
        this.globals = globals;
        this.personal = personal;
    }

    @Override
    public Void call() {
        // Checked before the address is built, so an offline device makes no request and gets the
        // no-connection toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();
        Log.d(URL_TAG, url);
        URL sendUrl;
        HttpsURLConnection conn;

        try {
            sendUrl = new URL(url);
            conn = (HttpsURLConnection) sendUrl.openConnection();
            conn.setRequestMethod("PATCH");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");

            conn.connect();

            JSONObject params = new JSONObject();
            if (personal) {
                // The values are the string "True", not JSON booleans.
                params.put("data_processing_agreement", "True");
            } else {
                params.put("is_ice_auth_signed", "True");
            }

            Log.d(PARAMS_TAG, String.format("%s", params));

            // The JSON body is written after connect. writeBytes keeps only the low byte of each
            // char, so the body is exact only for ASCII text, which these keys and values are.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(params.toString());
            wr.flush();
            wr.close();

            StringBuilder responseSB = new StringBuilder();
            String output, response;
            int HttpResult = conn.getResponseCode();
            // 200 and 202 both count as success. This branch returns at once and skips the
            // disconnect below.
            if (HttpResult == HttpsURLConnection.HTTP_OK ||
                    HttpResult == HttpsURLConnection.HTTP_ACCEPTED) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                while ((output = br.readLine()) != null) {
                    responseSB.append(output);
                    responseSB.append("\n");
                }

                br.close();

                response = responseSB.toString();
                Log.d(RESULT_TAG, response);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, response);
                return null;
            } else if (HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, conn, responseSB);
            } else if (HttpResult == HttpsURLConnection.HTTP_FORBIDDEN) {
                // 403 is kept apart as FORBIDDEN_TOKEN. setDataAfterLoading has no branch for it,
                // so it shows the unknown-error toast.
                responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                logSentryError(url, conn, responseSB);
            } else if (HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY ||
                    HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST ||
                    HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
                    HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                    HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, conn, responseSB);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, conn, responseSB);
            }

            conn.disconnect();
            Log.d(RESP_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
        } catch (UnknownHostException e) {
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

        return null;
    }

    @Override
    public void setDataAfterLoading(Void result) {
        // Only a personal agreement triggers the tracking event; other successes show nothing.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            if (personal) {
                TrackingApplication.trackerEvent("WYSŁANIE_DOKUMENTU_RODO", "Podpisano_zgodę");
            }
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleTooOldAndroidError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_send_agreement), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_send_agreement), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_send_agreement), Toast.LENGTH_SHORT).show();
    }

    private void handleTooOldAndroidError() {
        Toast.makeText(activity, activity.getString(com.weldanor.utils.R.string.tooOldAndroid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception with the address and the current responseType name, which each caller
     * sets before calling.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> data = new HashMap<>();
        if (url != null)
            data.put("url", url);
        data.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zgody", "Błąd wysyłania akceptacji zgody", data);
    }

    /**
     * Reports an HTTP failure with the given builder's contents and the status code and message
     * read again from the connection. Those reads can throw IOException into the surrounding
     * catch.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder builder) throws IOException {
        HashMap<String, String> data = new HashMap<>();
        if (url != null)
            data.put("url", url);
        data.put("kod błędu", String.valueOf(conn.getResponseCode()));
        data.put("treść błędu", conn.getResponseMessage());
        data.put("info", builder.toString());
        data.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Zgody", "Błąd wysyłania akceptacji zgody", data);
    }
}
