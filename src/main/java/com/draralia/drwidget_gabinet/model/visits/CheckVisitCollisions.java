/*
 * Asks the server whether a chosen visit term collides with an existing visit, and then either
 * books the visit or asks the user to confirm. setUiBeforeLoading shows a spinner that cannot be
 * cancelled. call() sends an HTTPS GET and stores the outcome in the responseType field.
 * setDataAfterLoading then branches on that field: it shows a toast, logs the user off, starts
 * AddVisit with the same visit data, or shows a yes/no dialog whose yes button also starts
 * AddVisit. Every failure, and every reported collision, goes to SentryUtilsGabinet with the visit
 * details attached.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SPECIAL_ERROR;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * The Boolean result is true when the term is free. It is false when the term collides or the API
 * answers with status false. It is null whenever the server gave no verdict: a non-200 code, an
 * exception, or no network.
 */
public class CheckVisitCollisions extends BaseTask<Boolean> {

    private final NavigateActivity activity;
    private final Calendar from, to;
    private final Patient patient;
    private final Office office;
    private final String note;
    private final boolean referral;
    private final Worker doctor;
    private final Globals globals;
    private final boolean fromRecipes;
    /**
     * Written by call(), then read by setDataAfterLoading and copied into every Sentry report. Its
     * start value means an outcome that was never set is handled as an unknown error.
     */
    private ApiTokenValues responseType = UNKNOWN_ERROR_TOKEN;
    /**
     * Created in setUiBeforeLoading and dismissed at the end of setDataAfterLoading. The null
     * check there covers the case where the dialog was never created.
     */
    private DoctorProgressSpinnerDialog progressDialog;
    private static final String RESP_TAG = "COLLISION_RESP";
    private static final String JSON_TAG = "COLLISION_JSON_RESP";
    private static final String URL_TAG = "COLLISION_URL";

