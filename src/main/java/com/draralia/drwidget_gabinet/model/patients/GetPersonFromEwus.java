/*
 * Looks up a person through a remote service, fills name and surname fields with the answer, and
 * shows insurance, quarantine or isolation, and vaccination labels. call() runs the HTTPS GET,
 * stores an ApiTokenValues outcome in responseType and any server error text in error, then
 * returns the JSON text or null. setDataAfterLoading() receives that return value and branches on
 * the stored outcome, so it relies on call() having finished on the same instance first. Failures
 * are shown as toasts, sent to Sentry through the two logSentryError overloads, and for some
 * outcomes end in MainActivity.logOff.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields carry results from call() to setDataAfterLoading(), so each instance serves a
 * single lookup.
 */
public class GetPersonFromEwus extends BaseTask<String> {
    private final static String JSON_TAG = "GET_EWUS_NAME_JSON_RESP";
    private final static String RESP_TAG = "GET_EWUS_NAME_RESP";
    private final static String URL_TAG = "GET_EWUS_NAME_URL";

    private final NavigateActivity activity;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, and call() leaves it that way when no logged user with an id
     * exists, so the UI then shows the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final Globals globals;
    /**
     * Holds the error-stream body, reduced to its "detail" value or stripped of braces. Only the
     * bad-request branch of setDataAfterLoading reads it.
     */
    private String error;

    private final EditText nameField, surnameField;
    private final TextView nfzState, quarantinneState, vaccinationState;


    public GetPersonFromEwus(NavigateActivity activity, Globals globals, EditText nameField, EditText surnameField,
                                   TextView nfzState, TextView quarantineState, TextView vaccinationState) {
        this.activity = activity;
        this.globals = globals;
        this.nameField = nameField;
        this.surnameField = surnameField;
        this.nfzState = nfzState;
        this.quarantinneState = quarantineState;
        this.vaccinationState = vaccinationState;
    }

