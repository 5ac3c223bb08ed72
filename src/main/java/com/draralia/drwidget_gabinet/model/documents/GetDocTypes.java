/*
 * Fetches the list of document types as JSON over HTTPS and loads them into a DocTypesAdapter,
 * with a spinner shown and a SwipeRefreshLayout stopped when done. call() makes one request and
 * appends each parsed entry to the shared types list, which both the cancel button and
 * setDataAfterLoading hand to the adapter. The outcome is kept in responseType and mapped to a
 * toast, where every failure kind except unauthorized shows the same interrupted message. Failures
 * are also sent to SentryUtilsGabinet with the URL and response details.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.documents.DocTypesAdapter;
import com.draralia.drwidget_gabinet.entity.DocType;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocTypes extends BaseTask<ArrayList<DocType>> {

    /**
     * Filled by call() and copied by the cancel handler, so both touch it under its own lock;
     * call() returns this same list object.
     */
    private final ArrayList<DocType> types = new ArrayList<>();

    private static final String URL_TAG = "GET_D_TYPES_URL";
    private static final String RESP_TAG = "GET_D_TYPES_RESP";
    private static final String JSON_TAG = "GET_D_TYPES_JSON_RESP";

    /**
     * Written by call() and read by setDataAfterLoading; every path through call() assigns it, so
     * the default is only a fallback.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private DoctorProgressSpinnerDialog progressDialog;
    private final Globals globals;
    private final Context context;

    private final DocTypesAdapter adapter;
    private final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * swipeRefreshLayout and adapter may be null; each use of them checks first.
     */
    public GetDocTypes(Context context, Globals globals, SwipeRefreshLayout swipeRefreshLayout, DocTypesAdapter adapter) {
        this.context = context;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        // A new dialog is built on each call; context must be an Activity because of the cast on
        // the isFinishing check.
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_types));
        progressDialog.setCancelable(false);
        if (!((Activity) context).isFinishing() && progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        if (progressDialog != null)
            progressDialog.getCancel().setOnClickListener(view -> {
                cancel(true);
                if (adapter != null) {
                    synchronized (types) {
                        adapter.setData(new ArrayList<>(types));
                    }
                }
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                progressDialog.cancel();
            });
    }

    @Override
    public ArrayList<DocType> call() {
        String urlString = getUrlString();

        // Offline, no request is made and the still empty list is returned with
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(context))
            getOnePageOfTypes(urlString, 0);
        else responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

        return types;
    }

    /**
     * Performs one GET and appends parsed types; it does not throw, as every failure becomes a
     * responseType value plus a Sentry report.
     */
    private void getOnePageOfTypes(String urlString, int lastID) {
        Log.d(URL_TAG, urlString);

        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) (new URL(urlString).openConnection());

            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            // Both timeouts are 10 s; a timeout raises an IOException, which the catch below maps
            // to SERVER_ERROR_TOKEN.
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.connect();

            final StringBuilder response = new StringBuilder();

            final int code = conn.getResponseCode();
            Log.d(RESP_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));

            if (code == HttpsURLConnection.HTTP_OK) {
                // Lines are rejoined with newlines, which leaves the JSON content unchanged for
                // parsing.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine).append("\n");
                    }
                }

                String responseString = response.toString();
                Log.d(RESP_TAG, responseString);

                // Success is set before parsing; a JSONException below overwrites it with
                // SERVER_ERROR_TOKEN, while types added before the failure stay in the list.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject jsonObject = new JSONObject(response.toString());
                Log.d(JSON_TAG, jsonObject.toString());

                // Expects an object holding a document_types array; each element yields one
                // DocType with id and name.
                JSONArray jsonTypes = jsonObject.getJSONArray("document_types");
                for (int i = 0; i < jsonTypes.length(); i++) {
                    DocType type = createTypeFromJson(urlString, jsonTypes.getJSONObject(i));
                    synchronized (types) {
                        types.add(type);
                    }
                }
            } else if (code == HttpsURLConnection.HTTP_UNAUTHORIZED || code == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                // No body is read for error statuses, so the logged info field holds nothing.
                logSentryError(urlString, conn, response);
            } else {
                // 502 and 504, plus 400, 408, 500 and 503, count as server errors; other statuses
                // are unknown.
                boolean serverError = code == HttpsURLConnection.HTTP_BAD_GATEWAY || code == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT;
                if (serverError || code == HttpsURLConnection.HTTP_BAD_REQUEST || code == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || code == HttpsURLConnection.HTTP_INTERNAL_ERROR || code == HttpsURLConnection.HTTP_UNAVAILABLE)
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                else responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, conn, response);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Reads id as a long and name as a string through JsonUtils, passing globals, context and the
     * URL along.
     */
    private DocType createTypeFromJson(String urlString, JSONObject object) {
        DocType type = new DocType();

        type.setId(JsonUtils.getLong(globals, context, urlString, object, "id"));
        type.setName(JsonUtils.getString(globals, context, urlString, object, "name"));

        return type;
    }

    @Override
    public void setDataAfterLoading(ArrayList<DocType> docTypes) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // On success the adapter receives the shared list itself, not a copy.
            if (adapter != null) adapter.setData(types);
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else
            handleUnknownError();

        // Dialog and refresh indicator are cleared after every outcome.
        if (progressDialog != null) progressDialog.dismiss();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        super.cancel(mayInterruptIfRunning);
    }

    /**
     * Records the current responseType, so callers assign it before calling.
     */
    private void logSentryError(String url, Exception e) {
        Map<String, String> params = new HashMap<>();
        if (url != null) params.put("url", url);
        params.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Typ", "Błąd pobierania typów dokumentu", params);
    }

    /**
     * Adds status code, message and collected body; an IOException from re-reading the status is
     * caught by the IOException branch of getOnePageOfTypes.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder response) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (url != null) params.put("url", url);
        params.put("kod błędu", String.valueOf(conn.getResponseCode()));
        params.put("treść błędu", conn.getResponseMessage());
        params.put("info", response.toString());
        params.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Typ", "Błąd pobierania typów dokumentu", params);
    }
}
