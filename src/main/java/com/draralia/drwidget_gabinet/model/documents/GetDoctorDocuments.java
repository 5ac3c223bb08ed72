/*
 * Fetches one page of a doctor's documents over HTTPS in the background, turns each JSON entry in
 * "objects" into a Document, and merges the results into the shared list in globals and into a
 * list private to this task. setUiBeforeLoading shows either an inline progress bar, when
 * positionToScroll is above zero, or a blocking dialog whose cancel button stops the task and
 * hands the adapter only what this run gathered. call checks connectivity, loads the page and
 * returns the next-page address built from meta.next. responseType records the outcome;
 * setDataAfterLoading reads it on completion to show a toast, log off or refresh the adapter, then
 * hides every loading indicator.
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
import com.draralia.drwidget_gabinet.adapters.documents.DocumentDoctorAdapter;
import com.draralia.drwidget_gabinet.entity.Document;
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

/**
 * The String result is nextUrl: the full address of the following page, or an empty string when no
 * new one was found.
 */
public class GetDoctorDocuments extends BaseTask<String> {

    private static final String JSON_TAG = "G_GET_DDOCS_JSON_RESP";
    private static final String RESP_TAG = "G_GET_DDOCS_RESP";
    private static final String URL_TAG = "G_GET_DDOCS_URL";

    /**
     * Holds only documents parsed by this task instance; the cancel handler uses it to replace the
     * shared list, so a cancelled load shows just what arrived.
     */
    private final ArrayList<Document> doctorDocuments = new ArrayList<>();
    /**
     * Filled from the first successful page's meta and kept unchanged afterwards.
     */
    private Integer totalCount = null;
    private String next;
    /**
     * Starts empty, so call returns "" when the response carries no further page; it is also
     * compared against each newly built address.
     */
    private String nextUrl = "";
    /**
     * Set only by the dialog's cancel button, and it stops the next-page address from being built.
     */
    private boolean canceled = false;
    private DoctorProgressBarDialog progressDialog;

    /**
     * Defaults to an unknown error, so a run that never assigns it ends with the unknown-error
     * toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Body read from the error stream; it is attached to both Sentry reports when non-empty.
     */
    private String error = "";

    private final Context context;
    private final ListView documentsList;
    private final Globals globals;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final int positionToScroll;
    private final ProgressBar scroll;
    private final boolean onlyNieprzypisane;

    public GetDoctorDocuments(Context context, Globals globals, ListView documentsList, SwipeRefreshLayout swipeRefreshLayout, int positionToScroll, ProgressBar scroll, boolean onlyNieprzypisane) {
        super();
        this.positionToScroll = positionToScroll;
        this.scroll = scroll;
        this.context = context;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.documentsList = documentsList;
        this.onlyNieprzypisane = onlyNieprzypisane;
    }

