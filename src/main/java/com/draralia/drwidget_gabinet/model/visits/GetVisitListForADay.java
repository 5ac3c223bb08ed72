/*
 * Fetches the visits for one day from the API on a background task and hands them either to a
 * VisitAdapter or to a list given by the caller. setUiBeforeLoading marks the globals as busy.
 * call() checks the logged user and the network, then getOnePageOfVisits requests the day's URL,
 * builds each Visit through createVisitFromJson, filters closed, canceled and archived visits by
 * stored preferences, and follows meta.next page by page into the shared visits field. The request
 * outcome is kept in responseType, which setDataAfterLoading reads on the UI side to show a toast,
 * log off, or publish the list, update the count and start GetVisitDays for the month.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Wątek, który pobiera wizyty z API dla danego dnia
 * oraz ustawia je w adapterze lub w liście przekazanej w konstruktorze
 */
public class GetVisitListForADay extends BaseTask<ArrayList<Visit>> {
    private static final String JSON_TAG = "GET_VISITS_JSON_RESP";
    private static final String RESP_TAG = "GET_VISITS_RESP";
    /**
     * Preference keys read from the "GABINET" SharedPreferences by shouldShowArchieved,
     * shouldShowCanceled and shouldShowClosed, and also used when building the month query in
     * setDataAfterLoading.
     */
    public static final String SHOW_ARCHIVED_VISITS = "archieved_visit_visible";
    public static final String SHOW_CANCELED_VISITS = "canceled_visit_visible";
    public static final String SHOW_CLOSED_VISITS = "ended_visit_visible";
    private static final String URL_TAG = "GET_VISITS_URL";
    private final NavigateActivity activity;
    private final Globals globals;
    @Nullable
    private final SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    private ImageView imageToRefresh;
    @Nullable
    private final TextView visitCount;


    /**
     * Relative link to the next result page, taken from meta.next of the last page read; null or
     * an empty value ends the paging.
     */
    @Nullable
    private String next;
    @NonNull
    private final String date;
    /**
     * Stays null until the first page that answers HTTP 200 sets it from meta.total_count, so
     * later pages never overwrite it.
     */
    @Nullable
    private Integer totalCount = null;
    @Nullable
    private VisitAdapter visitAdapter;
    /**
     * Outcome of the most recent request; it starts as UNKNOWN_ERROR_TOKEN, so a call() that
     * returns early without setting it is handled as an unknown error.
     */
    @NonNull
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Accumulator shared by every page of the recursion; with the second constructor it is the
     * caller's own list, so that list is filled on the background thread.
     */
    @NonNull
    private ArrayList<Visit> visits = new ArrayList<>();

    /**
     * Adapter mode: the results go to visitAdapter and the swipe spinner is stopped at the end;
     * imageToRefresh stays null.
     */
    public GetVisitListForADay(@NonNull NavigateActivity activity, @NonNull Globals globals,
                               SwipeRefreshLayout swipeRefreshLayout, TextView visitCount,
                               VisitAdapter visitAdapter, @NonNull String date) {
        this.date = date;
        this.next = "";
        this.activity = activity;
        this.globals = globals;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.visitCount = visitCount;
        this.visitAdapter = visitAdapter;
    }

    /**
     * List mode: visitAdapter stays null, so setDataAfterLoading copies the results into the given
     * list, and next starts as null instead of "".
     */
    public GetVisitListForADay(@NonNull NavigateActivity activity, @NonNull Globals globals,
                               ImageView imageToRefresh, TextView visitCount,
                               ArrayList<Visit> visits, @NonNull String date) {
        this.visits = visits;
        this.activity = activity;
        this.globals = globals;
        this.imageToRefresh = imageToRefresh;
        this.date = date;
        this.swipeRefreshLayout = null;
        this.visitCount = visitCount;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // Pairs with the reset of the same flag at the end of setDataAfterLoading, which runs on
        // every outcome, including errors.
        globals.setGettingVisits(true);
    }

