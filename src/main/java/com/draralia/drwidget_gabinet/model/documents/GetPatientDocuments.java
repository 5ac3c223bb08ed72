/*
 * Fetches one page of a patient's documents over HTTPS and merges the parsed entries into the
 * patient's document list and the list view's adapter. setUiBeforeLoading shows either a small
 * bottom spinner when more pages are loaded or a blocking dialog whose Cancel button keeps
 * whatever was parsed so far. call runs the request in getOnePageOfDocuments, which turns each
 * JSON object into a Document through createDocumentFromJson. setDataAfterLoading then reacts to
 * the outcome stored in responseType. The worker fills patientDocuments while the Cancel handler
 * copies it on the UI thread, so both take its lock.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.documents.DocumentPatientAdapter;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.DoctorProgressBarDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPatientDocuments extends BaseTask<String> {
    private static final String URL_TAG = "G_GET_DOCS_URL";
    private static final String RESP_TAG = "G_GET_DOCS_RESP";
    private static final String JSON_TAG = "G_GET_DOCS_JSON_RESP";

    /**
     * Documents parsed from this page. The add on the worker thread and the Cancel handler's copy
     * on the UI thread both lock on this list.
     */
    private final ArrayList<Document> patientDocuments = new ArrayList<>();
    /**
     * Set from meta.total_count only the first time a page is parsed. It stays null if no page
     * succeeded.
     */
    private Integer totalCount = null;
    /**
     * nextUrl holds the full address of the following page and is what call returns. next is the
     * raw meta.next value and stays null unless a 200 response was parsed.
     */
    private String nextUrl = "", next;
    //progress dialog
    private DoctorProgressBarDialog progressDialog;
    /**
     * Written by the Cancel button on the UI thread and read after the request on the worker
     * thread; volatile makes that write visible across the two threads.
     */
    private volatile boolean canceled = false;

    private final Globals globals;
    /**
     * Outcome of the request. It starts as unknown error, so setDataAfterLoading shows the
     * unknown-error toast if nothing else is ever assigned.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Body read from the connection's error stream. It is added to Sentry reports when not empty.
     */
    private String error = "";

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final Context context;
    private final ListView documentsList;

    /**
     * A value above zero means more rows are being loaded under existing ones, so only the bottom
     * spinner is shown instead of the dialog.
     */
    private final int positionToScroll;
    private final ProgressBar scroll;

    private final Patient patient;

    public GetPatientDocuments(Context context, Globals globals, ListView documentsList, SwipeRefreshLayout swipeRefreshLayout,
                               int positionToScroll, ProgressBar scroll, Patient patient) {
        super();
        this.positionToScroll = positionToScroll;
        this.scroll = scroll;
        this.context = context;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.documentsList = documentsList;
        this.patient = patient;
    }

    /**
     * Creates a new SimpleDateFormat on each call because that class keeps mutable state and is
     * not thread-safe. Its pattern spans exactly 19 characters, matching the cut made in
     * createDocumentFromJson.
     */
    private static Date parse(String text) throws java.text.ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return formatter.parse(text);
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        if (positionToScroll > 0) {
            scroll.setVisibility(View.VISIBLE);
        } else {
            // The dialog is built once and reused if this method runs again on the same task.
            if (progressDialog == null) {
                progressDialog = new DoctorProgressBarDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setTitle(context.getString(R.string.wait));
            progressDialog.setMessage(context.getString(R.string.gettingPatientDocuments));
            // Back presses and outside touches cannot close it, so its Cancel button is the only
            // way out.
            progressDialog.setCancelable(false);

            // The context must be an Activity or the cast fails. A finishing activity can no
            // longer host a dialog, so showing is skipped then.
            if (!((Activity) context).isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            if (progressDialog != null) {
                // Stops the load early. The flag keeps getOnePageOfDocuments from computing a next
                // page, cancel(true) stops the task, and the documents parsed so far are copied
                // under the lock before being handed to the patient and the adapter.
                progressDialog.getCancel().setOnClickListener(v -> {
                    canceled = true;
                    cancel(true);

                    ArrayList<Document> parsedDocuments;
                    synchronized (patientDocuments) {
                        parsedDocuments = new ArrayList<>(patientDocuments);
                    }
                    patient.getPatientDocuments().addAll(parsedDocuments);
                    globals.setShouldReloadDocuments(false);
                    DocumentPatientAdapter adapter;
                    // When the list has header or footer views, ListView wraps the real adapter in
                    // a HeaderViewListAdapter, so it is unwrapped here. Either way it must be a
                    // DocumentPatientAdapter or the cast fails.
                    if (documentsList.getAdapter() instanceof HeaderViewListAdapter) {
                        adapter = (DocumentPatientAdapter) ((HeaderViewListAdapter) documentsList.getAdapter()).getWrappedAdapter();
                    } else {
                        adapter = (DocumentPatientAdapter) documentsList.getAdapter();
                    }
                    // Unlike the success path, the adapter gets only the partial copy, not the
                    // patient's whole list.
                    adapter.setData(parsedDocuments, documentsList);

                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    progressDialog.cancel();
                });
            }
        }
    }

    @Override
    public String call() {
        // If no address is available, nothing is fetched and null is returned with responseType
        // left unchanged.
        String url = getUrlString();
        if (url == null)
            return null;
        if (Utils.isNetworkAvailable(context)) {
            getOnePageOfDocuments(url);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        // This stays empty unless a further page was found.
        return nextUrl;
    }

    private void getOnePageOfDocuments(String url) {
        Log.d(URL_TAG, url);
        HttpsURLConnection conn = null;

        try {
            URL getUrl = new URL(url);
            conn = (HttpsURLConnection) getUrl.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            // Both read and connect timeouts are 10 seconds, which converts to 10000 ms.
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));

            conn.connect();
            StringBuilder responseSB = new StringBuilder();
            String output, response;

            int HttpResult = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            Log.d(RESP_TAG, String.format("%d: %s", HttpResult, responseMessage));
            // Any error body is captured first so the error branches and the exception logging can
            // report it.
            if (conn.getErrorStream() != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
                while ((output = br.readLine()) != null) {
                    responseSB.append(output);
                    responseSB.append("\n");
                }

                br.close();
                response = responseSB.toString();
                error = response;
                Log.d(RESP_TAG, error);
            }

            if (HttpResult == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                while ((output = br.readLine()) != null) {
                    responseSB.append(output);
                    responseSB.append("\n");
                }

                br.close();
                response = responseSB.toString();

                responseType = ApiTokenValues.SUCCESS_TOKEN;

                // The expected shape is an object with an "objects" array of documents and a
                // "meta" object holding total_count and next. A missing key throws JSONException,
                // which is reported as a server error.
                JSONObject responseObject = new JSONObject(response);
                Log.d(JSON_TAG, responseObject.toString());
                JSONArray visitsArray = responseObject.getJSONArray("objects");
                JSONObject meta = responseObject.getJSONObject("meta");
                if (totalCount == null) {
                    totalCount = meta.getInt("total_count");
                }

                // A JSON null here comes back from getString as the text "null", which the check
                // after the request tests for.
                next = meta.getString("next");

                for (int i = 0; i < visitsArray.length(); i++) {
                    JSONObject obj = visitsArray.getJSONObject(i);
                    Document document = createDocumentFromJson(url, obj);
                    synchronized (patientDocuments) {
                        patientDocuments.add(document);
                    }
                    // The check runs after each add, so a cancelled task stops right after the
                    // document it just added.
                    if (isCancelled())
                        break;
                }
                responseType = ApiTokenValues.SUCCESS_TOKEN;
            } else if (HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED ||
                    HttpResult == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                // logSentryError queries the connection again and may throw IOException. The catch
                // below then turns that into a server error and reports it a second time.
                logSentryError(url, conn);
            } else if (HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY ||
                    HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST ||
                    HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
                    HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                    HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, conn);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, conn);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            // Disconnect runs on every path, including exceptions.
            if (conn != null)
                conn.disconnect();
        }

        // Runs only when a 200 page carried a non-null next and the user did not cancel. next is
        // appended with no separator to the base address chosen by globals.isProd(), so base B and
        // next P give BP. If the network is gone or that address equals the stored nextUrl, the
        // outcome becomes no connection instead.
        if (!canceled && next != null && !next.equals("null")) {
            if (Utils.isNetworkAvailable(context) && !nextUrl.equals(String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()), next))) {
                nextUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
    }

    private Document createDocumentFromJson(String url, JSONObject obj) {
        Document document = new Document();
        document.setId(JsonUtils.getInt(globals, context, url, obj, "id"));
        document.setNote(JsonUtils.getString(globals, context, url, obj, "note"));
        document.setFilename(JsonUtils.getString(globals, context, url, obj, "original_filename"));
        document.setPerson(JsonUtils.getString(globals, context, url, obj, "person"));
        document.setPatientUri(JsonUtils.getString(globals, context, url, obj, "patient"));
        document.setResourceUri(JsonUtils.getString(globals, context, url, obj, "resource_uri"));
        String uploadedDate = JsonUtils.getString(globals, context, url, obj, "uploaded_date");
        // The date pattern is 19 characters long (yyyy-MM-ddTHH:mm:ss), so anything beyond it,
        // such as fractions of a second or a zone suffix, is cut off before parsing.
        if (uploadedDate.length() > 19)
            uploadedDate = uploadedDate.substring(0, 19);

        Date uploadedDateDate = null;
        // A parse failure is reported to Sentry and leaves the uploaded date null; the document is
        // still kept.
        try {
            uploadedDateDate = parse(uploadedDate);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            HashMap<String, String> data = new HashMap<>();
            data.put("data", uploadedDate);
            SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Dokumenty", "Błąd parsowania daty", data);
        }
        document.setUploadedDate(uploadedDateDate);
        return document;
    }

    @Override
    public void setDataAfterLoading(String result) {
        // Exactly one branch runs, and the cleanup below runs for every outcome.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // The context must be an Activity here as well. After the toast, the user is logged
            // off.
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            patient.getPatientDocuments().addAll(patientDocuments);
            globals.setShouldReloadDocuments(false);
            DocumentPatientAdapter adapter;
            if (documentsList.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (DocumentPatientAdapter) ((HeaderViewListAdapter) documentsList.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (DocumentPatientAdapter) documentsList.getAdapter();
            }
            // The adapter receives the patient's full list, which now includes this page appended
            // after the earlier ones.
            adapter.setData(patient.getPatientDocuments(), documentsList);
        } else {
            handleUnknownError();
        }

        // The dialog is dismissed, the spinner hidden and the refresh indicator stopped for every
        // outcome.
        if (progressDialog != null)
            progressDialog.dismiss();

        scroll.setVisibility(View.GONE);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, R.string.noNetworkDocumentsError, Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, R.string.connectionRefusedDocumentError, Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, R.string.unknownDocumentError, Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, R.string.no_mobile_permission_info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        super.cancel(mayInterruptIfRunning);
    }

    /**
     * Reports an exception with the request address, the current responseType name, patient
     * details and any captured error body. responseType must already be set, and each caller sets
     * it first.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> data = new HashMap<>();
        if (url != null)
            data.put("url", url);
        data.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(data, patient);
        if (error != null && !error.isEmpty())
            data.put("error", error);
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Dokumenty",
                "Błąd pobierania dokumentów pacjenta", data);
    }

    /**
     * Reports an HTTP failure with the status code and message read again from the connection.
     * Those calls can throw IOException, which propagates to the caller.
     */
    private void logSentryError(String url, HttpsURLConnection conn) throws IOException {
        HashMap<String, String> data = new HashMap<>();
        if (url != null)
            data.put("url", url);
        data.put("kod błędu", String.valueOf(conn.getResponseCode()));
        data.put("treść błędu", conn.getResponseMessage());
        data.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(data, patient);
        if (error != null && !error.isEmpty())
            data.put("error", error);
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(),
                "Dokumenty", "Błąd pobierania dokumentów pacjenta", data);
    }
}
