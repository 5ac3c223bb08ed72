/*
 * Sends a patient's edited addresses to the server as a JSON PATCH request, then updates the
 * patient screen with the outcome. call() does the network work: it builds the body from
 * patientToEdit's registration and residence addresses, writes it, reads the reply and records the
 * outcome only in responseType, returning null on every path. setDataAfterLoading() then branches
 * on responseType. On success it copies both addresses onto patient, switches the address views
 * and fills the visible fields; otherwise it shows a toast chosen by the error kind. responseType
 * is the only state the two methods share, so the second depends on the first having run, and
 * failures are reported through SentryUtilsGabinet with the URL and patient id.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.patients.PatientDataFragment;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The Boolean result type is never filled: call() returns null everywhere and the real outcome
 * travels in responseType instead.
 */
public class EditPatientAddress extends BaseTask<Boolean> {

    private final NavigateActivity activity;
    private final Globals globals;
    /**
     * Source of the addresses that are both sent in call() and shown after success.
     */
    private final Patient patientToEdit;
    /**
     * Receives the addresses once the server accepts them, and supplies the id attached to error
     * reports.
     */
    private final Patient patient;
    /**
     * The view references from here down are only handed on to PatientDataFragment helpers after a
     * successful save; this task never reads their text.
     */
    private final TextView residenceAddressField;
    private final LinearLayout residenceAddressLayout;
    private final TextView residenceShowRoute;
    private final LinearLayout residenceStreetLayout;
    private final LinearLayout residencePostalCodeLayout;
    private final LinearLayout residenceCityLayout;
    private final LinearLayout residenceProvinceLayout;
    private final TextView registrationAddressField;
    private final LinearLayout registrationAddressLayout;
    private final TextView registrationShowRoute;
    private final LinearLayout registrationStreetLayout;
    private final LinearLayout registrationPostalCodeLayout;
    private final LinearLayout registrationCityLayout;
    private final LinearLayout registrationProvinceLayout;
    private final TextView cancelAddressEdit;
    private final TextView cancelRegAddressEdit;
    private final TextView saveAddressEdit;
    private final TextView saveRegAddressEdit;
    private final TextView editAddressData;
    private final TextView editRegAddressData;
    private final LinearLayout editResidenceAddressLayout;
    private final LinearLayout editRegistrationAddressLayout;
    private final TextView residenceStreetField;
    private final TextView residencePostalCodeField;
    private final TextView residenceCityField;
    private final TextView residenceProvinceField;
    private final TextView registrationStreetField;
    private final TextView registrationPostalCodeField;
    private final TextView registrationCityField;
    private final TextView registrationProvinceField;

