/*
 * Ends a visit on the server by POSTing the visit's text fields and recognition codes as a
 * form-encoded body, then reacts in the UI to the outcome. call() performs the request and records
 * an ApiTokenValues outcome in resultValue, and for field-length rejections also a message in
 * errorText. setDataAfterLoading() then reads those fields, together with the returned body, to
 * show a toast or dialog, log the user off, or reload the visit details screen. The two methods
 * share state only through these fields, so setDataAfterLoading() must run after call() on the
 * same instance. HTTP and parsing failures are reported through the logSentryError overloads,
 * tagged with the visit id.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The String result of call() is the raw response body on HTTP 200, the name of an ApiTokenValues
 * constant after an exception, an empty string for other status codes, and null when offline.
 */
public class EndVisitAndSendData extends BaseTask<String>{

    /**
     * Log tags: END_VISIT_URL marks the request URL and END_VISIT_RESP marks the raw response
     * body.
     */
    public final static String END_VISIT_JSON = "END_VISIT_JSON";
    public final static String END_VISIT_RESP = "END_VISIT_RESP";
    public final static String END_VISIT_URL = "END_VISIT_URL";

    private final NavigateActivity activity;
    private final VisitDetails visitDetails;
    private final Visit visit;
    private final Globals globals;
    private final NavController navController;
    private final boolean closeVisit;
    /**
     * Every path through call() assigns this before returning, and setDataAfterLoading() branches
     * on it alone.
     */
    private ApiTokenValues resultValue;
    /**
     * Localized text shown by the SPECIAL_ERROR_2 dialog; it stays empty for every other outcome.
     */
    private String errorText = "";

    public EndVisitAndSendData(NavigateActivity activity, VisitDetails visitDetails, Visit visit, Globals globals, boolean closeVisit){
        this.activity = activity;
        this.visitDetails = visitDetails;
        this.visit = visit;
        this.globals = globals;
        // Resolved at construction, so the task must be created while the activity hosts
        // nav_host_fragment; findNavController throws otherwise.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.closeVisit = closeVisit;
    }

