/*
 * Posts a new patient note as JSON to the server and reports the outcome to the user. call()
 * checks connectivity, sends the patient id, note text and title with a bearer token taken from
 * Globals, and sorts the HTTP status or any exception into the responseType field.
 * setDataAfterLoading reads that field, so its result only means something after call() has run.
 * On success it pops the current navigation destination and shows a toast, and other recognised
 * outcomes show an error toast. Each failure path builds a map of request, patient and note
 * details and passes it to the error reporter.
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
import com.draralia.drwidget_gabinet.entity.Note;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AddNote extends BaseTask<String> {

    /**
     * Debug log tags, one for each kind of message written during the request.
     */
    private final static String RESULT_TAG = "ADD_NOTE_RESP";
    private final static String JSON_TAG = "ADD_NOTE_JSON_RESP";
    private final static String URL_TAG = "ADD_NOTE_URL";
    private final static String PARAMS_TAG = "ADD_NOTE_PARAMS";

    private final Patient patient;
    private final NavigateActivity activity;
    private final Note note;
    private final NavController navController;
    /**
     * Starts as the unknown error, so if call() never sets it, setDataAfterLoading matches no
     * branch and shows nothing.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final Globals globals;

    public AddNote(NavigateActivity activity, Globals globals, Patient patient, Note note) {
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        this.note = note;
        // Resolved once at construction, so the activity must already host nav_host_fragment when
        // the task is created.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {
        URL url;
        // Without a network the request is skipped, responseType becomes NO_INTERNET_CONNECTION
        // and call() returns null.
        boolean hasInternet = Utils.isNetworkAvailable(activity);
        if (hasInternet) {
            HttpsURLConnection conn = null;
            BufferedReader br = null;
            String line;
            String mainUrl = getUrlString();
            Log.d(URL_TAG, mainUrl);
            try {
                url = new URL(mainUrl);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                // The token is sent as "Bearer <token>" with a single space between the two parts.
                conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
                conn.setRequestMethod("POST");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("patient_id", patient.getId());
                jsonParam.put("text", note.getText());
                jsonParam.put("title", note.getTitle());

                Log.d(PARAMS_TAG, jsonParam.toString());

                // The try-with-resources block closes the writer, which ends the request body
                // before the response code is read.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(jsonParam.toString());
                    wr.flush();
                }
                StringBuilder sb = new StringBuilder();
                // Reading the status here sends the request. The branches below map the code to a
                // responseType, for example 201 to the success path, 504 to a server error and 403
                // to unauthorized.
                int HttpResult = conn.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK || HttpResult == HttpURLConnection.HTTP_CREATED) {
                    br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    // A 200 or 201 whose body contains an HTML doctype counts as a server error
                    // and is reported, but the body is still returned.
                    if (sb.toString().contains("DOCTYPE html")) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        Log.d(JSON_TAG, sb.toString());
                        logSentryError(mainUrl, conn, sb);
                    } else {
                        Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                    }
                    // The body is returned only for 200 and 201. Every other path falls through to
                    // the null at the end.
                    return sb.toString();
                } else if(HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST ||
                        HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                        HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) {

                    // No body is read for these codes, so the "info" entry in the report holds an
                    // empty builder.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(mainUrl, conn, sb);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                } else if(HttpResult == HttpURLConnection.HTTP_FORBIDDEN ||
                        HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(mainUrl, conn, sb);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(mainUrl, conn, sb);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                }
            } catch (UnknownHostException | ConnectException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(mainUrl, e);
            } catch (IOException exception) {
                exception.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(mainUrl, exception);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(mainUrl, e);
            } finally {
                // Exceptions from disconnect are swallowed, so cleanup cannot replace the outcome
                // already recorded.
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ignored) {
                    }
                }

            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(String pojos) {
        // Only four outcomes get feedback. UNKNOWN_ERROR_TOKEN matches none of them and the method
        // does nothing.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // Popping the back stack leaves the current destination before the tracking event and
            // the success toast.
            navController.popBackStack();
            TrackingApplication.trackerEvent("DODANIE_NOTATKI_PACJENTA",
                    "Wysłano_notatkę_dla_pacjenta");
            Toast.makeText(activity, R.string.noteAdded, Toast.LENGTH_SHORT).show();
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for thrown failures, where no status code or body is available. The map therefore holds
     * only the URL, the outcome, patient details and note details.
     */
    private void logSentryError(String mainUrl, Exception exception) {
        HashMap<String, String> values = new HashMap<>();
        if(mainUrl != null) {
            values.put("url", mainUrl);
        }
        // Callers set responseType before calling, so the report records the outcome just chosen.
        values.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(values, patient);
        createSentryNoteAdditional(values);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception, "Notatka",
                "Błąd dodawania notatki do pacjenta", values);
    }

    /**
     * getResponseCode and getResponseMessage can throw IOException. Because this runs inside
     * call()'s try, that exception is handled by its IOException branch.
     */
    private void logSentryError(String mainUrl, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> values = new HashMap<>();
        if(mainUrl != null) {
            values.put("url", mainUrl);
        }
        values.put("kod błędu", String.valueOf(conn.getResponseCode()));
        values.put("treść błędu", conn.getResponseMessage());
        values.put("info", sb.toString());
        values.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(values, patient);
        createSentryNoteAdditional(values);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Notatka",
                "Błąd dodawania notatki do pacjenta", values);
    }

    /**
     * Adds the note's title, text and author to the caller's map in place, so both report variants
     * carry the same note details.
     */
    private void createSentryNoteAdditional(HashMap<String, String> values) {
        values.put("tytuł notatki", note.getTitle());
        values.put("treść notatki", note.getText());
        values.put("autor notatki", note.getAuthor());
    }
}
