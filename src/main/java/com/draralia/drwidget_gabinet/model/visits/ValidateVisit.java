/*
 * Validates a visit with the server before closing it. call() POSTs the visit id with the bearer
 * token and maps the HTTP outcome onto responseType. It parses the status and the warning, passed
 * and failed check lists into a VisitVerification. setDataAfterLoading reads that result together
 * with the responseType left behind by call(), then closes the visit at once, shows a dialog
 * listing the checks, or shows an error toast. Closing needs visitDetails; when they are null they
 * are fetched first and the close runs from that fetch's callback.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.EndVisitAdapter;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.entity.VisitVerification;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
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
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateVisit extends BaseTask<VisitVerification> {

    private static final String URL_TAG = "VAL_VISIT_URL";
    private static final String PARAMS_TAG = "VAL_VISIT_PARAMS";
    private static final String RESULT_TAG = "VAL_VISIT_RESP";
    private final NavigateActivity activity;
    private final Globals globals;
    private final Visit visit;
    /**
     * Not final because getVisitDetailsFromServer fills it in when it was passed as null.
     */
    private VisitDetails visitDetails;
    /**
     * Starts as unknown error; each outcome in call() overwrites it, and setDataAfterLoading
     * branches on the last value written.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Holds the error-stream body when the server sent one and stays empty otherwise; both error
     * reports attach it only when it is non-empty.
     */
    private String error = "";

    public ValidateVisit(NavigateActivity activity, Globals globals, Visit visit, VisitDetails visitDetails) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.visitDetails = visitDetails;
    }

    @Override
    public VisitVerification call() {
        // With no network no request is made, and the null result sends setDataAfterLoading to the
        // no-connection toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        } else {
            // The same URL string is attached to every error report below.
            String urlString = getUrlString();
            Log.d(URL_TAG, urlString);
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty(
                        "Content-Type",
                        "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                // The token travels twice: as a bearer header here and as oauth_consumer_key in
                // the JSON body below.
                connection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
                connection.setRequestMethod("POST");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("oauth_consumer_key", globals.getToken());
                jsonParam.put("visit_id", visit.getVisitId());
                Log.d(PARAMS_TAG, String.format("visit_id: %s", visit.getVisitId()));

                // The body is written and the writer closed before getResponseCode(), which
                // completes the request and reads the status.
                try (OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream())) {
                    os.write(jsonParam.toString());
                    os.flush();
                }
                StringBuilder result = new StringBuilder();
                int responseCode = connection.getResponseCode();
                // The error stream is drained before the status switch, so for error statuses
                // result already holds the server's error body when it is passed to
                // logSentryError. On success, the input stream is appended after whatever was read
                // here.
                if (connection.getErrorStream() != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    br.close();
                    error = result.toString();
                    Log.d(RESULT_TAG + " - error", error);
                }

                // For example, 201 is handled exactly like 200, 408 counts as a server error like
                // 500, and 404 falls to default as an unknown error.
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED:
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                        br.close();
                        final VisitVerification visitVerification = new VisitVerification();
                        // An HTML page in a 2xx body is treated as a server error and is not
                        // parsed. The VisitVerification comes back unfilled, with responseType
                        // SERVER_ERROR_TOKEN.
                        if (result.toString().contains("DOCTYPE html")) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(urlString, connection, result);
                        } else {
                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                            // A body that is not JSON, or lacks the "message" object, throws
                            // inside org.json. The generic catch below then sets
                            // UNKNOWN_ERROR_TOKEN and null is returned.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            visitVerification.setStatus(JsonUtils.getBoolean(globals, activity, urlString, jsonObject, "status"));
                            JSONObject message = jsonObject.getJSONObject("message");
                            ArrayList<String> warnings = new ArrayList<>();
                            // Each of the three check lists is optional in the response. A missing
                            // key yields an empty list, never null, so the isEmpty() checks in
                            // setDataAfterLoading need no null test.
                            if (message.has("checks_warning")) {
                                JSONArray warningsArray = message.getJSONArray("checks_warning");
                                for (int i = 0; i < warningsArray.length(); i++) {
                                    warnings.add(warningsArray.getString(i));
                                }
                            }
                            visitVerification.setChecksWarning(warnings);
                            ArrayList<String> passed = new ArrayList<>();
                            if (message.has("checks_passed")) {
                                JSONArray passedArray = message.getJSONArray("checks_passed");
                                for (int i = 0; i < passedArray.length(); i++) {
                                    passed.add(passedArray.getString(i));
                                }
                            }
                            visitVerification.setChecksPassed(passed);
                            ArrayList<String> failed = new ArrayList<>();
                            if (message.has("checks_failed")) {
                                JSONArray failedArray = message.getJSONArray("checks_failed");
                                for (int i = 0; i < failedArray.length(); i++) {
                                    failed.add(failedArray.getString(i));
                                }
                            }
                            visitVerification.setChecksFailed(failed);
                        }

                        Log.d(RESULT_TAG, result.toString());
                        Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
                        return visitVerification;
                    case HttpsURLConnection.HTTP_FORBIDDEN:
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, connection, result);
                        Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
                        return null;
                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_BAD_REQUEST:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(urlString, connection, result);
                        Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
                        return null;
                    default:
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, connection, result);
                        Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
                        return null;
                }
            } catch (final UnknownHostException | java.net.ConnectException e) {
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
                // The connection is disconnected whenever it was opened. If disconnecting throws,
                // responseType is overwritten with unknown error even after a successful return
                // value was chosen.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, e);
                    }
                }
            }
        }
        // Reached only after one of the catch blocks ran; the switch itself returns on every
        // status.
        return null;
    }

    @Override
    public void setDataAfterLoading(VisitVerification verification) {
        // A null result shows the toast that matches responseType, or the unknown-error toast.
        // The responseType branches below handle a non-null verification.
        if (verification != null) {
            // Only a true status on a parsed success response can lead to closing the visit.
            if (verification.getStatus() && responseType == ApiTokenValues.SUCCESS_TOKEN) {
                // With no warnings and no failures the visit closes without asking. Any warning or
                // failure shows the checks dialog first.
                if (verification.getChecksWarning().isEmpty() && verification.getChecksFailed().isEmpty()) {
                    Globals globals = (Globals) activity.getApplication();
                    closeVisitWithServerData(globals);
                } else {
                    final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
                    final LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.end_visit_dialog, null);
                    dialogBuilder.setView(dialogView);
                    ListView list = dialogView.findViewById(R.id.warningList);
                    final EndVisitAdapter adapter = new EndVisitAdapter(activity);
                    adapter.setData(verification);
                    list.setAdapter(adapter);
                    final Button cancel = dialogView.findViewById(R.id.cancelEndVisit);
                    final Button endVisit = dialogView.findViewById(R.id.endVisit);
                    // The end button's look reflects whether closing is allowed: orange when only
                    // warnings exist, dark gray when any check failed.
                    if (verification.getChecksFailed().isEmpty()) {
                        endVisit.setBackground(ContextCompat.getDrawable(activity, R.drawable.square_orange_radius_10));
                    } else {
                        endVisit.setBackground(ContextCompat.getDrawable(activity, R.drawable.square_dark_gray_radius_10));
                    }
                    final android.app.AlertDialog alertDialog = dialogBuilder.create();
                    // Warnings alone still let the user close the visit. Any failed check blocks
                    // it with a toast, and the dialog stays open.
                    endVisit.setOnClickListener(view -> {
                        if (verification.getChecksFailed().isEmpty()) {
                            alertDialog.dismiss();
                            Globals globals = (Globals) activity.getApplication();
                            closeVisitWithServerData(globals);
                        } else {
                            Toast.makeText(activity, R.string.repairWarns, Toast.LENGTH_SHORT).show();
                        }
                    });
                    cancel.setOnClickListener(view -> alertDialog.dismiss());
                    alertDialog.show();
                    // The window is only available after show(). Its background is made
                    // transparent so that only the inflated layout's own background is visible.
                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            } else {
                // A false status gives the generic unexpected toast whatever responseType holds.
                if (!verification.getStatus()) {
                    Toast.makeText(activity, activity.getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                } else {
                    // Reached with a true status only when responseType is not success; for a
                    // non-null result from call(), that is the HTML-page case.
                    if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
                        handleUnauthorisedProblem();
                    } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
                        handleNoNetworkProblem();
                    } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
                        handleConnectionRefusedError();
                    }
                }
            }
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleUnknownError();
        }
    }

    /**
     * The early return keeps endVisit from running here with null details. In that case it runs
     * later, from the fetch's callback.
     */
    private void closeVisitWithServerData(Globals globals) {
        if (visitDetails == null) {
            getVisitDetailsFromServer(globals);
            return;
        }
        endVisit(globals);
    }

    /**
     * Ends the visit on the server with visitDetails as they stand.
     */
    private void endVisit(Globals globals) {
        // The end-visit URL is the environment's base chosen by isProd() plus the END_VISIT path.
        new EndVisitAndSendData(activity, visitDetails, visit, globals, true).startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.END_VISIT));
    }

    /**
     * Fetches the details off the UI thread and closes the visit with them once they are back on
     * it.
     */
    private void getVisitDetailsFromServer(Globals globals) {
        // The token and visit id are substituted into the placeholders of the details path.
        final String getUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_VISIT_DETAILS
                .replace("##TOKEN##", globals.getToken())
                .replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId())));
        try {
            // The override keeps the base handling via super, then stores whatever details arrived
            // and ends the visit with them. This ties the close to the completion of the fetch.
            GetVisitDetails getVisitDetails = new GetVisitDetails(activity, globals, visit, false, null) {
                @Override
                public void setDataAfterLoading(VisitDetails details) {
                    super.setDataAfterLoading(details);
                    visitDetails = details;
                    endVisit(globals);
                }
            };
            getVisitDetails.startAsync(getUrl);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> input = new HashMap<>();
            // The reported URL fills only the visit id placeholder, so ##TOKEN## stays unreplaced
            // in the report.
            input.put("url", String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_VISIT_DETAILS
                    .replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
            SentryUtilsGabinet.logSentryDefaultError(globals, activity, e, "Wizyta", "Błąd pobierania szczegółów wizyty", input);
        }
    }

    /**
     * Each of these four helpers shows one short toast. setDataAfterLoading picks which one from
     * responseType.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the report for a thrown exception. The URL, the error body and patient data are added
     * only when present, and the response type is always included.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> info = new HashMap<>();
        if (urlString != null) {
            info.put("url", urlString);
        }

        info.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) {
            info.put("error", error);
        }
        if (visit.getPatient() != null) {
            SentryUtilsGabinet.createPatientSentryInfo(info, visit.getPatient());
        }
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Weryfikacja wizyty", "Błąd weryfikacji wizyty", info);
    }

    /**
     * Builds the report for an HTTP response. It re-reads the response code and can throw
     * IOException, which call() turns into a server error. Unlike the exception overload, it
     * passes the responseType name to the reporter in place of an exception.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder result) throws IOException {
        HashMap<String, String> info = new HashMap<>();
        if (urlString != null) {
            info.put("url", urlString);
        }
        info.put("kod błędu", String.valueOf(connection.getResponseCode()));
        info.put("treść błędu", connection.getResponseMessage());
        info.put("info", result.toString());
        info.put("typ odpowiedzi", responseType.name());
        if (error != null && !error.isEmpty()) {
            info.put("error", error);
        }
        if (visit.getPatient() != null) {
            SentryUtilsGabinet.createPatientSentryInfo(info, visit.getPatient());
        }

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Weryfikacja wizyty", "Błąd weryfikacji wizyty", info);
    }
}
