/*
 * Uploads a signed agreement or form PDF for one patient as a multipart request, then turns the
 * server reply into on-screen feedback and navigation. call() does the upload, sorts the outcome
 * into the responseType field and returns the raw response body. setDataAfterLoading() reads that
 * field to choose a toast, a logout or the success path. The progress dialog made in
 * setUiBeforeLoading() is dismissed in setDataAfterLoading(), so these must run in that order
 * around call(). On success the task pops the navigation stack, deletes the signature files held
 * in Globals and, for personal and ICE agreements, starts a SendAgreementAcceptation request.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.MultipartUtility;
import com.draralia.drwidget_gabinet.model.NotOkStatus;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The class for sending signed agreements PDF
 */
public class SendAgreementWithSignature extends BaseTask<String> {

    private final NavigateActivity activity;
    private final int patientId;
    /**
     * Null when the patientId-only constructor is used, so on success no agreement flag is set on
     * any Patient object.
     */
    private final Patient patient;
    private final String documentNote;
    private final String photoUri;
    private final Globals globals;
    private final boolean personal; // true if personal data agreement, false if ICE
    private final boolean form; // true if it is a form
    /**
     * LIMIT and TOO_BIG are matched against the lowercased response text, so the server's casing
     * does not matter.
     */
    private static final String LIMIT = "limit";
    private static final String TOO_BIG = "size";
    /**
     * Set by call() and read by setDataAfterLoading(); it starts as UNKNOWN_ERROR_TOKEN, so any
     * path that never assigns it shows the generic save-failure message.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Created only in setUiBeforeLoading(); setDataAfterLoading() dismisses it without a null
     * check.
     */
    private DoctorProgressSpinnerDialog progressDialog;
    private static final String PARAMS_TAG = "SEND_AGR_PARAMS";
    private static final String RESULT_TAG = "SEND_AGR";
    private static final String URL_TAG = "SEND_AGR_URL";
    private static final String RESP_TAG = "SEND_AGR_RESP";
    /**
     * Looked up once in the constructor, so the activity must already host R.id.nav_host_fragment
     * when the task is built.
     */
    private final NavController navController;