    @Override
    public String call() {

        // Returns before opening any connection. A null result is fine because
        // setDataAfterLoading() handles NO_INTERNET_CONNECTION before it reads data.
        if (!Utils.isNetworkAvailable(activity)) {
            resultValue = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        HttpsURLConnection urlConnection = null;
        // The same url string is also passed to JsonUtils and used as a Sentry tag, so every error
        // report points at this endpoint.
        String url = getUrlString();
        Log.d(END_VISIT_URL, url);
        String toRet = "";

        try {
            URL urlTmp;
            urlTmp = new URL(url);
            urlConnection = (HttpsURLConnection) urlTmp.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("POST");

            String query = "";

            // Values are collected as query parameters only to get percent-encoding from
            // getEncodedQuery(); the encoded string is then written as the POST body, not appended
            // to the URL.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("oauth_consumer_key", globals.getToken())
                    .appendQueryParameter("visit_id", String.valueOf(visitDetails.getVisitId()))
                    .appendQueryParameter("bad", visitDetails.getExamination())
                    .appendQueryParameter("wyw", visitDetails.getInterview())
                    .appendQueryParameter("roz_op", visitDetails.getRecognitionDescription())
                    .appendQueryParameter("zal", visitDetails.getRecommendation());       if(visitDetails.getTherapy() != null){
                builder.appendQueryParameter("ter", visitDetails.getTherapy());
            }
            else{
                // A null therapy is sent as an empty ter value rather than left out, so the ter
                // parameter is always present.
                builder.appendQueryParameter("ter", "");
            }
            // The flag is sent only when closeVisit is false; with closeVisit true the request
            // carries no close-related parameter at all.
            if(!closeVisit){builder.appendQueryParameter("force_not_close_visit", String.valueOf(true));}

            boolean isMainChronic = false;
            Icd10 mainIcd10 = null;

            // the first main recognition is sent first, then all the others
            for (HashMap.Entry<Icd10, Icd10States> entry : visitDetails.getRecognitions().entrySet()) {
                // Only the first entry in iteration order with a MAIN_* state is taken. Any later
                // MAIN_* entry falls through to the second loop as an ordinary code.
                if(entry.getValue() == Icd10States.MAIN_CHRONIC || entry.getValue() == Icd10States.MAIN_NO_CHRONIC){
                    mainIcd10 = entry.getKey();
                    builder.appendQueryParameter("roz[]", String.valueOf(entry.getKey().getId()));
                    isMainChronic = entry.getValue() == Icd10States.MAIN_CHRONIC;
                    break;
                }
            }

            for (HashMap.Entry<Icd10, Icd10States> entry : visitDetails.getRecognitions().entrySet()) {
                // When no MAIN_* state exists, mainIcd10 is null and equals(null) is false, so
                // every recognition is sent here in iteration order.
                if(!entry.getKey().equals(mainIcd10)){
                    builder.appendQueryParameter("roz[]", String.valueOf(entry.getKey().getId()));
                }
            }

            // roz[] and czyprzewlekle[] form parallel lists, relying on both passes over the entry
            // set visiting entries in the same order. Example: entries A (ASSOCIATE_CHRONIC), B
            // (MAIN_NO_CHRONIC) and C (another state), iterated A, B, C, give roz[] = B, A, C and
            // czyprzewlekle[] = false, true, false.
            Set<HashMap.Entry<Icd10, Icd10States>> entries = visitDetails.getRecognitions().entrySet();

            if(mainIcd10 != null) {
                builder.appendQueryParameter("czyprzewlekle[]", String.valueOf(isMainChronic));
            }

            for (HashMap.Entry<Icd10, Icd10States> entry : entries) {
                if(!entry.getKey().equals(mainIcd10)){
                    // For non-main entries only ASSOCIATE_CHRONIC counts as chronic, so a second
                    // MAIN_CHRONIC entry is sent as false.
                    builder.appendQueryParameter("czyprzewlekle[]", String.valueOf(entry.getValue() == Icd10States.ASSOCIATE_CHRONIC));
                }
            }

            query = builder.build().getEncodedQuery();

            // When the encoded query is null no body is written, and the response is requested
            // without one.
            if(query != null) {

                try(OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream())) {
                    outputStreamWriter.write(query);
                    outputStreamWriter.flush();
                }
            }

            StringBuilder resp = new StringBuilder();

            // getResponseCode() sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK){
                // Set before the body is read. If reading or JSON parsing throws, the catch blocks
                // below overwrite it.
                resultValue = ApiTokenValues.SUCCESS_TOKEN;

                try(BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        resp.append(responseLine).append("\n");
                    }
                }

                toRet = resp.toString();
                Log.d(END_VISIT_RESP, toRet);

                // A body that is not a JSON object throws here; the generic catch then turns the
                // outcome into UNKNOWN_ERROR_TOKEN.
                JSONObject responseObject = new JSONObject(toRet);

                boolean result = JsonUtils.getBoolean(globals, activity, url, responseObject, ApiUtils.STATUS_RESP_FIELD);

                if (result) {
                    resultValue = ApiTokenValues.SUCCESS_TOKEN;
                }
                else {

                    // The server message is matched by exact string. The first comparison uses a
                    // resource string, so it only matches when that resource text equals the
                    // server's wording.
                    String message = JsonUtils.getString(globals, activity, url, responseObject, ApiUtils.MESSAGE_RESP_FIELD);

                    if (message.equals(activity.getString(R.string.no_api_access))) {
                        // Loss of API access makes setDataAfterLoading() log the user off.
                        resultValue = ApiTokenValues.SPECIAL_ERROR;
                        logSentryError(url, urlConnection, resp);
                    }
                    else {
                        if (message.equals("bad value is too long")) {
                            // Each field-length rejection maps to SPECIAL_ERROR_2 with its own
                            // message for the dialog; a message matching none of them falls to
                            // UNKNOWN_ERROR_TOKEN.
                            resultValue = ApiTokenValues.SPECIAL_ERROR_2;
                            logSentryError(url, urlConnection, resp);
                            errorText = activity.getString(R.string.badValueTooLong);
                        }
                        else {
                            if (message.equals("wyw value is too long")) {
                                resultValue = ApiTokenValues.SPECIAL_ERROR_2;
                                logSentryError(url, urlConnection, resp);
                                errorText = activity.getString(R.string.wywValueTooLong);
                            }
                            else {
                                if (message.equals("zal value is too long")) {
                                    resultValue = ApiTokenValues.SPECIAL_ERROR_2;
                                    logSentryError(url, urlConnection, resp);
                                    errorText = activity.getString(R.string.zalValueTooLong);
                                }
                                else {
                                    if (message.equals("roz_op value is too long")) {
                                        resultValue = ApiTokenValues.SPECIAL_ERROR_2;
                                        logSentryError(url, urlConnection, resp);
                                        errorText = activity.getString(R.string.rozOpValueTooLong);
                                    }
                                    else {
                                        resultValue = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                        logSentryError(url, urlConnection, resp);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN){
                // 401 and 403 both map to UNAUTHORIZED_TOKEN. In this and the following non-200
                // branches resp is still empty, so the logged info tag is blank and call() returns
                // an empty string.
                resultValue = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection, resp);
            }
            else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    ||  responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    responseCode == HttpURLConnection.HTTP_UNAVAILABLE){
                // Gateway, timeout, bad request, internal and unavailable statuses count as server
                // errors; any other status, such as 404, is treated as unknown.
                resultValue = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, urlConnection, resp);
            }
            else {
                resultValue = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection, resp);
            }
        }
        catch (UnknownHostException e) {
            // UnknownHostException must be caught before IOException because it is a subclass; a
            // DNS failure is treated like having no connection. An IOException thrown by
            // logSentryError inside the try also lands in these handlers and replaces the outcome
            // set just before it.
            e.printStackTrace();
            resultValue = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
            // The outcome name becomes the task result, so data is never null after an exception.
            toRet = resultValue.name();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            resultValue = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
            toRet = resultValue.name();
        }
        catch (Exception e) {
            e.printStackTrace();
            resultValue = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
            toRet = resultValue.name();
        }
        finally {
            if (urlConnection != null) {
                // Runs on success, error status and exception alike, so the connection is always
                // released.
                urlConnection.disconnect();
            }
        }
        return toRet;
    }

