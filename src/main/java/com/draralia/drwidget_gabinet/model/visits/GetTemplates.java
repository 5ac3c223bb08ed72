/*
 * Downloads visit templates over HTTPS as a background task and turns the JSON reply into Template
 * objects, each with its interview, examination, recommendation and ICD-10 recognition parts.
 * setUiBeforeLoading shows a non-cancelable spinner. call() performs the GET and the parsing and
 * records an outcome in responseType. setDataAfterLoading reads that field and either publishes
 * the list to the shared Globals cache and the list adapter or shows a toast. The list returned by
 * call() is displayed only when the outcome is SUCCESS_TOKEN, and failures are also reported to
 * Sentry with the URL and the outcome as tags.
 */
package com.draralia.drwidget_gabinet.model.visits;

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
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.TemplatesAdapter;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.Recognition;
import com.draralia.drwidget_gabinet.entity.Template;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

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

/**
 * Class that is necessary to get and parse available Templates.
 */
public class GetTemplates extends BaseTask<ArrayList<Template>> {

    /**
     * Outcome of the last call(), which setDataAfterLoading uses to choose between success and an
     * error toast; every path through call() overwrites this starting value.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final Context context;
    private final Globals globals;
    private final ListView templatesList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in setUiBeforeLoading and dismissed in setDataAfterLoading, so it stays null if
     * setDataAfterLoading runs without setUiBeforeLoading having run first.
     */
    private DoctorProgressSpinnerDialog progressDialog;

    private static final String URL_TAG = "GET_TEMPLATES_URL";
    private static final String RESP_TAG = "GET_TEMPLATES_RESP";
    private static final String JSON_TAG = "GET_ICD10_JSON_RESP";

