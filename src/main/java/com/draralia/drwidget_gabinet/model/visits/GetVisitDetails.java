/*
 * Fetches one visit's details from the API as a background task, builds a VisitDetails from the
 * JSON reply and, on success, can open the go-through-visit screen with it. The constructor
 * captures the activity, visit and nav controller; setUiBeforeLoading shows a blocking spinner;
 * call() runs the HTTPS GET, records the outcome in responseType and returns the details or null;
 * setDataAfterLoading closes the spinner and acts on responseType. responseType is the only state
 * passed from call() to setDataAfterLoading. When details stored locally are supplied, their text
 * fields, recognitions and therapy text replace the server's.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.SequencesForVisit;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.SequenceType;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitDetails extends BaseTask<VisitDetails> {

    private final static String URL_TAG = "G_GET_VISIT_DET_URL";
    private final static String JSON_TAG = "G_GET_VISIT_DET_JSON";
    private final static String RESP_TAG = "G_GET_VISIT_DET_RESP";

    private final NavigateActivity activity;
    private final Globals globals;
    private final Visit visit;
    /**
     * Copied from the visit at construction and set to -1 when no visit is given, so the built
     * details still get an id.
     */
    private final int visitId;
    private final boolean goToDetails;
    private final VisitDetails visitDetailsFromDb;
    /**
     * Resolved in the constructor, so the activity must already host the nav_host_fragment when
     * the task is created, not only when it finishes.
     */
    private final NavController navController;

    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * Starts as an unknown error, so any path in call() that never assigns it is reported as an
     * unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetVisitDetails(
            NavigateActivity activity,
            Globals globals,
            Visit visit,
            boolean goToDetails,
            VisitDetails visitDetailsFromDb
    ) {
        this.activity = activity;
        this.globals = globals;
        if (visit != null) {
            this.visitId = visit.getVisitId();
        } else {
            this.visitId = -1;
        }
        this.visit = visit;
        this.goToDetails = goToDetails;
        this.visitDetailsFromDb = visitDetailsFromDb;
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The dialog is built only once per task. setDataAfterLoading dismisses it without a null
        // check, so this method must run before setDataAfterLoading.
        if (progressDialog == null) {
            progressDialog = new DoctorProgressSpinnerDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(activity.getString(R.string.wait));
            progressDialog.setMessage(activity.getString(R.string.readingVisitDetails));
            progressDialog.setCancelable(false);
            // Showing a dialog on an activity that is finishing can fail because its window is
            // going away, so the dialog is shown only while the activity is still alive.
            if (!activity.isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public VisitDetails call() {
        // Without a network, no request is made and the NO_INTERNET_CONNECTION outcome is set
        // directly.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        // getUrlString() comes from the base task. Its value is logged here and later used as a
        // Sentry tag and as the context passed to every JsonUtils read.
        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);
        try {
            URL url = new URL(urlString);
            // The cast sits inside the try, so a URL that does not open an HTTPS connection raises
            // a ClassCastException and ends in the generic catch as UNKNOWN_ERROR_TOKEN.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                connection.connect();
                StringBuilder stringBuilder = new StringBuilder();
                int responseCode = connection.getResponseCode();
                // The body is read only for 200, so on every other code stringBuilder stays empty
                // when it is passed to logSentryError.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    String response = stringBuilder.toString();
                    JSONObject JSONObject = new JSONObject(response);
                    Log.d(JSON_TAG, JSONObject.toString());
                    // A 200 reply can still report failure. The API's status field decides
                    // success; HTTP 200 alone does not.
                    boolean status = JsonUtils.getBoolean(globals, activity, urlString, JSONObject, ApiUtils.STATUS_RESP_FIELD);
                    if (status) {
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        return createVisitDetailsFromJson(urlString, JSONObject);
                    } else if (JSONObject.has(ApiUtils.MESSAGE_RESP_FIELD) && (!JSONObject.isNull(ApiUtils.MESSAGE_RESP_FIELD))) {
                        String error = JSONObject.getString(ApiUtils.MESSAGE_RESP_FIELD);
                        String special = activity.getString(R.string.no_api_access);
                        responseType = (error.equals(special)) ? ApiTokenValues.SPECIAL_ERROR :
                                ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, connection, stringBuilder);
                        return null;
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        return null;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, connection, stringBuilder);
                } else {
                    // Codes 400, 408, 500, 502, 503 and 504 count as server errors. For example,
                    // 400 gives SERVER_ERROR_TOKEN, while 404 matches none of them and gives
                    // UNKNOWN_ERROR_TOKEN.
                    boolean serverError = (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY
                            || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
                    serverError = serverError || (responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                            || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                    serverError = serverError || (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR);
                    serverError = serverError || (responseCode == HttpURLConnection.HTTP_UNAVAILABLE);
                    responseType = (serverError) ? ApiTokenValues.SERVER_ERROR_TOKEN :
                            ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, connection, stringBuilder);
                }
            } finally {
                // The finally block disconnects on every exit, including the early returns inside
                // the 200 branch.
                connection.disconnect();
            }
            // This line runs only after the 401/403 branch or the other non-200 branch, because
            // every 200 path returns before it.
            Log.d(RESP_TAG, connection.getResponseMessage());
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
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(VisitDetails details) {
        // The spinner is closed before the branch on responseType, so every outcome, including the
        // fallback else, ends with the dialog gone.
        progressDialog.dismiss();
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // The no-API-access case shows a toast and then logs the user off through
            // MainActivity.
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // When goToDetails is false, a successful load shows nothing and the returned details
            // are not stored anywhere by this method.
            if (goToDetails) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("visit_details", details);
                bundle.putParcelable("visit", visit);
                // The visit and details go both into the navigation bundle and into globals, so
                // the destination can read them from either place.
                globals.setActualVisit(visit);
                globals.setActualVisitDetails(details);
                globals.setStartGoThroughVisit(true);
                navController.navigate(R.id.navGoThroughVisitFragment, bundle);
            }
        } else {
            handleUnknownError();
        }
    }

    private VisitDetails createVisitDetailsFromJson(String urlString, JSONObject JSONObject)
            throws JSONException {
        // Fills a new VisitDetails from the reply. Each optional key is checked with has() first,
        // so absent sections keep whatever default VisitDetails gives them.
        VisitDetails details = new VisitDetails();
        details.setVisitId(visitId);
        if (JSONObject.has("pregnancy")) {
            JSONObject JSONPregnancy = JSONObject.getJSONObject("pregnancy");
            // An empty pregnancy object means not pregnant. A non-empty one sets pregnant, and
            // each of trimester, week and day becomes an empty string when it is JSON null.
            if (JSONPregnancy.length() == 0) {
                details.setPregnancy(false);
            } else {
                details.setPregnancy(true);
                if (!JSONPregnancy.isNull("pregnancy_trimester")) {
                    details.setPregnancyTrimester(JsonUtils.getString(globals, activity, urlString,
                            JSONPregnancy, "pregnancy_trimester"));
                } else {
                    details.setPregnancyTrimester("");
                }
                if (!JSONPregnancy.isNull("pregnancy_week")) {
                    details.setPregnancyWeek(JsonUtils.getString(globals, activity, urlString,
                            JSONPregnancy, "pregnancy_week"));
                } else {
                    details.setPregnancyWeek("");
                }
                if (!JSONPregnancy.isNull("pregnancy_day")) {
                    details.setPregnancyDay(JsonUtils.getString(globals, activity, urlString,
                            JSONPregnancy, "pregnancy_day"));
                } else {
                    details.setPregnancyDay("");
                }
            }
        }
        if (JSONObject.has("examination")) {
            details.setExamination(JsonUtils.getString(globals, activity, urlString, JSONObject,
                    "examination"));
        }
        if (JSONObject.has("interview")) {
            details.setInterview(JsonUtils.getString(globals, activity, urlString, JSONObject,
                    "interview"));
        }
        if (JSONObject.has("recognition_description")) {
            details.setRecognitionDescription(JsonUtils.getString(globals, activity, urlString,
                    JSONObject, "recognition_description"));
        }
        if (JSONObject.has("recommendation")) {
            details.setRecommendation(JsonUtils.getString(globals, activity, urlString,
                    JSONObject, "recommendation"));
        }
        // Each sequence is stored under its SequenceType, taken from the type name in the reply.
        if (JSONObject.has("sequence_response")) {
            JSONArray JSONSequences = JSONObject.getJSONArray("sequence_response");
            for (int i = 0; i < JSONSequences.length(); i++) {
                JSONObject JSONSequence = JSONSequences.getJSONObject(i);
                SequencesForVisit sequence = new SequencesForVisit();
                sequence.setVisitTypeName(JsonUtils.getString(globals, activity, urlString,
                        JSONSequence, "visit_type_name"));
                SequenceType sequenceType = SequenceType.getSequenceTypeByName(JSONSequence.getString("type"));
                sequence.setType(sequenceType);
                sequence.setVisitTypeState(JsonUtils.getString(globals, activity, urlString,
                        JSONSequence, "visit_type_state"));
                JSONArray JSONAllTexts = JSONSequence.getJSONArray("all_texts");
                // The texts list is cleared before filling, so only the reply's all_texts end up
                // in the sequence.
                sequence.getAllTexts().clear();
                for (int j = 0; j < JSONAllTexts.length(); j++) {
                    sequence.getAllTexts().add(JSONAllTexts.getString(j));
                }
                details.getSequences().put(sequenceType, sequence);
            }
        }
        if (JSONObject.has("recognitions")) {
            JSONArray JSONRecognitions = JSONObject.getJSONArray("recognitions");
            HashMap<Icd10, Icd10States> recognitions = new HashMap<>();
            for (int i = 0; i < JSONRecognitions.length(); i++) {
                // Each recognition is a two-element array: index 0 holds the state text and index
                // 1 holds the ICD-10 object. For example, with ["…", {"code":"J06",…}], the first
                // element is mapped to an Icd10States and the second becomes the Icd10 key.
                JSONArray JSONRecognition = JSONRecognitions.getJSONArray(i);
                Icd10 icd10 = new Icd10();
                // String.valueOf accepts a non-string first element, such as a number, before the
                // state lookup.
                Icd10States state = Icd10States.getIcd10StateByTypeText(activity,
                        String.valueOf(JSONRecognition.get(0)));
                JSONObject JSONValues = JSONRecognition.getJSONObject(1);
                icd10.setCode(JsonUtils.getString(globals, activity, urlString, JSONValues, "code"));
                icd10.setDescription(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "descr"));
                icd10.setDescription2(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "descr2"));
                icd10.setDescription3(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "descr3"));
                icd10.setAbbr(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "abbr"));
                icd10.setCommon(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "common"));
                icd10.setDiseaseGroup(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "disease_group"));
                icd10.setDiseaseKind(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "disease_kind"));
                icd10.setId(JsonUtils.getInt(globals, activity, urlString, JSONValues, "id"));
                icd10.setNameLatin(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "name_latin"));
                icd10.setSpecial(JsonUtils.getString(globals, activity, urlString, JSONValues,
                        "special"));
                // Icd10 objects are HashMap keys, so how duplicates collapse depends on Icd10's
                // equals and hashCode.
                recognitions.put(icd10, state);
            }
            details.setRecognitions(recognitions);
        }
        // The key is spelled "terapy". Its presence alone marks the visit as having therapy,
        // whatever its value.
        if (JSONObject.has("terapy")) {
            details.setTherapy(JsonUtils.getString(globals, activity, urlString, JSONObject,
                    "terapy"));
            details.setHasTherapy(true);
        } else {
            details.setTherapy(null);
            details.setHasTherapy(false);
        }
        // Locally stored details take over the recognitions, interview, recognition description,
        // examination and recommendation, even when those stored values are null. If the stored
        // recognitions are null, the map is left empty.
        if (visitDetailsFromDb != null) {
            details.getRecognitions().clear();
            if (visitDetailsFromDb.getRecognitions() != null) {
                details.getRecognitions().putAll(visitDetailsFromDb.getRecognitions());
            }
            details.setInterview(visitDetailsFromDb.getInterview());
            details.setRecognitionDescription(visitDetailsFromDb.getRecognitionDescription());
            details.setExamination(visitDetailsFromDb.getExamination());
            details.setRecommendation(visitDetailsFromDb.getRecommendation());
            // The server still decides whether therapy exists, and the stored text is used only if
            // the stored copy also has therapy. For example: server has terapy and stored
            // hasTherapy is true gives the stored text; server has terapy and stored hasTherapy is
            // false gives "" with hasTherapy true; server lacks terapy gives null and false.
            if (JSONObject.has("terapy") && visitDetailsFromDb.isHasTherapy()) {
                details.setTherapy(visitDetailsFromDb.getTherapy());
                details.setHasTherapy(true);
            } else if (JSONObject.has("terapy")) {
                details.setTherapy("");
                details.setHasTherapy(true);
            } else {
                details.setTherapy(null);
                details.setHasTherapy(false);
            }
        }
        return details;
    }

    /**
     * Each handler below shows a short toast with one fixed message for its outcome and changes no
     * other state.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_no_patient_card),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_no_patient_card),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_not_no_patient_card),
                Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reports an exception to Sentry, tagged with the URL when present, the current responseType
     * and the visit info. Every caller in call() sets responseType before calling it, so the tag
     * matches the outcome.
     */
    private void logSentryError(@Nullable String urlString, Exception e) {
        HashMap<String, String> tags = new HashMap<>();
        if (urlString != null) {
            tags.put("url", urlString);
        }
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createVisitSentryInfo(tags, visit);
        SentryUtilsGabinet.logSentryHttpError(
                globals,
                activity,
                e,
                "Wizyta",
                "Błąd pobierania szczegółów wizyty",
                tags
        );
    }

    /**
     * Reports an HTTP-level failure without an exception, using responseType's name as the error
     * text. It queries the response code and message again; an IOException from that query reaches
     * call()'s IOException handler, which then sets SERVER_ERROR_TOKEN.
     */
    private void logSentryError(
            @Nullable String urlString,
            HttpsURLConnection connection,
            StringBuilder stringBuilder
    ) throws IOException {
        HashMap<String, String> tags = new HashMap<>();
        if (urlString != null) {
            tags.put("url", urlString);
        }
        tags.put("kod błędu", String.valueOf(connection.getResponseCode()));
        tags.put("treść błędu", connection.getResponseMessage());
        // stringBuilder holds the body only on a 200 reply with a failed status. For other codes
        // this tag is an empty string.
        tags.put("info", stringBuilder.toString());
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createVisitSentryInfo(tags, visit);
        SentryUtilsGabinet.logSentryHttpError(
                globals,
                activity,
                responseType.name(),
                "Wizyta",
                "Błąd pobierania szczegółów wizyty",
                tags
        );
    }
}
