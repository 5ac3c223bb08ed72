/*
 * Fetches one patient over an HTTPS GET as a background task, parses the JSON reply into a
 * Patient, and sorts the outcome into an ApiTokenValues code. setUiBeforeLoading shows a spinner
 * whose cancel button cancels the task. call runs the request and stores the outcome in
 * responseType. setDataAfterLoading reads that outcome to show a toast, logging off on 401, and
 * then dismisses the spinner. The responseType and patient fields pass state from call to
 * setDataAfterLoading, so the latter reports correctly only after call has finished. Failures go
 * to SentryUtilsGabinet with the URL and the outcome name.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetPatient extends BaseTask<Patient> {
    private static final String URL_TAG = "G_GET_PATIENT_URL";
    private static final String RESP_TAG = "G_GET_PATIENT_RESP";
    /**
     * Rebuilt on every setUiBeforeLoading and dismissed in setDataAfterLoading.
     */
    private DoctorProgressSpinnerDialog progressDialog;

    private final Globals globals;
    private final Context context;
    /**
     * Set only when a 200 response is parsed; call returns it as is.
     */
    private Patient patient;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a path that never assigns it still reports an error rather
     * than success.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetPatient(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // Dismisses a spinner left from an earlier run so two are never stacked.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_patients));
        progressDialog.setCancelable(false);
        // The context must be an Activity, or this cast throws ClassCastException; showing is
        // skipped while the activity is finishing.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        if (this.progressDialog != null && progressDialog.getCancel() != null) {
            // The button both cancels the task and closes the dialog, since the dialog itself is
            // not cancelable.
            progressDialog.getCancel().setOnClickListener(view -> {
                cancel(true);
                progressDialog.cancel();
            });
        }
    }

    @Override
    public Patient call() {
        String url = getUrlString();
        Log.d(URL_TAG, url);

        // With no network no request is made and the outcome is NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(context)) {
            HttpsURLConnection connection = null;
            // Failures while handling errors or disconnecting end up in the outer catch
            try {
                try {
                    URL urlToRequest = new URL(url);
                    connection = (HttpsURLConnection) urlToRequest.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int statusCode;
                    // Despite its name, this buffer holds the body in every case: the JSON to
                    // parse on 200, the error text for logging otherwise.
                    StringBuilder errorMsg = new StringBuilder();
                    // Can throw IOException, which the handler below maps to SERVER_ERROR_TOKEN.
                    statusCode = connection.getResponseCode();
                    Log.d(RESP_TAG, connection.getResponseMessage());
                    if (statusCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            errorMsg.append(inputLine).append("\n");
                        }
                        in.close();
                        // A body that is not a JSON object throws here, lands in the generic
                        // handler as UNKNOWN_ERROR_TOKEN, and leaves patient unset.
                        JSONObject jsonPatient = new JSONObject(errorMsg.toString());
                        patient = JSONObjectUtils.createPatientFromJson(globals, context, url, jsonPatient);
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                    } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        //No mobile permission. Unauthorized in other way
                        logMessage(errorMsg, connection.getErrorStream());
                        // The error body is read first so it appears in the logged info.
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, connection, errorMsg);
                    } else if (statusCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                        // The 403 body is not read, so the logged info is empty.
                        responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                        logSentryError(url, connection, errorMsg);
                    } else {
                        // Other statuses take their body from the error stream for codes of 400 and
                        // above, and from the normal input stream otherwise. If reading it throws,
                        // the IOException handler below records SERVER_ERROR_TOKEN
                        // instead of the mapping that follows.
                        logMessage(errorMsg, statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
                        // For example, 503 gives SERVER_ERROR_TOKEN, while 404 reads its error
                        // stream and gives UNKNOWN_ERROR_TOKEN.
                        if (statusCode == HttpsURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                                || statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                                || statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || statusCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        }
                        logSentryError(url, connection, errorMsg);
                    }
                } catch (UnknownHostException uhe) {
                    uhe.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(url, uhe);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, ioe);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, e);
                } finally {
                    // Runs on every path once a connection object exists, including after the
                    // handlers above.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, e);
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        // Null after any failure.
        return patient;
    }

    /**
     * Appends each line plus a newline to the shared buffer; a null stream, which getErrorStream
     * gives when there is no body, adds nothing.
     */
    private void logMessage(StringBuilder errorMsg, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            errorMsg.append(inputLine).append("\n");
        }
        in.close();
    }

    @Override
    public void setDataAfterLoading(Patient patient) {
        // Each outcome maps to one toast; SUCCESS_TOKEN shows nothing, and any token not named
        // here falls to the last branch as an unknown error.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            // 401 also signs the user out, passing true to logOff.
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            handleUnauthorizedProblem();
        } else if (responseType != ApiTokenValues.SUCCESS_TOKEN) {
            handleUnknownError();
        }
        // Dismissal comes after the toast, and a failure to dismiss is logged with the outcome
        // name rather than thrown.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("typ odpowiedzi", responseType.name());
                    SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Dialog",
                            "Błąd ukrywania dialogu", params);
                }
            }
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection_not_all_data_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused_not_all_data_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error_not_all_data_get), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the URL when present and the current responseType, so every caller assigns
     * responseType before calling this.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", url);
        }
        params.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Pacjent",
                "Błąd pobierania pacjenta", params);
    }

    /**
     * Rereads the status code and message from the connection. An IOException here is caught by
     * call's IOException handler, which replaces the outcome with SERVER_ERROR_TOKEN and logs
     * again.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder errorMsg) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", url);
        }
        params.put("kod błędu", String.valueOf(connection.getResponseCode()));
        params.put("treść błędu", connection.getResponseMessage());
        params.put("info", errorMsg.toString());
        params.put("typ odpowiedzi", responseType.name());
        // No exception exists on this path, so the outcome name is passed where the other overload
        // passes the exception.
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Pacjent",
                "Błąd pobierania pacjenta", params);
    }
}
