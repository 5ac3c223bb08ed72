/*
 * Searches patients with a single GET whose response is a JSON array, fills in missing supervisor
 * data and hands the list to a PatientAdapter. call() parses each element into a Patient with
 * address and drops duplicates. It also drops inactive patients unless the "GABINET" preference
 * SHOW_INACTIVE is set, and it records the outcome in responseType. setDataAfterLoading then
 * either shows an error toast or, on success, fetches each supervisor that arrived without a name
 * through a synchronous GetPatient call before updating the adapter on the UI thread. Failures are
 * reported through SentryUtilsGabinet.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.patients.PatientAdapter;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPatients extends BaseTask<ArrayList<Patient>> {

    private static final String RESP_TAG = "SEARCH_PATIENTS_RESP";
    private static final String JSON_TAG = "SEARCH_PATIENTS_JSON_RP";
    private static final String URL_TAG = "SEARCH_PATIENTS_URL";

    private final Globals globals;
    private final Context context;
    /**
     * When true, the list is built and its supervisors filled in, but it is never handed to the
     * adapter.
     */
    private final boolean fromVisit;
    private final PatientAdapter patientAdapter;
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;


    public SearchPatients(Context context, Globals globals, boolean fromVisit, PatientAdapter patientAdapter) {
        this.context = context;
        this.globals = globals;
        this.fromVisit = fromVisit;
        this.patientAdapter = patientAdapter;
    }

    /**
     * Returns a list on every path, empty when there is no network or an error occurred, so
     * setDataAfterLoading can tell a failure from an empty search result only through
     * responseType.
     */
    @Override
    public ArrayList<Patient> call() {
        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        ArrayList<Patient> patients = new ArrayList<>();
        if (Utils.isNetworkAvailable(context)) {
            URL url;

            try {

                url = new URL(urlString);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // The inner try/finally disconnects the connection on every path once it exists,
                // including when reading or parsing throws.
                try {
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    StringBuilder sb = new StringBuilder();

                    if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        String notesJsonStr = sb.toString();
                        responseType = ApiTokenValues.SUCCESS_TOKEN;


                        // The body must be a top-level JSON array; an object or malformed text
                        // throws JSONException, which ends in the generic catch as
                        // UNKNOWN_ERROR_TOKEN.
                        final JSONArray patientsJson = new JSONArray(notesJsonStr);
                        Log.d(JSON_TAG, patientsJson.toString());

                        // The preference is read once per search; its default of false hides
                        // inactive patients unless the user turned the option on.
                        SharedPreferences settings = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
                        boolean showInactivePatients = settings.getBoolean(MenuListener.SHOW_INACTIVE, false);

                        for (int i = 0; i < patientsJson.length(); i++) {

                            JSONObject object = patientsJson.getJSONObject(i);
                            Patient p = JSONObjectUtils.createPatientWithAddressFromJson(globals, context, urlString, object);

                            // contains relies on Patient.equals, so a patient the server lists
                            // twice is kept once; each check scans the list built so far.
                            if (!patients.contains(p) && (showInactivePatients || p.isActive()))
                                patients.add(p);
                        }


                    } else if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_UNAUTHORIZED && urlConnection.getResponseCode() != HttpsURLConnection.HTTP_FORBIDDEN) {
                        // Same mapping as the recognitions task: 401 and 403 go to
                        // UNAUTHORIZED_TOKEN in the else branch, 400, 408, 500, 502, 503 and 504
                        // are server errors, and any other code, for example 404, is unknown.
                        if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                                || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_REQUEST || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                                || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAVAILABLE)
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        else
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        // logSentryError reads the status again and can throw IOException; the
                        // finally block still disconnects, and the catch below records
                        // SERVER_ERROR_TOKEN.
                        logSentryError(urlString, urlConnection, sb);
                    } else {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, urlConnection, sb);
                    }
                } finally {
                    urlConnection.disconnect();
                }

                Log.d(RESP_TAG, urlConnection.getResponseMessage());

            } catch (UnknownHostException e) {
                // UnknownHostException has to come before its superclass IOException so that DNS
                // failures are recorded as NO_INTERNET_CONNECTION.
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
            }
        } else
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

        return patients;
    }

    /**
     * On errors this only shows a toast. On success every supervisor lookup runs one after another
     * in this method, so the adapter receives the list only after all of them have finished.
     */
    @Override
    public void setDataAfterLoading(ArrayList<Patient> patients) {
        if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            handleUnauthorizedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            handleNoNetworkProblem();
        }  else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN){
            // Supervisors that came without name and surname are fetched separately
            for (Patient patient : patients) {
                // A supervisor is fetched only when both its name and surname are empty and its
                // person id is positive; a null supervisor or an id of 0 is left as is.
                if (patient.getSupervisor() != null && patient.getSupervisor().getName().isEmpty() && patient.getSupervisor().getSurname().isEmpty()
                        && patient.getSupervisor().getPerson() > 0) {
                    String url = "";
                    // For example, person 42 gives "/secure/api/mobile/patient/42/".
                    // globals.isProd() picks the core URL, and the ##TOKEN## and ##LIMIT##
                    // placeholders in the AUTH suffix are replaced with the session token and the
                    // default patient count.
                    String urlString = String.format("/secure/api/mobile/patient/%s/", patient.getSupervisor().getPerson());
                    try {
                        url = String.format("%s%s%s", Urls.chooseProperlyCore(globals.isProd()), urlString,
                                Urls.AUTH).replace("##TOKEN##", globals.getToken()).replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(context));
                        // A null result keeps the partial supervisor; an exception is logged and
                        // the loop moves on to the next patient.
                        Patient sup = new GetPatient(context, globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                        if (sup != null)
                            patient.setSupervisor(sup);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HashMap<String, String> info = new HashMap<>();
                        info.put("url", url);

                        SentryUtilsGabinet.logSentryDefaultError(globals, context, e, "Pacjenci",
                                "Błąd pobierania pacjenta", info);

                    }
                }
            }
            // The update is posted with runOnUiThread, which requires context to be a
            // NavigateActivity; it is skipped when fromVisit is true or no adapter was given.
            if (!fromVisit && patientAdapter != null)
                ((NavigateActivity) context).runOnUiThread(() -> patientAdapter.setData(patients));
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error_not_all_patients_get), Toast.LENGTH_SHORT).show();
    }

    // sentry start
    private void logSentryError(String url, Exception exception) {

        // Exception variant: records the URL when present and the responseType name, then reports
        // them with the exception.
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", url);
        info.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, exception, "Pacjent",
                "Błąd wyszukiwania pacjentów", info);

    }

    /**
     * Status variant: adds the HTTP code, the message and the contents of sb under "info". Reading
     * the status can throw IOException back to the caller.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection,
                                StringBuilder sb) throws IOException {
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", url);
        info.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        info.put("treść błędu", urlConnection.getResponseMessage());
        info.put("info", sb.toString());
        info.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context,
                responseType.name(), "Pacjent", "Błąd wyszukiwania pacjentów", info);

    }
    // sentry end

}
