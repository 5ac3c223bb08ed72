/*
 * Sends a new date and time range for an existing visit to the server as an HTTPS PATCH with a
 * JSON body, then updates the local Visit and the screen. call() builds the body from from/to and
 * from the visit's doctor, office and ID. It reads the reply on a 200 code and stores the outcome
 * in responseType, which setDataAfterLoading then branches on. On success the new times are copied
 * into the Visit and Globals is flagged to reload visits. Then, when fromRecipes is set, the user
 * is offered to open the visit through GetVisit; otherwise the screen goes back and shows a
 * confirmation. Failures go to SentryUtilsGabinet with the times and the visit ID.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.fragments.visits.AddVisitFragment;
import com.draralia.drwidget_gabinet.fragments.visits.EditVisitFragment;
import com.draralia.drwidget_gabinet.utils.DialogUtil;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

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

import org.json.JSONObject;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SPECIAL_ERROR;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * The String result is the response body on a 200 code. It is an empty string for other codes and
 * exceptions, and null when there is no network.
 */
public class EditVisit extends BaseTask<String> {

    private final NavigateActivity activity;
    private final Calendar from, to;
    private final Visit visit;
    private final Globals globals;
    private final boolean fromRecipes;
    /**
     * Written by call() and read by setDataAfterLoading. Its start value means an outcome that was
     * never set is handled as an unknown error.
     */
    private ApiTokenValues responseType = UNKNOWN_ERROR_TOKEN;
    private static final String RESULT_TAG = "EDIT_VISIT";
    private static final String URL_TAG = "EDIT_VISIT_URL";
    private static final String RESULT_CODE_TAG = "EDIT_VISIT_CODE";
    private static final String PARAMS_TAG = "EDIT_VISIT_PARAMS";

    /**
     * from and to hold the new term. The visit supplies the doctor, office and ID, and is changed
     * in place only after the server accepts the edit.
     */
    public EditVisit(NavigateActivity activity, Calendar from, Calendar to, Visit visit,
                     Globals globals, boolean fromRecipes) {
        this.activity = activity;
        this.from = from;
        this.to = to;
        this.visit = visit;
        this.globals = globals;
        this.fromRecipes = fromRecipes;
    }

