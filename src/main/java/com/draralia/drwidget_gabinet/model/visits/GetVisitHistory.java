/*
 * Loads one page of a patient's visit history from the paginated server API on a background task,
 * then shows it in a list adapter on the UI thread. setUiBeforeLoading shows a cancellable spinner
 * dialog, call builds the URL and fetches one page through getOnePageOfVisits, which turns each
 * JSON result into a Visit through createVisitFromJson, and setDataAfterLoading maps the recorded
 * responseType to either an adapter update or an error message. The worker and the UI share the
 * visits list, responseType, error and nextUrl; only the visits list is guarded by a lock. call
 * returns the next page link so that a caller can start another task for it.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.VisitHistoryAdapter;
import com.draralia.drwidget_gabinet.entity.Doctor;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class GetVisitHistory extends BaseTask<String> {

    /**
     * Resolved once in the constructor and used only to pop the back stack from the no-permissions
     * dialog.
     */
    private final NavController navController;
    private final NavigateActivity activity;
    private final Globals globals;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * Filled on the worker thread and copied on the UI thread by the cancel button, so every
     * access is made while holding its own lock.
     */
    private final ArrayList<Visit> visits = new ArrayList<>();

    /**
     * Stays null until a successful page sets it from the response's count field; a failed request
     * leaves it null.
     */
    private Integer totalCount = null;

    /**
     * Starts as an unknown error, so any path that exits without assigning it is reported to the
     * user as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * Holds the server's error stream body, if there was one, so both logSentryError overloads can
     * attach it.
     */
    private String error = "";
    private final VisitHistoryAdapter visitAdapter;
    private final ListView visitList;
    private final Patient patient;
    /**
     * Starts empty; a successful page sets it to the response's next link, or to null on the last
     * page. Failed requests leave it empty, so callers see an empty string, not null.
     */
    private String nextUrl;
    /**
     * Zero or below asks for the blocking spinner dialog; a positive value relies on progressBar
     * alone.
     */
    private final int positionToScroll;
    private final ProgressBar progressBar;

    private static final String URL_TAG = "GET_HIS_VISIT_URL";
    private static final String RESP_TAG = "GET_HIS_VISIT_RESP";
    private static final String JSON_TAG = "GET_HIS_VISIT_JSON_RESP";

    public GetVisitHistory(NavigateActivity activity, Globals globals, SwipeRefreshLayout swipeRefreshLayout,
                           ListView visitList, VisitHistoryAdapter visitAdapter, Patient patient,
                           int positionToScroll, ProgressBar progressBar) {
        this.patient = patient;
        this.positionToScroll = positionToScroll;
        this.progressBar = progressBar;
        this.nextUrl = "";
        this.activity = activity;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.visitAdapter = visitAdapter;
        this.visitList = visitList;
        // Navigation.findNavController throws if the activity has no nav_host_fragment view, so
        // the task must be built inside an activity that hosts it.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The dialog is only built for an initial load; paging loads with a scroll position get no
        // dialog, so progressDialog stays null and every later use checks for null.
        if (positionToScroll <= 0) {
            progressDialog = new DoctorProgressSpinnerDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.getString(R.string.getting_visits));
            progressDialog.setCancelable(false);
            // Showing a dialog on a finishing activity fails, so the show is skipped; the dialog
            // is still built and its cancel button still wired.
            if (!activity.isFinishing()) {
                if(progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            if(progressDialog != null) {
                progressDialog.getCancel().setOnClickListener(view -> {
                    this.cancel(true);
                    if(visitAdapter != null) {
                        ArrayList<Visit> snapshot;
                        // The worker may still be adding visits, so the list is copied under the
                        // same lock the worker uses before the adapter receives it. Visits already
                        // parsed stay visible after a cancel.
                        synchronized (visits) {
                            snapshot = new ArrayList<>(visits);
                        }
                        visitAdapter.setData(snapshot, visitList);
                    }
                    if(swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    progressDialog.cancel();
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public String call() {

        String urlString;

        // With no logged user or user id, the task returns null and leaves responseType as an
        // unknown error, which setDataAfterLoading reports.
        if (globals.getLoggedUser() == null || globals.getLoggedUser().getId() == null) {
            return null;
        } else {
            if (Utils.isNetworkAvailable(activity)) {
                urlString = getUrlString();
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                return null;
            }
        }

        if (urlString == null) {
            return null;
        }

        // Network availability is checked a second time because building the URL happens between
        // the two checks.
        if (Utils.isNetworkAvailable(activity)) {
            getOnePageOfVisits(urlString);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        // On success this is the next page link or null; on any failure it is still the empty
        // string set in the constructor.
        return nextUrl;
    }

    private void getOnePageOfVisits(String urlToConnect) {
        Log.d(URL_TAG, urlToConnect);
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlToConnect);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            String type = "GET";
            urlConnection.setRequestMethod(type);

            urlConnection.connect();
            StringBuilder result = new StringBuilder();
            String responseString;
            int statusCode = urlConnection.getResponseCode();
            InputStream errorStream = urlConnection.getErrorStream();
            // The error stream is drained before checking the status so its text lands in error
            // and in result, and later goes to the Sentry report.
            if (errorStream != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8))) {
                    while ((responseString = reader.readLine()) != null) {
                        result.append(responseString);
                        result.append("\n");
                    }
                }
                error = result.toString();
                Log.d(RESP_TAG, error);
            }

            if (statusCode == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    while ((responseString = reader.readLine()) != null) {
                        result.append(responseString);
                        result.append("\n");
                    }
                }
                responseString = result.toString();
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject mainJson = new JSONObject(responseString);
                JSONArray visitsArray = mainJson.getJSONArray("results");
                Log.d(JSON_TAG, visitsArray.toString());
                // Only the first page fixes the total count, so a count returned with later data
                // does not overwrite it.
                if(totalCount == null) {
                    totalCount = JsonUtils.getInt(globals, activity, urlToConnect, mainJson, "count");
                }
                // A JSON null next means the last page, so nextUrl becomes null and callers stop
                // paging.
                if(!mainJson.isNull("next")) {
                    nextUrl = JsonUtils.getString(globals, activity, urlToConnect, mainJson, "next");
                } else {
                    nextUrl = null;
                }
                for (int i = 0; i < visitsArray.length(); i++) {
                    JSONObject visitJsonObject = visitsArray.getJSONObject(i);
                    Visit visit = createVisitFromJson(urlToConnect, visitJsonObject);
                    synchronized (visits) {
                        visits.add(visit);
                    }
                    // Cancellation is checked after each visit is stored, so a cancel stops
                    // parsing but keeps the visits already added.
                    if(isCancelled()) {
                        break;
                    }
                }
            } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(urlToConnect, urlConnection, result);
            } else {
                // 500 becomes SPECIAL_ERROR, which setDataAfterLoading shows as a missing facility
                // permission dialog, not as a server error.
                if (statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    logSentryError(urlToConnect, urlConnection, result);
                } else if (statusCode == HttpsURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlToConnect, urlConnection, result);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlToConnect, urlConnection, result);
                }
            }
            urlConnection.disconnect();
            Log.d(RESP_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlToConnect, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlToConnect, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlToConnect, e);
        } finally {
            // Runs on every path, including exceptions thrown before the disconnect inside the try
            // block.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds one Visit from a results element; the patient comes from this task, not from the
     * JSON. A missing doctor object makes getJSONObject throw a JSONException, which fails the
     * page.
     */
    private Visit createVisitFromJson(String urlToConnect, JSONObject visitJsonObject) throws JSONException {
        Visit visit = new Visit();
        visit.setDate(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "date"));
        visit.setVisitId(JsonUtils.getInt(globals, activity, urlToConnect, visitJsonObject, "id"));
        // A null or empty recipe_order_id gives id -1 and no recipe order; a value such as "42"
        // gives id 42 and sets the flag to true.
        if(!visitJsonObject.isNull("recipe_order_id")) {
            String recipeOrderId = JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "recipe_order_id");
            if(recipeOrderId.isEmpty()) {
                visit.setRecipeOrderId(-1L);
                visit.setRecipeOrder(false);
            } else {
                visit.setRecipeOrderId(Long.parseLong(recipeOrderId));
                visit.setRecipeOrder(true);
            }
        } else {
            visit.setRecipeOrderId(-1L);
            visit.setRecipeOrder(false);
        }
        // An explicit recipe_order value overrides the flag derived from the id, so id "42" with
        // recipe_order false yields id 42 and flag false.
        if(!visitJsonObject.isNull("recipe_order")) {
            visit.setRecipeOrder(JsonUtils.getBoolean(globals, activity, urlToConnect, visitJsonObject, "recipe_order"));
        }
        visit.setState(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "state"));
        visit.setTimeFrom(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "timeFrom"));
        // The comparison time is filled from timeFrom as well, not from timeTo.
        visit.setTimeToCompare(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "timeTo"));
        visit.setVisitNote(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "note"));
        visit.setPatientUri(patient.getPatientUri());
        visit.setPatient(patient);
        visit.setOfficeId(JsonUtils.getLong(globals, activity, urlToConnect, visitJsonObject, "office"));
        visit.setOfficeName(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "office_name"));
        visit.setDepartmentId(JsonUtils.getInt(globals, activity, urlToConnect, visitJsonObject, "department"));


        JSONObject doctorJSONObject = visitJsonObject.getJSONObject("doctor");
        Doctor doctor = new Doctor();
        doctor.setFirstName(JsonUtils.getString(globals, activity, urlToConnect, doctorJSONObject, "first_name"));
        doctor.setLastName(JsonUtils.getString(globals, activity, urlToConnect, doctorJSONObject, "last_name"));
        doctor.setId(JsonUtils.getInt(globals, activity, urlToConnect, doctorJSONObject, "id"));
        doctor.setPwz(JsonUtils.getString(globals, activity, urlToConnect, doctorJSONObject, "pwz"));
        // A doctor without academic_degree gets an empty title, not null.
        if(doctorJSONObject.has("academic_degree")) {
            doctor.setMedTitle(JsonUtils.getString(globals, activity, urlToConnect, doctorJSONObject, "academic_degree"));
        } else {
            doctor.setMedTitle("");
        }
        visit.setDoctor(doctor);
        // visit_kind is optional; when it is absent or null, the Visit keeps whatever default it
        // was created with.
        if(visitJsonObject.has("visit_kind")) {
            if(!visitJsonObject.isNull("visit_kind")) {
                visit.setVisitKind(JsonUtils.getString(globals, activity, urlToConnect, visitJsonObject, "visit_kind"));
            }
        }
        return visit;
    }

    @Override
    public void setDataAfterLoading(String jsonDoctors) {

        // The checks run in a fixed order, so the first match wins; a null token is tested before
        // success, so even a successful page is then reported as an unknown error and the user is
        // logged off.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleNoPermissions();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // The toast is shown before logOff so it is queued while the activity is still in use.
            MainActivity.logOff(activity, globals,true);
        } else if (globals.getToken() == null || responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
            if (globals.getToken() == null) {
                MainActivity.logOff(activity, globals,true);
            }
        } else {
            if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

                if(visitAdapter != null) {
                    // Success passes the live list itself, not a copy, since the worker has
                    // finished adding to it by this point.
                    visitAdapter.setData(visits, visitList);
                }
            } else {
                handleUnknownError();
            }
        }
        // Cleanup runs after every outcome so no spinner, refresh indicator or progress bar stays
        // visible after an error.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a one-button dialog whose OK pops the navigation back stack; on tablets the dialog
     * window is fixed at 400 by 400 dp.
     */
    private void handleNoPermissions() {
        View.OnClickListener listener = view -> {
            navController.popBackStack();
        };
        AlertDialog alertDialog = FragmentDialogUtil.
                showOneAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(R.string.errorFound),
                        R.id.dialog_title,
                        activity.getString(R.string.noFacilityPermissions),
                        R.id.dialogText,
                        activity.getString(R.string.okText),
                        R.id.acceptButton,
                        listener, true, R.layout.info_dialog);
        if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),
                    GraphicUtils.dpToPxInt(400));
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(
                activity,
                activity.getString(R.string.no_connection_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity,
                activity.getString(R.string.connection_refused_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity,
                activity.getString(R.string.unknown_error_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info),
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Hides the dialog and the refresh indicator before delegating, so the UI is cleared even if
     * setDataAfterLoading never runs after a cancel.
     */
    @Override
    public void cancel(boolean b) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.cancel(b);
    }

    /**
     * Reports an exception with the URL and the current responseType, plus the error stream body
     * when one was read.
     */
    private void logSentryError(String requestAddress, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if (requestAddress != null) {
            extras.put("url", requestAddress);
        }
        extras.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) {
            extras.put("error", error);
        }
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta",
                "Błąd pobierania wizyt na dany dzień", extras);
    }

    /**
     * Reads the status code and message again from the connection, so it can throw IOException;
     * from getOnePageOfVisits that lands in the IOException handler, which sets a server error and
     * reports again.
     */
    private void logSentryError(String urlString, HttpsURLConnection urlConnection, StringBuilder result) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if (urlString != null) {
            extras.put("url", urlString);
        }
        extras.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        extras.put("treść błędu", urlConnection.getResponseMessage());
        extras.put("info", result.toString());
        extras.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) {
            extras.put("error", error);
        }
        // Passes the responseType name in place of an exception so that Sentry entries are grouped
        // by outcome.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
                "Wizyta", "Błąd pobierania wizyt na dany dzień",
                extras);
    }
}