    /**
     * The ListView must already hold a TemplatesAdapter, because setDataAfterLoading casts its
     * adapter to that type; a null list skips publishing, and a null refresh layout skips
     * resetting the refresh indicator.
     */
    public GetTemplates(Context context, Globals globals, ListView templatesList, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        this.globals = globals;
        this.templatesList = templatesList;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        // A fresh dialog is built on every run and made non-cancelable, so the user cannot close
        // it before setDataAfterLoading dismisses it.
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_templates));
        progressDialog.setCancelable(false);

        // The cast requires the context to be an Activity; if that Activity is already finishing,
        // the dialog is not shown.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    @Override
    public ArrayList<Template> call() {
        // The address comes from BaseTask's getUrlString(), and the same string is passed to every
        // JsonUtils call and to the Sentry tags.
        String url = getUrlString();
        Log.d(URL_TAG, url);

        //List of templates to be returned by this method
        ArrayList<Template> templates = new ArrayList<>();

        // With no network the request is never attempted, and the empty list is returned with
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(context)) {
            HttpsURLConnection conn = null;
            try {
                URL u = new URL(url);
                conn = (HttpsURLConnection) u.openConnection();
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");
                conn.connect();
                StringBuilder sb = new StringBuilder();

                // getResponseCode() waits for the response headers; the body is read only for
                // status 200.
                int status = conn.getResponseCode();

                if (status == HttpsURLConnection.HTTP_OK) {

                    //Read the server response and attempt to parse it as JSON
                    BufferedReader reader;
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine() strips line endings, so a newline is appended back to
                            // keep the text intact before parsing.
                            sb.append(line).append("\n");
                        }
                    } finally {
                        reader.close();
                    }

                    String jsonFile = sb.toString();

                    // This is set before parsing. If the JSON is malformed or a required key such
                    // as "visit_stencils" or "recognitions" is missing, the org.json getter
                    // throws, the generic catch replaces this value with UNKNOWN_ERROR_TOKEN, and
                    // setDataAfterLoading ignores the partly filled list.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                    JSONObject apiRespJSON = new JSONObject(jsonFile);
                    Log.d(JSON_TAG, apiRespJSON.toString());
                    JSONArray visitStencilsJsonArray = apiRespJSON.getJSONArray("visit_stencils");
                    for (int i = 0; i < visitStencilsJsonArray.length(); ++i) {
                        Template template = new Template();
                        JSONObject visitStencilsJSON = visitStencilsJsonArray.getJSONObject(i);
                        template.setId(JsonUtils.getInt(globals, context, url, visitStencilsJSON, "id"));
                        template.setStencilType(JsonUtils.getString(globals, context, url, visitStencilsJSON, "stencil_type"));
                        template.setName(JsonUtils.getString(globals, context, url, visitStencilsJSON, "name"));
                        template.setRecognitionDescription(JsonUtils.getString(globals, context, url, visitStencilsJSON, "recognition_description"));

                        // Interview, examination and recommendation are optional: an absent or
                        // JSON-null object leaves those Template fields at their defaults instead
                        // of throwing.
                        if (!visitStencilsJSON.isNull("interview")) {
                            JSONObject interview = visitStencilsJSON.getJSONObject("interview");
                            template.setInterviewId(JsonUtils.getInt(globals, context, url, interview, "id"));
                            template.setInterviewText(JsonUtils.getString(globals, context, url, interview, "text"));
                            template.setInterviewName(JsonUtils.getString(globals, context, url, interview, "name"));
                        }

                        if (!visitStencilsJSON.isNull("examination")) {
                            JSONObject examination = visitStencilsJSON.getJSONObject("examination");
                            template.setExaminationId(JsonUtils.getInt(globals, context, url, examination, "id"));
                            template.setExaminationText(JsonUtils.getString(globals, context, url, examination, "text"));
                            template.setExaminationName(JsonUtils.getString(globals, context, url, examination, "name"));
                        }

                        if (!visitStencilsJSON.isNull("recommendation")) {
                            JSONObject recommendation = visitStencilsJSON.getJSONObject("recommendation");
                            template.setRecommendationId(JsonUtils.getInt(globals, context, url, recommendation, "id"));
                            template.setRecommendationText(JsonUtils.getString(globals, context, url, recommendation, "text"));
                            template.setRecommendationName(JsonUtils.getString(globals, context, url, recommendation, "name"));
                        }

                        // Unlike the three optional sections, "recognitions" is read with
                        // getJSONArray, so a single template without it aborts the whole parse.
                        JSONArray recognitionsJsonArray = visitStencilsJSON.getJSONArray("recognitions");
                        ArrayList<Recognition> recognitions = new ArrayList<>();
                        for (int j = 0; j < recognitionsJsonArray.length(); j++) {
                            Recognition recognition = new Recognition();
                            JSONObject recognitionJSON = recognitionsJsonArray.getJSONObject(j);

                            // Every recognition gets an Icd10 even when "icd10" is null, so later
                            // code receives an empty Icd10 rather than null.
                            Icd10 icd10 = new Icd10();
                            if (!recognitionJSON.isNull("icd10")) {
                                JSONObject icd10JSON = recognitionJSON.getJSONObject("icd10");
                                icd10.setCode(JsonUtils.getString(globals, context, url, icd10JSON, "code"));
                                icd10.setId(JsonUtils.getInt(globals, context, url, icd10JSON, "id"));
                                icd10.setDescription(JsonUtils.getString(globals, context, url, icd10JSON, "descr"));
                            }

                            recognition.setIcd10(icd10);
                            // The server's "type" text is mapped to a local state through
                            // Icd10States, which needs the context.
                            recognition.setState(Icd10States.getIcd10StateByTypeText(context, JsonUtils.getString(globals, context, url, recognitionJSON, "type")));
                            recognitions.add(recognition);
                        }
                        template.setRecognitions(recognitions);

                        templates.add(template);
                    }

                } else if (status == HttpsURLConnection.HTTP_UNAUTHORIZED || status == HttpsURLConnection.HTTP_FORBIDDEN) {
                    // Both 401 and 403 map to UNAUTHORIZED_TOKEN. logSentryError queries the
                    // connection again and can throw IOException; the catch below then replaces
                    // this value with SERVER_ERROR_TOKEN.
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(url, conn, sb);
                } else {

                    // Only these six codes count as server errors. For example, 503 gives
                    // SERVER_ERROR_TOKEN, while 404 falls through to UNKNOWN_ERROR_TOKEN; both
                    // cases are reported to Sentry.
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

                conn.disconnect();

                Log.d(RESP_TAG, conn.getResponseMessage());
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                // UnknownHostException is an IOException, so this catch must come before the
                // IOException catch for a DNS failure to be reported as no connection rather than
                // as a server error.
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(url, ex);
            } catch (IOException ex) {
                ex.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, ex);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, e);
            } finally {
                // Runs on every exit path, including an exception thrown before or during reading.
                if (conn != null)
                    conn.disconnect();
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        //Return new filled list
        return templates;
    }

    /**
     * Sets the loaded templates to the adapter or shows an error message.
     *
     * @param templates - value returned by call().
     */
    @Override
    public void setDataAfterLoading(ArrayList<Template> templates) {

        //If response is SUCCESS do the following actions
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // Globals.getAllTemplates() is replaced only together with the adapter data, so the
            // shared cache and the visible list stay in step; with a null list neither one is
            // touched.
            if (templatesList != null) {
                globals.getAllTemplates().clear();
                globals.getAllTemplates().addAll(templates);
                ((TemplatesAdapter) templatesList.getAdapter()).setData(templates);
            }
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleNoMobilePermissionError();
            MainActivity.logOff((Activity) context, globals, true);
        } else {
            handleUnknownError();
        }

        // The dialog and the refresh indicator are cleared after every outcome, whether success or
        // error.
        if (progressDialog != null)
            progressDialog.dismiss();

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_internet_connection_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * A server error shows the same message as the offline case.
     */
    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.no_internet_connection_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a thrown exception with the URL and the outcome name; each caller sets responseType
     * first, so the tag matches the final outcome.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> tagsToSend = new HashMap<>();
        if (url != null) tagsToSend.put("url", url);
        tagsToSend.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, ex, "Szablony", "Błąd pobierania szablonów", tagsToSend);
    }

    /**
     * Reports a non-200 response by querying the connection again for its status code and message
     * and including whatever was read into sb; these queries can throw IOException to the caller.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> tagsToSend = new HashMap<>();
        if (url != null) tagsToSend.put("url", url);
        tagsToSend.put("kod błędu", String.valueOf(conn.getResponseCode()));
        tagsToSend.put("treść błędu", conn.getResponseMessage());
        tagsToSend.put("info", sb.toString());
        tagsToSend.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Szablony", "Błąd pobierania szablonów", tagsToSend);
    }
}
