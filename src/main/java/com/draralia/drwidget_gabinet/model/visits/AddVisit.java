/*
 * Sends a new visit to the server as a JSON POST over HTTPS, sorts the reply into an
 * ApiTokenValues outcome, then shows a message or dialog and navigates back. call builds the body
 * from the constructor arguments and from shared Globals (visit kind, specialty, visit types,
 * recipe order id, logged user), sends it, and records the outcome in the responseType field.
 * setDataAfterLoading then picks its branch from that field alone and reads the result string only
 * on success, where it holds the new visit's id. Failures are sent through SentryUtilsGabinet
 * along with the visit's dates, patient, note, office and doctor.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.fragments.visits.AddVisitFragment;
import com.draralia.drwidget_gabinet.utils.DialogUtil;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String result is the new visit's id on success. It is null when there is no network, the
 * response body when the server reports a failed status, and an empty string in every other case.
 */
public class AddVisit extends BaseTask<String> {

    /**
     * Labels for the Log.d debug output in call and setDataAfterLoading; they do not affect
     * behaviour.
     */
    private static final String URL_TAG = "ADD_VISIT_URL";
    private static final String PARAMS_TAG = "ADD_VISIT_PARAMS";
    private static final String RESULT_CODE_TAG = "ADD_VISIT_CODE";
    private static final String RESULT_TAG = "ADD_VISIT";
    private final NavigateActivity activity;
    private final NavController navController;
    private final Calendar from;
    private final Calendar to;
    private final Patient patient;
    private final String note;
    private final boolean referral;
    private final Office office;
    private final Worker doctor;
    private final Globals globals;
    private final boolean fromRecipes;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so any path that never sets it ends in the unknown-error
     * toast. call writes it and setDataAfterLoading reads it. Both logSentryError overloads record
     * its name, so it must already be set when they are called.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public AddVisit(NavigateActivity activity, Calendar from, Calendar to, Patient patient, Office office, String note, boolean referral, Worker doctor, Globals globals, boolean fromRecipes) {

        this.activity = activity;
        this.from = from;
        this.to = to;
        this.patient = patient;
        this.note = note;
        this.referral = referral;
        this.office = office;
        this.doctor = doctor;
        this.globals = globals;
        this.fromRecipes = fromRecipes;
        // The controller is looked up once, at construction, from the activity's nav host. Both
        // the dialog listeners and the back navigation on success use it later.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {

        // Returns before any request is made. setDataAfterLoading then shows the no-connection
        // toast and never reads the null result.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        // Stays empty when an exception is thrown before the body is read, and also for non-200
        // replies, because the builder is filled only on HTTP 200.
        String result = "";
        String iUrl = getUrlString();
        Log.d(URL_TAG, iUrl);

        try {
            URL url = new URL(iUrl);
            // The cast requires an https URL. Any other scheme throws ClassCastException, which
            // the final catch turns into UNKNOWN_ERROR_TOKEN.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");

            JSONObject jsonParam = new JSONObject();

            // The date comes only from the start calendar. The end calendar contributes just its
            // time, for example a 23:00 to 01:00 range is sent as one date with time_from 23:00
            // and time_to 01:00.
            jsonParam.put("date", AddVisitFragment.DATE_FORMAT.format(from.getTimeInMillis()));
            jsonParam.put("time_from", AddVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));
            jsonParam.put("time_to", AddVisitFragment.HOUR_FORMAT.format(to.getTimeInMillis()));
            jsonParam.put("visit_kind", globals.getVisitKind());
            jsonParam.put("office_id", office.getId());

            // An id of 0 counts as no specialty, so the field is left out rather than sent as 0.
            if(globals.getSpecToNewVisit() != null && globals.getSpecToNewVisit().getId() != 0){
                jsonParam.put("specialty_id", globals.getSpecToNewVisit().getId());
            }

            // The ids are sent only when at least one type is selected, so the server never
            // receives an empty array.
            if(globals.getTypesToNewVisit() != null && !globals.getTypesToNewVisit().isEmpty()){
                JSONArray typesArray = new JSONArray();
                for(VisitType type: globals.getTypesToNewVisit()){
                    typesArray.put(type.getId());
                }
                jsonParam.put("visit_types_ids", typesArray);
            }

            jsonParam.put("patient_id", patient.getId());
            jsonParam.put("note", note);
            jsonParam.put("referral_needed", referral);

            // doctor_id is sent only for registration users, so doctor must be non-null for them.
            // Otherwise the NullPointerException lands in the final catch as an unknown error.
            if(globals.getLoggedUser().getUserType().isRegistration()){
                jsonParam.put("doctor_id", doctor.getId());
            }

            // -1 means the visit is not tied to a recipe order, and the field is omitted.
            if(globals.getRecipeIdForVisit() != -1){
                jsonParam.put("recipe_order_id", globals.getRecipeIdForVisit());
            }

            try (OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream())) {
                Log.d(PARAMS_TAG, jsonParam.toString());
                out.write(jsonParam.toString());
                out.flush();
            }

