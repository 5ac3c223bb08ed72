/*
 * Loads one day's visits for the logged-in user from a paged HTTPS JSON API, keeps or drops
 * closed, canceled and archived visits according to saved preferences, and hands the list to
 * either a VisitAdapter or a caller-owned list. setUiBeforeLoading marks loading in globals.
 * call() then starts getOnePageOfVisits, which recurses along each page's meta.next cursor and
 * builds each item with createVisitFromJson. The shared responseType field records the outcome of
 * the last page handled, and setDataAfterLoading branches on it to show an error toast or publish
 * the result. On success it also requests the month's visit days, and on every path it clears the
 * loading flags.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet.entity.Doctor;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitListForADayForRegistration extends BaseTask<ArrayList<Visit>> {

    /**
     * Log tags for the request URL, the parsed objects array and the HTTP response message.
     */
    private static final String URL_TAG = "GET_VISITS_URL";
    private static final String JSON_TAG = "GET_VISITS_JSON_RESP";
    private static final String RESP_TAG = "GET_VISITS_RESP";

    /**
     * SharedPreferences keys in the "GABINET" file, read by the shouldShow helpers and by
     * setDataAfterLoading to filter visits and build the visit-days query.
     */
    public static final String SHOW_CLOSED_VISITS = "ended_visit_visible";
    public static final String SHOW_CANCELED_VISITS = "canceled_visit_visible";
    public static final String SHOW_ARCHIVED_VISITS = "archieved_visit_visible";

    private Context context;
    private final Globals globals;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imageToRefresh;
    private final TextView visitCount;
    /**
     * Replaced with a fresh list at the start of each call(); it is the same object that call()
     * returns, so setDataAfterLoading can pass either one to the adapter.
     */
    private ArrayList<Visit> visits = new ArrayList<>();
    private ArrayList<Visit> shownVisits;
    private VisitAdapter visitAdapter;
    /**
     * Pagination cursor taken from the current page's meta; recursive calls overwrite it, so after
     * a deeper call returns it holds what the deepest page left there.
     */
    private String next;
    private final String date;
    /**
     * Filled only from the first successful page's meta.total_count, because it is assigned only
     * while still null.
     */
    private Integer totalCounts = null;

    /**
     * Starts as an unknown error, so a run that never reaches a server response (for example with
     * no logged-in user) ends in the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * List-backed variant: the caller's list is refilled on the main thread once all pages are
     * read, and no adapter is refreshed.
     */
    public GetVisitListForADayForRegistration(Context context, Globals globals, ImageView imageToRefresh, TextView visitCount, ArrayList<Visit> visits, String date) {
        this.context = context;
        this.globals = globals;
        this.imageToRefresh = imageToRefresh;
        this.shownVisits = visits;
        this.date = date;
        this.swipeRefreshLayout = null;
        this.visitCount = visitCount;
    }

    /**
     * Adapter-backed variant: on success the adapter gets the fetched list, shownVisits stays
     * null, and no image is toggled.
     */
    public GetVisitListForADayForRegistration(Context context, Globals globals, SwipeRefreshLayout swipeRefreshLayout, TextView visitCount, VisitAdapter visitAdapter, String date) {
        this.context = context;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.visitCount = visitCount;
        this.visitAdapter = visitAdapter;
        this.date = date;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // Paired with setGettingVisits(false) at the end of setDataAfterLoading.
        globals.setGettingVisits(true);

    }

    @Override
    public ArrayList<Visit> call() {
        // Without a logged-in user id no request is made; the null result with the initial
        // unknown-error responseType produces the unknown-error toast.
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getId() != null) {
            if (!Utils.isNetworkAvailable(context)) {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                return null;
            }
            String url = getUrlString();
            // Pages append to this run's own list, so a reload running at the same time cannot
            // mix its visits into it.
            visits = new ArrayList<>();

            // Connectivity is checked again after the URL is built; if it fails here, an empty
            // list is returned while responseType still holds its initial unknown-error value.
            if (Utils.isNetworkAvailable(context)) {
                getOnePageOfVisits(url, 0);
            }

            return visits;
        }
        return null;
    }

    /**
     * Fetches one page into visits and then recurses for the next page, so a day with three pages
     * is read by three nested calls. counter carries the number of objects seen across pages.
     */
    private void getOnePageOfVisits(String url, int counter) {
        HttpsURLConnection urlConnection = null;
        try {
            Log.d(URL_TAG, url);
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            StringBuilder output = new StringBuilder();
            JSONObject object, meta;
            JSONArray objects;
            // Only HTTP 200 reads and parses the body; the other statuses are mapped to an error
            // token and reported.
            int status = urlConnection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                String line;
                // try-with-resources closes the reader even if a read fails; the IOException then
                // reaches the IOException handler below.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append("\n");
                    }
                }
                String jsonResp = output.toString();
                // Set before parsing, so a JSON failure afterwards is overwritten with the
                // unknown-error token by the general catch.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                object = new JSONObject(jsonResp);
                // A page without "objects" counts as empty but its next cursor is still followed.
                if (object.has("objects"))
                    objects = object.getJSONArray("objects");
                else
                    objects = new JSONArray();
                // meta is mandatory: getJSONObject throws JSONException when it is absent, which
                // ends the fetch with the unknown-error token.
                meta = object.getJSONObject("meta");
                if (!meta.isNull("next")) {
                    next = JsonUtils.getString(globals, context, url, meta, "next");
                } else {
                    next = null;
                }
                if (totalCounts == null)
                    totalCounts = JsonUtils.getInt(globals, context, url, meta, "total_count");

                Log.d(JSON_TAG, objects.toString());

                for (int i = 0; i < objects.length(); i++) {
                    Visit visit = createVisitFromJson(url, (JSONObject) objects.getJSONObject(i));

                    boolean isClosed = visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(context));
                    boolean isCanceled = visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(context));
                    boolean isArchieved = visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(context));

                    // Visits in any other state are always kept; a closed, canceled or archived
                    // visit is kept only if its preference allows it. With default preferences
                    // closed and canceled visits are kept and archived ones dropped.
                    if (!isClosed && !isCanceled && !isArchieved)
                        visits.add(visit);
                    else if (isClosed && shouldShowClosed())
                        visits.add(visit);
                    else if (isCanceled && shouldShowCanceled())
                        visits.add(visit);
                    else if (isArchieved && shouldShowArchieved())
                        visits.add(visit);

                    counter++;
                    // Cancellation stops reading the rest of this page; visits already added stay
                    // in the list.
                    if (isCancelled()) {
                        break;
                    }
                }
                // The cursor counts as absent when it is null, the literal "null", or empty.
                // Otherwise it is a path appended to the core host chosen by globals.isProd().
                if (next != null && !next.equals("null") && !next.isEmpty()) {
                    String newURL = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
                    if (Utils.isNetworkAvailable(context)) {
                        if (isCancelled()) {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            return;
                        } else {
                            getOnePageOfVisits(newURL, counter);
                        }
                    }
                }
            } else if (status == HttpsURLConnection.HTTP_UNAUTHORIZED || status == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection, output);
            } else if (status == HttpsURLConnection.HTTP_BAD_GATEWAY || status == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpsURLConnection.HTTP_BAD_REQUEST || status == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || status == HttpsURLConnection.HTTP_INTERNAL_ERROR || status == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, urlConnection, output);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection, output);
            }
            // The finally block disconnects again; that second call comes after this one,
            // including on the cancel return path.
            urlConnection.disconnect();
            Log.d(RESP_TAG, urlConnection.getResponseMessage());
            // Clearing the cursor on any non-200 status keeps the block below from requesting
            // another page after an error.
            if (status != HttpsURLConnection.HTTP_OK) {
                next = null;
            }

            // Reached after the in-branch recursion has returned; it requests the page named by
            // whatever value next holds at that moment, and records no connection when offline.
            if (next != null && !next.equals("null")) {
                String newURL = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
                if (Utils.isNetworkAvailable(context)) {
                    getOnePageOfVisits(newURL, counter);
                } else {
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds a Visit from one API object. The "doctor" and "office" objects are required and throw
     * JSONException when absent, which aborts the page.
     */
    private Visit createVisitFromJson(String url, JSONObject object) throws JSONException {
        Visit visit = new Visit();

        visit.setDate(JsonUtils.getString(globals, context, url, object, "date"));

        Doctor doctor = new Doctor();
        JSONObject doctorObj = object.getJSONObject("doctor");
        doctor.setId(JsonUtils.getInt(globals, context, url, doctorObj, "id"));
        doctor.setFirstName(JsonUtils.getString(globals, context, url, doctorObj, "first_name"));
        doctor.setLastName(JsonUtils.getString(globals, context, url, doctorObj, "last_name"));
        doctor.setPwz(JsonUtils.getString(globals, context, url, doctorObj, "pwz"));
        visit.setDoctor(doctor);


        visit.setVisitId(JsonUtils.getInt(globals, context, url, object, "id"));
        visit.setVisitKind(JsonUtils.getString(globals, context, url, object, "visit_kind"));

        ArrayList<VisitType> visitTypes = new ArrayList<>();
        if (object.has("visit_types")) {
            JSONArray visitTypesJsonArray = object.getJSONArray("visit_types");
            for (int i = 0; i < visitTypesJsonArray.length(); i++) {
                VisitType visitType = new VisitType();
                visitType.setName(JsonUtils.getString(globals, context, url, (JSONObject) visitTypesJsonArray.get(i), "name"));
                visitType.setAbbr(JsonUtils.getString(globals, context, url, (JSONObject) visitTypesJsonArray.get(i), "abbr"));
                visitTypes.add(visitType);
            }
        }
        visit.setVisitTypes(visitTypes);

        visit.setVisitNote(JsonUtils.getString(globals, context, url, object, "note"));
        // A null or empty recipe_order_id yields id -1 and no recipe order; otherwise the id is
        // parsed as a long and the flag set true.
        if (!object.isNull("recipe_order_id")) {
            String recipeOrderIdStr = JsonUtils.getString(globals, context, url, object, "recipe_order_id");
            if (recipeOrderIdStr.isEmpty()) {
                visit.setRecipeOrderId(-1L);
                visit.setRecipeOrder(false);
            } else {
                visit.setRecipeOrderId(Long.parseLong(recipeOrderIdStr));
                visit.setRecipeOrder(true);
            }
        } else {
            visit.setRecipeOrderId(-1L);
            visit.setRecipeOrder(false);
        }

        // When present, recipe_order overrides the flag derived from recipe_order_id.
        if (!object.isNull("recipe_order")) {
            visit.setRecipeOrder(JsonUtils.getBoolean(globals, context, url, object, "recipe_order"));
        }

        JSONObject officeObj = object.getJSONObject("office");
        visit.setOfficeName(JsonUtils.getString(globals, context, url, officeObj, "name"));
        visit.setOfficeId(JsonUtils.getLong(globals, context, url, officeObj, "id"));
        visit.setDepartmentId(JsonUtils.getInt(globals, context, url, officeObj, "department_id"));

        visit.setState(JsonUtils.getString(globals, context, url, object, "state"));
        visit.setTimeFrom(JsonUtils.getString(globals, context, url, object, "timeFrom"));
        // The compare time is taken from the same timeFrom field as the displayed start time.
        visit.setTimeToCompare(JsonUtils.getString(globals, context, url, object, "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(globals, context, url, object, "timeTo"));

        String patientUri = JsonUtils.getString(globals, context, url, object, "patient");
        visit.setPatientUri(patientUri);
        // the patient id sits between "patient/" and the last character of the URI
        int startIndex = patientUri.indexOf("patient") + 8;
        int patientId = Integer.parseInt(patientUri.substring(startIndex, patientUri.length() - 1));
        // A patient already held in globals.getPatientsToGet() for this id is reused; only when
        // none is returned is a new Patient built from the flat patient_* fields of the visit.
        visit.setPatient(globals.getPatientsToGet().get(patientId));
        if (visit.getPatient() == null) {
            Patient patient = new Patient();
            String patientName = JsonUtils.getString(globals, context, url, object, "patient_name");
            String patientSurname = JsonUtils.getString(globals, context, url, object, "patient_surname");
            patient.setName(patientName);
            patient.setSurname(patientSurname);
            patient.setPesel(JsonUtils.getString(globals, context, url, object, "patient_pesel"));
            // Identity and card fields are optional and are set only when their keys exist.
            if (object.has("identity_num")) {
                patient.setIdentityNum(JsonUtils.getString(globals, context, url, object, "identity_num"));
            }
            if (object.has("identity_type")) {
                patient.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals, context, url, object, "identity_type")));
            }
            if (object.has("internal_card_id")) {
                patient.setInternalCardId(JsonUtils.getString(globals, context, url, object, "internal_card_id"));
            }


            visit.setPatient(patient);
        }
        return visit;
    }

    @Override
    public void setDataAfterLoading(ArrayList<Visit> result) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // Casts context to Activity, so a task that can receive 401 or 403 must be built with
            // an Activity context.
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            if (result == null) {
                result = new ArrayList<>();
            }

            // After the null check above, result is non-null from here on; a null becomes an empty
            // list and a count of 0.
            int visitCount = result.size();
            globals.setVisitCount(visitCount);

            if (visitAdapter != null)
                visitAdapter.refreshVisits(visits);
            if (shownVisits != null) {
                shownVisits.clear();
                // The caller's list is cleared and refilled in place, so anything holding a
                // reference to it sees the new visits.
                shownVisits.addAll(result);
            }

            String url = "";
            try {
                SharedPreferences spref = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);

                // These are exclude flags for the query, the inverse of the show preferences. With
                // defaults (canceled shown, archived hidden), archived is excluded with "True" and
                // canceled stays "False".
                String ARCHIVED_ENABLED = "False", CANCELED_ENABLED = "False";

                boolean showCanceled = spref.getBoolean(SHOW_CANCELED_VISITS, true);
                boolean showArchieved = spref.getBoolean(SHOW_ARCHIVED_VISITS, false);

                if (!showArchieved) {
                    ARCHIVED_ENABLED = "True";
                }

                if (!showCanceled) {
                    CANCELED_ENABLED = "True";
                }

                if (globals.getToken() != null) {
                    Calendar cal = DateUtils.changeStringDateToCalendar(date);

                    // The first eight characters of date are kept as a prefix and completed with
                    // "01" and with the month's last day from getActualMaximum, so the query
                    // covers the whole month of cal, for example days 01 to 30 in a 30-day month.
                    String dateToBePattern = date.substring(0, 8);

                    final String GET_VISIT_DAYS = Urls.GET_VISIT_DAYS.replace("##TOKEN##", globals.getToken()).replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId())).replace("##DATE_FROM_VALUE##", dateToBePattern + "01").replace("##DATE_TO_VALUE##", dateToBePattern + "" + cal.getActualMaximum(Calendar.DAY_OF_MONTH)).replace("##EXCLUDE_ARCHIEVED_VALUE##", ARCHIVED_ENABLED).replace("##EXCLUDE_CANCELED_VALUE##", CANCELED_ENABLED);

                    url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), GET_VISIT_DAYS);

                    if (!shouldShowClosed()) {
                        url += "&exclude_states=Zakończona";
                    }

                    // Runs synchronously with the project timeout; context must be a
                    // NavigateActivity or the cast throws into the catch below.
                    GetVisitDays getVisitDays = new GetVisitDays(globals, ((NavigateActivity) context), null);
                    getVisitDays.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // url is still empty here if the failure came before the query was built, and the
                // error is logged without rethrowing.
                HashMap<String, String> map = new HashMap<>();
                map.put("url", url);
                SentryUtilsGabinet.logSentryDefaultError(globals, context, e,
                        "Wizyty", "Błąd pobierania dni wizyt", map);
            }
        } else {
            handleUnknownError();
        }

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        // Switching to INVISIBLE and back to VISIBLE leaves the image visible.
        if (imageToRefresh != null) {
            imageToRefresh.setVisibility(View.INVISIBLE);
            imageToRefresh.setVisibility(View.VISIBLE);
        }

        // Runs on the error paths as well: when some pages were read before a failure, result is
        // that partial list and its size is shown.
        if (result != null) {
            globals.setVisitCount(result.size());
            if (visitCount != null)
                visitCount.setText(String.valueOf(result.size()));
        }

        globals.setGettingVisits(false);

        // Both flags are reset after every outcome, including errors, so a later load is not
        // blocked.
        globals.setShouldLoadVisits(false);
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closed and canceled visits default to shown, archived to hidden; each call reads the
     * preference again.
     */
    private boolean shouldShowClosed() {
        return context.getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean(SHOW_CLOSED_VISITS, true);
    }

    private boolean shouldShowCanceled() {
        return context.getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean(SHOW_CANCELED_VISITS, true);
    }

    private boolean shouldShowArchieved() {
        return context.getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean(SHOW_ARCHIVED_VISITS, false);
    }

    /**
     * Reports an exception thrown during a page fetch, tagged with the URL, the current response
     * token and the requested day.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> map = new HashMap<>();
        if (url != null)
            map.put("url", url);
        map.put("typ odpowiedzi", responseType.name());
        map.put("dzień", date);
        SentryUtilsGabinet.logSentryHttpError(globals, context, e,
                "Wizyta", "Błąd pobierania wizyt na dany dzień", map);
    }


    /**
     * Reports a non-200 response. Because the body is only read for HTTP 200, the "info" entry
     * holds whatever output contains, which is empty on these paths.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder output) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        if (url != null)
            map.put("url", url);
        map.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        map.put("treść błędu", urlConnection.getResponseMessage());
        map.put("info", output.toString());
        map.put("typ odpowiedzi", responseType.name());
        map.put("dzień", date);
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(),
                "Wizyta", "Błąd pobierania wizyt na dany dzień", map);
    }

}
