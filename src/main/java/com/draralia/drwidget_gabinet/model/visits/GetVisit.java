/*
 * Fetches one visit over HTTPS as a BaseTask, turns the JSON reply into a Visit with its patient,
 * office and doctor, and then reacts in the UI. call() performs the request and records the
 * outcome in responseType, and setDataAfterLoading reads that field afterwards, so call must have
 * run first for the branch choice to mean anything. On success the visit details screen is
 * reopened with the parsed visit and a GetVisitDetails request is started. Every failure path in
 * call goes through one of the two logSentryError overloads.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Doctor;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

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

import static java.net.HttpURLConnection.HTTP_BAD_GATEWAY;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

public class GetVisit extends BaseTask<Visit> {

    /**
     * Log tags for the request URL, the non-OK response message and the parsed JSON body.
     */
    private final static String RESP_TAG = "GET_VISIT_RESP", URL_TAG = "GET_VISIT_URL", JSON_TAG = "GET_VISIT_JSON_RESP";

    private final NavigateActivity activity;
    private final Globals globals;
    private final NavController navController;

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so if call returns early because no user with an id is logged
     * in, setDataAfterLoading takes its final else branch: an unknown-error toast, plus log-off
     * when no token is held.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetVisit(NavigateActivity activity, Globals globals) {
        this.activity = activity;
        this.globals = globals;
        // The NavController is resolved in the constructor, so the activity must already contain
        // nav_host_fragment when the task is created.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Returns a Visit only after an HTTP 200 reply that parses fully; every other path returns
     * null and leaves the reason in responseType.
     */
    @Override
    public Visit call() {
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getId() != null) {
            if (!Utils.isNetworkAvailable(activity)) {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                return null;
            }
            String url = getUrlString();
            if (Utils.isNetworkAvailable(activity)) {
                Log.d(URL_TAG, url);
                HttpsURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpsURLConnection) (new URL(url).openConnection());
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // Filled only on the 200 path, so the error branches pass an empty builder and
                    // the logged "info" entry is empty.
                    StringBuilder sb = new StringBuilder();
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HTTP_OK) {
                        try (final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line).append("\n");
                            }
                        }
                        String result = sb.toString();
                        // Set before parsing; a JSONException or any other failure while building
                        // the Visit is caught below and overwrites this with UNKNOWN_ERROR_TOKEN.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        JSONObject myResponse = new JSONObject(result);
                        Log.d(JSON_TAG, myResponse.toString());
                        return createVisitFromJson(url, myResponse);
                    } else {
                        // 401 and 403 are treated the same and lead to a forced log-off in
                        // setDataAfterLoading.
                        if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responseCode == HTTP_FORBIDDEN) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            logSentryError(url, urlConnection, sb);
                        } else if (responseCode == HTTP_BAD_GATEWAY || responseCode == HTTP_GATEWAY_TIMEOUT ||
                                responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_CLIENT_TIMEOUT ||
                                responseCode == HTTP_INTERNAL_ERROR || responseCode == HTTP_UNAVAILABLE) {
                            // 400, 408, 500, 502, 503 and 504 count as server errors; any other
                            // non-200 code, for example 404, falls into the unknown-error branch.
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(url, urlConnection, sb);
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(url, urlConnection, sb);
                        }
                        urlConnection.disconnect();
                        Log.d(RESP_TAG, urlConnection.getResponseMessage());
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
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return null;
    }

    /**
     * Maps the reply onto a new Visit; JSONException and runtime parse errors are not handled here
     * and reach the catch blocks in call.
     */
    private Visit createVisitFromJson(String url, JSONObject item) throws JSONException {
        Visit visit = new Visit();
        visit.setDate(JsonUtils.getString(globals, activity, url, item, "date"));
        visit.setExamination(JsonUtils.getString(globals, activity, url, item, "examination"));
        visit.setVisitId(JsonUtils.getInt(globals, activity, url, item, "id"));
        visit.setInterview(JsonUtils.getString(globals, activity, url, item, "interview"));
        visit.setMoreInfo(JsonUtils.getString(globals, activity, url, item, "more_info"));
        visit.setRecognitionDescription(JsonUtils.getString(globals, activity, url, item, "recognition_description"));
        visit.setRecommendation(JsonUtils.getString(globals, activity, url, item, "recommendation"));
        // org.json's isNull is true both for a missing key and for JSON null, so either case gives
        // id -1 and no recipe order. An empty string gives the same, and "123" gives id 123 with
        // the flag true; a non-numeric value throws NumberFormatException.
        if (!item.isNull("recipe_order_id")) {
            String recipeOrderId = JsonUtils.getString(globals, activity, url, item, "recipe_order_id");
            if (recipeOrderId.isEmpty()) {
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
        // An explicit recipe_order value overrides the flag derived from recipe_order_id just
        // above.
        if (!item.isNull("recipe_order")) {
            visit.setRecipeOrder(JsonUtils.getBoolean(globals, activity, url, item, "recipe_order"));
        }
        visit.setState(JsonUtils.getString(globals, activity, url, item, "state"));
        visit.setTimeFrom(JsonUtils.getString(globals, activity, url, item, "timeFrom"));
        // The comparison time is read from the same "timeFrom" key as the start time.
        visit.setTimeToCompare(JsonUtils.getString(globals, activity, url, item, "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(globals, activity, url, item, "timeTo"));
        visit.setVisitKind(JsonUtils.getString(globals, activity, url, item, "visit_kind"));
        ArrayList<VisitType> visitTypes = new ArrayList<>();
        // Without visit_types the visit gets an empty list; each array element must be a JSON
        // object or the cast throws.
        if (item.has("visit_types")) {
            JSONArray visitTypesArray = item.getJSONArray("visit_types");
            for (int j = 0; j < visitTypesArray.length(); j++) {
                VisitType visitType = new VisitType();
                visitType.setName(JsonUtils.getString(globals, activity, url, (JSONObject) visitTypesArray.get(j), "name"));
                visitTypes.add(visitType);
            }
        }
        visit.setVisitTypes(visitTypes);
        visit.setVisitNote(JsonUtils.getString(globals, activity, url, item, "note"));
        String patientUrl = JsonUtils.getString(globals, activity, url, item, "patient");
        visit.setPatientUri(patientUrl);
        // Takes the text after "patient" plus one separator, up to but excluding the last
        // character, so the URI is expected to end with exactly one character after the id.
        // Example: "/api/patient/42/" gives start 5 + 8 = 13 and end 16 - 1 = 15, so "42".
        String patientIdValue = patientUrl.substring(patientUrl.indexOf("patient") + 8, patientUrl.length() - 1);
        int patientId = Integer.parseInt(patientIdValue);
        // A patient already held in globals under this id is reused as is; only when none is
        // cached is one built from the flat patient_* fields, without an id, which
        // setDataAfterLoading may fill in later.
        Patient patient = globals.getPatientsToGet().get(patientId);
        if (patient == null) {
            patient = new Patient();
            String patientName = JsonUtils.getString(globals, activity, url, item, "patient_name");
            String patientSurname = JsonUtils.getString(globals, activity, url, item, "patient_surname");
            patient.setName(patientName);
            patient.setSurname(patientSurname);
            patient.setPesel(JsonUtils.getString(globals, activity, url, item, "patient_pesel"));
            if (item.has("identity_num")) {
                patient.setIdentityNum(JsonUtils.getString(globals, activity, url, item, "identity_num"));
            }
            if (item.has("identity_type")) {
                patient.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals, activity, url, item, "identity_type")));
            }
            if (item.has("internal_card_id")) {
                patient.setInternalCardId(JsonUtils.getString(globals, activity, url, item, "internal_card_id"));
            }
        }
        visit.setPatient(patient);
        // Both office and doctor are required; getJSONObject throws if either key is missing.
        JSONObject office = item.getJSONObject("office");
        visit.setOfficeName(JsonUtils.getString(globals, activity, url, office, "name"));
        visit.setOfficeId(JsonUtils.getLong(globals, activity, url, office, "id"));
        visit.setDepartmentId(JsonUtils.getInt(globals, activity, url, office, "department_id"));
        Doctor doctor = new Doctor();
        JSONObject doctorObject = item.getJSONObject("doctor");
        doctor.setId(JsonUtils.getInt(globals, activity, url, doctorObject, "id"));
        doctor.setFirstName(JsonUtils.getString(globals, activity, url, doctorObject, "first_name"));
        doctor.setLastName(JsonUtils.getString(globals, activity, url, doctorObject, "last_name"));
        doctor.setPwz(JsonUtils.getString(globals, activity, url, doctorObject, "pwz"));
        visit.setDoctor(doctor);
        return visit;
    }

    /**
     * Branches are checked in a fixed order: no internet, server error, unauthorized (which also
     * logs off), then success, which additionally needs a non-null token; a success with a null
     * token ends in the final else branch with a log-off.
     */
    @Override
    public void setDataAfterLoading(Visit visit) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (globals.getToken() != null && responseType != ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
                // Runs when neither the visit nor its patient carries an id. The id is re-derived
                // from the last path segment after stripping one trailing slash:
                // "/api/patient/42/" becomes "/api/patient/42", and the segment "42" is set on
                // both objects.
                if (visit.getPatientId() == 0 && visit.getPatient().getId() == 0 && !visit.getPatientUri().isEmpty()) {
                    String patientUri = visit.getPatientUri();
                    if (patientUri.endsWith("/")) {
                        patientUri = patientUri.substring(0, patientUri.length() - 1);
                    }
                    int patientId = Integer.parseInt(patientUri.substring(patientUri.lastIndexOf("/") + 1));
                    visit.setPatientId(patientId);
                    visit.getPatient().setId(patientId);
                }
                // Marks the previous back stack entry with RELOAD_VISITS so the screen underneath
                // can reload its visit list when it is shown again.
                if (navController.getPreviousBackStackEntry() != null) {
                    navController.getPreviousBackStackEntry().getSavedStateHandle().set("RELOAD_VISITS", "");
                }
                // Removes an existing visit details screen, including itself, and then pops back
                // to the recipe order details screen while keeping it. The details screen is then
                // opened fresh with the parsed visit, so at most one copy stays on the stack.
                navController.popBackStack(R.id.visitDetailsFragment, true);
                navController.popBackStack(R.id.recipeOrderDetailsFragment, false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);
                navController.navigate(R.id.navVisitDetails, bundle);
                // Builds the details URL by filling the token and visit id placeholders and
                // prefixing the base chosen by globals.isProd(). GetVisitDetails then loads the
                // extra data for the same Visit instance that was passed to the new screen.
                String url = Urls.GET_PATIENT_VISIT_DETAILS.replace("##TOKEN##", globals.getToken());
                url = url.replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()));
                url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), url);
                new GetVisitDetails(activity, globals, visit, false, null).startAsync(url);
            } else {
                handleUnknownError();
            }
        } else {
            handleUnknownError();
            if (globals.getToken() == null) {
                MainActivity.logOff(activity, globals, true);
            }
        }
    }

    /**
     * Each of these helpers shows one short toast with its string resource and changes no state.
     */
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
     * Reports an exception together with the URL, when present, and the name of the current
     * responseType. Because responseType is set before this call in each catch block, the report
     * carries the mapped outcome.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> additionalInfo = new HashMap<>();
        if (url != null) {
            additionalInfo.put("url", url);
        }
        additionalInfo.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta",
                "Błąd pobierania wizyty", additionalInfo);
    }

    /**
     * Reports a non-OK HTTP reply, reading the code and message again from the connection. It can
     * throw IOException, which in call is handled by the IOException catch and turns responseType
     * into SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder sb) throws IOException {
        HashMap<String, String> additionalInfo = new HashMap<>();
        if (url != null) {
            additionalInfo.put("url", url);
        }
        additionalInfo.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        additionalInfo.put("treść błędu", urlConnection.getResponseMessage());
        additionalInfo.put("info", sb.toString());
        additionalInfo.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta",
                "Błąd pobierania wizyty", additionalInfo);
    }
}