    /**
     * Stores references only; no argument is checked, so a bad one surfaces later in call() or
     * setDataAfterLoading().
     */
    public EditPatientAddress(NavigateActivity activity, Globals globals,
                              Patient patientToEdit, Patient patient,
			      TextView residenceAddressField,
                              LinearLayout residenceAddressLayout,
                              TextView residenceShowRoute,
                              LinearLayout residenceStreetLayout,
                              LinearLayout residencePostalCodeLayout,
                              LinearLayout residenceCityLayout,
                              LinearLayout residenceProvinceLayout,
                              TextView registrationAddressField,
                              LinearLayout registrationAddressLayout,
                              TextView registrationShowRoute,
                              LinearLayout registrationStreetLayout,
                              LinearLayout registrationPostalCodeLayout,
                              LinearLayout registrationCityLayout,
                              LinearLayout registrationProvinceLayout,
                              TextView cancelAddressEdit,
                              TextView cancelRegAddressEdit,
                              TextView saveAddressEdit,
                              TextView saveRegAddressEdit,
                              TextView editAddressData,
                              TextView editRegAddressData,
                              LinearLayout editResidenceAddressLayout,
                              LinearLayout editRegistrationAddressLayout,
                              TextView residenceStreetField,
                              TextView residencePostalCodeField,
                              TextView residenceCityField,
                              TextView residenceProvinceField,
                              TextView registrationStreetField,
                              TextView registrationPostalCodeField,
                              TextView registrationCityField,
                              TextView registrationProvinceField) {
        this.activity = activity;
        this.globals = globals;
        this.patientToEdit = patientToEdit;
        this.patient = patient;
        this.residenceAddressField = residenceAddressField;
        this.residenceAddressLayout = residenceAddressLayout;
        this.residenceShowRoute = residenceShowRoute;
        this.residenceStreetLayout = residenceStreetLayout;
        this.residencePostalCodeLayout = residencePostalCodeLayout;
        this.residenceCityLayout = residenceCityLayout;
        this.residenceProvinceLayout = residenceProvinceLayout;
        this.registrationAddressField = registrationAddressField;
        this.registrationAddressLayout = registrationAddressLayout;
        this.registrationShowRoute = registrationShowRoute;
        this.registrationStreetLayout = registrationStreetLayout;
        this.registrationPostalCodeLayout = registrationPostalCodeLayout;
        this.registrationCityLayout = registrationCityLayout;
        this.registrationProvinceLayout = registrationProvinceLayout;
        this.cancelAddressEdit = cancelAddressEdit;
        this.cancelRegAddressEdit = cancelRegAddressEdit;
        this.saveAddressEdit = saveAddressEdit;
        this.saveRegAddressEdit = saveRegAddressEdit;
        this.editAddressData = editAddressData;
        this.editRegAddressData = editRegAddressData;
        this.editResidenceAddressLayout = editResidenceAddressLayout;
        this.editRegistrationAddressLayout = editRegistrationAddressLayout;
        this.residenceStreetField = residenceStreetField;
        this.residencePostalCodeField = residencePostalCodeField;
        this.residenceCityField = residenceCityField;
        this.residenceProvinceField = residenceProvinceField;
        this.registrationStreetField = registrationStreetField;
        this.registrationPostalCodeField = registrationPostalCodeField;
        this.registrationCityField = registrationCityField;
        this.registrationProvinceField = registrationProvinceField;
    }

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so if call() ends without assigning another value,
     * setDataAfterLoading() falls through to the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * Separate Log.d tags let the URL, request body, raw reply and status line be filtered
     * independently.
     */
    private static final String RESULT_TAG = "EDIT_PAT_A",
            RESP_TAG = "EDIT_PAT_A_RESP",
            JSON_TAG = "EDIT_PAT_A_JSON_RESP",
            PARAMS_TAG = "EDIT_PAT_A_PARAMS",
            URL_TAG = "EDIT_PAT_A_URL";

