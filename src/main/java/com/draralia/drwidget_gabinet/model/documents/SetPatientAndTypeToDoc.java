/*
 * Sends a PATCH request that assigns the selected patient and document type to a document, then
 * updates the app's state and screen from the result. call() builds a JSON body from the patient
 * and type held in Globals and turns the HTTP status or exception into an ApiTokenValues code
 * stored in responseType. setDataAfterLoading(...) must run after call(), since it reads that
 * field to pick its reaction. On success it copies the patient URI onto the Document and clears
 * both selections in Globals, then fetches the full patient and refreshes whichever preview
 * fragment is showing. Every failure path shows a toast and sends context to Sentry.
 */
package com.draralia.drwidget_gabinet.model.documents;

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
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.documents.FilePreviewFragment;
import com.draralia.drwidget_gabinet.fragments.documents.ImagePreviewFragment;
import com.draralia.drwidget_gabinet.fragments.documents.TextPreviewFragment;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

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

public class SetPatientAndTypeToDoc extends BaseTask<Boolean> {
    /**
     * Log tags that keep the URL, request body, response and status lines apart in logcat.
     */
    private final String RESULT_TAG = "SET_DOC_DATA";
    private final String URL_TAG = "SET_DOC_DATA_URL";
    private final String PARAMS_TAG = "SET_DOC_DATA_PARAMS";
    private final String RESP_TAG = "SET_DOC_DATA_RESP";
    private final String JSON_TAG = "SET_DOC_DATA_JSON_RESP";

    /**
     * Stays UNKNOWN_ERROR_TOKEN unless call() sets another value, so any path that sets nothing is
     * reported as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final NavigateActivity activity;
    private final Globals globals;
    private final Document document;
    private final NavController navController;

    public SetPatientAndTypeToDoc(NavigateActivity activity, Globals globals, Document document){
        this.activity = activity;
        this.globals = globals;
        this.document = document;
        // Looked up once here, so the activity's layout must already hold the navigation host when
        // the task is built; it is used later to find the visible preview screen.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public Boolean call() {
        // Without a network there is no request, and the outcome is reported only through
        // responseType.
        if(!Utils.isNetworkAvailable(activity)){
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String urlString = getUrlString();

        Log.d(URL_TAG, urlString);

        URL url;
        HttpsURLConnection urlConnection;
        try {
            url = new URL(urlString);
            // The cast needs an https URL; a plain http URL makes it throw ClassCastException,
            // which the generic catch turns into UNKNOWN_ERROR_TOKEN.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("PATCH");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.connect();

            JSONObject content = new JSONObject();
            // Both selections must be set in Globals before the task runs; a null one throws
            // NullPointerException here, which ends as UNKNOWN_ERROR_TOKEN. For patient 12 and
            // type 3 the body is {"patient_id":12,"type_id":3}.
            content.put("patient_id", globals.getPatientToAddVisit().getId());
            content.put("type_id", globals.getDocTypeForDocument().getId());

            Log.d(PARAMS_TAG, String.format("%s", content));

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            // writeByte sends the low 8 bits of each value, so the UTF-8 bytes go out unchanged,
            // the same as writing the whole array at once.
            for(byte b : content.toString().getBytes(StandardCharsets.UTF_8)) {
                byte sByte = b;
                os.writeByte(sByte);        //sending each byte as unsigned value (0-255)
            }
            os.flush();
            os.close();

            StringBuilder stringRes = new StringBuilder();
            // Reading the status code makes the connection send the body and wait for the
            // response.
            int resCode = urlConnection.getResponseCode();
            // Only 200, 201 and 202 count as success. The body is read only for logging and is not
            // parsed.
            if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_ACCEPTED || resCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    stringRes.append(line).append("\n");
                }
                br.close();
                String resAsString = stringRes.toString();

                Log.d(RESULT_TAG, resAsString);

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, resAsString);
            }else{
                // 400, 408, 500, 502, 503 and 504 all map to SERVER_ERROR_TOKEN, and 401 and 403
                // map to UNAUTHORIZED_TOKEN. Any other code falls through to UNKNOWN_ERROR_TOKEN;
                // for example, 404 matches none of these flags.
                boolean isUnauthorized = resCode == HttpURLConnection.HTTP_UNAUTHORIZED || resCode == HttpURLConnection.HTTP_FORBIDDEN;
                boolean isServerUnknownError = resCode == HttpURLConnection.HTTP_BAD_GATEWAY || resCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                boolean isServerConnectionUnknownExc = resCode == HttpURLConnection.HTTP_BAD_REQUEST || resCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                boolean isServerError = resCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
                boolean isServerSideConnectionError = resCode == HttpURLConnection.HTTP_UNAVAILABLE;
                if (isServerSideConnectionError || isServerUnknownError || isServerConnectionUnknownExc || isServerError) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlString, urlConnection, stringRes);
                }
                else if (isUnauthorized) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, urlConnection, stringRes);
                }
                else{
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, urlConnection, stringRes);
                }

                // getErrorStream() can return null when the server sent no error body, so the read
                // is guarded. The text is appended to stringRes for the log.
                if(urlConnection.getErrorStream() != null){
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        stringRes.append(line).append("\n");
                    }
                    br.close();

                    Log.d(RESULT_TAG, stringRes.toString());
                }

                urlConnection.disconnect();

                Log.d(RESP_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
            }
        } catch (UnknownHostException e) {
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
    public void setDataAfterLoading(Boolean result) {
        if(responseType == ApiTokenValues.SUCCESS_TOKEN){
            TrackingApplication.trackerEvent("PRZYPISANIE_PACJENTA_DO_DOK");
            Patient patient = null;
            // The URI must be read before the next line clears the patient from Globals; swapping
            // the two lines would throw NullPointerException.
            document.setPatientUri(globals.getPatientToAddVisit().getPatientUri());
            // Clearing both selections means the next assignment starts from an empty choice.
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            Toast.makeText(activity, R.string.patToNoteSet, Toast.LENGTH_SHORT).show();
            String url = "";
            try {
                // Joins the base address chosen by isProd(), the document's new patient URI and
                // the auth suffix. The ##TOKEN## and ##LIMIT## placeholders are then filled with
                // the session token and the default patient count.
                url = String.format("%s%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        document.getPatientUri(),
                        Urls.AUTH)
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(activity));
                GetPatient getPatient = new GetPatient(activity, globals);
                // If this fetch fails or returns null, patient stays null. The document keeps its
                // URI, but no fragment gets refreshed.
                patient = getPatient.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                if (patient != null) {
                    document.setPatient(patient);
                }
            } catch (Exception e){
                e.printStackTrace();
                HashMap<String, String> info = new HashMap<>();
                info.put("url", url);

                SentryUtilsGabinet.logSentryDefaultError(
                        globals,
                        activity,
                        e,
                        "Pacjenci",
                        "Błąd pobierania pacjenta",
                        info
                );
            }

            // Each preview destination casts activity.getActiveFragment() to its own fragment
            // type, so the active fragment must match the current destination. On any other
            // destination nothing is refreshed.
            if(navController.getCurrentDestination() != null){
                if(navController.getCurrentDestination().getId() == R.id.textPreviewFragment) {
                    TextPreviewFragment fragment = (TextPreviewFragment) activity.getActiveFragment();
                    if (patient != null) {
                        fragment.setPatient(patient);
                        fragment.createPatientField();
                    }
                }else if(navController.getCurrentDestination().getId() == R.id.filePreviewFragment){
                    FilePreviewFragment fragment = (FilePreviewFragment) activity.getActiveFragment();
                    if (patient != null) {
                        fragment.setPatient(patient);
                        fragment.createPatientField();
                    }
                }else if(navController.getCurrentDestination().getId() == R.id.imagePreviewFragment) {
                    ImagePreviewFragment fragment = (ImagePreviewFragment) activity.getActiveFragment();
                    if (patient != null) {
                        fragment.setPatient(patient);
                        fragment.createPatientField();
                    }
                }
            }
        }else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        }else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleUnknownError();
        }else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN){
            handleUnauthorizedProblem();
        }else{
            handleUnknownError();
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem(){
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError(){
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions thrown in call(). It must run after responseType is set so the map
     * records the final code.
     */
    private void logSentryError(String url, final Exception e){
        HashMap<String, String> info = new HashMap<>();

        if(url != null){
            info.put("url", url);
        }
        createDocumentInfoForSentry(info);
        info.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(
                globals,
                activity,
                e,
                "Dokument",
                "Błąd przypisania pacjenta i typu do dokumentu",
                info);
    }