    /**
     * Variant for callers that only have an id; the patient field stays null.
     */
    public SendAgreementWithSignature(NavigateActivity activity, int patientId, Globals globals, String documentNote,
                                      String photoUri, boolean personal, boolean form) {
        super();
        this.activity = activity;
        this.patientId = patientId;
        this.patient = null;
        this.globals = globals;
        this.documentNote = documentNote;
        this.photoUri = photoUri;
        this.personal = personal;
        this.form = form;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Variant that also keeps the Patient, so a successful upload can mark the signed agreement on
     * it; patient must not be null because getId() is called at once.
     */
    public SendAgreementWithSignature(NavigateActivity activity, Patient patient, Globals globals, String documentNote,
                                      String photoUri, boolean personal, boolean form) {
        super();
        this.activity = activity;
        this.patient = patient;
        this.patientId = patient.getId();
        this.globals = globals;
        this.documentNote = documentNote;
        this.photoUri = photoUri;
        this.personal = personal;
        this.form = form;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Configure {@link ProgressDialog} that appears when saving an agreement
     */
    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The dialog is non-cancelable and spins until setDataAfterLoading() dismisses it, which
        // blocks user input for the whole upload.
        progressDialog = new DoctorProgressSpinnerDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(activity.getString(R.string.wait));
        progressDialog.setMessage(activity.getString(R.string.sending));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Runs the upload and returns the response body, which is empty after any exception and null
     * when there is no network; the outcome the UI uses is in responseType, not in the return
     * value.
     */
    @Override
    public String call() {
        String resp = "";
        // Fails fast before any URL or file work, and returns null instead of an empty string.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String url = getUrlString();

        Log.d(URL_TAG, url);
        try {
            // Form fields go before the file part, and finish() sends the request and yields the
            // response lines, of which only the first is read as the JSON body.
            MultipartUtility multipartUtility = new MultipartUtility(url, "UTF-8");
            multipartUtility.addFormField("oauth_consumer_key", globals.getToken());
            multipartUtility.addFormField("patient", String.valueOf(patientId));
            multipartUtility.addFormField("note", documentNote);
            // The upload always names a .pdf file, for example "/x/agreement" becomes
            // "/x/agreement.pdf" while "/x/agreement.pdf" stays unchanged, so the PDF must already
            // exist at that path.
            String photoUriVar = photoUri;
            if (!photoUri.endsWith(".pdf"))
                photoUriVar = String.format("%s.pdf", photoUri);
            multipartUtility.addFilePart("file", new File(photoUriVar));
            Log.d(PARAMS_TAG, multipartUtility.toString());
            List<String> resultList = multipartUtility.finish();
            resp = resultList.get(0);

            JSONObject jsonObject = new JSONObject(resp);
            // A true status field alone is not success: the raw text must also contain the success
            // marker, otherwise it is checked for size or limit words.
            if (JsonUtils.getBoolean(globals, activity, url, jsonObject, ApiUtils.STATUS_RESP_FIELD)) {
                if (resp.contains(ApiUtils.SUCCES_RESP_FIELD))
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                else if (resp.toLowerCase().contains(TOO_BIG) || resp.toLowerCase().contains(LIMIT)) {
                    // Covers both the file-too-big and the too-many-files replies;
                    // setDataAfterLoading() separates them again from the same text.
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, resultList);
                }
            } else {
                String message = JsonUtils.getString(globals, activity, url, jsonObject, ApiUtils.MESSAGE_RESP_FIELD);
                // The server message is compared with a localized app string, so this only matches
                // when the device language gives the same text the server sends.
                if (message.equals(activity.getString(R.string.no_api_access))) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                } else
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                // Logged after responseType is set, so the Sentry record carries the final type.
                logSentryError(url, resultList);
            }
            Log.d(RESP_TAG, resp);
        } catch (NotOkStatus e) {
            // 400, 401 and 403 map to UNAUTHORIZED_TOKEN, and 408 and 5xx gateway or server codes
            // map to SERVER_ERROR_TOKEN. Any other status leaves responseType at its earlier
            // value. In all these cases resp is still empty.
            int status = e.getStatus();
            if (status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_FORBIDDEN
                    || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, e);
            } else if (status == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    status == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    status == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                    status == HttpURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, e);
            }
        } catch (UnknownHostException | ConnectException e) {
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
        }
        return resp;
    }

    /**
     * Here we analyze response from the server and check if saving an agreement PDF was successful
     *
     * @param resp Server HTTP response
     */
    @Override
    public void setDataAfterLoading(String resp) {
        // Dismissing first means the dialog closes on every outcome, before any toast or
        // navigation.
        progressDialog.dismiss();
        // A null or empty response is not logged, but the result type still selects the message.
        if (resp != null && !resp.isEmpty()) {
            Log.d(RESULT_TAG, resp);
        }
        // SPECIAL_ERROR is only set when a response was parsed, so resp is not null in this
        // branch; a reply holding both words shows the too-many-files message, because LIMIT is
        // checked first.
        if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // Different file size and maximum number limit
            if (resp.toLowerCase().contains(LIMIT))
                Toast.makeText(activity, activity.getString(R.string.tooManyFiles), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, activity.getString(R.string.file_too_big), Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION)
            handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN)
            handleConnectionRefusedError();
        else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleNoMobilePermissionError();
            // The no-API-access reply also logs the user off after the message is shown.
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Toast.makeText(activity, activity.getString(R.string.saveSuccess), Toast.LENGTH_SHORT).show();
            // Clears the documents reload flag on success.
            globals.setShouldReloadDocuments(false);
            // Forms return to formsFragment and agreements to agreementsFragment; with inclusive
            // false the target fragment stays on top of the stack.
            if (form)
                navController.popBackStack(R.id.formsFragment, false);
            else {
                // personal true marks the data processing agreement, otherwise the ICE
                // authorization; with a null patient neither is set.
                if (patient != null && personal)
                    patient.setDataProcessingAgreement(true);
                else if (patient != null)
                    patient.setIceAuthSigned(true);
                navController.popBackStack(R.id.agreementsFragment, false);
            }

            // The following code is to delete original patient and doctor signature files
            if (globals.getPatientSignature() != null) {
                // The globals reference is cleared whether or not delete() succeeded, so a failed
                // delete leaves the file on disk with nothing pointing to it; the result is only
                // logged.
                File patientSignature = new File(globals.getPatientSignature().getAbsolutePath());
                boolean patientSignatureDeleted = patientSignature.delete();
                globals.setPatientSignature(null);
                Log.d("DELETED_P", String.valueOf(patientSignatureDeleted));
            }
            if (globals.getDoctorSignature() != null) {
                File doctorSignature = new File(globals.getDoctorSignature().getAbsolutePath());
                boolean doctorSignatureDeleted = doctorSignature.delete();
                globals.setDoctorSignature(null);
                Log.d("DELETED_D", String.valueOf(doctorSignatureDeleted));
            }
            // If personal and form are both true, navigation above follows the form path but
            // tracking and acceptance follow the personal path here.
            if (personal) {
                // The follow-up URL is the core base chosen by globals.isProd() plus the
                // AGREEMENT_ACCEPTATION template, with its token and patient-id placeholders
                // filled in; the boolean passed is true for personal agreements.
                TrackingApplication.trackerEvent("WYSŁANIE_DOKUMENTU_RODO", documentNote,
                        "Podpisano_zgodę");

                // We send the agreements to the server confirming their signature
                new SendAgreementAcceptation(activity, globals, true).
                        startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                Urls.AGREEMENT_ACCEPTATION
                                        .replace("##TOKEN##", globals.getToken())
                                        .replace("##PATIENT_ID##", String.valueOf(patientId))));
            } else if (form) {
                // Forms are only tracked; no acceptance request is sent for them.
                TrackingApplication.trackerEvent("WYSŁANIE_DOKUMENTU_FORM", documentNote,
                        "Podpisano_zgodę");
            } else {
                TrackingApplication.trackerEvent("WYSŁANIE_DOKUMENTU_ICE", documentNote,
                        "Podpisano_zgodę");
                // ICE agreements send the same acceptance URL as personal ones, but with the flag
                // set to false.
                new SendAgreementAcceptation(activity, globals, false)
                        .
                                startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                        Urls.AGREEMENT_ACCEPTATION
                                                .replace("##TOKEN##", globals.getToken())
                                                .replace("##PATIENT_ID##", String.valueOf(patientId))));
            }
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN)
            handleUnauthorizedProblem();
        else
            Toast.makeText(activity, activity.getString(R.string.saveFail), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_photo_not_sended), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_photo_not_sended), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.saveFail), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions; records the url when present, plus the response type, note, file path
     * and patient id, so callers must set responseType before calling it.
     */
    private void logSentryError(String url, Exception e) {

        HashMap<String, String> additionalMessages = new HashMap<>();
        if (url != null)
            additionalMessages.put("url", url);
        additionalMessages.put("typ odpowiedzi", responseType.name());
        additionalMessages.put("notatka dokumentu", documentNote);
        additionalMessages.put("url pliku", photoUri);
        additionalMessages.put("id pacjenta", String.valueOf(patientId));

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e,
                "Zgody", "Błąd wysyłania podpisanej zgody", additionalMessages);
    }

    /**
     * Used when the server answered but not with success; resultList must hold at least one
     * element because its first line becomes the error text.
     */
    private void logSentryError(String url, List<String> resultList) {
        HashMap<String, String> additionalMessages = new HashMap<>();
        if (url != null)
            additionalMessages.put("url", url);
        additionalMessages.put("treść błędu", String.valueOf(resultList.get(0)));
        additionalMessages.put("typ odpowiedzi", responseType.name());
        additionalMessages.put("notatka dokumentu", documentNote);
        additionalMessages.put("url pliku", photoUri);
        additionalMessages.put("id pacjenta", String.valueOf(patientId));

        // The response type name is passed where the other overload passes an exception.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
                "Zgody", "Błąd wysyłania podpisanej zgody", additionalMessages);
    }
}