            StringBuilder sb = new StringBuilder();
            // Reading the status code completes the request, after the body has been written and
            // its writer closed.
            int HttpResult = conn.getResponseCode();

            try {
                // Only exactly 200 reads the body. Another success code such as 201 falls through
                // to the default branch below and becomes UNKNOWN_ERROR_TOKEN.
                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), StandardCharsets.UTF_8));

                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String jsonString = sb.toString();
                    // Success is set before parsing. If the body is not valid JSON, the final
                    // catch overwrites it with UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    JSONObject json = new JSONObject(jsonString);
                    Log.d(RESULT_TAG, jsonString);

                    // When the status field is true, the visit_id inside the message object is
                    // returned at once. This skips the result logging below, but the finally block
                    // still disconnects.
                    if (JsonUtils.getBoolean(globals, activity, iUrl, json, ApiUtils.STATUS_RESP_FIELD)) {
                        JSONObject message = json.getJSONObject("message");

                        return JsonUtils.getString(globals, activity, iUrl, message, "visit_id");
                    } else {
                        String error = JsonUtils.getString(globals, activity, iUrl, json, ApiUtils.MESSAGE_RESP_FIELD);

                        // Error texts are matched exactly. "visit already exists" leads to the
                        // visit-exists toast. The two permission texts lead to the doctor-only
                        // dialog and are reported. Any other text becomes an unknown error and is
                        // not reported.
                        switch (error) {
                            case "visit already exists":
                                responseType = ApiTokenValues.SPECIAL_ERROR;
                                break;
                            case "user is not a doctor":
                            case "permission denied":
                                responseType = ApiTokenValues.SPECIAL_ERROR_2;
                                logSentryError(iUrl, conn, sb);
                                break;
                            default:
                                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                break;
                        }
                    }

                } else {

                    // Every non-200 code is reported. The builder is still empty here, so the
                    // report's info entry is blank. 401 and 403 map to the no-permission toast,
                    // and the listed 4xx/5xx codes map to the connection-refused toast.
                    switch (HttpResult) {
                        case HttpsURLConnection.HTTP_FORBIDDEN:
                        case HttpsURLConnection.HTTP_UNAUTHORIZED:
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            logSentryError(iUrl, conn, sb);
                            break;
                        case HttpsURLConnection.HTTP_BAD_GATEWAY:
                        case HttpsURLConnection.HTTP_BAD_REQUEST:
                        case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                        case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                        case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                        case HttpsURLConnection.HTTP_UNAVAILABLE:
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(iUrl, conn, sb);
                            break;
                        default:
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(iUrl, conn, sb);
                            break;
                    }

                }
                // Only a status-false 200 reply leaves text in the builder, so this is the only
                // case where result holds the body.
                result = sb.toString();

                Log.d(RESULT_CODE_TAG, String.valueOf(HttpResult));
                Log.d(RESULT_TAG, result);

            } finally {
                // Runs on every exit from the inner block, including the early return of the visit
                // id.
                conn.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(iUrl, e);
        } catch (IOException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(iUrl, ex);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(iUrl, e);
        }
        Log.d(RESULT_TAG, result);
        return result;
    }

    @Override
    public void setDataAfterLoading(String result) {
        Log.d(RESULT_TAG, responseType.name());
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleVisitExistsError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            DialogUtil.showDoctorDialog(activity, true, activity.getString(R.string.thereIsAnError), activity.getString(R.string.funcionOnlyForDoctor));
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

            TrackingApplication.trackerEvent("DODANIE_WIZYTY", "Tworzenie_wizyty");

            // The note is compared with the e-recipe note text, so only visits created with
            // exactly that note also record the e-recipe acceptance event.
            if(note.equals(activity.getString(R.string.eRecipeVisitNote))){
                TrackingApplication.trackerEvent("AKCEPTACJA_ZAMÓWIENIA_ERECEPTY", "Zaakceptowano");
            }

            Visit visit = new Visit();
            visit.setTimeTo(AddVisitFragment.HOUR_FORMAT.format(to.getTimeInMillis()));
            visit.setDate(AddVisitFragment.DATE_FORMAT.format(from.getTimeInMillis()));
            visit.setTimeFrom(AddVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));
            visit.setTimeToCompare(AddVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));

            visit.setOfficeName(office.getOfficeName());
            visit.setOfficeId(office.getId());

            visit.setPatient(patient);
            visit.setPatientId(patient.getId());
            visit.setPatientUri(patient.getPatientUri());
            visit.setVisitNote(note);
            visit.setVisitId(Integer.parseInt(result));
            visit.setState(VisitStates.VISIT_STATE_APPROVED.getState(activity));

            if (doctor != null) {
                visit.setDoctor(doctor.createDoctorFromWorker());
            }

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(globals.getSelectedDate());

            // Marks the visit list for reloading on both success paths.
            globals.setShouldLoadVisits(true);

            // Coming from recipe orders, the patient list is kept, and the user is asked whether
            // to open the new visit before leaving.
            if(fromRecipes){
                globals.setShouldLoadPatients(false);
                View.OnClickListener acceptListener = v -> {
                    // There may be no entry below the current one, so the check avoids a null
                    // dereference. The previous screen is given a RELOAD_VISITS key with an empty
                    // value.
                    if (navController.getPreviousBackStackEntry() != null) {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("RELOAD_VISITS", "");
                    }

                    // Passing false keeps the recipe orders screen on the stack and pops
                    // everything above it.
                    navController.popBackStack(R.id.recipesOrdersFragment, false);

                    try {
                        // The visit URL is built from the production or test core, chosen by
                        // isProd. Its visit-id and token placeholders are replaced with the
                        // returned id and the current token. Any error starting the task is only
                        // printed.
                        new GetVisit(activity, globals).startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_VISIT.replace("##VISIT_ID_VALUE##", result).replace("##TOKEN##", globals.getToken())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };

                // "No" does the same reload signal and back navigation as "yes", but does not load
                // the new visit.
                View.OnClickListener noListener = v -> {
                    if (navController.getPreviousBackStackEntry() != null) {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("RELOAD_VISITS", "");
                    }
                    navController.popBackStack(R.id.recipesOrdersFragment, false);
                };

                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(R.string.newVisit), R.id.dialog_title,
                        activity.getString(R.string.shouldGoToVisit), R.id.dialogText,
                        activity.getString(R.string.yes), R.id.acceptButton, acceptListener,
                        activity.getString(R.string.no), R.id.noButton, noListener, true,
                        R.layout.yes_no_info, true);
                // On tablets the dialog is fixed at 400 by 400 dp. This is skipped when the dialog
                // has no window.
                if(dialog.getWindow() != null && Utils.isTablet(activity)){
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            } else {
                // The normal path sets the reload signal and goes back one screen first, then
                // shows the confirmation dialog.
                if (navController.getPreviousBackStackEntry() != null) {
                    navController.getPreviousBackStackEntry().getSavedStateHandle().set("RELOAD_VISITS", "");
                }
                navController.popBackStack();

                AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(R.string.newVisit), R.id.dialog_title,
                        activity.getString(R.string.visitAdded), R.id.dialogText,
                        activity.getString(R.string.ok), R.id.acceptButton,
                        true, true, R.layout.info_dialog, false);

                if(dialog.getWindow() != null && Utils.isTablet(activity)){
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else {
            handleUnknownError();
        }
    }

//wyskakujace komunikaty po polaczeniu
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void handleVisitExistsError() {
        Toast.makeText(activity, activity.getString(R.string.visit_exists_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception with the URL, the current response type and the visit details. The URL
     * entry is skipped when it is null.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> additional = new HashMap<>();
        if(url != null){
            additional.put("url", url);
        }

        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, ex, "Wizyta", "Błąd dodawania wizyty", additional);
    }

    /**
     * Reports an HTTP-level failure. It rereads the status code and message from the connection,
     * which can throw IOException into call's outer handlers.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> additional = new HashMap<>();

        if(url != null){
            additional.put("url", url);
        }

        additional.put("kod błędu", String.valueOf(conn.getResponseCode()));
        additional.put("treść błędu", conn.getResponseMessage());

        additional.put("info", sb.toString());
        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta", "Błąd dodawania wizyty", additional);
    }

    /**
     * Adds the visit's start and end times, patient details, note and referral flag to the report
     * map. Office and doctor are null-checked because either may be absent.
     */
    private void createVisitAdditional(HashMap<String, String> additionalMap) {
        additionalMap.put("od", DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT, from.getTimeInMillis()));
        additionalMap.put("do", DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT, to.getTimeInMillis()));

        SentryUtilsGabinet.createPatientSentryInfo(additionalMap, patient);

        additionalMap.put("notatka", note);
        additionalMap.put("skierowanie", String.valueOf(referral));

        if(office != null){
            additionalMap.put("gabinet (id: nazwa)", office.getId() + ": " + office.getOfficeName());
        }

        if(doctor != null){
            // Recorded as "id: name surname", for example "12: Anna Nowak".
            additionalMap.put("lekarz", doctor.getId() + ": " + doctor.getName() + " " + doctor.getSurname());
        }
    }
}
