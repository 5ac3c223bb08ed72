/*
 * Deletes one authorized person of a patient with an HTTPS DELETE request, then updates the
 * patient and the list adapter on success. setUiBeforeLoading shows a spinner that cannot be
 * cancelled. call performs the request and maps the HTTP status or any exception to an
 * ApiTokenValues code in responseType. setDataAfterLoading dismisses the spinner and reacts to
 * that code with a list update or a toast. responseType is the only channel between call and
 * setDataAfterLoading, since the returned string carries just response text. setUiBeforeLoading
 * must run before setDataAfterLoading, because the latter dismisses the dialog the former creates.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.patients.AuthorizedAdapter;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class DeleteAuthorized extends BaseTask<String> {

    /**
     * Log tags shared by call and setDataAfterLoading; filter logcat by these strings to follow
     * one request.
     */
    private static final String URL_TAG = "DELETE_NOTE_URL",
            RESULT_TAG = "DELETE_NOTE_RES", RESULT_CODE_TAG = "DELETE_NOTE_CODE"; // do logow
    private final NavigateActivity activity;
    private final Globals globals; // potrzebujemy dostepu do globalnych danych
    /**
     * Outcome of call, read by setDataAfterLoading; a run that ends before any assignment is
     * treated as a generic failure.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN; // domyslny token
    /**
     * Stays null until setUiBeforeLoading creates it; setDataAfterLoading dismisses it.
     */
    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * May be null; setDataAfterLoading then skips the list update but still marks the patient.
     */
    private final AuthorizedAdapter adapter;
    /**
     * Id of the person to delete; it is removed from the adapter on success and attached to every
     * error report.
     */
    private final long authorizedId;
    private final Patient patient;

    public DeleteAuthorized(NavigateActivity activity, Globals globals, AuthorizedAdapter adapter, long authorizedId, Patient patient) {
        super();
        this.activity = activity;
        this.globals = globals;
        this.adapter = adapter;
        this.authorizedId = authorizedId;
        this.patient = patient;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // tworzenie nowego okna dialogowego gdy wywolujemy task
        progressDialog = new DoctorProgressSpinnerDialog(activity); // tworzenie okna dailogowego
        // Indeterminate spinner that cannot be cancelled, so the user cannot dismiss it while the
        // request runs; it stays until setDataAfterLoading.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(activity.getString(R.string.wait));
        progressDialog.setMessage(activity.getString(R.string.deletingAuthorized));
        progressDialog.setCancelable(false);
        progressDialog.show(); // pokazujemy dialog
        // getWindow can return null, so the transparent background is only set when a window
        // exists.
        if (progressDialog != null && progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public String call() {
        // Stays empty when the response has no body (for example HTTP 204) or when an exception is
        // caught.
        String result = "";
        // sprawdzanie czy urzadzenie ma dostep i internetu
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION; // nie ma internetu
            return null;
        }
        String urlAdress = getUrlString();
        Log.d(URL_TAG, urlAdress); // udalo sie utworzyc url

        // Shared by the error-stream read and the success-body read, so result holds whatever
        // either one appended.
        StringBuilder sb = new StringBuilder();
        int HttpResult; // wynik operacji
        // polaczenie internetowe
        try {
            URL url = new URL(urlAdress);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // Sends the session token from globals as a bearer token.
            connection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            connection.setRequestMethod("DELETE");

            String error = "";
            // getResponseCode sends the request; statuses of 400 and above return a code here
            // instead of throwing and are handled by the branch below.
            HttpResult = connection.getResponseCode();
            // The error body is read before the status mapping so its text can go into the error
            // report; the stream is null when the server sent no error body.
            if (connection.getErrorStream() != null) {
                BufferedReader errorBR = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                String line2;
                while ((line2 = errorBR.readLine()) != null) {
                    sb.append(line2).append("\n");
                }
                errorBR.close();
                error = sb.toString();
                Log.d(RESULT_TAG, error);
            }
            try {
                // Status mapping: 200 or 201 read the body, and 204 counts as success with an
                // empty result. For example, 404 becomes SPECIAL_ERROR, which setDataAfterLoading
                // treats like 400 and shows as already deleted.
                if (HttpResult == HttpURLConnection.HTTP_OK || HttpResult == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n"); // zbiera odpowiedzi do stringbuildera
                    }
                    br.close();
                    responseType = ApiTokenValues.SUCCESS_TOKEN; // udalo okok
                } else if (HttpResult == HttpURLConnection.HTTP_NO_CONTENT) { // brak zawartości - ale ok
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
                    responseType = ApiTokenValues.BAD_REQUEST_TOKEN;
                    logSentryError(urlAdress, connection, error); // wysylanie na sentry
                } else if (HttpResult == HttpURLConnection.HTTP_NOT_FOUND) { // nie znaleziono
                    // 404 is the only mapped failure not sent to the error reporter.
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpURLConnection.HTTP_FORBIDDEN) { // nie zalogowany
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN; // nie zalogowany
                    logSentryError(urlAdress, connection, error); // wysylanie na sentry
                } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                        HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) { //http 408, 500, 502, 503, 504 - serwer nie dziala
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlAdress, connection, error); // wysylanie na sentry
                } else { // jakis inny kod bledu - nieznany blad
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlAdress, connection, error); // wysylanie na sentry
                }
                // cala odpowiedz wraz z kodem
                result = sb.toString(); // odpowiedz
                Log.d(RESULT_CODE_TAG, String.format("%s: %s", HttpResult, connection.getResponseMessage()));
                Log.d(RESULT_TAG, result);
            } finally {
                connection.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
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
        }
        Log.d(RESULT_TAG, result);
        return result;
    }

    @Override
    public void setDataAfterLoading(String result) {
        // result is not used; only responseType decides which branch runs.
        progressDialog.dismiss(); // zamykanie okna dialogowego
        Log.d(RESULT_TAG, responseType.name()); // co zwrocilo

        if (responseType == ApiTokenValues.SUCCESS_TOKEN) { // udalo sie usunąc osobe
            TrackingApplication.trackerEvent("USUNIĘCIE_OSOBY_ICE", "Usunięto_osobę_upowaznioną");
            // Every success clears the signed flag via setIceAuthSigned(false), whether or not an
            // adapter was given.
            patient.setIceAuthSigned(false);
            if (adapter != null) // aktualizuj liste osob authorizowanych
                adapter.deleteAuthorized(authorizedId); // usun z listy osoby
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) { // jesli brak internetu
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) { //http 408, 500, 502, 503, 504 - serwer nie dziala
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.BAD_REQUEST_TOKEN || responseType == ApiTokenValues.SPECIAL_ERROR) { // osoba juz usunieta
            Toast.makeText(activity, activity.getString(R.string.authorizedAlreadyDeleted), Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) { // brak uprawnien
            handleNoPermissionsError();
        } else { // jesli inny blad
            Toast.makeText(activity, activity.getString(R.string.cannotRemoveAuthorized), Toast.LENGTH_SHORT).show();
        }
    }

    // wysylanie informacji do sentry
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        extra.put("typ odpowiedzi", responseType.name());
        extra.put("id_osoby_upoważnionej", String.valueOf(authorizedId));

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Osoby upoważnione",
                "Błąd usuwania osoby upoważnionej", extra);
    }

    // wysylanie informacji do sentry
    private void logSentryError(String url, HttpsURLConnection connection, String error) throws IOException {
        HashMap<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        extra.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extra.put("treść błędu", connection.getResponseMessage());
        extra.put("typ odpowiedzi", responseType.name());
        if (!error.isEmpty())
            extra.put("error", error);
        extra.put("id_osoby_upoważnionej", String.valueOf(authorizedId));

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Osoby upoważnione",
                "Błąd usuwania osoby upoważnionej", extra);
    }

    // brak internetu
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    // odmowa polaczenia, serwer nie dziala
    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    // brak uprawnień
    private void handleNoPermissionsError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }
}
