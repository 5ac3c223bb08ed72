/*
 * Fetches the available visit types over HTTPS in a background task and hands them either to a
 * list adapter or to a type-selection button, depending on which constructor was used.
 * setUiBeforeLoading shows a spinner whose cancel button stops the task and pushes the items
 * gathered so far to the adapter. call() runs one GET through getOnePageOfTypes, appends parsed
 * VisitType objects to the shared types list and records the outcome in responseType. On success,
 * setDataAfterLoading refreshes the adapter in list mode; in button mode it keeps only
 * specialty-related types in Globals and shows their names joined by commas.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.TypesAdapter;
import com.draralia.drwidget_gabinet.entity.VisitType;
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
 * Class that is necessary to get and parse available Types.
 */
public class GetTypes extends BaseTask<ArrayList<VisitType>> {

    /**
     * One list instance serves as the result of call(), the source copied for the cancel button, and
     * the source read in setDataAfterLoading.
     */
    private final ArrayList<VisitType> types = new ArrayList<>();
    /**
     * Written by getOnePageOfTypes or call() and read by setDataAfterLoading; every branch of
     * call() overwrites this default.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final Context context;
    private final Globals globals;
    private final ListView typesList;
    private final TypesAdapter adapter;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final Button typeField;
    private DoctorProgressSpinnerDialog progressDialog;

    private static final String URL_TAG = "GET_TYPES_URL";
    private static final String RESP_TAG = "GET_TYPES_RESP";
    private static final String JSON_TAG = "GET_TYPES_JSON_RESP";

    /**
     * Button mode: the list, refresh layout and adapter are null, so setDataAfterLoading takes the
     * Globals/button branch and the cancel button only resets the dialog.
     */
    public GetTypes(Context context, Globals globals, Button typeField) {
        this.context = context;
        this.globals = globals;
        this.typeField = typeField;

        this.swipeRefreshLayout = null;
        this.adapter = null;
        this.typesList = null;
    }

