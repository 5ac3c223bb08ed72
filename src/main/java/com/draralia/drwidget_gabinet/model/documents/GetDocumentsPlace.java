/*
 * Fetches a total_size number from a JSON endpoint over HTTPS and reacts to the outcome with
 * toasts and, for some failures, a log-off. call does the network work and records the outcome in
 * responseType, returning the size, null or 0L. setDataAfterLoading then reads only responseType
 * and never the returned value, so call must have finished before it runs. Failures are also
 * reported through SentryUtilsGabinet with the URL and the outcome name attached.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetDocumentsPlace extends BaseTask<Long> {
    private final Context context;
    private final Globals globals;
    /**
     * Outcome of the last call, read by setDataAfterLoading. It starts as UNKNOWN_ERROR_TOKEN, so
     * a path that never assigns it, such as a non-200 status, ends in the generic error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetDocumentsPlace(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    @Override
    public Long call() {
        // Without a network the task returns null before building a URL or connection, and
        // setDataAfterLoading shows the no-connection toast.
        if (!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        HttpsURLConnection conn = null;
        String urlString = getUrlString();
        Log.d("GET_PLACE_SIZE", urlString);
        try {
            URL url = new URL(urlString);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            conn.connect();
            StringBuilder sb = new StringBuilder();
            // Only HTTP 200 is parsed; for any other code responseType is left unchanged and the
            // failure is logged with the code and message.
            int respCode = conn.getResponseCode();
            Log.d("GET_PLACE_SIZE_RESP", conn.getResponseMessage());
            if (respCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    // The newline added after each line does not affect parsing, because
                    // JSONObject ignores whitespace between tokens.
                    sb.append(line).append("\n");
                }
                br.close();
                String response = sb.toString();
                JSONObject respJsonObject = new JSONObject(response);
                Log.d("GET_PLACE_SIZE_JSON", respJsonObject.toString());
                // A body with status true yields total_size. With status false the outcome depends
                // on the logged user's type: a registration user gets SPECIAL_ERROR_2 (a toast
                // only), while any other user gets SPECIAL_ERROR, which also logs them off.
                boolean status = JsonUtils.getBoolean(globals, context, urlString, respJsonObject, "status");
                if (status) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    return JsonUtils.getLong(globals, context, urlString, respJsonObject, "total_size");
                } else {
                    // logowanie do sentry
                    if (globals.getLoggedUser().getUserType().isRegistration()) {
                        responseType = ApiTokenValues.SPECIAL_ERROR_2;
                    } else {
                        responseType = ApiTokenValues.SPECIAL_ERROR;
                    }
                    String message = JsonUtils.getString(globals, context, urlString, respJsonObject, "message");
                    // responseType is set before this call, so the Sentry entry carries the
                    // special-error name.
                    logSentryError(urlString, conn);
                    Log.d("GET_PLACE_SIZE_ERROR", message);
                }
            } else {
                // logSentryError reads the response code again; if that read throws, the
                // IOException catch below runs and sets SERVER_ERROR_TOKEN.
                logSentryError(urlString, conn);
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlString, ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Every path that reaches here returns 0L, and a successful total_size can also be 0, so
        // only responseType tells success from failure.
        return 0L;
    }

    @Override
    public void setDataAfterLoading(Long result) {
        // The outcome, not the result, picks the reaction; SUCCESS_TOKEN shows nothing.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            // logOff casts context to Activity, so the task must be built with an Activity context
            // whenever this outcome or SPECIAL_ERROR can occur.
            handleConnectionRefusedError();
            // in case of this error the user is also logged out
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleNoMobilePermissionError();
            // in case of this error the user is also logged out
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleNoPermissionError();
        } else if (responseType != ApiTokenValues.SUCCESS_TOKEN) {
            handleError();
        }
    }

    private void handleError() {
        Toast.makeText(context, context.getString(R.string.get_place_error), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleNoPermissionError() {
        Toast.makeText(context, context.getString(R.string.no_permission_to_size), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Report for exception paths. The url key is added only when urlString is non-null, and the
     * outcome name is included so reports from the different catch blocks can be told apart.
     */
    private void logSentryError(String urlString, Exception ex) {
        HashMap<String, String> additionalInfoMap = new HashMap<>();
        if (urlString != null) {
            additionalInfoMap.put("url", urlString);
        }
        additionalInfoMap.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, ex, "Dokumenty", "Błąd pobierania informacji o ilości wolnego miejsca", additionalInfoMap);
    }

    /**
     * Report for HTTP-level failures. Unlike the exception variant it adds the response code and
     * message, and it passes the outcome name as the error text instead of an exception.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn) throws IOException {
        HashMap<String, String> additionalInfoMap = new HashMap<>();
        if (urlString != null) {
            additionalInfoMap.put("url", urlString);
        }
        additionalInfoMap.put("kod błędu", String.valueOf(conn.getResponseCode()));
        additionalInfoMap.put("treść błędu", conn.getResponseMessage());
        additionalInfoMap.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Dokumenty", "Błąd pobierania informacji o ilości wolnego miejsca", additionalInfoMap);
    }
}
