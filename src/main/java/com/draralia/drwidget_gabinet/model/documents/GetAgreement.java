/*
 * Downloads an agreement PDF over HTTPS with the stored bearer token and writes it into the app's
 * external Downloads folder. It then either keeps the file in globals or opens it in the agreement
 * preview screen. setUiBeforeLoading shows a non-cancelable spinner whose own cancel button
 * cancels the task, and call() performs the request and records the outcome in responseType.
 * setDataAfterLoading reads that field to pick success handling or one of four toasts, and it
 * dismisses the dialog without a null check, so setUiBeforeLoading must run first. Error outcomes
 * are also reported through SentryUtilsGabinet with URL, outcome, title and patient id.
 */
package com.draralia.drwidget_gabinet.model.documents;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;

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
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.documents.AgreementPreviewFragment;
import com.draralia.drwidget_gabinet.utils.AgreementsTitles;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GetAgreement extends BaseTask<File> {

    /**
     * Set only by the two-argument constructor; it selects storing the file in globals over
     * navigating to the preview screen.
     */
    private boolean rodo = false;

    private static final String PARAMS_TAG = "PAT_DATA_AGR_PARAMS";
    private static final String RESULT_TAG = "PAT_DATA_AGR_RESP";
    private static final String URL_TAG = "PAT_DATA_AGR_URL";

    /**
     * A cancelled download returns from call() without assigning this, so it stays
     * UNKNOWN_ERROR_TOKEN in that case.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final NavigateActivity activity;
    private final Globals globals;
    private final String title;
    private final NavController navController;

    private DoctorProgressSpinnerDialog progressDialog;

    /**
     * Null in rodo mode; it is read only in the preview path and when logging, where a null
     * patient is skipped.
     */
    private Patient patient;

    // Downloads the RODO agreement; the result is stored in globals instead of being previewed
    public GetAgreement(NavigateActivity context, Globals globals) {
        this.activity = context;
        this.globals = globals;
        this.title = "";
        rodo = true;
        navController = Navigation.findNavController(context, R.id.nav_host_fragment);
    }

    /**
     * Preview mode: title chooses the saved file name and is passed on, with the patient, to the
     * preview screen.
     */
    public GetAgreement(NavigateActivity activity, Globals globals, String title, Patient patient) {
        this.activity = activity;
        this.globals = globals;
        this.title = title;
        this.patient = patient;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        // The dialog is built only once per task instance; a repeated call leaves the existing
        // dialog untouched.
        if (progressDialog == null) {
            progressDialog = new DoctorProgressSpinnerDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(activity.getString(R.string.wait));
            progressDialog.setMessage(activity.getString(R.string.agreementDownloading));
            progressDialog.setCancelable(false);
            // On a finishing activity the dialog is created but not shown, so later dismiss and
            // cancel calls still have an object to act on.
            if (!activity.isFinishing() && progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            if (progressDialog != null)
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
            if (progressDialog != null) {
                // This button is the only way out of the non-cancelable dialog; cancelling the
                // task is what the read loop in call() checks between chunks.
                progressDialog.getCancel().setOnClickListener(view -> {
                    cancel(true);
                    if (progressDialog != null)
                        progressDialog.cancel();
                });
            }
        }
    }

    @Override
    public File call() {
        // No request is attempted offline; the null result is paired with NO_INTERNET_CONNECTION
        // so setDataAfterLoading shows the no-connection toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = NO_INTERNET_CONNECTION;
            return null;
        }

        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        try {
            HttpsURLConnection conn = (HttpsURLConnection) (new URL(urlString).openConnection());

            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The token from globals is sent as a bearer credential, while the log line below
            // prints it masked.
            conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            conn.setRequestMethod("GET");

            Log.d(PARAMS_TAG, "token: ***");

            // Reading the status sends the GET; the later getResponseCode() calls return the same
            // stored status without a new request.
            final int code = conn.getResponseCode();
            Log.d(RESULT_TAG, conn.getResponseCode() + ": " + conn.getResponseMessage());

            try {
                if (code == HttpsURLConnection.HTTP_OK) {
                    String fileName;

                    // The two known agreement titles, compared with their localized titles, map to
                    // fixed file names; any other title becomes its own name with spaces replaced,
                    // e.g. "Consent form" gives "Consent_form.pdf".
                    if (title.equals(AgreementsTitles.PERSONAL_DATA_AGREEMENT.getTitle(activity)))
                        fileName = "Zgoda_na_przetwarzanie_danych_osobowych.pdf";
                    else if (title.equals(AgreementsTitles.AUTHORIZED_PERSONS_AGREEMENT.getTitle(activity)))
                        fileName = "Zgoda_osob_upowaznionych.pdf";
                    else fileName = String.format("%s.pdf", title.replaceAll(" ", "_"));

                    // Files land in the app-specific Downloads directory, and FileOutputStream
                    // truncates an existing file, so a repeated download with the same name
                    // replaces the earlier one.
                    File book = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

                    // Set only after the copy loop ends normally, so the finally block deletes a
                    // partial file after cancellation or any read or write exception.
                    boolean complete = false;
                    // Both streams are closed by try-with-resources before the finally block below
                    // runs, so the file is no longer open when it may be deleted.
                    try (FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(book), book);
                         InputStream inputStream = conn.getInputStream()) {

                        byte[] buffer = new byte[1024];
                        int bufferLength;

                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            // Checked before each write; returning null here leaves responseType
                            // unchanged and lets the finally block remove the partial file.
                            if (isCancelled())
                                return null;
                            fos.write(buffer, 0, bufferLength);
                        }
                        complete = true;
                    } finally {
                        if (!complete)
                            book.delete();
                    }
                    conn.disconnect();

                    responseType = SUCCESS_TOKEN;
                    return book;
                } else if (code == HttpsURLConnection.HTTP_UNAUTHORIZED || code == HttpsURLConnection.HTTP_FORBIDDEN) {
                    responseType = UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, conn);
                } else {
                    Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
                    // 502, 400, 504, 500, 408 and 503 count as server errors; every other non-200
                    // status is unknown.
                    if (code == HttpsURLConnection.HTTP_BAD_GATEWAY || code == HttpsURLConnection.HTTP_BAD_REQUEST || code == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || code == HttpsURLConnection.HTTP_INTERNAL_ERROR || code == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || code == HttpsURLConnection.HTTP_UNAVAILABLE)
                        responseType = SERVER_ERROR_TOKEN;
                    else responseType = UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, conn);
                }
            } finally {
                // Runs on every exit from the status handling, including the early return on
                // cancellation.
                conn.disconnect();
            }
        } catch (UnknownHostException | ConnectException e) {
            e.printStackTrace();
            responseType = NO_INTERNET_CONNECTION;
            logSentryError(urlString, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = SERVER_ERROR_TOKEN;
            logSentryError(urlString, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, e);
        }

        return null;
    }

    @Override
    public void setDataAfterLoading(File file) {
        progressDialog.dismiss();

        if (responseType == SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, file.getAbsolutePath());
            // Nothing is navigated in this mode; the file is only handed to globals.
            if (rodo) globals.setRodoPdf(file);
            else {
                // Signatures from an earlier agreement are cleared before the preview for this one
                // opens.
                globals.setDoctorSignature(null);
                globals.setPatientSignature(null);

                Bundle args = new Bundle();
                // The preview receives the local file path, not a network address, under the
                // URL_TO_WEB_VIEW key.
                args.putString(AgreementPreviewFragment.URL_TO_WEB_VIEW, file.getAbsolutePath());
                args.putInt("PATIENT_ID", patient.getId());
                args.putParcelable("PATIENT", patient);
                args.putString("AGREEMENT_TITLE", title);

                navController.navigate(R.id.navAgreementPreview, args);
            }

        } else if (responseType == UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleUnknownError();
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

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the current responseType, so callers assign it before calling; title and patient are
     * added only when non-null.
     */
    private void logSentryError(String url, Exception e) {
        Map<String, String> params = new HashMap<>();
        if (url != null) params.put("url", url);
        params.put("typ odpowiedzi", responseType.name());
        if (title != null)
            params.put("tytuł zgody", title);
        if (patient != null)
            params.put("id pacjenta", String.valueOf(patient.getId()));
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zgody", "Błąd pobierania zgody", params);
    }

    /**
     * Reports a non-success HTTP status; an IOException from re-reading the status propagates to
     * call(), whose IOException branch then marks it a server error.
     */
    private void logSentryError(String url, HttpsURLConnection conn) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (url != null) params.put("url", url);
        params.put("kod błędu", String.valueOf(conn.getResponseCode()));
        params.put("treść błędu", conn.getResponseMessage());
        params.put("typ odpowiedzi", responseType.name());
        if (title != null)
            params.put("tytuł zgody", title);
        if (patient != null)
            params.put("id pacjenta", String.valueOf(patient.getId()));
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Zgody", "Błąd pobierania zgody", params);
    }
}
