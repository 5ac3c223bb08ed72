/*
 * Sends one new patient to the server as a JSON POST and then routes the app according to the
 * outcome. call() first checks the network. It builds the payload from the Patient, plus its
 * optional custodian and addresses, writes it, and maps the HTTP status or exception onto the
 * shared responseType field, returning the response body or null. setDataAfterLoading reads that
 * same field, so it must run after call(). On success it registers and opens the new patient;
 * otherwise it shows a dialog or toast and reports failures through the two logSentryError
 * overloads.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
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
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPatientFull extends BaseTask<String> {
    private static final String RESULT_TAG = "ADD_PATIENT_F_RESP";
    private static final String JSON_TAG = "ADD_PATIENT_F_JSON_RESP";
    private static final String URL_TAG = "ADD_PATIENT_F_URL";
    private static final String PARAMS_TAG = "ADD_PATIENT_F_PARAMS";
    private final NavController navController;
    private final NavigateActivity activity;
    private final Globals globals;
    private final Patient patient;
    /**
     * Starts as the unknown-error token, so any path that never assigns it ends in
     * handleUnknownError.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public AddPatientFull(NavigateActivity activity, Globals globals, Patient patient) {
        this.activity = activity;
        this.globals = globals;
        this.patient = patient;
        // Resolved once at construction, so a missing nav host fails here rather than after the
        // request has already created the patient.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {
        // Without a network no connection is opened and null is returned, and the
        // NO_INTERNET_CONNECTION token later selects the no-connection toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);
        try {
            // A URL that does not open as HTTPS fails this cast and lands in the outer Exception
            // catch as an unknown error.
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(urlString).openConnection();
            try {
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The current token from Globals is sent as a bearer credential; a rejected token
                // comes back as 401 or 403 and is mapped to the unauthorized token below.
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
                urlConnection.setRequestMethod("POST");

                JSONObject mainObject = new JSONObject();
                JSONObject patientObject = new JSONObject();
                patientObject.put("name", patient.getName());
                patientObject.put("surname", patient.getSurname());
                // Optional text fields such as telephone and email are left out entirely when null
                // or empty, rather than sent as empty strings.
                if (patient.getTelephone() != null && !patient.getTelephone().isEmpty()) {
                    patientObject.put("telephone", patient.getTelephone());
                }
                if (patient.getEmail() != null && !patient.getEmail().isEmpty()) {
                    patientObject.put("email", patient.getEmail());
                }
                // Country is read without a null check, so a patient with no country throws here
                // and is reported as an unknown error by the inner catch.
                patientObject.put("country", patient.getCountry().getCode());
                patientObject.put("date_of_birth", patient.getDateOfBirth());
                // homeless is encoded as 1 or 0, while is_foreigner and is_same_address below are
                // sent as JSON booleans.
                patientObject.put("homeless", patient.isHomeless() ? 1 : 0);
                // A PESEL patient sends only the pesel key with no identity_type. Any other type
                // sends identity_type, plus identity_num for every type except BRAK_NIEMOWLE.
                if (patient.getIdentityType() == IdentityDocumentType.PESEL) {
                    patientObject.put("pesel", patient.getPesel());
                } else {
                    if (patient.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
                        patientObject.put("identity_num", patient.getIdentityNum());
                    }
                    patientObject.put("identity_type", patient.getIdentityType().getDocumentTypeApi());
                }
                patientObject.put("is_foreigner", patient.isForeigner());
                patientObject.put("is_same_address", patient.isSameAddress());
                if (patient.getMaidenName() != null && !patient.getMaidenName().isEmpty()) {
                    patientObject.put("maiden_name", patient.getMaidenName());
                }
                if (patient.getBirthPlace() != null && !patient.getBirthPlace().isEmpty()) {
                    patientObject.put("place_of_birth", patient.getBirthPlace());
                }
                if (patient.getSecondName() != null && !patient.getSecondName().isEmpty()) {
                    patientObject.put("second_name", patient.getSecondName());
                }
                patientObject.put("sex", patient.getSex());
                mainObject.put("patient", patientObject);

                if (patient.getSupervisor() != null) {
                    Patient supervisor = patient.getSupervisor();
                    JSONObject custodianObject = new JSONObject();
                    // A positive person id refers the server to an already stored person, so only
                    // that id is sent. Otherwise the custodian is described by birth date,
                    // identity document and name, using the same PESEL rules as the patient.
                    if (supervisor.getPerson() > 0) {
                        custodianObject.put("person", supervisor.getPerson());
                    } else {
                        custodianObject.put("date_of_birth", supervisor.getDateOfBirth());
                        if (supervisor.getIdentityType() == IdentityDocumentType.PESEL) {
                            custodianObject.put("pesel", supervisor.getPesel());
                        } else {
                            if (supervisor.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
                                custodianObject.put("identity_num", supervisor.getIdentityNum());
                            }
                            custodianObject.put("identity_type", supervisor.getIdentityType().getDocumentTypeApi());
                        }
                        custodianObject.put("name", supervisor.getName());
                        custodianObject.put("surname", supervisor.getSurname());
                    }
                    mainObject.put("custodian", custodianObject);

                    // A custodian_address is added only for a custodian described in full who does
                    // not share the patient's address; an existing person keeps its own address.
                    if (supervisor.getPerson() <= 0 && !supervisor.isSameAddress()) {
                        JSONObject custodianAddressObject = new JSONObject();
                        Address supervisorAddress = supervisor.getResidenceAddress(activity, globals);
                        custodianAddressObject.put("city", supervisorAddress.getCity());
                        custodianAddressObject.put("country", supervisorAddress.getCountry());
                        if (supervisorAddress.getFlatNumber() != null && !supervisorAddress.getFlatNumber().isEmpty()) {
                            custodianAddressObject.put("flat_number", supervisorAddress.getFlatNumber());
                        }
                        custodianAddressObject.put("postal_code", supervisorAddress.getPostalCode());
                        custodianAddressObject.put("province", supervisorAddress.getProvince());
                        custodianAddressObject.put("street", supervisorAddress.getStreet());
                        custodianAddressObject.put("street_number", supervisorAddress.getStreetNumber());
                        mainObject.put("custodian_address", custodianAddressObject);
                    }
                }

                // The residence_address key is sent only when an address exists. When it is
                // absent, the patient object receives a default address with only the country set,
                // which is not part of this request.
                if (patient.getResidenceAddress(activity, globals) != null) {
                    JSONObject residenceAddressObject = new JSONObject();
                    Address residenceAddress = patient.getResidenceAddress(activity, globals);
                    residenceAddressObject.put("city", residenceAddress.getCity());
                    residenceAddressObject.put("country", residenceAddress.getCountry());
                    if (residenceAddress.getFlatNumber() != null && !residenceAddress.getFlatNumber().isEmpty()) {
                        residenceAddressObject.put("flat_number", residenceAddress.getFlatNumber());
                    }
                    residenceAddressObject.put("postal_code", residenceAddress.getPostalCode());
                    residenceAddressObject.put("province", residenceAddress.getProvince());
                    residenceAddressObject.put("street", residenceAddress.getStreet());
                    residenceAddressObject.put("street_number", residenceAddress.getStreetNumber());
                    mainObject.put("residence_address", residenceAddressObject);
                } else {
                    Address newAddress = new Address();
                    newAddress.setCountry(Country.POLSKA.getCode());
                    patient.setResidenceAddress(newAddress);
                }

                if (patient.getRegistrationAddress(activity, globals) != null) {
                    JSONObject registrationAddressObject = new JSONObject();
                    Address registrationAddress = patient.getRegistrationAddress(activity, globals);
                    registrationAddressObject.put("city", registrationAddress.getCity());
                    registrationAddressObject.put("country", registrationAddress.getCountry());
                    if (registrationAddress.getFlatNumber() != null && !registrationAddress.getFlatNumber().isEmpty()) {
                        registrationAddressObject.put("flat_number", registrationAddress.getFlatNumber());
                    }
                    registrationAddressObject.put("postal_code", registrationAddress.getPostalCode());
                    registrationAddressObject.put("province", registrationAddress.getProvince());
                    registrationAddressObject.put("street", registrationAddress.getStreet());
                    registrationAddressObject.put("street_number", registrationAddress.getStreetNumber());
                    mainObject.put("registration_address", registrationAddressObject);
                } else {
                    Address newAddress = new Address();
                    newAddress.setCountry(Country.POLSKA.getCode());
                    // When no registration address exists, the residence address is copied into it
                    // on the patient object, and nothing is added to the request.
                    patient.setRegistrationAddress(patient.getResidenceAddress(activity, globals));
                }

                Log.d(PARAMS_TAG, mainObject.toString());

                String responseString = null;
                // The try-with-resources block closes the writer after flushing, so the whole body
                // is sent before the status is read below.
                try (OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream())) {
                    osw.write(mainObject.toString());
                    osw.flush();
                }

                StringBuilder errorInfo = new StringBuilder();
                // Reading the status code completes the exchange. Every branch below depends on
                // this value.
                int responseCode = urlConnection.getResponseCode();
                Log.d(RESULT_TAG, responseCode + ": " + urlConnection.getResponseMessage());
                // Both 200 and 201 count as success. The same builder collects the body here even
                // though it is named errorInfo.
                if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED) {
                    BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                    String strCurrentLine;
                    while ((strCurrentLine = input.readLine()) != null) {
                        errorInfo.append(strCurrentLine).append("\n");
                    }
                    input.close();
                    // A success status whose body is an HTML page is treated as a server error,
                    // not parsed. The body is still returned, but setDataAfterLoading then shows
                    // only the connection-refused toast.
                    if (errorInfo.toString().contains("DOCTYPE html")) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        Log.d(JSON_TAG, errorInfo.toString());
                    } else {
                        // If a 2xx body is not valid JSON, a JSONException goes to the inner
                        // Exception catch and the unknown-error toast is shown, even though the
                        // server accepted the request.
                        JSONObject result = new JSONObject(errorInfo.toString());
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        // The id returned by the server is stored on the patient;
                        // setDataAfterLoading builds the patient URI from it.
                        patient.setId(JsonUtils.getInt(globals, activity, urlString, result, "id"));
                        Log.d(JSON_TAG, result.toString());
                    }
                    responseString = errorInfo.toString();
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {// bad request
                    // A 400 with no error stream, or an empty one, keeps BAD_REQUEST_TOKEN and
                    // returns null. setDataAfterLoading has no branch for that token, so it falls
                    // through to the unknown-error toast.
                    responseType = ApiTokenValues.BAD_REQUEST_TOKEN;
                    if (urlConnection.getErrorStream() != null) {
                        BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                        String strCurrentLine;
                        while ((strCurrentLine = input.readLine()) != null) {
                            errorInfo.append(strCurrentLine).append("\n");
                        }
                        input.close();
                        String errorString = errorInfo.toString();
                        Log.d(JSON_TAG, errorString);
                        if (!errorString.isEmpty()) {
                            // Only a non-empty 400 body is returned as SPECIAL_ERROR, which lets
                            // setDataAfterLoading show the server's own validation text.
                            responseType = ApiTokenValues.SPECIAL_ERROR;
                            return errorString;
                        }
                    }
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY
                        || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                        || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR
                        || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                        || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    // Statuses 502, 504, 500, 408 and 503 all map to the server-error token. In
                    // these branches the body was never read, so the info sent to Sentry is empty.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlString, urlConnection, errorInfo);
                    Log.d(RESULT_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                } else if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN ||
                        responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    // 401 and 403 are handled the same way, as missing permissions.
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, urlConnection, errorInfo);
                    Log.d(RESULT_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, urlConnection, errorInfo);
                    Log.d(RESULT_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                }
                // This is null for every branch except a 2xx response; a non-empty 400 body has
                // already returned above.
                return responseString;
            } catch (UnknownHostException | ConnectException e) {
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
                // The connection is released on every inner path, including the early return of a
                // 400 body.
                urlConnection.disconnect();
            }
            // This is reached only after one of the inner catches has set responseType.
            return null;
        } catch (UnknownHostException | ConnectException e) {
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
        return null;
    }

    @Override
    public void setDataAfterLoading(String result) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            TrackingApplication.trackerEvent("DODANIE_PACJENT_FULL", "Tworzenie_pacjenta");
            // The ##PATIENT_ID## placeholder is replaced with the server id; for example, id 42
            // puts "42" into the fragment.
            patient.setPatientUri(Urls.PATIENT_API_FRAGMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
            patient.setActive(true);
            // The new patient becomes the pending patient for adding a visit and is appended to
            // the cached patient list, so the list includes it without reloading.
            globals.setPatientToAddVisit(patient);
            globals.getAllPatients().add(patient);
            Log.d(RESULT_TAG, result);
            // Popping back to the patient list without removing it means that Back from the
            // details screen returns to the list, not to the add-patient form.
            navController.popBackStack(R.id.patientListFragment, false);
            Bundle bundle = new Bundle();
            bundle.putParcelable("patient", patient);
            // Users whose type is a registration type get the reception details screen. A missing
            // user or user type falls back to the regular details screen.
            if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null
                    && globals.getLoggedUser().getUserType().isRegistration()) {
                navController.navigate(R.id.navPatientDetailsRecepcja, bundle);
            } else {
                navController.navigate(R.id.navPatientDetails, bundle);
            }
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // This extracts the text of the first JSON string array. For example, {"email":["Enter
            // a valid email."]} is cut from the opening [" to just before the last "], giving
            // ["Enter a valid email., and substring(2) leaves Enter a valid email.
            if (result.contains("[\"") && result.contains("\"]")) {
                String errorInfo = result.substring(result.indexOf("[\""), result.lastIndexOf("\"]"));
                errorInfo = errorInfo.substring(2).replaceAll("\"]", "");
                AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                        activity, "", R.id.dialog_title, errorInfo, R.id.dialogText,
                        activity.getString(R.string.zatwierdz), R.id.acceptButton, true, true,
                        R.layout.info_dialog, false);
                // On tablets the info dialog is resized to a fixed 400 by 400 dp.
                if (dialog.getWindow() != null && Utils.isTablet(activity)) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            } else if (result.contains(activity.getString(R.string.goodPhoneNo))) {
                handleBadDataError();
            } else if (result.contains("custodian")) {
                // The custodian value is shown as sent. A body that fails to parse or has no
                // custodian key falls back to a toast with the raw body.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String errorInfo = jsonObject.getString("custodian");
                    errorInfo = errorInfo.replaceAll("\"]", "");
                    AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                            activity, "", R.id.dialog_title, errorInfo, R.id.dialogText,
                            activity.getString(R.string.zatwierdz), R.id.acceptButton, true,
                            true, R.layout.info_dialog, false);
                    if (dialog.getWindow() != null && Utils.isTablet(activity)) {
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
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
     * Shows the phone-number resource string as a short toast; it is the same text matched against
     * the body in setDataAfterLoading.
     */
    private void handleBadDataError() {
        String errorInfo = activity.getString(R.string.goodPhoneNo);
        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        String errorInfo = activity.getString(R.string.unknown_error);
        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        String errorInfo = activity.getString(R.string.no_connection);
        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        String errorInfo = activity.getString(R.string.noPermissions);
        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        String errorInfo = activity.getString(R.string.connection_refused);
        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception with the URL, when present, the current response type and the patient
     * details added by createPatientSentryInfo. Every caller sets responseType first, so the
     * reported type matches the failure.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> sentryParams = new HashMap<>();
        if (urlString != null) {
            sentryParams.put("url", urlString);
        }
        sentryParams.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(sentryParams, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Pacjent",
                "Błąd dodawania pacjenta", sentryParams);
    }

    /**
     * Reports an HTTP failure using the status code, status message, collected body text and
     * response type. An IOException from re-reading the status propagates to the inner catch in
     * call(), which changes responseType to the server-error token.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder info) throws IOException {
        HashMap<String, String> sentryParams = new HashMap<>();
        if (urlString != null) {
            sentryParams.put("url", urlString);
        }
        sentryParams.put("kod błędu", String.valueOf(connection.getResponseCode()));
        sentryParams.put("treść błędu", connection.getResponseMessage());
        sentryParams.put("info", info.toString());
        sentryParams.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createPatientSentryInfo(sentryParams, patient);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Pacjent",
                "Błąd dodawania pacjenta", sentryParams);
    }

}