    @Override
    public String call() {
        // Starts empty, so failed requests return "" instead of null. Only the no-network path
        // returns null.
        String result = "";
        if (Utils.isNetworkAvailable(activity)) {
            String urlString = getUrlString();
            Log.d(URL_TAG, urlString);

            try {
                URL url = new URL(urlString);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // The inner try/finally disconnects on every path. Exceptions still propagate to
                // the outer catches, which classify them.
                try {
                connection.setRequestMethod("PATCH");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("charset", "utf-8");
                connection.connect();
                JSONObject jsonParam = new JSONObject();
                // The date and timeFrom both come from `from`, and only timeTo comes from `to`.
                // All of them use EditVisitFragment's formats.
                jsonParam.put("date", EditVisitFragment.DATE_FORMAT.format(from.getTimeInMillis()));
                jsonParam.put("doctor", visit.getDoctor().getId());
                jsonParam.put("office", visit.getOfficeId());
                jsonParam.put("timeFrom", EditVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));
                jsonParam.put("timeTo", EditVisitFragment.HOUR_FORMAT.format(to.getTimeInMillis()));
                jsonParam.put("id", visit.getVisitId());

                // try-with-resources closes the writer, so the whole body has been written before
                // getResponseCode reads the reply.
                try(OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream())) {
                    Log.d(PARAMS_TAG, jsonParam.toString());
                    os.write(jsonParam.toString());
                    os.flush();
                }

                StringBuilder sb = new StringBuilder();
                int responseCode = connection.getResponseCode();

                    if (responseCode == HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        result = sb.toString();
                        responseType = SUCCESS_TOKEN;
                        Log.d(RESULT_TAG, result);
                    } else if (responseCode == HTTP_BAD_REQUEST) {
                        responseType = SPECIAL_ERROR;
                        logSentryError(urlString, connection, sb);
                    } else if (responseCode == HTTP_UNAUTHORIZED || responseCode == HTTP_FORBIDDEN) {
                        responseType = UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, connection, sb);
                    } else if (responseCode == HTTP_GATEWAY_TIMEOUT || responseCode == java.net.HttpURLConnection.HTTP_BAD_GATEWAY
                            || responseCode == HTTP_INTERNAL_ERROR || responseCode == java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
                            || responseCode == java.net.HttpURLConnection.HTTP_UNAVAILABLE) {
                        responseType = SERVER_ERROR_TOKEN;
                        logSentryError(urlString, connection, sb);
                    } else {
                        responseType = UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, connection, sb);
                    }
                    // For non-200 codes sb was never filled, so result becomes "". For 200 this
                    // assigns the same body again.
                    result = sb.toString();
                    Log.d(RESULT_CODE_TAG, responseCode + " " + connection.getResponseMessage());
                    Log.d(RESULT_TAG, result);
                } finally {
                    connection.disconnect();
                }
            } catch (UnknownHostException | ConnectException e) {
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
            // Without a network no request is made and null is returned directly.
            responseType = NO_INTERNET_CONNECTION;
            return null;
        }
        Log.d(RESULT_TAG, result);
        return result;
    }

    @Override
    public void setDataAfterLoading(String result) {
        Log.d(RESULT_TAG, responseType.name());
        if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            // Server errors get the generic unknown-error toast here.
            handleUnknownError();
        } else if (responseType == SPECIAL_ERROR) {
            DialogUtil.showDoctorDialog(activity, true, activity.getString(R.string.thereIsAnError),
                    activity.getString(R.string.badTermError));
        } else if (responseType == SUCCESS_TOKEN) {
            TrackingApplication.trackerEvent("ZMIANA_TERMINU_WIZYTY",
                    "Edycja", "Sukces");
            // Local visit fields are updated only after the server accepts the edit, using
            // AddVisitFragment's formats. setTimeToCompare receives the start hour, not the end
            // hour.
            visit.setTimeTo(AddVisitFragment.HOUR_FORMAT.format(to.getTimeInMillis()));
            visit.setDate(AddVisitFragment.DATE_FORMAT.format(from.getTimeInMillis()));
            visit.setTimeFrom(AddVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));
            visit.setTimeToCompare(AddVisitFragment.HOUR_FORMAT.format(from.getTimeInMillis()));
            Calendar.getInstance().setTimeInMillis(globals.getSelectedDate());
            // Visits are flagged to reload. Patients are flagged not to reload on both branches
            // below.
            globals.setShouldLoadVisits(true);
            if (fromRecipes) {
                globals.setShouldLoadPatients(false);
                // The "yes" answer loads the edited visit by its ID. Any exception while building
                // the URL or starting GetVisit is only printed.
                View.OnClickListener yes = v -> {
                    try {
                        // The ID of the edited visit is placed into the visit URL.
                        String urlString = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                Urls.GET_VISIT.replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId())).replace("##TOKEN##",
                                        globals.getToken()));
                        new GetVisit(activity, globals).startAsync(urlString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
                // The "no" answer just leaves the current screen.
                View.OnClickListener no = v -> activity.onBackPressed();
                AlertDialog alertDialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(R.string.newVisit), R.id.dialog_title, activity.getString(R.string.shouldGoToVisit),
                        R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, yes,
                        activity.getString(R.string.no), R.id.noButton, no, true, R.layout.yes_no_info,
                        true);
                if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            } else {
                // The screen goes back before the dialog is built, so the confirmation appears
                // over the previous screen.
                activity.onBackPressed();
                globals.setShouldLoadPatients(false);
                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.visitEditedTtt),
                        R.id.dialog_title, activity.getString(R.string.visitEdited), R.id.dialogText,
                        activity.getString(R.string.OK_message), R.id.acceptButton, true, true, R.layout.info_dialog, false);
                if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            }
        } else if (responseType == UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else {
            handleUnknownError();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        if (urlString != null) {
            additional.put("url", urlString);
        }
        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta",
                "Błąd edycji wizyty", additional);
    }

    /**
     * Used when a response arrived: it reads the code and message from the connection again, so it
     * can throw IOException itself.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> additional = new HashMap<>();
        if (urlString != null) {
            additional.put("url", urlString);
        }
        additional.put("kod błędu", String.valueOf(connection.getResponseCode()));
        additional.put("treść błędu", connection.getResponseMessage());
        additional.put("info", sb.toString());
        additional.put("typ odpowiedzi", responseType.name());
        createVisitAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta",
                "Błąd edycji wizyty", additional);
    }

    /**
     * Records the term in FULL_DATE_WITH_TIME_FORMAT together with the visit ID. It uses fewer
     * fields than the collision check's report.
     */
    private void createVisitAdditional(HashMap<String, String> additional) {
        additional.put("od", DateUtils.changeLongDateToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT, from.getTimeInMillis()));
        additional.put("do", DateUtils.changeLongDateToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT, to.getTimeInMillis()));
        additional.put("id wizyty", String.valueOf(visit.getVisitId()));
    }
}