    /**
     * List mode: typeField is null, and the non-null adapter makes setDataAfterLoading pass it the
     * full, unfiltered list.
     */
    public GetTypes(Context context, Globals globals, ListView typesList, SwipeRefreshLayout swipeRefreshLayout, TypesAdapter adapter) {
        this.context = context;
        this.globals = globals;
        this.typesList = typesList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;

        this.typeField = null;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_types));
        progressDialog.setCancelable(false);

        // The cast requires the context to be an Activity; if that Activity is already finishing,
        // the dialog is not shown.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

        if (progressDialog != null) {
            // this.cancel(true) runs the override below, which already dismisses the dialog and
            // resets the refresh indicator. The adapter then receives a copy taken under the list
            // lock, so a worker still appending in getOnePageOfTypes cannot change the list while
            // it is being copied.
            progressDialog.getCancel().setOnClickListener(view -> {
                this.cancel(true);

                if (adapter != null) {
                    ArrayList<VisitType> snapshot;
                    synchronized (types) {
                        snapshot = new ArrayList<>(types);
                    }
                    adapter.setData(snapshot, typesList);
                }

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);

                progressDialog.cancel();
            });
        }
    }

    @Override
    public ArrayList<VisitType> call() {
        String url = getUrlString();

        if (Utils.isNetworkAvailable(context)) {

            // All results come from this single request, which leaves its items in types and its
            // outcome in responseType.
            getOnePageOfTypes(url, 0);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        //Return new filled list
        return types;
    }

    private void getOnePageOfTypes(String url, int pageNum) {
        Log.d(URL_TAG, url);
        HttpsURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpsURLConnection) u.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            // Both timeouts are 10 000 ms (TimeUnit converts 10 s). Hitting either one throws an
            // IOException subtype, which the catch below maps to SERVER_ERROR_TOKEN.
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.connect();
            StringBuilder sb = new StringBuilder();
            int status = conn.getResponseCode();

            Log.d(RESP_TAG, String.format("%d: %s", status, conn.getResponseMessage()));
            if (status == HttpsURLConnection.HTTP_OK) {

                //Read the server response and attempt to parse it as JSON
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }

                String jsonFile = sb.toString();
                Log.d(RESP_TAG, jsonFile);

                // This is set before parsing. Bad JSON or a missing "available_visit_types" array
                // throws JSONException, the catch resets this value to SERVER_ERROR_TOKEN, and any
                // items already added stay in types.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject apiRespJSON = new JSONObject(jsonFile);
                Log.d(JSON_TAG, apiRespJSON.toString());
                JSONArray typesJsonArray = apiRespJSON.getJSONArray("available_visit_types");
                for (int i = 0; i < typesJsonArray.length(); ++i) {
                    JSONObject visitJSONObject = typesJsonArray.getJSONObject(i);

                    VisitType type = createTypeFromJson(url, visitJSONObject);
                    // Each append holds the list lock, so the cancel button's snapshot never sees
                    // a half-updated list.
                    synchronized (types) {
                        types.add(type);
                    }
                }
            } else {
                // 401 and 403 give UNAUTHORIZED_TOKEN; 502, 503, 504, 400, 408 and 500 give
                // SERVER_ERROR_TOKEN; anything else, such as 404, gives UNKNOWN_ERROR_TOKEN.
                if (status == HttpsURLConnection.HTTP_UNAUTHORIZED || status == HttpsURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(url, conn, sb);
                } else {

                    boolean serverError = status == HttpsURLConnection.HTTP_BAD_GATEWAY ||
                            status == HttpsURLConnection.HTTP_UNAVAILABLE ||
                            status == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                            status == HttpsURLConnection.HTTP_BAD_REQUEST ||
                            status == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
                            status == HttpsURLConnection.HTTP_INTERNAL_ERROR;

                    if (serverError) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    }

                    logSentryError(url, conn, sb);
                }
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            // DNS failures (UnknownHostException), timeouts and malformed JSON all end up here as
            // SERVER_ERROR_TOKEN, because there is no separate no-connection catch.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, ex);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * The id is read as a long. When the "related_to_specialty" key is absent the flag becomes
     * false, which leaves the type out of the button mode's filtered list.
     */
    private VisitType createTypeFromJson(String url, JSONObject typeJSON) {
        VisitType vType = new VisitType();
        vType.setId(JsonUtils.getLong(globals, context, url, typeJSON, "id"));
        vType.setName(JsonUtils.getString(globals, context, url, typeJSON, "name"));

        if (typeJSON.has("related_to_specialty"))
            vType.setRelatedToSpecialty(JsonUtils.getBoolean(globals, context, url, typeJSON, "related_to_specialty"));
        else
            vType.setRelatedToSpecialty(false);

        return vType;
    }

    /**
     * Sets the loaded types to the adapter or to the type field, or shows an error message.
     *
     * @param loc - value returned by call().
     */
    @Override
    public void setDataAfterLoading(ArrayList<VisitType> loc) {

        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            if (this.adapter != null)
                adapter.setData(types, typesList);
            else {

                // The shared Globals list is cleared and then refilled with only the types whose
                // related_to_specialty flag is true.
                globals.getTypesToNewVisit().clear();

                for (VisitType type : types) {
                    if (type.isRelatedToSpecialty())
                        globals.getTypesToNewVisit().add(type);
                }

                if (globals.getTypesToNewVisit() != null && !globals.getTypesToNewVisit().isEmpty()) {

                    // Appending each name with a trailing separator builds, for example, "Alpha,
                    // Beta, "; cutting the last two characters then gives "Alpha, Beta".
                    String typeText = "";
                    for (VisitType type : globals.getTypesToNewVisit()) {
                        typeText = String.format("%s%s, ", typeText, type.getName());
                    }
                    if (typeText.endsWith(", "))
                        typeText = typeText.substring(0, typeText.length() - 2);

                    if (typeField != null) {
                        typeField.setText(typeText);
                        typeField.setBackgroundResource(R.drawable.square_blue_radius_5);
                    }
                } else {
                    // With no specialty-related types, the button returns to its outlined
                    // background and its text is cleared.
                    if (typeField != null) {
                        typeField.setBackgroundResource(R.drawable.square_white_stroke_blue_radius_5);
                        typeField.setText(null);
                    }
                }
            }
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }

        // Runs after every outcome, so both the dialog and the refresh indicator end up idle.
        if (progressDialog != null)
            progressDialog.dismiss();

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Being offline, a server error and an unknown error all show the same interrupted-loading
     * message.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getTypesInterrupted), Toast.LENGTH_SHORT).show();
    }
    /**
     * Dismisses the dialog and stops the refresh indicator before delegating to BaseTask, so
     * cancelling from code also leaves the UI idle.
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        super.cancel(mayInterruptIfRunning);
    }

    /**
     * Reports a thrown exception with the URL and the outcome name; the caller updates
     * responseType first so the tag matches the final outcome.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> tagsToSend = new HashMap<>();
        if (url != null) tagsToSend.put("url", url);
        tagsToSend.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, ex, "Typ", "Błąd pobierania typów wizyty", tagsToSend);
    }

    /**
     * Reports a non-200 response by querying the connection again for its code and message; an
     * IOException from these queries reaches the outer catch in getOnePageOfTypes.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> tagsToSend = new HashMap<>();
        if (url != null) tagsToSend.put("url", url);
        tagsToSend.put("kod błędu", String.valueOf(conn.getResponseCode()));
        tagsToSend.put("treść błędu", conn.getResponseMessage());
        tagsToSend.put("info", sb.toString());
        tagsToSend.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Typ", "Błąd pobierania typów wizyty", tagsToSend);
    }
}