    /**
     * The visit data is kept only so it can be passed on to AddVisit and into the Sentry reports.
     * doctor may be null, because createVisitAdditional checks it before use.
     */
    public CheckVisitCollisions(NavigateActivity activity, Calendar from, Calendar to,
                                Patient patient, Office office, String note, boolean referral,
                                Worker doctor, Globals globals, boolean fromRecipes) {
        this.activity = activity;
        this.from = from;
        this.to = to;
        this.patient = patient;
        this.office = office;
        this.note = note;
        this.referral = referral;
        this.doctor = doctor;
        this.globals = globals;
        this.fromRecipes = fromRecipes;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(activity.getString(R.string.verifingVisit));
        progressDialog.setCancelable(false);
        // The isFinishing check keeps a dialog from being shown for an activity that is already
        // closing.
        if (!activity.isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public Boolean call() {

        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        // Without a network no request is made: responseType becomes NO_INTERNET_CONNECTION and
        // the method falls through to return null.
        if (Utils.isNetworkAvailable(activity)) {
            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");
                conn.connect();
                StringBuilder result = new StringBuilder();
                int responseCode = conn.getResponseCode();
                // Only a 200 reply has its body read. For every other code, result stays empty, so
                // the "info" entry in the Sentry report is blank.
                if(responseCode == HTTP_OK) {
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    rd.close();

                    String response = result.toString();
                    Log.d(RESP_TAG, response);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(JSON_TAG, jsonObject.toString());
                    // HTTP success is not enough on its own: a 200 reply whose status field is
                    // false is still handled as an error.
                    boolean status = JsonUtils.getBoolean(globals, activity, urlString, jsonObject, ApiUtils.STATUS_RESP_FIELD);
                    if (status) {
                        responseType = SUCCESS_TOKEN;
                        String message = JsonUtils.getString(globals, activity, urlString, jsonObject, ApiUtils.MESSAGE_RESP_FIELD);
                        // "free" means the chosen term does not collide with another visit
                        boolean dateStatus = message.equals("free");
                        // A collision is also sent to Sentry, with SUCCESS_TOKEN recorded as the
                        // response type.
                        if(!dateStatus) {
                            logSentryError(urlString, conn, result);
                        }
                        return dateStatus;
                    } else {
                        String message = JsonUtils.getString(globals, activity, urlString, jsonObject, ApiUtils.MESSAGE_RESP_FIELD);
                        // The server message is compared with the app's localized no_api_access
                        // string. A match becomes SPECIAL_ERROR, which makes setDataAfterLoading
                        // log the user off. Any other message becomes an unknown error.
                        if (message.equals(activity.getString(R.string.no_api_access))) {
                            responseType = SPECIAL_ERROR;
                        } else {
                            responseType = UNKNOWN_ERROR_TOKEN;
                        }
                        return false;
                    }
                } else if (responseCode == HTTP_UNAUTHORIZED || responseCode == java.net.HttpURLConnection.HTTP_FORBIDDEN) {
                    responseType = UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, conn, result);
                } else if(responseCode == HTTP_GATEWAY_TIMEOUT || responseCode == java.net.HttpURLConnection.HTTP_BAD_GATEWAY
                        || responseCode == HTTP_BAD_REQUEST || responseCode == java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || responseCode == HTTP_INTERNAL_ERROR || responseCode == java.net.HttpURLConnection.HTTP_UNAVAILABLE) {
                    // Gateway errors, timeouts, 400, 500 and 503 all count as server errors. They
                    // get the same toast as unknown errors.
                    responseType = SERVER_ERROR_TOKEN;
                    logSentryError(urlString, conn, result);
                } else {
                    responseType = UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, conn, result);
                }
                // Every non-200 branch ends here and then returns null below.
                conn.disconnect();
                Log.d(RESP_TAG, conn.getResponseMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
                responseType = NO_INTERNET_CONNECTION;
                logSentryError(urlString, e);
            } catch (IOException e) {
                e.printStackTrace();
                responseType = SERVER_ERROR_TOKEN;
                logSentryError(urlString, e);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);
            }
        } else {
            responseType = NO_INTERNET_CONNECTION;
        }
        // dateStatus is unboxed below only under SUCCESS_TOKEN. That value is set only on the path
        // that returns a real boolean, so this null is never unboxed.
        return null;
    }

    @Override
    public void setDataAfterLoading(Boolean dateStatus) {
        // Branches on the outcome stored by call(), not on the Boolean. The Boolean matters only
        // after success.
        if(responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == SPECIAL_ERROR) {
            handleNoMobilePermissionError();
            // A SPECIAL_ERROR shows the permission toast first and then logs the user off.
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (responseType == UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == SUCCESS_TOKEN) {
            if (dateStatus) {
                // The URL is the core address chosen by globals.isProd(), followed by the
                // ADD_VISIT path with ##TOKEN## replaced by the session token. The agree listener
                // below builds it the same way.
                String urlString = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.ADD_VISIT.replace("##TOKEN##",
                        globals.getToken()));
                new AddVisit(activity, from, to, patient, office, note, referral, doctor, globals,
                        fromRecipes).startAsync(urlString);
            } else {
                // the term collides with another visit, ask whether to save it anyway
                View.OnClickListener agree = v -> {
                    String urlString = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.ADD_VISIT.replace("##TOKEN##",
                            globals.getToken()));
                    new AddVisit(activity, from, to, patient, office, note, referral, doctor, globals,
                            fromRecipes).startAsync(urlString);
                };
                // The "no" button gets a null listener, so that answer starts nothing.
                AlertDialog alertDialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.lookOutWithoutComma).toUpperCase(), R.id.dialog_title, activity.getString(R.string.cantSaveVisitBecause),
                        R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, agree, activity.getString(R.string.no), R.id.noButton, null,
                        true, R.layout.yes_no_info, true);
                // On tablets the dialog window gets a fixed size of 400 by 400 dp.
                if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            }
        } else {
            handleUnknownError();
        }
        // The spinner is dismissed after every branch, including after AddVisit has been started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same message as handleUnknownError.
     */
    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.dontKnowIfOfficeEmpty), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.dontKnowIfOfficeEmpty), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions: it records the URL and response type, without any HTTP code or body.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        if(urlString != null) {
            additional.put("url", urlString);
        }
        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta", "Błąd sprawdzania kolizji wizyt", additional);
    }

    /**
     * Used when a response arrived: it reads the code and message from conn again, so it can throw
     * IOException itself.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, StringBuilder result) throws IOException {
        HashMap<String, String> additional = new HashMap<>();
        if(urlString != null) {
            additional.put("url", urlString);
        }
        additional.put("kod błędu", String.valueOf(conn.getResponseCode()));
        additional.put("treść błędu", conn.getResponseMessage());
        additional.put("info", result.toString());
        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta", "Błąd sprawdzania kolizji wizyt", additional);
    }

    /**
     * Adds the term as from/to in STANDARD_DATE_FORMAT, plus the patient, note, referral flag and
     * office. The doctor is added only when not null.
     */
    private void createVisitAdditional(HashMap<String, String> additional) {
        additional.put("od", DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT, from.getTimeInMillis()));
        additional.put("do", DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT, to.getTimeInMillis()));
        SentryUtilsGabinet.createPatientSentryInfo(additional, patient);
        additional.put("notatka", note);
        additional.put("skierowanie", String.valueOf(referral));
        additional.put("gabinet (id: nazwa)", office.getId() + ": " + office.getOfficeName());
        if (doctor != null) {
            additional.put("lekarz", doctor.getId() + ": " + doctor.getName() + " " + doctor.getSurname());
        }
    }
}
