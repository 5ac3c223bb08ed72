/*
 * Sends one new patient to the server as a JSON POST and turns the outcome into an ApiTokenValues
 * value stored in responseType. call() builds the request from the Patient and maps the HTTP
 * status or exception to that value; on success it also sets the patient id from the response.
 * setDataAfterLoading then reads the value call() left. On success it registers the patient in
 * Globals and pops the navigation back stack; otherwise it shows a matching toast. Failures other
 * than HTTP 400 are also reported through SentryUtilsGabinet.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AddPatient extends BaseTask<String> {
    private final static String PARAMS_TAG = "ADD_PATIENT_PARAMS";
    private final static String URL_TAG = "ADD_PATIENT_URL";
    private static final String JSON_TAG = "ADD_PATIENT_JSON_RESP";
    private static final String RESULT_TAG = "ADD_PATIENT_RESP";
    private final NavigateActivity activity;
    private final Globals globals;
    /**
     * Shared between call() and setDataAfterLoading; call() overwrites it on every outcome it
     * handles, and any value without its own branch (such as BAD_REQUEST_TOKEN) ends in the
     * unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final Patient patient;
    private final NavController navController;

    public AddPatient(NavigateActivity activity, Globals globals, Patient patient) {
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        // Resolved once from the activity's nav_host_fragment, so the constructor needs that view
        // hierarchy to already have a NavController; Navigation.findNavController throws
        // IllegalStateException otherwise.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {
        String json = null;

        // Returns before any connection is opened, so conn stays null and the finally block has
        // nothing to disconnect.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url_string = getUrlString();
        Log.d(URL_TAG, url_string);

        HttpsURLConnection conn = null;
        try {
            URL url = new URL(url_string);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            conn.setRequestMethod("POST");

            // org.json's put with a null value removes the key, so a null name, surname or
            // telephone is simply left out of the body rather than sent as null.
            JSONObject params = new JSONObject();
            params.put("name", patient.getName());
            params.put("surname", patient.getSurname());
            params.put("telephone", patient.getTelephone());
            // Email is optional: both null and "" leave the key out entirely.
            if (patient.getEmail() != null && !patient.getEmail().isEmpty())
                params.put("email", patient.getEmail());

            Log.d(PARAMS_TAG, params.toString());

            // The writer is closed here, before getResponseCode, so the full body is sent before
            // the response is read.
            try (OutputStreamWriter stream = new OutputStreamWriter(conn.getOutputStream())) {
                stream.write(params.toString());
                stream.flush();
            }

            StringBuilder result = new StringBuilder();
            String line;

            int code = conn.getResponseCode();
            // Both 200 and 201 count as success and read the body from the normal input stream.
            if (code == HttpsURLConnection.HTTP_OK || code == HttpsURLConnection.HTTP_CREATED) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                while ((line = reader.readLine()) != null)
                    result.append(line).append("\n");

                reader.close();

                // A 2xx response carrying an HTML page is treated as a server error rather than
                // parsed; json is still set to that page at the end of this branch.
                if (result.toString().contains("DOCTYPE html")) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    Log.d(JSON_TAG, result.toString());
                } else {
                    // A body that is not a JSON object throws JSONException, caught by the generic
                    // catch as UNKNOWN_ERROR_TOKEN; json then stays null.
                    JSONObject obj = new JSONObject(result.toString());
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    // Mutates the same Patient instance that setDataAfterLoading later adds to
                    // globals, so the cached copy carries the server id.
                    patient.setId(JsonUtils.getInt(globals, activity, url_string, obj, "id"));
                    Log.d(JSON_TAG, obj.toString());
                }
                json = result.toString();

            } else {
                // A 400 is not sent to Sentry; only its body is inspected.
                if (code == HttpsURLConnection.HTTP_BAD_REQUEST) {
                    responseType = ApiTokenValues.BAD_REQUEST_TOKEN;

                    // With no error body the value stays BAD_REQUEST_TOKEN, which
                    // setDataAfterLoading has no branch for, so the user sees the unknown-error
                    // toast.
                    if (conn.getErrorStream() != null) {
                        BufferedReader error_reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));

                        while ((line = error_reader.readLine()) != null)
                            result.append(line).append("\n");
                        error_reader.close();

                        String string = result.toString();
                        Log.d(JSON_TAG, string);
                        // Matching uses the app's string for the current locale, so SPECIAL_ERROR
                        // is chosen only when the server text contains exactly that string.
                        if (string.contains(activity.getString(R.string.goodPhoneNo)))
                            responseType = ApiTokenValues.SPECIAL_ERROR;
                    }

                } else if (code == HttpsURLConnection.HTTP_BAD_GATEWAY || code == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || code == HttpsURLConnection.HTTP_INTERNAL_ERROR || code == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || code == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    // For 500, 502, 503, 504 and 408 no body is read, so result is empty and the
                    // Sentry info entry is blank.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url_string, conn, result);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(),
                            conn.getResponseMessage()));
                } else if (code == HttpsURLConnection.HTTP_FORBIDDEN || code == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    // Runs after responseType is set, so the report records the mapped value; its
                    // IOException would land in the catch below and replace that value with
                    // SERVER_ERROR_TOKEN.
                    logSentryError(url_string, conn, result);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(),
                            conn.getResponseMessage()));
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url_string, conn, result);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(),
                            conn.getResponseMessage()));
                }

            }

        } catch (UnknownHostException | ConnectException e) {
            // These subclasses must be caught before IOException; a failed host lookup or refused
            // connection is reported as no internet even though the earlier check passed.
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url_string, e);
        } catch (IOException e) {
            e.printStackTrace();
            // Remaining I/O failures, such as a SocketTimeoutException, count as server errors.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url_string, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url_string, e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        // Non-null only for a 2xx reply: the parsed success body or the HTML page.
        return json;
    }

    @Override
    public void setDataAfterLoading(String result) {
        // Only SUCCESS_TOKEN updates Globals and navigates; every other value just shows a toast
        // and leaves the form on screen.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            TrackingApplication.trackerEvent("DODANIE_PACJENT", "Tworzenie_pacjenta");
            // The patient is made the target for a new visit and appended to the cached list
            // before popBackStack returns to the previous screen.
            globals.setPatientToAddVisit(patient);
            globals.getAllPatients().add(patient);
            Log.d(RESULT_TAG, result);
            navController.popBackStack();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR)
            handleBadDataError();
        else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN)
            handleUnauthorisedProblem();
        else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION)
            handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN)
            handleConnectionRefusedError();
        else
            handleUnknownError();
    }

    private void handleBadDataError() {
        Toast.makeText(activity, activity.getString(R.string.goodPhoneNo), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError()
    {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from the catch blocks after responseType is assigned, so the report carries the
     * mapped outcome along with the URL and patient details.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> info = new HashMap<>();

        if (url != null)
            info.put("url", url);

        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Pacjent",
                "Błąd dodawania pacjenta", info);
    }

    /**
     * Declares IOException because getResponseCode and getResponseMessage can throw it; callers
     * are inside call()'s try, so such a failure ends in its IOException catch.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder result) throws IOException {
        HashMap<String, String> info = new HashMap<>();

        if (url != null)
            info.put("url", url);

        info.put("kod błędu", String.valueOf(conn.getResponseCode()));
        info.put("treść błędu", conn.getResponseMessage());
        info.put("info", result.toString());
        info.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Pacjent",
                "Błąd dodawania pacjenta", info);
    }
}