    /**
     * Used for non-success HTTP statuses. It declares IOException because getResponseCode() can
     * throw, and its callers sit inside call()'s try, so such a failure reaches the IOException
     * handler.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder stringRes) throws IOException {
        HashMap<String, String> info = new HashMap<>();

        if (url != null){
            info.put("url", url);
        }
        createDocumentInfoForSentry(info);
        info.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        info.put("treść błędu", urlConnection.getResponseMessage());
        info.put("info", stringRes.toString());
        info.put("typ odpowiedzi", responseType.name());

        // Unlike the exception version, it passes the response type name where the other passes
        // the exception.
        SentryUtilsGabinet.logSentryHttpError(
                globals,
                activity,
                responseType.name(),
                "Dokument",
                "Błąd przypisania pacjenta i typu do dokumentu",
                info);
    }

    /**
     * Both selections are checked for null because this can run from the catch blocks, where
     * either may be missing. The document id is added in every case.
     */
    private void createDocumentInfoForSentry(HashMap<String, String> info) {
        if (globals.getPatientToAddVisit() != null){
            info.put("pacjent nazwisko", globals.getPatientToAddVisit().getSurname());
            info.put("pacjent imię", globals.getPatientToAddVisit().getName());
            info.put("pacjent id", String.valueOf(globals.getPatientToAddVisit().getId()));
        }
        if (globals.getDocTypeForDocument() != null){
            info.put("typ id", String.valueOf(globals.getDocTypeForDocument().getId()));
            info.put("typ nazwa", globals.getDocTypeForDocument().getName());
        }

        info.put("doc_id", String.valueOf(document.getId()));
    }
}
