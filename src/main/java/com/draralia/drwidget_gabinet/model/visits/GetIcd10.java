/*
 * Fetches ICD-10 entries over HTTPS and loads them into an Icd10Adapter. call() sends a GET to
 * getUrlString() and, on a 200 reply, reads a JSON envelope with a status flag. When the flag is
 * true, each inner array under the message's "icd10_ids" becomes an Icd10. When it is false, the
 * message text decides between SPECIAL_ERROR and an unknown error. setDataAfterLoading reads the
 * responseType that call() left behind: success fills the adapter, SPECIAL_ERROR shows a toast and
 * logs the user off, and every other outcome shows a toast.
 */
package com.draralia.drwidget_gabinet.model.visits;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SPECIAL_ERROR;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.Icd10Adapter;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIcd10 extends BaseTask<ArrayList<Icd10>> {

    private final Context context;
    private final Icd10Adapter adapter;
    private final Globals globals;

    /**
     * Shared between call() and setDataAfterLoading. It starts as UNKNOWN_ERROR_TOKEN, so an unset
     * outcome is reported as unknown.
     */
    private ApiTokenValues responseType = UNKNOWN_ERROR_TOKEN;

    private static final String URL_TAG = "GET_ICD10_URL";
    private static final String JSON_TAG = "GET_ICD10_JSON_RESP";
    private static final String RESP_TAG = "GET_ICD10_RESP";

    public GetIcd10(Context context, Globals globals, Icd10Adapter adapter) {
        this.context = context;
        this.globals = globals;
        this.adapter = adapter;
    }

    /**
     * Never returns null. On a failure the list is empty, or only partly filled if parsing throws
     * midway. In both cases responseType is not SUCCESS_TOKEN, so the adapter ignores the list.
     */
    public ArrayList<Icd10> call() {
        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        ArrayList<Icd10> icd10s = new ArrayList<>();

        // With no network, no request is made and the empty list is returned.
        if (Utils.isNetworkAvailable(context)) {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");

                conn.connect();

                StringBuilder result = new StringBuilder();

                int responseCode = conn.getResponseCode();
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line).append("\n");
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = result.toString();
                        responseType = SUCCESS_TOKEN;

                        JSONObject responseJson = new JSONObject(responseString);
                        Log.d(JSON_TAG, responseJson.toString());

                        // A missing status field throws here and is caught by the generic catch as
                        // UNKNOWN_ERROR_TOKEN.
                        boolean status = responseJson.getBoolean(ApiUtils.STATUS_RESP_FIELD);
                        if (status) {
                            JSONObject messageJson = responseJson.getJSONObject(ApiUtils.MESSAGE_RESP_FIELD);
                            JSONArray jsonArray = messageJson.getJSONArray("icd10_ids");
                            Icd10 icd10;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element of "icd10_ids" is itself an array, which
                                // createIcd10FromJson turns into one entry.
                                JSONArray jsonArrayPart = jsonArray.getJSONArray(i);
                                icd10 = JSONObjectUtils.createIcd10FromJson(jsonArrayPart);
                                icd10s.add(icd10);
                            }
                        } else {
                            String errorMessage = responseJson.getString(ApiUtils.MESSAGE_RESP_FIELD);
                            // The server message is compared with the app's no_api_access string
                            // resource. Only an exact match leads to SPECIAL_ERROR and a forced
                            // log-off.
                            if (errorMessage.equals(context.getString(R.string.no_api_access))) {
                                responseType = SPECIAL_ERROR;
                            } else {
                                responseType = UNKNOWN_ERROR_TOKEN;
                            }
                            // Unlike the non-200 cases, result holds the full response body here,
                            // so the report includes the server's reply.
                            logSentryError(urlString, conn, result);
                        }
                        break;
                    case HttpsURLConnection.HTTP_FORBIDDEN:
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                        responseType = UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;

                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpsURLConnection.HTTP_BAD_REQUEST:
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                        responseType = SERVER_ERROR_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;
                    default:
                        responseType = UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;
                }
                conn.disconnect();
                Log.d(RESP_TAG, conn.getResponseMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
                responseType = NO_INTERNET_CONNECTION;
                logSentryError(urlString, e);
            } catch (IOException e) {
                e.printStackTrace();
                responseType = SERVER_ERROR_TOKEN;
                logSentryError(urlString, e);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);
            } finally {
                // Disconnects on every path out of the try, including after a caught exception.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            responseType = NO_INTERNET_CONNECTION;
        }
        return icd10s;
    }

    @Override
    public void setDataAfterLoading(ArrayList<Icd10> icd10s) {
        if (responseType == SUCCESS_TOKEN) {
            if (adapter != null) {
                adapter.setData(icd10s);
            }
        } else if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (responseType == UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == SPECIAL_ERROR) {
            handleNoMobilePermissionError();
            // This cast requires the task to have been built with an Activity as its context.
            MainActivity.logOff((Activity) context, globals, true);
        } else {
            handleUnknownError();
        }
    }

    /**
     * The no-network, server and unknown-error handlers all show the same interrupted message.
     * Only the permission cases get their own text.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getIcd10Interrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getIcd10Interrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getIcd10Interrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception path: the report carries the URL when it is not null and the outcome token, under
     * the "ICD10" category. Unlike the absences task, no day key is added.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> map = new HashMap<>();
        if (urlString != null) {
            map.put("url", urlString);
        }
        map.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "ICD10", "Błąd pobierania icd10", map);
    }

    /**
     * HTTP path: adds the status code, status message and body text, and passes the responseType
     * name in place of an exception. May throw IOException from the connection getters.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, StringBuilder result) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        if (urlString != null) {
            map.put("url", urlString);
        }
        map.put("kod błędu", String.valueOf(conn.getResponseCode()));
        map.put("treść błędu", conn.getResponseMessage());
        map.put("info", result.toString());
        map.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "ICD10", "Błąd pobierania icd10", map);
    }

}
