/*
 * Sends a patient's edited personal data to the server as a JSON PATCH and, on success, copies the
 * edits into the patient already on screen and refills its views. call performs the request and
 * records the outcome only in responseType, always returning null. setDataAfterLoading then
 * branches on that field, so it must run after call on the same instance. patientToEdit carries
 * the new values, patient is the object being displayed, and binding holds the views that get
 * rewritten. Each failure produces a toast, and most also produce an error event carrying the URL,
 * the patient id and the outcome.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.PatientDataBinding;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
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
 * The Boolean result carries no information, because every path of call returns null. Callers see
 * the outcome only through the toast and the updated patient.
 */
public class EditPatientData extends BaseTask<Boolean> {
    private static final String URL_TAG = "EDIT_PATIENT_URL";
    private static final String PARAMS_TAG = "EDIT_PATIENT_PARAMS";
    private static final String RESP_TAG = "EDIT_PATIENT_RESP";
    private static final String JSON_TAG = "EDIT_PATIENT_JSON_RESP";
    private static final String RESULT_TAG = "EDIT_PATIENT";

    private final NavigateActivity activity;
    private final Globals globals;
    private final Patient patientToEdit;
    private final Patient patient;
    private final PatientDataBinding binding;
    /**
     * Outcome of the last call, read later by setDataAfterLoading. Its initial value makes the
     * unknown-error toast the default.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public EditPatientData(NavigateActivity activity, Globals globals, Patient patientToEdit, Patient patient, PatientDataBinding binding) {
        this.activity = activity;
        this.globals = globals;
        this.patientToEdit = patientToEdit;
        this.patient = patient;
        this.binding = binding;
    }

    /**
     * The row is shown with the text only when the text is non-null and non-empty. Otherwise the
     * whole row is hidden, so a missing value never leaves a labelled blank line; for example null
     * gives GONE and the text view keeps whatever it held before.
     */
    public static void createSimpleField(LinearLayout layout, TextView textView, String text){
        if(text != null && !text.isEmpty()) {
            textView.setText(text);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public Boolean call(){
        // Without a network no request is attempted, and the task ends as a no-connection result.
        if(!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        HttpsURLConnection urlConnection = null;
        String url = getUrlString();
        Log.d(URL_TAG, url);

        try {
            URL httpURL = new URL(url);
            urlConnection = (HttpsURLConnection) httpURL.openConnection();
            // The body is written to the output stream after connect. getResponseCode then
            // completes the request and waits for the reply.
            urlConnection.setRequestMethod("PATCH");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            JSONObject postDataParams = new JSONObject();

            // The JSON keys are the server's field names. org.json removes a key whose value is
            // null, so a null getter leaves that field out of the body rather than sending an
            // explicit null.
            postDataParams.put("name",patientToEdit.getName());
            postDataParams.put("surname",patientToEdit.getSurname());
            postDataParams.put("maiden_name",patientToEdit.getMaidenName());
            postDataParams.put("place_of_birth",patientToEdit.getBirthPlace());
            postDataParams.put("second_name",patientToEdit.getSecondName());
            postDataParams.put("email",patientToEdit.getEmail());
            postDataParams.put("pesel", patientToEdit.getPesel());
            postDataParams.put("telephone", patientToEdit.getTelephone());
            postDataParams.put("second_telephone", patientToEdit.getAlterTelephone());
            postDataParams.put("internal_card_id", patientToEdit.getInternalCardId());
            // A null or blank date of birth is left out of the body entirely.
            if(patientToEdit.getDateOfBirth() != null && !patientToEdit.getDateOfBirth().isEmpty()) postDataParams.put("date_of_birth",patientToEdit.getDateOfBirth());
            postDataParams.put("sex", patientToEdit.getSex());
            postDataParams.put("identity_num", patientToEdit.getIdentityNum());
            // A null identity type throws here, before anything is sent. The generic catch then
            // turns it into an unknown-error result.
            postDataParams.put("identity_type", patientToEdit.getIdentityType().getDocumentTypeApi());
            postDataParams.put("nfz", patientToEdit.getNfz());
            postDataParams.put("rights", patientToEdit.getRights());
            postDataParams.put("employer_name", patientToEdit.getEmployerName());
            postDataParams.put("employer_nip", patientToEdit.getEmployerNip());
            postDataParams.put("occupation", patientToEdit.getOccupation());

            Log.d(PARAMS_TAG, postDataParams.toString());

            // The UTF-8 bytes are written one at a time. The stream is closed before reading the
            // reply so that the request body is complete.
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            for(Byte c: postDataParams.toString().getBytes(StandardCharsets.UTF_8)) {
                outputStream.writeByte(c);
            }

            outputStream.flush();
            outputStream.close();

            StringBuilder sb = new StringBuilder();
            int responseCode = urlConnection.getResponseCode();

            // Both 200 and 202 count as success. The reply body is read only for logging and is
            // never parsed, so the local patient is updated from patientToEdit, not from the
            // server.
            if(responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED){
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                in.close();

                String result = sb.toString();
                Log.d(RESULT_TAG, result);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, result);
                return null;

            } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection, sb);

            } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_BAD_REQUEST || responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, urlConnection, sb);
            }
            else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection, sb);
            }
            urlConnection.disconnect();
            Log.d(RESP_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
        } catch(UnknownHostException e){
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(Boolean aBoolean){
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            //WYMUSIC RELOAD DANYCH Z SERWERA
            TrackingApplication.trackerEvent("ZMIANA_DANYCH_OS_PACJENTA", "Edycja");
            // Marks the patient list as stale so it is fetched from the server again.
            globals.setShouldLoadPatients(true);

            //AKTUALIZACJA DANYCH W OBIEKCIE PACJENT
            patient.setSecondName(patientToEdit.getSecondName());
            patient.setPesel(patientToEdit.getPesel());
            patient.setName(patientToEdit.getName());
            patient.setSurname(patientToEdit.getSurname());
            patient.setMaidenName(patientToEdit.getMaidenName());
            patient.setBirthPlace(patientToEdit.getBirthPlace());
            patient.setDateOfBirth(patientToEdit.getDateOfBirth());
            patient.setSex(patientToEdit.getSex());
            patient.setTelephone(patientToEdit.getTelephone());
            patient.setRights(patientToEdit.getRights());
            patient.setNfz(patientToEdit.getNfz());
            patient.setAlterTelephone(patientToEdit.getAlterTelephone());
            patient.setEmail(patientToEdit.getEmail());
            patient.setInternalCardId(patientToEdit.getInternalCardId());
            patient.setIdentityNum(patientToEdit.getIdentityNum());
            patient.setIdentityType(patientToEdit.getIdentityType());
            patient.setEmployerName(patientToEdit.getEmployerName());
            patient.setEmployerNip(patientToEdit.getEmployerNip());
            patient.setOccupation(patientToEdit.getOccupation());

            // The fragment's helper switches the visibility of the editing and display views
            // before the display fields are refilled.
            PatientDataFragment.changeVisibilityForEdit(activity, patient, binding, View.GONE, View.VISIBLE);

            binding.secondNameField.setText(patient.getSecondName());
            binding.peselField.setText(patient.getPesel());
            binding.nameField.setText(patient.getName());
            binding.surnameField.setText(patient.getSurname());
            // The header puts the surname first: surname Doe and name Jan give "Doe Jan".
            binding.patNameTitle.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            binding.maidenNameField.setText(patient.getMaidenName());
            binding.birthPlaceField.setText(patient.getBirthPlace());
            binding.birthdateField.setText(patient.getDateOfBirth());
            binding.sexField.setText(patient.getSex());

            // A missing number hides the identity row unless the type is BRAK_NIEMOWLE, in which
            // case the row shows the type text alone. With a number, the row shows number and type
            // together: ABC123 with type text Passport becomes "ABC123 (Passport)".
            boolean isIdentityMissing = patient.getIdentityNum() == null || patient.getIdentityNum().isEmpty();

            //ZEZWOLENIE BADZ NIE NA WIDOCZNOSC WARSTWY Z DOWODEM
            if (isIdentityMissing && patient.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
                binding.identityLayout.setVisibility(View.GONE);
            } else {
                binding.identityLayout.setVisibility(View.VISIBLE);
                if(isIdentityMissing)
                    createSimpleField(binding.identityLayout, binding.identityField, patient.getIdentityType().getDocumentTypeText(activity));
                else
                    createSimpleField(binding.identityLayout, binding.identityField, String.format("%s (%s)", patient.getIdentityNum(), patient.getIdentityType().getDocumentTypeText(activity)));

            }
            binding.phoneField.setText(patient.getTelephone());
            binding.alterPhoneField.setText(patient.getAlterTelephone());
            binding.emailField.setText(patient.getEmail());
            binding.rightsField.setText(patient.getRights());

            ArrayAdapter<String> nfzAdapter = new ArrayAdapter<>(activity, R.layout.sex_spinner_item, activity.getResources().getStringArray(R.array.nfz));
            ArrayAdapter<String> fullNfzAdapter = new ArrayAdapter<>(activity, R.layout.sex_spinner_item, activity.getResources().getStringArray(R.array.nfzFull));
            //DOBIERAMY WARTOSC Z POSIADANEGO POLA NFZ, A W OKIENKU BEDZIE JEJ PELEN OPIS
            int index = nfzAdapter.getPosition(patient.getNfz());
            createSimpleField(binding.nfzLayout, binding.nfzField, index >= 0 ? fullNfzAdapter.getItem(index) : null);
            // Unlike the other optional fields, an empty internal card id shows a placeholder text
            // instead of hiding its row.
            if (patient.getInternalCardId() != null && !patient.getInternalCardId().isEmpty()) {
                binding.internalCardField.setText(patient.getInternalCardId());
            } else {
                binding.internalCardField.setText(R.string.noInternalCardId);
            }
            //WYPELNIENIE DANYCH DOTYCZACYCH PRACODAWCY
            binding.employerNameField.setText(patient.getEmployerName());
            binding.employerNipField.setText(patient.getEmployerNip());
            binding.occupationField.setText(patient.getOccupation());

            Toast.makeText(activity, R.string.dataSavedOnServer, Toast.LENGTH_SHORT).show();

        } else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleTooOldAndroidError();
        }
        else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            handleUnauthorizedProblem();
        }
        else{
            handleUnknownError();
        }
    }

    private void handleUnauthorizedProblem(){
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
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

    private void handleTooOldAndroidError() {
        Toast.makeText(activity, activity.getString(com.weldanor.utils.R.string.tooOldAndroid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Variant used for exceptions. It attaches the URL, the patient id and the outcome name, and
     * hands the exception itself to the reporter.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) {
            extras.put("url", url);
        }
        createPatientForSentry(extras);
        extras.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Pacjent", "Błąd edycji danych pacjenta", extras);
    }

    /**
     * Variant used for HTTP statuses; it reads the status code and message from the connection
     * again, which can throw. Because it is called inside call's try, such an IOException lands in
     * the IOException catch. That catch overwrites responseType with a server error and logs a
     * second event through the exception variant.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) {
            extras.put("url", url);
        }
        createPatientForSentry(extras);
        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("info", sb.toString());
        extras.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Pacjent", "Błąd edycji danych pacjenta", extras);
    }

    /**
     * Uses the id of the displayed patient, not of patientToEdit, and adds nothing when patient is
     * null.
     */
    private void createPatientForSentry(HashMap<String, String> extras) {
        if (patient != null) {
            extras.put("id pacjenta", String.valueOf(patient.getId()));
        }
    }
}
