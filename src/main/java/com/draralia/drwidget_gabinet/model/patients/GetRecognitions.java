/*
 * Loads all recognition records for one patient from a paged JSON API and shows them in a list,
 * each record tied to an ICD-10 entry. A spinner opens first, and its cancel button stops the task
 * and shows whatever pages have arrived. call() then clears the shared recognitions list and walks
 * the pages by following each response's "next" link, turning every result into a Recognition.
 * Each request writes its outcome to responseType, so the last page attempted decides whether
 * setDataAfterLoading fills the adapter or shows an error toast. HTTP errors and exceptions are
 * also reported through SentryUtilsGabinet with the URL, status and patient data.
 */
package com.draralia.drwidget_gabinet.model.patients;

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
import com.draralia.drwidget_gabinet.adapters.patients.RecognitionsAdapter;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recognition;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecognitions extends BaseTask<ArrayList<Recognition>> {

    private static final String RESP_TAG = "GET_RECOGNITIONS_RESP";
    private static final String JSON_TAG = "GET_RECOGNITIONS_RESP";
    private static final String RESULT_TAG = "GET_RECOGNITIONS";
    private static final String URL_TAG = "GET_RECOGNITIONS_URL";

    private final Context context;
    private final Globals globals;
    private final RecognitionsAdapter adapter;
    private DoctorProgressSpinnerDialog progressDialog;
    private final SwipeRefreshLayout swipeContainer;
    /**
     * The page loop fills this list and the cancel handler reads it, both under a lock on the list
     * itself, so a snapshot taken on cancel never overlaps an add. call() returns this same
     * object, not a copy.
     */
    private final ArrayList<Recognition> recognitions = new ArrayList<>();
    private final ListView recognitionsList;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN and is overwritten by every page request; setDataAfterLoading
     * branches on its final value.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Takes "count" from the first page only; the null check keeps later pages from changing it.
     */
    private Integer totalCounts = null;
    private final Patient patient;

    public GetRecognitions(Context context, Globals globals, RecognitionsAdapter adapter, ListView recognitionsList,
                           SwipeRefreshLayout swipeContainer, Patient patient) {
        super();
        this.context = context;
        this.globals = globals;
        this.adapter = adapter;
        this.swipeContainer = swipeContainer;
        this.recognitionsList = recognitionsList;
        this.patient = patient;
    }

    /**
     * Builds the spinner and wires its cancel button. The dialog itself is not cancelable, so that
     * button is the way out while loading: it cancels the task, gives the adapter a copy of the
     * recognitions collected so far, stops the swipe refresh and closes the dialog.
     */
    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_recognitions));
        progressDialog.setCancelable(false);
        // The cast requires context to be an Activity; the dialog is shown only while that
        // Activity is not finishing and the dialog is not already visible.
        if (!((Activity) context).isFinishing() && progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        if (progressDialog != null) {
            progressDialog.getCancel().setOnClickListener(view -> {
                cancel(true);
                ArrayList<Recognition> collected;
                // The copy is taken under the same lock the page loop uses, so the adapter gets a
                // stable list even if a page is still being parsed.
                synchronized (recognitions) {
                    collected = new ArrayList<>(recognitions);
                }
                adapter.setData(collected, recognitionsList);
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
                progressDialog.cancel();
            });
        }
    }

    /**
     * Returns null when no network is detected up front, which setDataAfterLoading handles in its
     * NO_INTERNET_CONNECTION branch; otherwise it returns the accumulated list, which may be
     * partial if a later page failed.
     */
    @Override
    public ArrayList<Recognition> call() {
        if (!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String urlString = getUrlString();

        // Clearing means a rerun of the same task starts from an empty list instead of appending
        // to the previous results.
        recognitions.clear();
        if (Utils.isNetworkAvailable(context)) {
             Log.d(URL_TAG, urlString);
            getOnePageOfRecognitions(urlString, 0);
        } else
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

        return recognitions;
    }

    // Fetches one page and follows the "next" link recursively until all pages are loaded
    private void getOnePageOfRecognitions(String urlString, int offset) {
        // The connection is declared outside the try so the finally block can disconnect it on
        // every path. A nested page call runs inside this try, so a deeper page's failure only
        // sets responseType and the outer pages return normally. offset grows by the item count of
        // each page: two pages of 20 pass 40 into the third call.
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");

            String isPostString = "GET";
            urlConnection.setRequestMethod(isPostString);

            urlConnection.connect();

            StringBuilder sb = new StringBuilder();

            // Only status 200 is read as data; the body is read line by line as UTF-8 into sb.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }

                String respJsonStr = sb.toString();

                Log.d(RESULT_TAG, respJsonStr);
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject resp = new JSONObject(respJsonStr);

                Log.d(JSON_TAG, resp.toString());

                String nextPageUrl = JsonUtils.getString(globals, context, urlString, resp,"next");

                if (totalCounts == null)
                    totalCounts = resp.getInt("count");

                JSONArray results = resp.getJSONArray("results");

                for (int i = 0; i < results.length(); i++) {
                    Recognition recognition = createRecognitionFromJson(urlString, results, i);

                    synchronized (recognitions) {
                        recognitions.add(recognition);
                    }
                    ++offset;
                }

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                // Paging stops when "next" is the text "null" or empty, or when the task was
                // cancelled. It also stops when the network check fails, and that case records
                // NO_INTERNET_CONNECTION even though earlier pages succeeded.
                if (!nextPageUrl.equals("null") && !nextPageUrl.isEmpty()) {
                    if (Utils.isNetworkAvailable(context)) {
                        if (isCancelled()) return;
                        getOnePageOfRecognitions(nextPageUrl, offset);
                    } else
                        responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                }
            } else if (!(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) && !(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_FORBIDDEN)) {
                // 401 and 403 go to the else branch as UNAUTHORIZED_TOKEN. Here 400, 408, 500,
                // 502, 503 and 504 count as server errors and any other non-200 code as unknown,
                // so a 404 gives UNKNOWN_ERROR_TOKEN.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                        || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_REQUEST || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                        || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAVAILABLE)
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                else
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                // logSentryError reads the status again and can throw IOException; that lands in
                // the IOException catch below and turns responseType into SERVER_ERROR_TOKEN.
                logSentryError(urlString, urlConnection);
            } else {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(urlString, urlConnection);
            }

            urlConnection.disconnect();

            Log.d(RESP_TAG, urlConnection.getResponseMessage());

        } catch (UnknownHostException e) {
            // UnknownHostException is caught before IOException, its superclass, so DNS failures
            // map to NO_INTERNET_CONNECTION; JSON parse errors fall through to the generic catch
            // as UNKNOWN_ERROR_TOKEN.
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlString, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Maps one "results" entry. When icd10_details is present, its code, id and descr fill the
     * Icd10. Otherwise only a non-null bare icd10 id is taken, and with neither the Recognition
     * gets an empty Icd10. The "type" text becomes a state through Icd10States, and a null "visit"
     * gives a null visit id.
     */
    private Recognition createRecognitionFromJson(String urlString, JSONArray results, int i) throws JSONException {
        Recognition recognition = new Recognition();
        JSONObject result = results.getJSONObject(i);
        Icd10 icd10 = new Icd10();
        if (!result.isNull("icd10_details")) {
            JSONObject icd10_details = result.getJSONObject("icd10_details");
            icd10.setCode(JsonUtils.getString(globals, context, urlString, icd10_details, "code"));
            icd10.setId(JsonUtils.getInt(globals, context, urlString, icd10_details, "id"));
            icd10.setDescription(JsonUtils.getString(globals, context, urlString, icd10_details, "descr"));

        } else {
            if (!result.isNull("icd10"))
                icd10.setId(JsonUtils.getInt(globals, context, urlString, result, "icd10"));
        }
        recognition.setIcd10(icd10);

        recognition.setState(
                Icd10States.getIcd10StateByTypeText(context,
                        JsonUtils.getString(globals, context, urlString, result, "type")));

        recognition.setDate(
                JsonUtils.getString(globals, context, urlString, result, "date"));

        if (result.isNull("visit")) {
            recognition.setVisitId(null);
        } else {
            recognition.setVisitId(JsonUtils.getInt(globals, context, urlString, result, "visit"));
        }
        return recognition;
    }

    /**
     * Uses the list passed in from call(). On any non-success value no list is set, so a failure
     * on a later page means the earlier pages are not shown. The swipe indicator and the dialog
     * are closed on every branch.
     */
    @Override
    public void setDataAfterLoading(ArrayList<Recognition> recognitions) {
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            adapter.setData(recognitions, recognitionsList);

        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
        progressDialog.dismiss();
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.noConnectionRecogn), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.noConnectionRecogn), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknownErrorRecogn), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the dialog and the refresh indicator before handing over to BaseTask, for the cancel
     * button and for any other caller.
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
        super.cancel(mayInterruptIfRunning);
    }

    // sentry start
    private void logSentryError(String url, Exception exception) {
        // Exception variant: records the URL when present, the current responseType name and the
        // patient data added by createPatientSentryInfo, then passes the exception itself.
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", url);
        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);

        SentryUtilsGabinet.logSentryHttpError(globals, context, exception, "Rozpoznania",
                "Błąd pobierania informacji o rozpoznaniach", info);

    }

    /**
     * Status variant: adds the HTTP code and message and reports the responseType name instead of
     * an exception. Reading the status can throw IOException, which the caller's catch blocks
     * handle.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection) throws IOException {
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", url);
        info.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        info.put("Treść błędu", urlConnection.getResponseMessage());
        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);

        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Rozpoznania",
                "Błąd pobierania informacji o rozpoznaniach", info);

    }
    // sentry end
}
