/*
 * Downloads the logged-in user's reservations from a paged JSON API in a background task, turns
 * each result into a Visit, and hands the outcome to either a list screen or a badge button. call
 * checks the user and the network, then getOnePageOfVisits fetches one page, filters closed and
 * canceled visits by shared preferences, and recurses on the "next" link, with every page adding
 * into the shared visits field. Each HTTP outcome or exception is recorded in responseType, which
 * setDataAfterLoading reads to choose an error toast, a logout, or delivery of the results to the
 * adapter, globals and badge. globals' getting-visits flag is set in setUiBeforeLoading and
 * cleared at the end of setDataAfterLoading.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.ReservationAdapter;
import com.draralia.drwidget_gabinet.entity.Doctor;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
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
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are two construction modes: the list constructor fills the swipe layout, count label,
 * adapter and list view and leaves badgeButton null, while the badge constructor does the reverse,
 * so every UI field is null-checked before use.
 */
@SuppressWarnings("ConstantConditions")
public class GetReservations extends BaseTask<ArrayList<Visit>> {
    private final Globals globals;
    /**
     * Relative path of the next results page, as read from the last response; it becomes null once
     * the server reports no further page.
     */
    private String next;
    private static final String JSON_TAG = "RESERV_JSON_RESP";
    private static final String RESP_TAG = "RESERV_RESP";
    private static final String URL_TAG = "RESERV_URL";
    public static final String SHOW_CANCELED_VISITS = "canceled_visit_visible";
    public static final String SHOW_CLOSED_VISITS = "ended_visit_visible";

    private final NavigateActivity activity;
    /**
     * Collects visits across all pages fetched by the recursive getOnePageOfVisits calls; the
     * top-level call returns this same list.
     */
    private final ArrayList<Visit> visits = new ArrayList<>();
    /**
     * Total from the server's "count" field; only the first page sets it, because later pages find
     * it already non-null.
     */
    private Integer totalCount = null;
    /**
     * Outcome of the last request, or the reason loading stopped. It starts as unknown error, so
     * an early return from call that doesn't set it, such as having no logged user, ends in the
     * unknown-error branch of setDataAfterLoading.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final TextView visitCount;
    private final ListView listView;
    private final ReservationAdapter adapter;
    private final ImageButton badgeButton;

    public GetReservations(NavigateActivity activity, Globals globals, SwipeRefreshLayout swipeRefreshLayout,
                           TextView visitCount, ReservationAdapter adapter, ListView listView) {
        super();
        this.badgeButton = null;
        this.listView = listView;

        this.next = "";

        this.activity = activity;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.visitCount = visitCount;
        this.adapter = adapter;
    }


    public GetReservations(NavigateActivity activity, Globals globals, ImageButton badgeButton) {
        super();
        this.badgeButton = badgeButton;
        this.listView = null;

        this.next = "";

        this.activity = activity;
        this.globals = globals;
        this.swipeRefreshLayout = null;
        this.visitCount = null;
        this.adapter = null;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        // Marks visits as being fetched; this flag is reset together with shouldLoadVisits at the
        // end of setDataAfterLoading.
        globals.setGettingVisits(true);
    }

    /**
     * Returns null without a request when no user or user id is known, or when offline (then with
     * NO_INTERNET_CONNECTION). Otherwise the whole page chain, starting from getUrlString, is
     * fetched and copied into a new list.
     */
    @Override
    public ArrayList<Visit> call() {
        if (this.globals.getLoggedUser() == null || this.globals.getLoggedUser().getId() == null) {
            return null;
        }

        if (!Utils.isNetworkAvailable(activity)) {
            this.responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();

        ArrayList<Visit> resultVisits = new ArrayList<>();
        int visitIndex = 0;
        if (Utils.isNetworkAvailable(activity)) {
            // The first page recursively loads every following page, so this single call yields
            // all kept visits.
            resultVisits.addAll(getOnePageOfVisits(url, visitIndex));
        }
        else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        return resultVisits;
    }


    /**
     * Fetches one page with a GET, adds its kept visits to the visits field and, if a next link
     * exists, fetches that page recursively before returning. On success it returns the shared
     * visits list; on a non-200 code or an exception it sets responseType, logs to Sentry and
     * returns an empty list. If a later page fails, earlier pages' visits stay in the field and
     * the outer call still returns them, but responseType then holds the error.
     */
    @NonNull
    private ArrayList<Visit> getOnePageOfVisits(String stringUrl, int visitIndex) {
        HttpsURLConnection urlConnection = null;
        String jsonResp;

        Log.d(URL_TAG, stringUrl);

        try {
            URL url = new URL(stringUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            StringBuilder content = new StringBuilder();
            final int responseCode = urlConnection.getResponseCode();

            // The body is read only for 200; error responses are classified by their status code
            // alone.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.append(line).append("\n");
                    }
                }

                jsonResp = content.toString();
                // This is set before parsing, so a JSON error below overwrites it with unknown
                // error in the generic catch.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                final JSONObject visitsJson = new JSONObject(jsonResp);
                final JSONArray jsonArr = visitsJson.getJSONArray("results");

                Log.d(JSON_TAG, jsonArr.toString());

                if (totalCount == null) {
                    totalCount = JsonUtils.getInt(globals, activity, stringUrl, visitsJson, "count");
                    // Stores the unfiltered server total here; setDataAfterLoading later replaces
                    // it with the number of kept visits, so a count of 12 with 2 hidden canceled
                    // visits ends as 10.
                    globals.setReservationsCount(totalCount);
                }

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // one ends paging.
                if (!visitsJson.isNull("next")) {
                    next = JsonUtils.getString(globals, activity, stringUrl, visitsJson, "next");
                }
                else {
                    next = null;
                }

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    Visit visit = createVisitFromJson(stringUrl, jsonObject);

                    // Closed and canceled visits are only kept when the user preferences allow it.
                    boolean isEnded = visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(activity));
                    boolean isCanceled = visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(activity));

