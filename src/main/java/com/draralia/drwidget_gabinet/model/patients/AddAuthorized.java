/*
 * Sends one authorized person for a patient to the server as a JSON POST, then reacts on the UI
 * side to the result. call() builds the request body from the patient and the AuthorizedPerson,
 * sorts the HTTP outcome into an ApiTokenValues category and stores it in responseType.
 * setDataAfterLoading then branches on that field rather than on its argument, so it relies on
 * call() having run first. On success, a person that already has an id is treated as edited, and a
 * DeleteAuthorized task removes the old entry. Failures are reported to Sentry with the URL, the
 * response details and the patient data.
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
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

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

public class AddAuthorized extends BaseTask<String> {

    /**
     * The activity is used as the Context for the network check, the toasts and Sentry reporting,
     * and is passed on to the follow-up delete task.
     */
    private final NavigateActivity activity;
    private final NavController navController;
    private final Globals globals;
    private final Patient patient;
    private final AuthorizedPerson authorized;
    private static final String URL_TAG = "ADD_AUTHORIZ_URL";
    private static final String RESULT_TAG = "ADD_AUTHORIZ_RESP";
    private static final String JSON_TAG = "ADD_AUTHORIZ_JSON_RESP";
    private static final String PARAMS_TAG = "ADD_AUTHORIZ_PARAMS";
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, and setDataAfterLoading has no branch for that value, so an
     * unknown error ends with no toast and no navigation.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Holds the raw error-stream body when the server sent one. It stays empty otherwise, and both
     * Sentry helpers then leave out the "error" key.
     */
    private String error = "";

    public AddAuthorized(NavigateActivity activity, Globals globals, Patient patient, AuthorizedPerson authorized) {
        super();
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        // The NavController is looked up once, at construction, so that setDataAfterLoading can
        // pop the back stack later; the activity must host R.id.nav_host_fragment by then.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.authorized = authorized;
    }


    @Override
    public String call() {
        // Without a network the method returns null before any URL or connection is created; this
        // stores NO_INTERNET_CONNECTION but reports nothing to Sentry.
        if(!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        HttpsURLConnection conn = null;
        String newUrl;
        newUrl = getUrlString();
        Log.d(URL_TAG, newUrl);
        try {
            URL url = new URL(newUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // Each request is authenticated with the session token held in globals, sent as a
            // Bearer header.
            conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            conn.setRequestMethod("POST");

            JSONObject registrationParameters = new JSONObject();
            // These seven keys are always sent, even when a getter returns null or false.
            registrationParameters.put("patient", patient.getId());
            registrationParameters.put("first_name", authorized.getName());
            registrationParameters.put("last_name", authorized.getSurname());
            registrationParameters.put("phone", authorized.getPhone());
            registrationParameters.put("conditions", authorized.isConditions());
            registrationParameters.put("documents", authorized.isDocuments());
            registrationParameters.put("recipes_and_referrals", authorized.isRecipesAndReferrals());

            // Optional fields are added only when non-null and non-empty, so the server sees the
            // key as absent rather than blank; an affinity of "" produces no "affinity" key.
            if(authorized.getAffinity() != null && !authorized.getAffinity().isEmpty()) registrationParameters.put("affinity", authorized.getAffinity());
            if(authorized.getDocumentNumber() != null && !authorized.getDocumentNumber().isEmpty()) registrationParameters.put("identity_num", authorized.getDocumentNumber());

            // A null address adds no address keys at all; otherwise each of the six parts is
            // checked on its own.
            Address address = authorized.getAddress();
            if(address != null) {
                if(address.getCity() != null && !address.getCity().isEmpty()) registrationParameters.put("city", address.getCity());
                if(address.getCountry() != null && !address.getCountry().isEmpty()) registrationParameters.put("country", address.getCountry());
                if(address.getPostalCode() != null && !address.getPostalCode().isEmpty()) registrationParameters.put("postal_code", address.getPostalCode());
                if(address.getStreet() != null && !address.getStreet().isEmpty()) registrationParameters.put("street", address.getStreet());
                if(address.getStreetNumber() != null && !address.getStreetNumber().isEmpty()) registrationParameters.put("street_number", address.getStreetNumber());
                if(address.getFlatNumber() != null && !address.getFlatNumber().isEmpty()) registrationParameters.put("flat_number", address.getFlatNumber());
            }

            Log.d(PARAMS_TAG, registrationParameters.toString());

            // The body must be fully written and the writer closed before getResponseCode, which
            // sends the request and reads the status.
            try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream())) {
                writer.write(registrationParameters.toString());
                writer.flush();
            }

            StringBuilder info = new StringBuilder();
            int status = conn.getResponseCode();
            // For a 2xx response getErrorStream returns null, so info is still empty when the
            // success branch starts filling it. On error statuses with a body, info already holds
            // that body when it is passed to Sentry.
            if(conn.getErrorStream() != null) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        info.append(line).append("\n");
                    }
                }
                error = info.toString();
                Log.d(RESULT_TAG, error);
            }

            // Only 200 and 201 count as success. For example, 401 or 403 maps to
            // UNAUTHORIZED_TOKEN; 400, 408, 500, 502, 503 and 504 map to SERVER_ERROR_TOKEN; and
            // any other code, such as 404, maps to UNKNOWN_ERROR_TOKEN.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                if(status == HttpURLConnection.HTTP_BAD_GATEWAY || status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpURLConnection.HTTP_INTERNAL_ERROR || status == HttpURLConnection.HTTP_CLIENT_TIMEOUT || status == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    // This overload can throw IOException. If it does, the outer IOException catch
                    // overwrites responseType with SERVER_ERROR_TOKEN and logs a second time.
                    logSentryError(newUrl, conn, info);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                } else if (status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(newUrl, conn, info);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(newUrl, conn, info);
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                }
                // Every non-success status returns null after logging, so callers get no body for
                // failures.
                return null;
            } else {

                try (BufferedReader in = new BufferedReader( new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));) {

                    String line;
                    while ((line = in.readLine()) != null) {
                        info.append(line).append("\n");
                    }
                }


                // A 2xx reply that contains an HTML page is treated as a server error, yet its
                // body is still returned; setDataAfterLoading acts on responseType, so the user
                // sees the connection_refused toast.
                if (info.toString().contains("DOCTYPE html")) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    Log.d(JSON_TAG, info.toString());
                    logSentryError(newUrl, conn, info);
                } else {
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));

                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                }

                Log.d(RESULT_TAG, info.toString());
                // The returned text is the whole body, with a newline after each line, including
                // the last.
                return info.toString();
            }
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(newUrl, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(newUrl, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(newUrl, e);
        } finally {
            // The connection is released on every path once it has been opened, including the
            // early returns inside the try.
            if(conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(String data) {
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // The current navigation destination is left only on success; on failures the user
            // stays where they are and gets only a toast.
            navController.popBackStack();

            TrackingApplication.trackerEvent("DODANIE_OSOBY_ICE", "Dodanie");

            // The local patient's ICE authorization is marked unsigned, since its list of
            // authorized people has changed.
            patient.setIceAuthSigned(false);
            if(authorized.getId() > 0) {
                // An existing person was edited: the new entry replaces the old one, which gets deleted
                DeleteAuthorized deleteTask = new DeleteAuthorized(activity, globals, null, authorized.getId(), patient);
                // The delete URL joins the base host chosen by globals.isProd() with the
                // DELETE_AUTHORIZED template, after substituting the token and the old id. For id
                // 42, "##AUTHORIZED_ID_VALUE##" becomes "42". The null third argument is passed
                // through as given.
                deleteTask.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.DELETE_AUTHORIZED.replace("##TOKEN##", globals.getToken()).replace("##AUTHORIZED_ID_VALUE##", String.valueOf(authorized.getId()))));
                Toast.makeText(activity, R.string.authorizedChanged, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.authorizedAdded, Toast.LENGTH_SHORT).show();
            }
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions; the response code and body are not included because there may be no
     * response at all.
     */
    private void logSentryError(String url, Exception exception) {
        HashMap<String, String> additionalData = new HashMap<>();
        if(url != null) additionalData.put("url", url);
        // responseType is read at call time, so each catch block must assign it before calling
        // here.
        additionalData.put("typ odpowiedzi", responseType.name());
        if(error  != null && !error.isEmpty()) additionalData.put("error", error);
        SentryUtilsGabinet.createPatientSentryInfo(additionalData, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception, "Osoby upoważnione", "Błąd dodawania osób upoważnionych dla pacjenta", additionalData);
    }

    /**
     * Used for HTTP-level failures; calling getResponseCode again returns the status already read
     * by call().
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder responseMessage) throws IOException {
        HashMap<String, String> additionalData = new HashMap<>();
        if(url != null) additionalData.put("url", url);
        additionalData.put("kod błędu", String.valueOf(connection.getResponseCode()));
        additionalData.put("treść błędu", connection.getResponseMessage());
        additionalData.put("info", responseMessage.toString());
        additionalData.put("typ odpowiedzi", responseType.name());
        if(error  != null && !error.isEmpty()) additionalData.put("error", error);
        SentryUtilsGabinet.createPatientSentryInfo(additionalData, patient);
        // Passes the responseType name as the error description in place of an exception object.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Osoby upoważnione", "Błąd dodawania osób upoważnionych dla pacjenta", additionalData);
    }
}
