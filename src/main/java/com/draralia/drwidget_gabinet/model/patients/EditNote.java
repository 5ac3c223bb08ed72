/*
 * Saves a changed visit note by sending it as a JSON body in an HTTPS PATCH request. On success it
 * updates the Visit object, its TextView and a patient-reload flag in globals. call builds and
 * sends the request, then maps the HTTP status or any exception to an ApiTokenValues code in
 * responseType. call returns null on every path, so setDataAfterLoading decides the outcome from
 * responseType alone. Failures go to SentryUtilsGabinet with the visit id and note text, and each
 * outcome shows a toast.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EditNote extends BaseTask<Boolean> {

    private static final String URL_TAG = "EDIT_NOTE_URL", RESULT_TAG = "EDIT_NOTE",
            PARAMS_TAG = "EDIT_NOTE_PARAMS", JSON_TAG = "EDIT_NOTE_JSON_RESP", RESP_TAG = "EDIT_NOTE_RESP"; // do logow
    private final NavigateActivity activity;
    private final Globals globals; // potrzebujemy dostepu do globalnych danych
    /**
     * Written by call and read by setDataAfterLoading; UNKNOWN_ERROR_TOKEN remains for any outcome
     * that no branch assigns.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN; // domyslny token
    /**
     * New note text; it is sent to the server and copied into visit and visitNoteText only after
     * success.
     */
    private final String note;
    /**
     * View that shows the note; it changes only on success.
     */
    private final TextView visitNoteText;
    private final Visit visit;

    public EditNote(NavigateActivity activity, Globals globals, Visit visit, TextView visitNoteText, String note) {
        super();
        this.activity = activity;
        this.globals = globals;
        this.visitNoteText = visitNoteText;
        this.visit = visit;
        this.note = note;
    }

    /**
     * Returns null on every path; success and failure travel only through responseType.
     */
    @Override
    public Boolean call() {
        // sprawdzanie czy urzadzenie ma dostep i internetu
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION; // nie ma internetu
            return null;
        }

        String urlAdress = getUrlString();
        Log.d(URL_TAG, urlAdress); // udalo sie utworzyc url
        // Declared outside the try so that finally can close the stream and disconnect when any
        // step throws.
        DataOutputStream os = null;
        HttpsURLConnection connection = null;
        StringBuilder sb;
        int HttpResult; // wynik operacji
        // polaczenie internetowe
        try {
            URL url = new URL(urlAdress);
            connection = (HttpsURLConnection) url.openConnection();
            // Method and headers must be set before connect, because request properties cannot be
            // changed once connected.
            connection.setRequestMethod("PATCH");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("charset", "utf-8");
            connection.connect();

            // The body has a single field, e.g. note "checked" becomes {"note":"checked"}; with a
            // null note, put removes the key and the body is {}.
            JSONObject json = new JSONObject();
            json.put("note", note);
            Log.d(PARAMS_TAG, json.toString());
            os = new DataOutputStream(connection.getOutputStream());
            // Encoded as UTF-8 bytes and written one byte at a time, so multi-byte characters
            // reach the server intact.
            byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
            for (byte b : input) {
                os.writeByte(b);
            }
            os.flush();
            os.close();

            sb = new StringBuilder();
            // getResponseCode completes the request; error statuses return a code instead of
            // throwing.
            HttpResult = connection.getResponseCode();
            // 200, 201 and 202 count as success; the body is only logged, and the early return
            // leaves cleanup to finally.
            if (HttpResult == HttpURLConnection.HTTP_OK || HttpResult == HttpURLConnection.HTTP_ACCEPTED ||
                    HttpResult == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                String jsonString = sb.toString();
                Log.d(RESULT_TAG, jsonString);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, jsonString);
                return null;
            } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpURLConnection.HTTP_FORBIDDEN) { // nie zalogowany
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN; // nie zalogowany
                logSentryError(urlAdress, connection, sb); // wysylanie na sentry
            } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                    HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) { //http 400, 408, 500, 502, 503, 504 - serwer nie dziala
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlAdress, connection, sb); // wysylanie na sentry
            } else { // jakis inny kod bledu - nieznany blad
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlAdress, connection, sb); // wysylanie na sentry
            }
            // The error body is only logged; it does not change responseType.
            if (connection.getErrorStream() != null) {
                BufferedReader errorBR = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                String line2;
                while ((line2 = errorBR.readLine()) != null) {
                    sb.append(line2).append("\n");
                }
                errorBR.close();
                String error = sb.toString();
                Log.d(RESULT_TAG, error);
            }
            connection.disconnect();
            Log.d(RESP_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION; // nie ma internetu
            logSentryError(urlAdress, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlAdress, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlAdress, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(Boolean result) {
        // On success, setShouldLoadPatients(true) asks for a patient list reload, and the visit
        // model and its view take the new note.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) { // udalo sie zapisac notatke
            TrackingApplication.trackerEvent("ZMIANA_NOTATKI_WIZYTY", "Edycja");
            globals.setShouldLoadPatients(true); // musimy w aktywnosci odswiezyx liste zeby ja uaktualnic
            visit.setVisitNote(note);
            visitNoteText.setText(note);
            Toast.makeText(activity, R.string.editedNoteSaved, Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) { // jesli brak internetu
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) { //http 400, 408, 500, 502, 503, 504 - serwer nie dziala
            handleUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError(); // jesli blad ogolny
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    // brak internetu
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    // jesli wystapil blad
    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    // wysylanie informacji do sentry
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        createPatientWithAddressForSentry(extra);
        extra.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Notatka",
                "Błąd edycji notatki do wizyty", extra);
    }

    // wysylanie informacji do sentry
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        createPatientWithAddressForSentry(extra);
        extra.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extra.put("treść błędu", connection.getResponseMessage());
        extra.put("info", sb.toString());
        extra.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Notatka",
                "Błąd edycji notatki do wizyty", extra);
    }

    /**
     * Adds the visit id only when visit is not null, and always adds the note; a null note is
     * stored as a null value, which HashMap allows.
     */
    private void createPatientWithAddressForSentry(HashMap<String, String> extra) {
        if (visit != null)
            extra.put("id wizyty", String.valueOf(visit.getVisitId()));
        extra.put("notatka", note);
    }

}