    @Override
    public Boolean call() {

        // Checked before any URL is built or connection opened; this early return reports nothing
        // to Sentry, unlike the later failures.
        if(!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();
        Log.d(URL_TAG, url);
        HttpsURLConnection urlConnection = null;
        try {
            URL url_req = new URL(url);
            // If the URL is not https the cast throws ClassCastException, which only the final
            // catch (Exception) handles, giving UNKNOWN_ERROR_TOKEN.
            urlConnection = (HttpsURLConnection) url_req.openConnection();
            urlConnection.setRequestMethod("PATCH");

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.connect();

            JSONObject JSONparams = new JSONObject();

            // Each address is added only when non-null, so the body may hold both, one or neither;
            // with only a residence address it is {"residence_address":{...}}, and with none it is
            // {}.
            Address address = patientToEdit.getRegistrationAddress(activity, globals);
            if(address != null) {
	            	JSONObject registrationAddress = new JSONObject();
	            	registrationAddress.put("city", address.getCity());
	            	registrationAddress.put("flat_number", address.getFlatNumber());
	            	registrationAddress.put("pk", address.getId());
	            	registrationAddress.put("postal_code", address.getPostalCode());
	            	registrationAddress.put("province", address.getProvince());
	            	registrationAddress.put("street", address.getStreet());
	            	registrationAddress.put("street_number", address.getStreetNumber());
	            	JSONparams.put("registration_address", registrationAddress);
            }

            // The same local is reused for the second address; both objects carry the same seven
            // keys.
            address = patientToEdit.getResidenceAddress(activity, globals);
            if(address != null) {
            	JSONObject residenceAddress = new JSONObject();
            	residenceAddress.put("city", address.getCity());
            	residenceAddress.put("flat_number", address.getFlatNumber());
            	residenceAddress.put("pk", address.getId());
            	residenceAddress.put("postal_code", address.getPostalCode());
            	residenceAddress.put("province", address.getProvince());
            	residenceAddress.put("street", address.getStreet());
            	residenceAddress.put("street_number", address.getStreetNumber());
            	JSONparams.put("residence_address", residenceAddress);
            }
            Log.d(PARAMS_TAG, JSONparams.toString());
            // The JSON text is UTF-8 encoded and written byte by byte, so a character such as ł
            // goes out as its two UTF-8 bytes rather than being cut to one.
            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            for(byte b : JSONparams.toString().getBytes(StandardCharsets.UTF_8)) {
                os.writeByte(b);
            }
            os.flush();
            os.close();

            StringBuilder result = new StringBuilder();
            // The status code is read before either stream, and the branches below decide which
            // stream is consumed as the body.
            int responseCode = urlConnection.getResponseCode();
            // The error body is read whenever one exists, before the status branches below run.
            if(urlConnection.getErrorStream() != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }
                br.close();
                Log.d(RESULT_TAG, result.toString());
            }
            // Only 200, 201 and 202 count as success; any other 2xx, such as 204, lands in the
            // final else as an unknown error.
            if(responseCode == HttpsURLConnection.HTTP_OK
                    || responseCode == HttpsURLConnection.HTTP_ACCEPTED || responseCode == HttpsURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }
                br.close();
                String response = result.toString();
                Log.d(RESULT_TAG, response);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, response);
                // Returning here skips the explicit disconnect below, but the finally block still
                // closes the connection.
                return null;
            } else if(responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED
                    || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                // 401 and 403 are treated alike as a permissions problem.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection, result);
            } else if(responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY
                    || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                    || responseCode == HttpsURLConnection.HTTP_BAD_REQUEST
                    || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                    || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR
                    || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                // 400, 408, 500, 502, 503 and 504 share the server-error outcome; a code not
                // listed anywhere, e.g. 404, goes to the unknown-error branch.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, urlConnection, result);
            } else {
                // Each error branch passes the collected error text to Sentry; logSentryError can
                // throw IOException, which would then be caught below and turn responseType into
                // SERVER_ERROR_TOKEN.
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection, result);
            }
            urlConnection.disconnect();
            Log.d(RESP_TAG, String.format("%d: %s", urlConnection.getResponseCode(),
                    urlConnection.getResponseMessage()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // UnknownHostException is an IOException, so this catch must stay above the
            // IOException one; a failed host lookup is shown to the user as a missing connection.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            // Covers failed connects, stream reads and writes, reported as a server error.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            // Anything else, such as the https cast failing or a JSONException while building the
            // body, becomes an unknown error.
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            // Runs on every path, including the early success return, so the connection is always
            // released; it may repeat the disconnect already done in the try.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Runs after call(); it ignores data, which is always null, and uses only responseType.
     */
    @Override
    public void setDataAfterLoading(Boolean data) {
        
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
	        TrackingApplication.trackerEvent("ZMIANA_ADRESU_PACJENTA", "Edycja");
	        // Analytics event and the globals flag are set only on success.
	        globals.setShouldLoadPatients(true);

		    // Addresses are read again from patientToEdit rather than from the sent JSON; a null
		    // one is passed to patient unchanged.
		    Address registrationAddress = patientToEdit.getRegistrationAddress(activity, globals);
		    Address residenceAddress = patientToEdit.getResidenceAddress(activity, globals);
		    patient.setRegistrationAddress(registrationAddress);
		    patient.setResidenceAddress(residenceAddress);
		    // The view switch happens before the fields are filled, with View.GONE and
		    // View.VISIBLE as the two states handed to PatientDataFragment.
		    PatientDataFragment.changeVisibilityForAddressEdit(activity, residenceAddressField, residenceAddressLayout, residenceShowRoute, residenceStreetLayout, residencePostalCodeLayout, residenceCityLayout, residenceProvinceLayout, registrationAddressField, registrationAddressLayout, registrationShowRoute, registrationStreetLayout, registrationPostalCodeLayout, registrationCityLayout, registrationProvinceLayout, cancelAddressEdit, cancelRegAddressEdit, saveAddressEdit, saveRegAddressEdit, editAddressData, editRegAddressData, editResidenceAddressLayout, editRegistrationAddressLayout, View.GONE, View.VISIBLE);
		    // Each address is shown below only when patientToEdit returns it, since call()
		    // accepts either one missing.
		    if(residenceAddress != null) {
		    // Residence fields are refreshed only when that address exists; otherwise those views
		    // keep whatever text they had.
		    PatientDataFragment.createSimpleField(residenceStreetLayout, residenceStreetField, PatientDataFragment.prepareStreet(residenceAddress));
		    PatientDataFragment.createSimpleField(residencePostalCodeLayout, residencePostalCodeField, residenceAddress.getPostalCode());
		    PatientDataFragment.createSimpleField(residenceCityLayout, residenceCityField, residenceAddress.getCity());
		    PatientDataFragment.createSimpleField(residenceProvinceLayout, residenceProvinceField, residenceAddress.getProvince());
		    }
		    if(registrationAddress != null) {
		    // Same refresh for the registration address, independent of the residence block above.
		    PatientDataFragment.createSimpleField(registrationStreetLayout, registrationStreetField, PatientDataFragment.prepareStreet(registrationAddress));
		    PatientDataFragment.createSimpleField(registrationPostalCodeLayout, registrationPostalCodeField, registrationAddress.getPostalCode());
		    PatientDataFragment.createSimpleField(registrationCityLayout, registrationCityField, registrationAddress.getCity());
		    PatientDataFragment.createSimpleField(registrationProvinceLayout, registrationProvinceField, registrationAddress.getProvince());
		    }
		    // Confirmation toast appears only on this success path, after the fields are updated.
		    Toast.makeText(activity, R.string.dataSavedOnServer, Toast.LENGTH_SHORT).show();
	    } else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            // Server errors and unknown errors show the same toast; only the Sentry data recorded
            // in call() tells them apart.
            handleUnknownError();
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            // Covers the 401 and 403 responses mapped in call().
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }
    }

    private void handleUnauthorizedProblem() {
        // Each handler shows one short toast and changes no views, so the screen stays in edit
        // mode after a failure.
        Toast.makeText(activity, activity.getString(R.string.noPermissions),
                Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception variant: there is no status code or body here, only the URL, patient id and the
     * responseType already set by the catching block.
     */
    private void logSentryError(String url, Exception exception) {
        HashMap<String, String> data = new HashMap<>();
        if(url != null) {
            data.put("url", url);
        }
        // Patient id is added before the response type, which is why responseType must be assigned
        // before this method is called.
        createPatientWithAddressForSentry(data);
        data.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception, "Pacjent", "Błąd edycji adresu pacjenta", data);
    }

    /**
     * HTTP-status variant: status code and message are read again from the connection, and the
     * collected error-stream text is sent as "info".
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder result)
            throws IOException {
        HashMap<String, String> data = new HashMap<>();
        if(url != null) {
            data.put("url", url);
        }
        createPatientWithAddressForSentry(data);
        data.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        data.put("treść błędu", urlConnection.getResponseMessage());
        data.put("info", result.toString());
        data.put("typ odpowiedzi", responseType.name());
        // No exception exists here, so the responseType name is passed in its place to the Sentry
        // helper.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Pacjent", "Błąd edycji adresu pacjenta", data);
    }

    /**
     * Uses patient, not patientToEdit, for the id; when patient is null the report simply lacks
     * the id.
     */
    private void createPatientWithAddressForSentry(HashMap<String, String> data) {
        if(patient != null) {
            data.put("id pacjenta", String.valueOf(patient.getId()));
        }
    }
}
