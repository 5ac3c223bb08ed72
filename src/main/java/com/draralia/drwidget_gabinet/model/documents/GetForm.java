/*
 * Downloads a form as a PDF over HTTPS on a background task and, on success, opens the form
 * preview screen with the saved file's path. setUiBeforeLoading shows a non-cancelable spinner
 * whose own cancel button stops the task. call performs the request and records the outcome in
 * responseType. setDataAfterLoading reads that field to choose between navigating and one of four
 * toasts. Paths in call that leave responseType unassigned fall back to its UNKNOWN_ERROR_TOKEN
 * default, and each failure sets it before logSentryError, which logs its name.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.fragments.documents.FormPreviewFragment;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The File result means a usable PDF only when responseType is SUCCESS_TOKEN; other paths return
 * null or the same output path without a valid download.
 */
public class GetForm extends BaseTask<File> {

    private final static String RESULT_TAG = "FORM_RESP";
    private final static String URL_TAG = "FORM_URL";
    private final String title;
    private final int patientId;
    private final NavigateActivity activity;
    private final Globals globals;
    private final NavController navController;
    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a reply that is neither PDF nor JSON ends in the
     * unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final Visit visit;

    public GetForm(NavigateActivity activity, Globals globals, String title, int patientId, Visit visit) {
        this.activity = activity;
        this.globals = globals;
        this.title = title;
        this.patientId = patientId;
        // Looked up once at construction, so the activity must already host nav_host_fragment when
        // the task is created.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.visit = visit;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The null check makes repeated calls reuse the existing dialog rather than stacking a
        // second one.
        if (progressDialog == null) {
            progressDialog = new DoctorProgressSpinnerDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(activity.getString(R.string.wait));
            progressDialog.setMessage(activity.getString(R.string.formDownloading));
            progressDialog.setCancelable(false);
            // Showing is skipped while the activity is finishing, so no window is attached to an
            // activity being torn down.
            if (!activity.isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (progressDialog != null && progressDialog.getWindow() != null) {
                // ColorDrawable(0) is fully transparent, so the default dialog frame behind the
                // custom spinner is not drawn.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            if (progressDialog != null) {
                // setCancelable(false) blocks back-press dismissal, so this button is the only way
                // to abort; cancel(true) makes isCancelled return true, which the copy loop in
                // call polls between chunks.
                progressDialog.getCancel().setOnClickListener(v -> {
                    cancel(true);
                    if (progressDialog != null) progressDialog.cancel();
                });
            }
        }
    }

    @Override
    public File call() {
        // Checked before building the URL, so an offline device fails fast with
        // NO_INTERNET_CONNECTION and nothing is sent to Sentry.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String urlAddress = getUrlString();
        Log.d(URL_TAG, urlAddress);
        try {
            // Fixed file name in the app's external Downloads folder, so each download overwrites
            // the previous form.
            File outputFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Formularz.pdf");
            URL url = new URL(urlAddress);
            Log.d(URL_TAG, urlAddress);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                connection.connect();
                // 401 is tested before getInputStream because that call throws IOException for
                // error statuses, which the outer handler would report as SERVER_ERROR_TOKEN.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                // Other error codes never reach this log: getInputStream has already thrown and
                // the IOException handler maps them to SERVER_ERROR_TOKEN.
                Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));
                String contentType = connection.getContentType();
                // A reply without a Content-Type header gives null here, and the resulting
                // NullPointerException lands in the generic handler as UNKNOWN_ERROR_TOKEN.
                if (contentType.equals("application/pdf")) {
                    FileOutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(outputFile), outputFile);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    try {
                    // read blocks until at least one byte arrives or returns -1 at end, so the > 0
                    // test stops only at end of stream; a 2,500-byte body is written in chunks of
                    // at most 1024 bytes, for example 1024, 1024 and 452.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        // Checked once per chunk; a cancelled download leaves a partial file on
                        // disk and returns null.
                        if (isCancelled()) {
                            outputStream.close();
                            inputStream.close();
                            connection.disconnect();
                            return null;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    } catch (IOException e) {
                        // Closes the file before rethrowing so the outer handler can classify the
                        // error as SERVER_ERROR_TOKEN without leaving the stream open.
                        outputStream.close();
                        throw e;
                    }
                    outputStream.close();
                    inputStream.close();
                    // Success is set only after both streams are closed, so the preview never
                    // opens a file that is still being written.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    return outputFile;
                }
                // A JSON reply writes nothing to outputFile, so it is never a success. A false
                // status field is logged with the HTTP code and message.
                if (contentType.equals("application/json")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                    String json = result.toString();
                    JSONObject object = new JSONObject(json);
                    if(!JsonUtils.getBoolean(globals, activity, urlAddress, object, ApiUtils.STATUS_RESP_FIELD)){
                        Log.d(RESULT_TAG, JsonUtils.getString(globals, activity, urlAddress, object, ApiUtils.MESSAGE_RESP_FIELD));
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        // The response code and message are read again from the connection here,
                        // before the finally block disconnects it.
                        logSentryError(urlAddress, connection);
                    }
                    else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        Log.d(RESULT_TAG, json);
                    }
                    return outputFile;
                }
            } finally {
                // Runs on every exit from the inner try, including the early returns and the
                // cancel branch.
                connection.disconnect();
            }
            // Reached when the content type is neither PDF nor JSON; responseType keeps its
            // default, so the caller shows the unknown-error toast.
            return outputFile;
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlAddress, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlAddress, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlAddress, e);
        }
        return null;
    }

    @Override
    public void setDataAfterLoading(File outputFile) {
        // Relies on setUiBeforeLoading having run first, since progressDialog is only created
        // there.
        progressDialog.dismiss();
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, outputFile.getAbsolutePath());
            // Both stored signatures are cleared before a freshly downloaded form is opened, so
            // the preview starts unsigned.
            globals.setDoctorSignature(null);
            globals.setPatientSignature(null);
            Bundle bundle = new Bundle();
            // The saved PDF's absolute path goes under the preview's URL key, together with
            // patient id, title and visit.
            bundle.putString(FormPreviewFragment.URL_TO_WEB_VIEW, outputFile.getAbsolutePath());
            bundle.putInt("PATIENT_ID", patientId);
            bundle.putString("AGREEMENT_TITLE", title);
            bundle.putParcelable("visit", visit);
            navController.navigate(R.id.navFormPreview, bundle);
        }
        else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) handleUnauthorisedProblem();
        else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) handleNoNetworkProblem();
        else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) handleConnectionRefusedError();
        else handleUnknownError();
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

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception variant; responseType must already hold its final value because its name is
     * attached as an extra, and the title is added only when non-null.
     */
    private void logSentryError(String urlAddress, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if (urlAddress != null) extras.put("url", urlAddress);
        extras.put("typ odpowiedzi", responseType.name());
        if (title != null) extras.put("tytuł zgody", title);
        extras.put("id pacjenta", String.valueOf(patientId));
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zgody",
                "Błąd pobierania zgody", extras);
    }

    /**
     * Variant for a JSON reply with a false status: attaches the HTTP code and message and passes
     * the response type's name instead of an exception; getResponseCode can throw IOException,
     * which reaches the IOException handler in call.
     */
    private void logSentryError(String urlAddress, HttpsURLConnection connection) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if (urlAddress != null) extras.put("url", urlAddress);
        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("typ odpowiedzi", responseType.name());
        if (title != null) extras.put("tytuł zgody", title);
        extras.put("id pacjenta", String.valueOf(patientId));
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Zgody",
                "Błąd pobierania zgody", extras);
    }
}