    /**
     * A new formatter per call; it expects the 19-character form
     * year-month-day'T'hour:minute:second with no zone part, read in the device's default time
     * zone.
     */
    private static Date parse(String input) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return parser.parse(input);
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // A positive scroll position selects the small inline bar instead of the modal dialog.
        if (positionToScroll > 0) {
            scroll.setVisibility(View.VISIBLE);
        } else {
            // The dialog is created once per task and reused if this method runs again.
            if (progressDialog == null) {
                progressDialog = new DoctorProgressBarDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setTitle(context.getString(R.string.wait));
            progressDialog.setMessage(context.getString(R.string.gettingDoctorDocuments));
            progressDialog.setCancelable(false);
            // The cast assumes context is an Activity; the dialog is not shown while that Activity
            // is finishing.
            boolean finishing = ((Activity) context).isFinishing();

            if (!finishing && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            if (progressDialog != null) {
                // cancel(true) also dismisses the dialog and stops the refresh spinner through the
                // override below, then the shared list is replaced by this run's documents only.
                progressDialog.getCancel().setOnClickListener(v -> {
                    cancel(true);
                    canceled = true;

                    globals.getDoctorDocuments().clear();
                    globals.getDoctorDocuments().addAll(doctorDocuments);

                    DocumentDoctorAdapter adapter;
                    // A ListView with headers or footers wraps its adapter in a
                    // HeaderViewListAdapter, so the DocumentDoctorAdapter has to be unwrapped
                    // first.
                    if (documentsList.getAdapter() instanceof HeaderViewListAdapter) {
                        adapter = (DocumentDoctorAdapter) ((HeaderViewListAdapter) documentsList.getAdapter()).getWrappedAdapter();
                    } else {
                        adapter = (DocumentDoctorAdapter) documentsList.getAdapter();
                    }
                    adapter.setData(doctorDocuments, documentsList, onlyNieprzypisane);
                    globals.setShouldReloadDocuments(false);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    progressDialog.cancel();
                });
            }
        }
    }

    @Override
    public String call() {
        // Returns null without any network access when no address is available.
        final String url = getUrlString();
        if (url == null) return null;

        boolean isNetwork = Utils.isNetworkAvailable(context);
        if (isNetwork) {
            getOnePageOfDocuments(url);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        // Stays "" when there is no network, because no page was requested.
        return nextUrl;
    }

    private void getOnePageOfDocuments(String url) {

        Log.d(URL_TAG, url);
        HttpsURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        try {
            URL urlObject = new URL(url);
            urlConnection = (HttpsURLConnection) urlObject.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");


            // Both timeouts are 10 seconds, which toMillis turns into 10000 ms before the int
            // cast.
            urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));

            urlConnection.connect();
            StringBuilder result = new StringBuilder();

            int statusCode = urlConnection.getResponseCode();
            String response = urlConnection.getResponseMessage();
            Log.d(RESP_TAG, String.format("%d: %s", statusCode, response));

            // The error stream is read before the status check, so its text ends up in error for
            // the Sentry reports.
            if (urlConnection.getErrorStream() != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    result.append(inputLine).append("\n");
                }
                bufferedReader.close();
                error = result.toString();
                Log.d(RESP_TAG, error);
            }

            if (statusCode == HttpsURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    result.append(inputLine).append("\n");
                }
                bufferedReader.close();

                String resultString = result.toString();
                Log.d(RESP_TAG, resultString);
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject wholeJSON = new JSONObject(resultString);
                Log.d(JSON_TAG, wholeJSON.toString());
                JSONArray objects = wholeJSON.getJSONArray("objects");
                JSONObject meta = wholeJSON.getJSONObject("meta");

                // Only the first page sets the total; later pages leave it unchanged.
                if (totalCount == null) {
                    totalCount = meta.getInt("total_count");
                }
                // A JSON null here comes back as the text "null", which the check after the
                // request treats as the last page.
                next = meta.getString("next");

                Document document;
                for (int i = 0; i < objects.length(); i++) {
                    document = createDocumentFromJson(url, objects.getJSONObject(i));

                    // Duplicates are skipped by Document equality, so pulling to refresh over
                    // pages already loaded does not repeat entries.
                    if (!globals.getDoctorDocuments().contains(document))
                        globals.getDoctorDocuments().add(document);
                    if (!doctorDocuments.contains(document))
                        doctorDocuments.add(document);
                    // The check comes after adding, so the current document is kept before the
                    // loop stops.
                    if (isCancelled()) break;
                }
                responseType = ApiTokenValues.SUCCESS_TOKEN;
            } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED)  { // Jeśli błąd wynika z nieautoryzowanego dostępu
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection);
            } else {
                // 400, 403, 408, 500, 502, 503 and 504 count as server errors; any other code,
                // such as 404, is reported as unknown.
                boolean isServerError = statusCode == HttpsURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                        || statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                        || statusCode == HttpsURLConnection.HTTP_FORBIDDEN || statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR
                        || statusCode == HttpsURLConnection.HTTP_UNAVAILABLE;
                if (isServerError) responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                else responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection);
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
            // Closing again here covers readers left open by an exception; a second close on an
            // already closed BufferedReader has no effect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // For example, with core address C and next "/x?offset=20", nextUrl becomes
        // "C/x?offset=20". It is stored only while the network is up and the address differs from
        // the one already held; otherwise the outcome becomes NO_INTERNET_CONNECTION.
        if (!canceled && next != null && !next.equals("null")) {
            if (Utils.isNetworkAvailable(context)
                    && !nextUrl.equals(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next))) {
                nextUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
            }
            else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
    }

    /**
     * Each field is read through JsonUtils, which receives globals, context and the page URL along
     * with the key.
     */
    private Document createDocumentFromJson(String url, JSONObject object) {
        Document document = new Document();

        document.setId(JsonUtils.getInt(globals, context, url, object, "id"));
        document.setNote(JsonUtils.getString(globals, context, url, object, "note"));
        document.setFilename(JsonUtils.getString(globals, context, url, object, "original_filename"));
        document.setPerson(JsonUtils.getString(globals, context, url, object, "person"));

        document.setPatientUri(JsonUtils.getString(globals, context, url, object, "patient"));
        document.setResourceUri(JsonUtils.getString(globals, context, url, object, "resource_uri"));
        String uploadedDate = JsonUtils.getString(globals, context, url, object, "uploaded_date");
        // Anything past 19 characters, such as fractional seconds or a zone suffix, is cut so the
        // value fits the parse pattern; a 26-character value ending in ".123456" becomes its first
        // 19 characters.
        if (uploadedDate.length() > 19) {
            uploadedDate = uploadedDate.substring(0, 19);
        }
        Date uploadDate = null;
        try {
            uploadDate = parse(uploadedDate);
        } catch (ParseException e) {
            e.printStackTrace();

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("data", uploadedDate);
            SentryUtilsGabinet.logSentryHttpError(
                    globals,
                    context,
                    e,
                    "Dokumenty",
                    "Błąd parsowania daty",
                    paramsMap
            );
        }
        document.setUploadedDate(uploadDate);
        return document;
    }

    @Override
    public void setDataAfterLoading(String obj) {
        // Only one branch runs, chosen from the outcome recorded during call.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // An unauthorized response shows the permission toast and then logs the user off.
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            globals.setShouldReloadDocuments(false);
            DocumentDoctorAdapter adapter;
            if (documentsList.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (DocumentDoctorAdapter) ((HeaderViewListAdapter) documentsList.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (DocumentDoctorAdapter) documentsList.getAdapter();
            }
            // The adapter gets the whole shared list, so earlier pages remain shown alongside the
            // new one.
            adapter.setData(globals.getDoctorDocuments(), documentsList, onlyNieprzypisane);
        } else {
            handleUnknownError();
        }
        // All three loading indicators are cleared whatever the outcome; the dialog is null when
        // the inline bar was used.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        scroll.setVisibility(View.GONE);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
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
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.cancel(mayInterruptIfRunning);
    }

    /**
     * Builds the Sentry parameters from the URL, the response type's name and any error-stream
     * body, and passes the exception along.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (url != null) {
            paramsMap.put("url", url);
        }
        paramsMap.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) paramsMap.put("error", error);
        SentryUtilsGabinet.logSentryHttpError(
                globals,
                context,
                e,
                "Dokumenty",
                "Błąd pobierania informacji o dokumentach lekarza",
                paramsMap
        );
    }

    /**
     * Adds the HTTP status code and message and reports the response type's name instead of an
     * exception. An IOException from reading the status again is caught by the handler in
     * getOnePageOfDocuments, which then records a server error.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection) throws IOException {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (url != null) {
            paramsMap.put("url", url);
        }
        paramsMap.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        paramsMap.put("treść błędu", urlConnection.getResponseMessage());
        paramsMap.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) paramsMap.put("error", error);
        SentryUtilsGabinet.logSentryHttpError(
                globals,
                context,
                responseType.name(),
                "Dokumenty",
                "Błąd pobierania informacji o dokumentach lekarza",
                paramsMap
        );
    }
}