    @Nullable
    @Override
    public ArrayList<Visit> call() {
        // Returning null without touching responseType leaves UNKNOWN_ERROR_TOKEN, so the UI side
        // shows the unknown-error toast and logs off if the token is missing.
        if (globals.getLoggedUser() == null || globals.getLoggedUser().getId() == null) {
            return null;
        }
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String url = getUrlString();
        // This local list shadows the field; getOnePageOfVisits fills and returns the field, and
        // its contents are copied here, so the result does not share storage with the field.
        ArrayList<Visit> visits = new ArrayList<>();
        // The network is checked again right before the request; if it dropped since the first
        // check, an empty list is returned with NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(activity)) {
            // Clearing first keeps visits from an earlier run out of the accumulator, because
            // every page appends to it.
            this.visits.clear();
            visits.addAll(getOnePageOfVisits(url, 0));
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return visits;
    }

    @NonNull
    private ArrayList<Visit> getOnePageOfVisits(String urlString, int iterator) {
        HttpsURLConnection urlConnection = null;
        try {
            Log.d(URL_TAG, urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type",
                    "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            final StringBuilder outputContent = new StringBuilder();
            //Prawidłowa odpowiedź
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection
                        .getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        outputContent.append(line).append("\n");
                    }
                }
                String output = outputContent.toString();
                // Set before parsing, so a page whose JSON fails to parse still ends as
                // UNKNOWN_ERROR_TOKEN through the generic catch below.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject object = new JSONObject(output);
                JSONArray objectsArr = object.getJSONArray("objects");
                JSONObject metaObj = object.getJSONObject("meta");
                Log.d(JSON_TAG, objectsArr.toString());
                //Jeśli total_count nie jest jeszcze ustawiony, pobierz go z meta
                if (totalCount == null) {
                    Integer totalCountWithoutFilter = JsonUtils.getInt(globals, activity, urlString, metaObj,
                            "total_count");
                    totalCount = totalCountWithoutFilter;
                    // The global count is set from the unfiltered total here; setDataAfterLoading
                    // later replaces it with the size of the filtered list. For example, with 12
                    // visits in total of which 3 are hidden, it reads 12 during loading and 9
                    // afterwards.
                    globals.setVisitCount(totalCountWithoutFilter);
                }

                if (!metaObj.isNull("next")) {
                    this.next = JsonUtils.getString(globals, activity, urlString, metaObj, "next");
                } else {
                    this.next = null;
                }
                for (int i = 0; i < objectsArr.length(); i++) {
                    JSONObject jsonObj = objectsArr.getJSONObject(i);
                    Visit visit = createVisitFromJson(urlString, jsonObj);

                    // The state from JSON is compared with the strings that VisitStates returns
                    // for this context, so a visit counts as closed, canceled or archived only if
                    // the text matches exactly.
                    boolean isVisitClosed = visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(activity));
                    boolean isVisitCanceled = visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(activity));
                    boolean isVisitArchived = visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(activity));

                    // Visits in any other state are always kept. Closed and canceled ones are kept
                    // unless their preference is off (both default to true), and archived ones
                    // only when their preference is on (default false).
                    if (isVisitClosed || isVisitCanceled || isVisitArchived) {
                        if (isVisitClosed && shouldShowClosed()) {
                            visits.add(visit);
                        } else if (isVisitCanceled && shouldShowCanceled()) {
                            visits.add(visit);
                        } else if (isVisitArchived && shouldShowArchieved()) {
                            visits.add(visit);
                        }
                    } else {
                        visits.add(visit);
                    }
                    iterator++;
                    // A cancelled task stops right after the current object and returns the visits
                    // gathered so far.
                    if (isCancelled()) {
                        return visits;
                    }
                }
                // The literal string "null" is also treated as the end of the list, as are null
                // and an empty string.
                if (this.next != null && !this.next.equals("null") && !this.next.isEmpty()) {
                    String urlStringRoot = Urls.chooseProperlyCore(globals.isProd());
                    // meta.next is a path relative to the API root, so it is joined to the core
                    // URL chosen for prod or test.
                    String nextUrl = String.format("%s%s", urlStringRoot, this.next);
                    if (Utils.isNetworkAvailable(activity)) {
                        if (isCancelled()) {
                            return visits;
                        } else {
                            // The return value is ignored because the recursive call appends to
                            // the same visits field that is returned next.
                            getOnePageOfVisits(nextUrl, iterator);
                        }
                    }
                }
                return visits;
            }
            //Błąd – ustaw typ odpowiedzi i zaloguj go
            else if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED ||
                    urlConnection.getResponseCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(urlString, urlConnection, outputContent);
            } else if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY
                    || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                    || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_REQUEST
                    || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                    || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR
                    || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, urlConnection, outputContent);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, urlConnection, outputContent);
            }
            urlConnection.disconnect();
            Log.d(RESP_TAG, urlConnection.getResponseMessage());
        } catch (UnknownHostException e) {
            // An unresolved host is reported as a missing connection rather than a server error,
            // so the user gets the no-connection toast.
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Maps one API visit object to a Visit. Every field is read through JsonUtils with the request
     * URL passed in for error reports. Missing office or doctor objects, or a malformed patient
     * URI, throw and end the whole page in the caller's catch blocks.
     */
    private Visit createVisitFromJson(String urlString, JSONObject jsonObj) throws JSONException {
        Visit visit = new Visit();
        visit.setDate(JsonUtils.getString(globals, activity, urlString, jsonObj, "date"));
        visit.setExamination(JsonUtils.getString(globals, activity, urlString, jsonObj, "examination"));
        visit.setVisitId(JsonUtils.getInt(globals, activity, urlString, jsonObj, "id"));
        visit.setVisitKind(JsonUtils.getString(globals, activity, urlString, jsonObj,
                "visit_kind"));

        //Sprawdź, czy obiekt w ogóle ma visitTypes
        ArrayList<VisitType> visitTypes = new ArrayList<>();
        // Without visit_types the visit gets an empty list, not null.
        if (jsonObj.has("visit_types")) {
            JSONArray visitTypesArr = jsonObj.getJSONArray("visit_types");
            for (int j = 0; j < visitTypesArr.length(); j++) {
                VisitType vt = new VisitType();

                vt.setName(JsonUtils.getString(globals, activity, urlString,
                        (JSONObject) visitTypesArr.get(j), "name"));
                vt.setAbbr(JsonUtils.getString(globals, activity, urlString,
                        (JSONObject) visitTypesArr.get(j), "abbr"));
                visitTypes.add(vt);
            }
        }
        visit.setVisitTypes(visitTypes);

        visit.setInterview(JsonUtils.getString(globals, activity, urlString, jsonObj, "interview"));
        visit.setMoreInfo(JsonUtils.getString(globals, activity, urlString, jsonObj,
                "more_info"));
        visit.setRecognitionDescription(JsonUtils.getString(globals, activity, urlString,
                jsonObj, "recognition_description"));
        visit.setRecommendation(JsonUtils.getString(globals, activity, urlString, jsonObj,
                "recommendation"));
        // A null or empty recipe_order_id gives id -1 and no recipe order; any other value must
        // parse as a long.
        if (!jsonObj.isNull("recipe_order_id")) {
            String recipeOrderIdStr = JsonUtils.getString(globals, activity, urlString,
                    jsonObj, "recipe_order_id");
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
        // When the boolean recipe_order is present, it overrides the flag that was derived from
        // recipe_order_id above.
        if (!jsonObj.isNull("recipe_order")) {
            visit.setRecipeOrder(JsonUtils.getBoolean(globals, activity, urlString, jsonObj,
                    "recipe_order"));
        }
        visit.setState(JsonUtils.getString(globals, activity, urlString, jsonObj, "state"));
        visit.setTimeFrom(JsonUtils.getString(globals, activity, urlString, jsonObj, "timeFrom"));
        // timeToCompare is filled from the same "timeFrom" key as timeFrom.
        visit.setTimeToCompare(JsonUtils.getString(globals, activity, urlString, jsonObj,
                "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(globals, activity, urlString, jsonObj, "timeTo"));
        visit.setVisitNote(JsonUtils.getString(globals, activity, urlString, jsonObj, "note"));

        String patientUri = JsonUtils.getString(globals, activity, urlString, jsonObj,
                "patient");
        visit.setPatientUri(patientUri);
        // The id sits between the separator after "patient" and a trailing character. For
        // ".../patient/123/", idx points at "1" (7 letters of "patient" plus one separator), and
        // the substring stops before the final "/", giving 123.
        int idx = patientUri.indexOf("patient") + 8;
        int patientId = Integer.parseInt(patientUri.substring(idx, patientUri.length() - 1));
        // A patient already present in the globals map is reused; otherwise one is built from the
        // flattened patient_* fields of the visit.
        Patient patient = globals.getPatientsToGet().get(patientId);

        //Brak pacjenta w globals – zbuduj go z pól patient_name itp. wizyty
        if (patient == null) {
            patient = new Patient();
            String name = JsonUtils.getString(globals, activity, urlString, jsonObj, "patient_name");
            String surname = JsonUtils.getString(globals, activity, urlString, jsonObj, "patient_surname");
            patient.setName(name);
            patient.setSurname(surname);
            patient.setPesel(JsonUtils.getString(globals, activity, urlString, jsonObj, "patient_pesel"));
            // The identity and card fields are optional and are read only when their keys are
            // present, so the setters are not called for visits without them.
            if (jsonObj.has("identity_num"))
                patient.setIdentityNum(JsonUtils.getString(globals, activity, urlString, jsonObj, "identity_num"));
            if (jsonObj.has("identity_type"))
                patient.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals, activity, urlString, jsonObj, "identity_type")));
            if (jsonObj.has("internal_card_id"))
                patient.setInternalCardId(JsonUtils.getString(globals, activity, urlString, jsonObj, "internal_card_id"));
        }
        visit.setPatient(patient);
        JSONObject officeJObj = jsonObj.getJSONObject("office");
        visit.setOfficeName(JsonUtils.getString(globals, activity, urlString, officeJObj,
                "name"));
        visit.setOfficeId(JsonUtils.getLong(globals, activity, urlString, officeJObj, "id"));
        visit.setDepartmentId(JsonUtils.getInt(globals, activity, urlString, officeJObj,
                "department_id"));
        Doctor doctor = new Doctor();
        JSONObject doctorJObj = jsonObj.getJSONObject("doctor");
        doctor.setId(JsonUtils.getInt(globals, activity, urlString, doctorJObj, "id"));
        doctor.setFirstName(JsonUtils.getString(globals, activity, urlString, doctorJObj,
                "first_name"));
        doctor.setLastName(JsonUtils.getString(globals, activity, urlString, doctorJObj,
                "last_name"));
        doctor.setPwz(JsonUtils.getString(globals, activity, urlString, doctorJObj, "pwz"));
        visit.setDoctor(doctor);
        return visit;
    }

    @Override
    public void setDataAfterLoading(ArrayList<Visit> newVisits) {
        // The branches are checked in priority order: no connection, server error, unauthorized,
        // and then success only when a token exists and responseType is not UNKNOWN_ERROR_TOKEN.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else {
            if (globals.getToken() != null && responseType != ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
                if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
                    //Lista w adapterze
                    if (visitAdapter != null) {
                        visitAdapter.refreshVisits(newVisits);
                    } else {
                        //Lista przekazana w konstruktorze
                        if (visits != null) {
                            visits.clear();
                            visits.addAll(newVisits);
                        }
                    }

                    // The API expects exclusion flags, so each show preference is inverted:
                    // showing archived sends "False", hiding it sends "True"; the same holds for
                    // canceled.
                    String excludeArchieved = !(shouldShowArchieved()) ? "True" : "False";
                    String excludeCanceled = (shouldShowCanceled()) ? "False" : "True";
                    Calendar calendar = DateUtils.changeStringDateToCalendar(date);
                    // The first eight characters of date are taken as the year-month prefix, so
                    // the range runs from day "01" to the month's last day from Calendar, for
                    // example 30 in a 30-day month.
                    String datePrefix = date.substring(0, 8);
                    String urlPL = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                            Urls.GET_VISIT_DAYS.replace("##TOKEN##",
                                    globals.getToken())
                                    .replace("##DATE_FROM_VALUE##", datePrefix + "01")
                                    .replace("##DATE_TO_VALUE##", datePrefix + calendar.getActualMaximum(Calendar.DATE))
                                    .replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId()))
                                    .replace("##EXCLUDE_ARCHIEVED_VALUE##", excludeArchieved)
                                    .replace("##EXCLUDE_CANCELED_VALUE##", excludeCanceled));
                    String resultUrl;
                    // The URL template has no placeholder for closed visits, so hiding them adds
                    // an exclude_states parameter with the closed state text.
                    if (!shouldShowClosed()) {
                        resultUrl = urlPL + "&exclude_states=Zakończona";
                    } else {
                        resultUrl = urlPL;
                    }

                    // After each successful day load, the day markers for the whole month are
                    // refreshed with the same filters.
                    new GetVisitDays(globals, activity, null).startAsync(resultUrl);
                } else {
                    handleUnknownError();

                }
            } else {
                handleUnknownError();
                // An unknown error with a missing token also logs the user off; with a token
                // present only the toast is shown.
                if (globals.getToken() == null) {
                    MainActivity.logOff(activity, globals, true);
                }
            }
        }

        //Zatrzymaj pull to refresh
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        //Zatrzymaj animację ikony
        if (imageToRefresh != null) {
            // The icon is hidden and shown again to end its refresh animation.
            imageToRefresh.setVisibility(View.INVISIBLE);
            imageToRefresh.setVisibility(View.VISIBLE);
        }
        // newVisits is null only after an early return from call(), and in that case the count
        // shown and the global count keep their old values.
        if (newVisits != null) {
            globals.setVisitCount(newVisits.size());
            if (visitCount != null) {
                visitCount.setText(String.valueOf(newVisits.size()));
            }
        }
        globals.setGettingVisits(false);
        globals.setShouldLoadVisits(false);
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Closed and canceled visits are shown unless turned off, while archived visits are hidden
     * unless turned on; getOnePageOfVisits and setDataAfterLoading both use these defaults.
     */
    private boolean shouldShowClosed() {
        SharedPreferences preferences = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_CLOSED_VISITS, true);
    }

    private boolean shouldShowCanceled() {
        SharedPreferences preferences = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_CANCELED_VISITS, true);
    }

    private boolean shouldShowArchieved() {
        SharedPreferences preferences = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_ARCHIVED_VISITS, false);
    }

    /**
     * Used for exceptions. Callers pass the request URL as the first argument, and the current
     * responseType and day are added as tags.
     */
    private void logSentryError(@Nullable String requestBody, @NonNull Exception e) {
        HashMap<String, String> params = new HashMap<>();
        if (requestBody != null) {
            params.put("url", requestBody);
        }
        params.put("typ odpowiedzi", responseType.name());
        params.put("dzień", date);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta",
                "Błąd pobierania wizyt na dany dzień", params);
    }

    /**
     * Used for non-200 statuses and adds the status code, status message and collected body text.
     * The IOException from reading the status is thrown into the caller's try block, where it is
     * logged again as a server error.
     */
    private void logSentryError(@Nullable String url, @NonNull HttpsURLConnection urlConnection,
                                @NonNull StringBuilder info) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", url);
        }
        params.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        params.put("treść błędu", urlConnection.getResponseMessage());
        params.put("info", info.toString());
        params.put("typ odpowiedzi", responseType.name());
        params.put("dzień", date);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta",
                "Błąd pobierania wizyt na dany dzień", params);
    }
}