    /**
     * Every path out of this method returns null except a 200 response whose body parses as a JSON
     * object. The JSON text is returned with no space between the keys and values it has
     * re-serialized.
     */
    @Override
    public String call() {
        String jsonReturn = null;
        HttpsURLConnection httpURLConnection = null;
        // Without a logged user and id, no request is made and null is returned while responseType
        // keeps its initial value.
        if(globals.getLoggedUser() != null && globals.getLoggedUser().getId() != null) {
            if(!Utils.isNetworkAvailable(activity)){
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                return null;
            }
            String targetURL = getUrlString();
            if (Utils.isNetworkAvailable(activity)) {
                Log.d(URL_TAG, targetURL);
                try {
                    URL url = new URL(targetURL);
                    httpURLConnection = (HttpsURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestMethod("GET");

                    httpURLConnection.connect();

                    StringBuilder content = new StringBuilder();
                    // The status code is read before the error stream, so content can hold the
                    // error body. That same builder is later passed to logSentryError as the
                    // "info" tag.
                    int response = httpURLConnection.getResponseCode();
                    if (httpURLConnection.getErrorStream() != null) {
                        BufferedReader buffer = new BufferedReader(
                                new InputStreamReader(httpURLConnection.getErrorStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = buffer.readLine()) != null) {
                            content.append(line).append("\n");
                        }
                        buffer.close();
                        error = content.toString();
                        Log.d(RESP_TAG, error);
                        // If the error body is not a JSON object, this throws a JSONException,
                        // which the general catch turns into UNKNOWN_ERROR_TOKEN before the status
                        // code is ever checked.
                        JSONObject errorJsonObj = new JSONObject(error);
                        // Without a "detail" key the braces are removed, so {"field":"bad"}
                        // becomes "field":"bad".
                        if (errorJsonObj.has("detail"))
                            error = JsonUtils.getString(globals, activity, targetURL, errorJsonObj, "detail");
                        else
                            error = error.replace("{", "").replace("}", "");
                    }
                    if (response == HttpsURLConnection.HTTP_OK) {
                        try (BufferedReader buffer = new BufferedReader(
                                new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = buffer.readLine()) != null) {
                                content.append(line).append("\n");
                            }
                        }
                        jsonReturn = content.toString();
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        // Parsing here validates the body: an invalid body throws, and the general
                        // catch replaces the SUCCESS_TOKEN set just above with
                        // UNKNOWN_ERROR_TOKEN.
                        JSONObject jsonObject = new JSONObject(jsonReturn);

                        Log.d(JSON_TAG, jsonObject.toString());

                        jsonReturn = jsonObject.toString();
                        return jsonReturn;
                    } else if (response == HttpsURLConnection.HTTP_BAD_REQUEST) {
                        responseType = ApiTokenValues.BAD_REQUEST_TOKEN;
                        logSentryError(targetURL, httpURLConnection, content);
                    } else if (response == HttpsURLConnection.HTTP_UNAUTHORIZED || response == HttpsURLConnection.HTTP_FORBIDDEN) {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(targetURL, httpURLConnection, content);
                    } else if (response == HttpsURLConnection.HTTP_BAD_GATEWAY || response == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || response == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || response == HttpsURLConnection.HTTP_INTERNAL_ERROR || response == HttpsURLConnection.HTTP_UNAVAILABLE) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(targetURL, httpURLConnection, content);
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(targetURL, httpURLConnection, content);
                    }
                    httpURLConnection.disconnect();
                    Log.d(RESP_TAG, httpURLConnection.getResponseMessage());

                } catch (final UnknownHostException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(targetURL, e);
                    return null;
                } catch (final IOException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(targetURL, e);
                    return null;
                } catch (final Exception e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(targetURL, e);
                    return null;
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return jsonReturn;
    }

    /**
     * The branch order matters: a null token sends even a successful response to the unknown-error
     * toast and a forced logoff, because that test comes before the SUCCESS_TOKEN branch.
     */
    @Override
    public void setDataAfterLoading(String jsonReturn) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        }else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        }else if(responseType == ApiTokenValues.BAD_REQUEST_TOKEN){
            quarantinneState.setVisibility(View.GONE);
            nfzState.setVisibility(View.GONE);
            vaccinationState.setVisibility(View.GONE);
            // Empty or "{}" messages hide the labels silently. A message longer than 50 characters
            // is replaced by a generic string resource, so a 60-character server message shows
            // R.string.ewusError.
            if(error == null || error.trim().isEmpty() || error.trim().equals("{}"))
                return;
            else {
                if(error.length() > 50)
                    Toast.makeText(activity, R.string.ewusError, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            // A 401 or 403 response shows a toast and then logs the user off.
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);

        } else if (globals.getToken() == null || responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
            if(globals.getToken() == null){ MainActivity.logOff(activity, globals, true);
            }
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            try {
                JSONObject patient = new JSONObject(jsonReturn);
                nameField.setText(JsonUtils.getString(globals, activity, getUrlString(), patient, "first_name"));
                surnameField.setText(JsonUtils.getString(globals, activity, getUrlString(), patient, "last_name"));

                String nfz = JsonUtils.getString(globals, activity, getUrlString(), patient, "insurance_status");
                // Only the exact strings "0" and "1" show the insurance label. Any other value
                // hides it.
                if(nfz.equals("0")) {
                    nfzState.setBackgroundColor(ContextCompat.getColor(activity, R.color.deleted_state_color));
                    nfzState.setText(activity.getString(R.string.patientNotInsuranted));
                    nfzState.setVisibility(View.VISIBLE);
                }else if(nfz.equals("1")) {
                    nfzState.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_for_reservations));
                    nfzState.setText(activity.getString(R.string.patientInsuranted));
                    nfzState.setVisibility(View.VISIBLE);
                } else{
                    nfzState.setVisibility(View.GONE);
                }

                // When the response has no additional_info, the quarantine and vaccination labels
                // keep whatever visibility and text they had before.
                if(patient.has("additional_info")){
                    JSONArray additionalInfoArray = patient.getJSONArray("additional_info");
                    // only the quarantine/isolation entry ending latest (after this date) is shown
                    Calendar quarantineWinner = Calendar.getInstance();
                    quarantineWinner.setTimeInMillis(DateUtils.changeDateStringToLong(DateUtils.STANDARD_DATE_FORMAT, "2018-01-01"));
                    String quarantinneText = "";
                    String vaccineText = "";
                    for(int i = 0; i < additionalInfoArray.length(); i++){
                        JSONObject obj = additionalInfoArray.getJSONObject(i);
                        // An entry without date_to keeps this instance's current time, so an
                        // undated quarantine entry still beats any winner dated earlier than now.
                        Calendar date = Calendar.getInstance();
                        if(obj.has("date_to")){
                            date.setTimeInMillis(DateUtils.changeDateStringToLong(DateUtils.STANDARD_DATE_FORMAT, JsonUtils.getString(globals, activity, getUrlString(), obj, "date_to")));
                        }
                        String code = JsonUtils.getString(globals, activity, getUrlString(), obj, "code");
                        // The comparison is strict, so on equal dates the earlier array entry is
                        // kept. Codes are matched against string resources, so the resource text
                        // must equal the server's code exactly.
                        if((code.equals(activity.getString(R.string.covidQuarantinne)) || code.equals(activity.getString(R.string.isolation))) &&
                                date.getTimeInMillis() > quarantineWinner.getTimeInMillis()){
                            quarantineWinner.setTimeInMillis(date.getTimeInMillis());
                            if(code.equals(activity.getString(R.string.covidQuarantinne)))
                                quarantinneText = String.format("%s - %s",
                                        activity.getString(R.string.quarantine), JsonUtils.getString(globals, activity, getUrlString(), obj, "value"));
                            else
                                quarantinneText = String.format("%s - %s",
                                        activity.getString(R.string.isolationSmall), JsonUtils.getString(globals, activity, getUrlString(), obj, "value"));
                        }else if(code.equals(activity.getString(R.string.vaccineText))){
                            vaccineText = String.format("%s - %s",
                                    activity.getString(R.string.vaccination), JsonUtils.getString(globals, activity, getUrlString(), obj, "value"));
                        }
                    }

                    if(!quarantinneText.isEmpty() && !quarantinneText.equalsIgnoreCase("null")) {
                        quarantinneState.setText(quarantinneText);
                        quarantinneState.setVisibility(View.VISIBLE);
                    }else{
                        quarantinneState.setVisibility(View.GONE);
                    }
                    if(!vaccineText.isEmpty() && !vaccineText.equalsIgnoreCase("null")) {
                        vaccinationState.setText(vaccineText);
                        vaccinationState.setVisibility(View.VISIBLE);
                    }else{
                        vaccinationState.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                logSentryError(getUrlString(), e);
            }
        } else {
            handleUnknownError();
        }
    }


    private void handleNoNetworkProblem(){
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }
    private void handleConnectionRefusedError(){
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }
    private void handleUnknownError(){
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }
    private void handleNoMobilePermissionError(){
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports exceptions caught in call() or while filling the views. The tags hold the URL when
     * there is one and the current responseType, so the outcome must be set before this is called.
     */
    private void logSentryError(String url, Exception e){
        HashMap<String, String> tags = new HashMap<>();
        if(url != null)
            tags.put("url", url);
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta",
                "B\u0142\u0105d pobierania wizyty", tags);
    }

    /**
     * Reports non-200 HTTP responses, reading the status code and message again from the
     * connection. Its IOException propagates into call()'s catch, which would change responseType
     * to SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String url, HttpsURLConnection httpURLConnection, StringBuilder content) throws IOException {
        HashMap<String, String> tags = new HashMap<>();
        if(url != null)
            tags.put("url", url);
        tags.put("kod b\u0142\u0119du", String.valueOf(httpURLConnection.getResponseCode()));
        tags.put("tre\u015b\u0107 b\u0142\u0119du", httpURLConnection.getResponseMessage());
        tags.put("info", content.toString());
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta",
                "B\u0142\u0105d pobierania wizyty", tags);

    }
}