                    // A visit that is neither closed nor canceled is always kept; one in a hidden
                    // state is dropped.
                    if (isEnded || isCanceled) {
                        if (isEnded && shouldShowClosed()) {
                            visits.add(visit);
                        }
                        else if (isCanceled && shouldShowCanceled()) {
                            visits.add(visit);
                        }
                    }
                    else {
                        visits.add(visit);
                    }

                    visitIndex += 1;

                    // Checking cancellation after each item stops parsing the rest of the page;
                    // visits already added stay in the list.
                    if (isCancelled()) {
                        break;
                    }
                }

                // The literal string "null" and an empty string are treated like a missing link.
                if (next != null && !next.equals("null") && !next.isEmpty()) {
                    // The next value is a path appended to the production or non-production core
                    // URL chosen by globals.isProd().
                    String nextUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);

                    if (Utils.isNetworkAvailable(activity)) {
                        if (isCancelled()) {
                            return visits;
                        }

                        // The return value is ignored because the nested call adds into the same
                        // visits field; its failures show only through responseType.
                        getOnePageOfVisits(nextUrl, visitIndex);
                    }
                }

                return visits;
            } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;

                logSentryError(stringUrl, urlConnection, content);
            } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                    || responseCode == HttpsURLConnection.HTTP_BAD_REQUEST || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                    || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                // Gateway, timeout, bad-request, internal-error and unavailable codes are all
                // reported as server errors; any other code falls through to unknown error.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

                logSentryError(stringUrl, urlConnection, content);
            }
            else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                logSentryError(stringUrl, urlConnection, content);
            }

            urlConnection.disconnect();
            Log.d(RESP_TAG, urlConnection.getResponseMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A failed host lookup is reported with the same token as an offline device, not as a
            // server error.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(stringUrl, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(stringUrl, e);
        } catch (Exception e) {
            e.printStackTrace();
            // Catches JSON problems and number-format errors from createVisitFromJson, which abort
            // the whole page.
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(stringUrl, e);
        } finally {
            // Runs after the success return and after every error path, so the connection is
            // released even when a page returns early.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new ArrayList<>();
    }

    /**
     * Builds a Visit from one result object. A missing required object such as patient or doctor
     * throws JSONException, which the caller turns into an unknown error for the page.
     */
    private Visit createVisitFromJson(String stringUrl, JSONObject visitJson) throws JSONException {
        Visit visit = new Visit();
        String date = JsonUtils.getString(globals, activity, stringUrl, visitJson, "date");
        visit.setDate(date);

        int id = JsonUtils.getInt(globals, activity, stringUrl, visitJson, "id");
        visit.setVisitId(id);

        ArrayList<VisitType> visitTypes = new ArrayList<>();

        if (visitJson.has("visit_types")) {
            JSONArray visitTypesArray = visitJson.getJSONArray("visit_types");

            for (int j = 0; j < visitTypesArray.length(); j++) {
                VisitType visitType = new VisitType();
                String visitTypeName = JsonUtils.getString(globals, activity, stringUrl, (JSONObject) visitTypesArray.get(j), "name");
                visitType.setName(visitTypeName);
                String visitAbbr = JsonUtils.getString(globals, activity, stringUrl, (JSONObject) visitTypesArray.get(j), "abbr");
                visitType.setAbbr(visitAbbr);
                visitTypes.add(visitType);
            }
        }

        visit.setVisitTypes(visitTypes);

        // An absent, null or empty recipe_order_id gives id -1 and no recipe order; any other
        // value must parse as a long, so "57" sets id 57 and the flag to true.
        if (!visitJson.isNull("recipe_order_id")) {
            String recipeOrderIdString = JsonUtils.getString(globals, activity, stringUrl, visitJson, "recipe_order_id");
            if (recipeOrderIdString.isEmpty()) {
                visit.setRecipeOrderId(-1L);
                visit.setRecipeOrder(false);
            }
            else {
                visit.setRecipeOrderId(Long.parseLong(recipeOrderIdString));
                visit.setRecipeOrder(true);
            }
        }
        else {
            visit.setRecipeOrderId(-1L);
            visit.setRecipeOrder(false);
        }

        // An explicit recipe_order flag overrides the one derived from the id, so id 57 with
        // recipe_order false keeps id 57 but sets the flag to false.
        if (!visitJson.isNull("recipe_order")) {
            boolean recipeOrder = JsonUtils.getBoolean(globals, activity, stringUrl, visitJson, "recipe_order");
            visit.setRecipeOrder(recipeOrder);
        }

        String state = JsonUtils.getString(globals, activity, stringUrl, visitJson, "state");
        visit.setState(state);
        String visitTimeFrom = JsonUtils.getString(globals, activity, stringUrl, visitJson, "timeFrom");
        visit.setTimeFrom(visitTimeFrom);
        // The comparison time is the same timeFrom string, stored in a separate field.
        visit.setTimeToCompare(JsonUtils.getString(globals, activity, stringUrl, visitJson, "timeFrom"));
        String visitNote = JsonUtils.getString(globals, activity, stringUrl, visitJson, "note");
        visit.setVisitNote(visitNote);

        JSONObject patientJson = visitJson.getJSONObject("patient");
        visit.setPatient(JSONObjectUtils.createShortPatientFromJson(globals, activity, stringUrl, patientJson));

        String officeName = JsonUtils.getString(globals, activity, stringUrl, visitJson, "office_name");
        visit.setOfficeName(officeName);

        int departmentId = JsonUtils.getInt(globals, activity, stringUrl, visitJson, "department");
        visit.setDepartmentId(departmentId);

        // The doctor's id and pwz come from the doctor object; the names come from its nested user
        // object.
        Doctor doctor = new Doctor();
        JSONObject userDoctor = visitJson.getJSONObject("doctor");
        int docId = JsonUtils.getInt(globals, activity, stringUrl, userDoctor, "id");
        doctor.setId(docId);
        JSONObject user = userDoctor.getJSONObject("user");
        String name = JsonUtils.getString(globals, activity, stringUrl, user, "first_name");
        doctor.setFirstName(name);

        String lastName = JsonUtils.getString(globals, activity, stringUrl, user, "last_name");
        doctor.setLastName(lastName);

        String pwz = JsonUtils.getString(globals, activity, stringUrl, userDoctor, "pwz");
        doctor.setPwz(pwz);
        visit.setDoctor(doctor);
        return visit;
    }

    /**
     * Receives call's result and dispatches on responseType. call returns null only with a
     * non-success type, so the success branch never calls size on a null result.
     */
    @Override
    public void setDataAfterLoading(ArrayList<Visit> result) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        }
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
        else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // Authorization failures both show a toast and log the user off.
            MainActivity.logOff(activity, globals, true);
        }
        else {
            // Results are delivered only when a token is stored and the type is not unknown error;
            // otherwise an unknown-error toast is shown, and a missing token also logs the user
            // off.
            if (globals.getToken() != null && responseType != ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
                if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
                    if (adapter != null) {
                        adapter.setData(result, listView);
                    }
                    else {
                        // Without an adapter (badge mode), the result is kept in this task's own
                        // visits list instead of being shown in a view.
                        visits.clear();
                        visits.addAll(result);
                    }

                    globals.setReservations(result);
                    // Replaces the server total from the first page with the count of kept visits.
                    globals.setReservationsCount(result.size());

                    if (badgeButton != null) {
                        createReservationsCount(result.size());
                    }
                }
                else {
                    handleUnknownError();
                }
            }
            else {
                handleUnknownError();

                // Wylogowanie.
                if (globals.getToken() == null) {
                    MainActivity.logOff(activity, globals, true);
                }
            }
        }

        // The spinner is stopped and the count label updated for every outcome, including errors.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // After a failure on a later page, result can still hold the visits from earlier pages,
        // and their count is shown.
        if (result != null) {
            globals.setReservationsCount(result.size());

            if (visitCount != null) {
                visitCount.setText(String.valueOf(result.size()));
            }
        }

        // Both flags are cleared for every outcome, whether success or error.
        globals.setGettingVisits(false);
        globals.setShouldLoadVisits(false);
    }

    /**
     * Replaces any attached badge with a fresh one for a positive size. For zero, it removes the
     * attached badge instead. The button is made visible in both cases.
     */
    private void createReservationsCount(int size) {
        if (badgeButton != null) {
            if (size > 0) {
                BadgeDrawable badgeDrawable = BadgeDrawable.create(activity);
                badgeDrawable.setNumber(size);
                badgeDrawable.setVisible(true);
                int currVertOffset = badgeDrawable.getVerticalOffset();
                // Pushes the badge 10 dp below its default vertical offset.
                badgeDrawable.setVerticalOffset(currVertOffset + GraphicUtils.dpToPxInt(10f));
                // Clearing the overlay first removes an earlier badge, so repeated loads don't
                // stack badges.
                badgeButton.getOverlay().clear();
                BadgeUtils.attachBadgeDrawable(badgeDrawable, badgeButton);
            }
            else {
                badgeButton.getOverlay().clear();
            }

            badgeButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the flag from the private "GABINET" preferences; an unset flag counts as true, so
     * closed visits are shown by default.
     */
    private boolean shouldShowClosed() {
        return activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                .getBoolean(GetReservations.SHOW_CLOSED_VISITS, true);
    }

    /**
     * Canceled visits are likewise shown unless this flag has been stored as false.
     */
    private boolean shouldShowCanceled() {
        return activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                .getBoolean(GetReservations.SHOW_CANCELED_VISITS, true);
    }

    /**
     * Reports a failure caused by an exception, with the URL and the current responseType, so
     * responseType must be set before this call, as each catch block does.
     */
    private void logSentryError(String stringUrl, Exception e) {
        HashMap<String, String> additionalInfo = new HashMap<>();

        if (stringUrl != null) {
            additionalInfo.put("url", stringUrl);
        }

        additionalInfo.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e,
                "Wizyta", "Błąd pobierania wizyt na dany dzień", additionalInfo);
    }

    /**
     * Reports an HTTP error with its code, message and body text, plus responseType. The body
     * builder is filled only on the 200 path, so at these calls it is empty.
     */
    private void logSentryError(String stringUrl, HttpsURLConnection urlConnection, StringBuilder content) throws IOException {
        HashMap<String, String> additionalInfo = new HashMap<>();

        if (stringUrl != null) {
            additionalInfo.put("url", stringUrl);
        }

        additionalInfo.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        additionalInfo.put("treść błędu", urlConnection.getResponseMessage());
        additionalInfo.put("info", content.toString());
        additionalInfo.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
                "Wizyta", "Błąd pobierania wizyt na dany dzień", additionalInfo);
    }
}