    @Override
    public void setDataAfterLoading(String data) {

        // data is only read in the success branch and the final fallback; every earlier branch
        // ignores it.
        if (resultValue == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (resultValue == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (resultValue == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (resultValue == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (resultValue == ApiTokenValues.SPECIAL_ERROR) {
            // Missing API access both informs the user and forces a log off.
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (resultValue == ApiTokenValues.SPECIAL_ERROR_2) {
            // The button handler does nothing; the dialog exists only to show errorText.
            View.OnClickListener positiveClick = view -> {
            };

            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity,
                activity.getString(R.string.error),
                R.id.dialog_title,
                errorText,
                R.id.dialogText,
                activity.getString(R.string.ok),
                R.id.acceptButton,
                positiveClick,
                true,
                R.layout.info_dialog
            );

            if (alertDialog.getWindow() != null) {
                // On tablets the dialog window is fixed at 400 by 400 dp; otherwise it keeps its
                // layout size.
                if (Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(
                        GraphicUtils.dpToPxInt(400),
                        GraphicUtils.dpToPxInt(400)
                    );
                }
            }
        } else if (resultValue == ApiTokenValues.SUCCESS_TOKEN) {
            // A 200 with a true status is checked once more against the raw body: the visit counts
            // as saved only if the text contains success in any letter case.
            if (data.toLowerCase().contains("success")) {
                TrackingApplication.trackerEvent("ZAKOŃCZENIE_WIZYTY", "ZAKOŃCZENIE_WIZYTY", visit.getVisitId());

                Toast.makeText(activity, activity.getString(R.string.dataSavedOnServer), Toast.LENGTH_SHORT).show();

                // Local state changes only for a real close; with closeVisit false the visit keeps
                // its current state.
                if (closeVisit) {
                    visit.setState(VisitStates.VISIT_STATE_CLOSED.getState(activity));
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);

                // Flags the visit list to reload, so it reflects the saved visit.
                globals.setShouldLoadVisits(true);

                // Pops the current details screen including itself, then opens the details
                // destination again with the updated visit, so the screen is rebuilt rather than
                // stacked on top of the old one.
                navController.popBackStack(R.id.visitDetailsFragment, true);
                navController.navigate(R.id.navVisitDetails, bundle);
            } else {
                handleUnknownError();
                Log.d("END_RESULT", data);
            }
        } else {
            // Fallback for any other outcome value; it logs whatever data holds.
            handleUnknownError();
            Log.d("END_RESULT", data);
        }
    }


    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.visitNotSaved), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception variant: it tags the URL when present, the outcome name and the visit id, and
     * passes the exception itself. It reads resultValue.name(), so resultValue must already be
     * set.
     */
    private void logSentryError(String url, Exception e){
        HashMap<String, String> sentryTags = new HashMap<>();

        if(url != null) {
            sentryTags.put("url", url);
        }

        sentryTags.put("typ odpowiedzi", resultValue.name());
        sentryTags.put("id wizyty", String.valueOf(visitDetails.getVisitId()));

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta", "Błąd kończenia wizyty", sentryTags);
    }

    /**
     * HTTP variant: it re-reads the status code and message from the connection, which is why it
     * can throw IOException into call()'s handlers. The outcome name is passed in place of an
     * exception.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder resp) throws IOException {
        HashMap<String, String> sentryTags = new HashMap<>();

        if(url != null) {
            sentryTags.put("url", url);
        }

        sentryTags.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        sentryTags.put("treść błędu", urlConnection.getResponseMessage());
        sentryTags.put("info", resp.toString());
        sentryTags.put("typ odpowiedzi", resultValue.name());
        sentryTags.put("id wizyty", String.valueOf(visitDetails.getVisitId()));

        SentryUtilsGabinet.logSentryHttpError(globals, activity, resultValue.name(), "Wizyta", "Błąd kończenia wizyty", sentryTags);
    }
}
