/*
 * Fetches one page of patients from the API on a background task and shows the result in a list.
 * call() checks the URL and the network, runs the HTTP request and parses each patient into the
 * shared Globals list and map. It records the outcome in responseType and returns the absolute
 * next-page link. setUiBeforeLoading and setDataAfterLoading bracket the work: before it they
 * raise the Globals loading flag and may show a progress bar, and after it they show either a
 * toast or the filled adapter and then undo the loading UI. The fields responseType, totalCounts
 * and nextUrl carry state from call() to setDataAfterLoading.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.patients.PatientAdapter;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPatients extends BaseTask<String> {

    private static final String URL_TAG = "G_GET_PATIENTS_URL";
    private static final String RESP_TAG = "G_GET_PATIENTS_RESP";

    private final Context context;
    private final int positionToScroll;
    private final ProgressBar scroll;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView patientsList;
    private final PatientAdapter patientAdapter;
    private final Globals globals;
    private final TextView patientCount;
    private final LinearLayout patientCountLayout;
    /**
     * Stays null until the first page parses, and only that first page's total_count is kept;
     * setDataAfterLoading writes it into the count view and Globals.
     */
    private Integer totalCounts = null;
    /**
     * Raw next link from the response meta, which may be relative to the API core address or
     * absolute.
     */
    private String next;
    /**
     * Absolute next-page URL returned by call(); it starts empty so the comparison in
     * getOnePageOfPatients differs on the first page, and it stays empty when no next link
     * arrives.
     */
    private String nextUrl = "";
    /**
     * Defaults to an unknown error, so any path that never assigns it (such as a null URL) ends in
     * the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetPatients(Context context, final Globals globals, final ListView patientsList, final PatientAdapter patientAdapter, final SwipeRefreshLayout swipeRefreshLayout,
                       final int positionToScroll, final ProgressBar scroll, final TextView patientCount, final LinearLayout patientCountLayout) {
        super();
        this.context = context;
        this.positionToScroll = positionToScroll;
        this.scroll = scroll;
        this.globals = globals;
        this.patientsList = patientsList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.patientAdapter = patientAdapter;
        this.patientCount = patientCount;
        this.patientCountLayout = patientCountLayout;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // Raised here and cleared at the end of setDataAfterLoading, whatever the outcome.
        globals.setGettingPatients(true);
        if (positionToScroll > 0) {
            scroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String call() {
        String urlString = getUrlString();
        // Returning here skips the request, and responseType keeps its unknown-error default.
        if (urlString == null) {
            return null;
        }
        if (Utils.isNetworkAvailable(context)) {
            getOnePageOfPatients(urlString, 0);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return nextUrl;
    }

    private void getOnePageOfPatients(String urlString, int numberOfRequest) {
        HttpsURLConnection connection = null;
        try {
            Log.d(URL_TAG, urlString);
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            connection.connect();
            StringBuilder builder = new StringBuilder();
            int responseCode = connection.getResponseCode();
            Log.d(RESP_TAG, connection.getResponseMessage());
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                while ((line = in.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                in.close();
                String json = builder.toString();
                JSONObject respObject = new JSONObject(json);
                // A missing "objects" or "meta" key throws a JSON exception, which the generic
                // catch maps to UNKNOWN_ERROR_TOKEN.
                JSONArray objects = respObject.getJSONArray("objects");
                JSONObject respMeta = respObject.getJSONObject("meta");
                if (totalCounts == null) {
                    totalCounts = respMeta.getInt("total_count");
                }
                // org.json's getString turns a JSON null into the text "null", which is why the
                // check further down compares against that string as well as Java null.
                next = respMeta.getString("next");

                for (int index = 0, size = objects.length(); index < size; index += 1) {
                    JSONObject jsonObject = objects.getJSONObject(index);
                    Patient patient = JSONObjectUtils.createPatientFromJson(globals, context, urlString, jsonObject);
                    // The list check depends on Patient equality, so an equal patient is not added
                    // twice, while the map is keyed by id and an entry with the same id is
                    // overwritten.
                    if (!globals.getAllPatients().contains(patient)) {
                        globals.getAllPatients().add(patient);
                    }
                    globals.getPatientsToGet().put(patient.getId(), patient);
                    // Cancellation is checked after each patient, so patients stored before the
                    // break stay in Globals and the page is still marked successful.
                    if (isCancelled()) {
                        break;
                    }
                }
                responseType = ApiTokenValues.SUCCESS_TOKEN;
            } else {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // The error body is appended to builder first so the error report below
                    // includes it in its info entry.
                    logMessage(builder, connection.getErrorStream());
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, connection, builder);
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    logMessage(builder, connection.getErrorStream());
                    responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                    logSentryError(urlString, connection, builder);
                } else {
                    logMessage(builder, connection.getErrorStream());
                    // 502/504, 400/408, 500 and 503 all count as server errors; any other non-200
                    // code, for example 404, becomes UNKNOWN_ERROR_TOKEN.
                    boolean gatewayTimeout = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    boolean requestTimeout = responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    boolean internalServerError = responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
                    boolean unavailable = responseCode == HttpURLConnection.HTTP_UNAVAILABLE;
                    if (gatewayTimeout || requestTimeout || internalServerError || unavailable) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    }
                    logSentryError(urlString, connection, builder);
                }
            }
        } catch (UnknownHostException e) {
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
            // The connection is released on every path, including after a parse failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The next page link may be given relative to the API core address
        if (next != null && !next.equals("null")) {
            // The link is resolved only when the network is still up and differs from the link
            // already held. Otherwise the outcome becomes NO_INTERNET_CONNECTION, even after a
            // successful page. Example: core "C" and next "/p?offset=20" give nextUrl
            // "C/p?offset=20"; a next that already starts with "C" is used as is.
            if (Utils.isNetworkAvailable(context) && !nextUrl.equals(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next))) {
                if (next != null && !next.isEmpty() && !next.equals("null")) {
                    nextUrl = next.startsWith(Urls.chooseProperlyCore(globals.isProd())) ? next : String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
                } else {
                    nextUrl = null;
                }
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
    }

    /**
     * Appends the stream's lines to builder, each followed by a newline, and leaves builder
     * unchanged when the server sent no error body.
     */
    private void logMessage(StringBuilder builder, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return;
        }
        String line;
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        while ((line = in.readLine()) != null) {
            builder.append(line).append("\n");
        }
        in.close();
    }

    @Override
    public void setDataAfterLoading(String nextUrl) {
        // Exactly one branch runs for the recorded outcome, and the cleanup after the chain runs
        // for all of them.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // Besides the toast, an unauthorized response logs the user off; the cast requires the
            // context to be an Activity.
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            handleUnauthorizedProblem();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // The adapter receives the whole accumulated Globals list, not just this page, and is
            // reattached; the setSelection below then restores the requested position.
            patientAdapter.setData(globals.getAllPatients());
            patientsList.setAdapter(patientAdapter);
            patientCount.setText(String.valueOf(totalCounts));
            globals.setPatientCount(totalCounts);
            patientCountLayout.setVisibility(View.VISIBLE);
        } else {
            handleUnknownError();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The position is applied only when it falls inside the adapter's current item count.
        if (positionToScroll > 0 && positionToScroll < patientAdapter.getCount()) {
            patientsList.setSelection(positionToScroll);
        }
        // Hides the progress bar only if setUiBeforeLoading made it visible.
        if (scroll != null && scroll.getVisibility() == View.VISIBLE) {
            scroll.setVisibility(View.GONE);
        }
        globals.setGettingPatients(false);
        ((MainActivity) context).enableAllMenuPositions(true);
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception together with the URL and the outcome already assigned, so each catch
     * must set responseType before calling this.
     */
    private void logSentryError(String urlString, Exception error) {
        HashMap<String, String> extraData = new HashMap<>();
        if (urlString != null) {
            extraData.put("url", urlString);
        }
        extraData.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, error, "Pacjent", "Błąd pobierania pacjentów", extraData);
    }

    /**
     * Reports an HTTP failure with the status code, status message and error body collected in
     * message; it asks the connection for the code again, so it must run before the connection is
     * disconnected.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder message) throws IOException {
        HashMap<String, String> extraData = new HashMap<>();
        if (urlString != null) {
            extraData.put("url", urlString);
        }
        extraData.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extraData.put("treść błędu", connection.getResponseMessage());
        extraData.put("info", message.toString());
        extraData.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Pacjent", "Błąd pobierania pacjentów", extraData);
    }
}
