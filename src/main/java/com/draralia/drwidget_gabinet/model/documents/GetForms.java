/*
 * Fetches the forms list over HTTPS in one GET, turns each element of the reply's forms array into
 * a Form, and fills a ListView adapter. setUiBeforeLoading shows a spinner, call runs the request
 * on the worker, and setDataAfterLoading picks a toast or fills the adapter from responseType. The
 * forms list is shared between the worker, which appends parsed entries, and the spinner's cancel
 * button on the UI thread, which copies it to show partial results; both lock on the list itself.
 * responseType is assigned before each Sentry log, since the logs include its name.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.documents.FormsAdapter;
import com.draralia.drwidget_gabinet.entity.Form;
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
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the form list with one GET request and hands it to the adapter. On success the adapter
 * receives the same list that call returns; on cancel it receives a copy of the entries parsed so far.
 */
public class GetForms extends BaseTask<ArrayList<Form>> {

    private static final String URL_TAG = "GET_FORMS_URL";
    private static final String RESP_TAG = "GET_FORMS_RESP";
    private static final String JSON_TAG = "GET_FORMS_JSON_RESP";

    /**
     * Filled on the worker and read by the cancel handler; additions and the cancel snapshot both
     * synchronize on this list.
     */
    private final ArrayList<Form> forms = new ArrayList<>();
    private final Context context;
    private final Globals globals;
    private final ListView formsList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final FormsAdapter adapter;
    private DoctorProgressSpinnerDialog progressDialog;

    /**
     * Default for any path that does not assign an outcome.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetForms(Context context,
                    Globals globals,
                    ListView formsList,
                    SwipeRefreshLayout swipeRefreshLayout,
                    FormsAdapter adapter) {
        this.context = context;
        this.globals = globals;
        this.formsList = formsList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_forms));
        progressDialog.setCancelable(false);
        // context is cast to Activity, so the task must be created with an Activity or this throws
        // ClassCastException.
        if (!((Activity) context).isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (progressDialog != null) {
            // The click copies forms under its lock because the worker may still be appending; the
            // adapter then holds a fixed list that later additions cannot change.
            progressDialog.getCancel().setOnClickListener(v -> {
                cancel(true);
                ArrayList<Form> snapshot;
                synchronized (forms) {
                    snapshot = new ArrayList<>(forms);
                }
                adapter.setData(snapshot, formsList);
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                progressDialog.cancel();
            });
        }
    }

    @Override
    public ArrayList<Form> call() {
        String address = getUrlString();
        // Offline, the request is skipped and call still returns the empty list with
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(context)) {
            getOnePageOfForms(address);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        // The same list instance is returned on every path, so on failure it may be empty or hold
        // entries parsed before an exception.
        return forms;
    }

    private void getOnePageOfForms(String address) {
        Log.d(URL_TAG, address);
        try {
            URL url = new URL(address);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            // 10 seconds becomes 10,000 ms for both connect and each read; exceeding either throws
            // SocketTimeoutException, an IOException mapped to SERVER_ERROR_TOKEN.
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
            connection.connect();
            StringBuilder result = new StringBuilder();
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            Log.d(RESP_TAG, String.format("%d: %s", responseCode, responseMessage));
            // Only a 200 reply reads the body; on other codes result stays unread, so the logged
            // info extra carries no response text.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                } finally {
                    // Disconnects right after reading and before parsing, so a JSON error below
                    // does not keep the connection open.
                    connection.disconnect();
                }
                String json = result.toString();

                Log.d(RESP_TAG, json);
                // Set before parsing; if getJSONArray or getJSONObject throws, the JSONException
                // handler overwrites it with SERVER_ERROR_TOKEN while entries already added stay
                // in forms. If the third array element is not an object, forms keeps two entries
                // but the adapter is not filled.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject object = new JSONObject(json);
                Log.d(JSON_TAG, object.toString());
                // A reply without a forms array throws JSONException here.
                JSONArray jsonForms = object.getJSONArray("forms");
                for (int i = 0; i < jsonForms.length(); i++) {
                    Form form = createFormFromJson(address, jsonForms.getJSONObject(i));
                    // Each entry is added under the lock, so a concurrent cancel snapshot sees
                    // only whole entries.
                    synchronized (forms) {
                        forms.add(form);
                    }
                }
            } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(address, connection, result);
            } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY ||
                    responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    responseCode == HttpsURLConnection.HTTP_BAD_REQUEST ||
                    responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
                    responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                    responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                // Covers 400, 408, 500, 502, 503 and 504; any other code, such as 404, falls
                // through to UNKNOWN_ERROR_TOKEN.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(address, connection, result);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(address, connection, result);
            }
        } catch (IOException | JSONException e) {
            // IOException covers timeouts and read failures, JSONException malformed bodies; both
            // map to SERVER_ERROR_TOKEN.
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(address, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(address, e);
        }
    }

    /**
     * Reads seven keys into a new Form, with visit, patient and facility read as int ids; the
     * request address is passed to each JsonUtils lookup.
     */
    private Form createFormFromJson(String address, JSONObject object) {
        Form form = new Form();
        form.setId(JsonUtils.getInt(globals, context, address, object, "id"));
        form.setName(JsonUtils.getString(globals, context, address, object, "name"));
        form.setCreated(JsonUtils.getString(globals, context, address, object, "created"));
        form.setClosed(JsonUtils.getBoolean(globals, context, address, object, "is_closed"));
        form.setVisitId(JsonUtils.getInt(globals, context, address, object, "visit"));
        form.setPatientId(JsonUtils.getInt(globals, context, address, object, "patient"));
        form.setFacilityId(JsonUtils.getInt(globals, context, address, object, "facility"));
        return form;
    }

    @Override
    public void setDataAfterLoading(ArrayList<Form> data) {
        // The three failure cases share the getFormsInterrupted text; success passes the forms
        // field, the same instance call returned as data.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) handleConnectionRefusedError();
        else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) handleUnknownError();
        else if (responseType == ApiTokenValues.SUCCESS_TOKEN) adapter.setData(forms, formsList);
        else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN)
            handleUnauthorizedProblem();
        else handleUnknownError();
        // Runs after every outcome, so the spinner and the pull-to-refresh indicator stop even on
        // failure.
        if (progressDialog != null) progressDialog.dismiss();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getFormsInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getFormsInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getFormsInterrupted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isCancelled() {
        if (progressDialog != null) progressDialog.dismiss();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        return super.isCancelled();
    }

    /**
     * Attaches code, message, the result text and the response type's name; getResponseCode can
     * throw IOException, which the IOException handler in getOnePageOfForms then maps to
     * SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String address, HttpsURLConnection connection, StringBuilder result) throws IOException {
        HashMap<String,String> extras = new HashMap<>();
        if(address != null) extras.put("url", address);
        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("info", result.toString());
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Formularz",
                "Błąd pobierania formularzy dla pacjenta", extras);
    }

    /**
     * Exception variant: only the URL, when non-null, and the response type's name are attached.
     */
    private void logSentryError(String address, Exception e){
        HashMap<String,String> extras = new HashMap<>();
        if(address != null) extras.put("url", address);
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Formularz",
                "Błąd pobierania formularzy dla pacjenta", extras);
    }
}
