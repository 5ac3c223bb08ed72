/*
 * Fetches the current user's record with an HTTPS GET and copies the e-mail and a default
 * department id into the user held by Globals. setUiBeforeLoading shows a non-cancelable spinner
 * dialog whose own cancel control stops the task. call performs the request and records the
 * outcome in the responseType field. setDataAfterLoading then closes the dialog and picks a toast
 * from that field. responseType is the only link between the request step and the result step, so
 * setDataAfterLoading means something only after call has run. HTTP status failures and thrown
 * exceptions are also reported to Sentry with the URL and the outcome name.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer result is the id of the user stored in Globals; the early no-network exit yields
 * null.
 */
public class GetActualLoggedUserPartTwo extends BaseTask<Integer> {
    /**
     * Log tags: RESULT_TAG for the final id, RESP_TAG for the HTTP status message, JSON_TAG for
     * the parsed body and URL_TAG for the request address.
     */
    private static final String RESULT_TAG = "GET_LOG_USER2";
    private static final String RESP_TAG = "GET_LOG_USER2_RESP";
    private static final String JSON_TAG = "GET_LOG_USER2_JSON_RESP";
    private static final String URL_TAG = "GET_LOG_USER2_URL";

    private final Globals globals;
    private final Context context;
    /**
     * Created on the first setUiBeforeLoading call and reused afterwards; setDataAfterLoading
     * dismisses it.
     */
    private DoctorProgressSpinnerDialog progressDialog;

    /**
     * Written by call and read by setDataAfterLoading. It starts as UNKNOWN_ERROR_TOKEN, so a path
     * that never assigns it is shown as an unknown error. It must be set before logSentryError,
     * because that method records its name.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * context supplies strings, toasts, the network check and the dialog, and is cast to
     * NavigateActivity and Activity elsewhere, so it must be an activity of that type.
     */
    public GetActualLoggedUserPartTwo(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    /**Ustawienie UI przed asynchronicznym zadaniem
     */
    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // When a dialog already exists the whole block is skipped, so a repeated call neither
        // rebuilds nor re-shows it.
        if (progressDialog == null) {
            progressDialog = new DoctorProgressSpinnerDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(context.getString(R.string.wait));
            progressDialog.setMessage(context.getString(R.string.agreementDownloading));
            // Non-cancelable, so back presses and outside taps do nothing; the dialog closes only
            // through the cancel control wired below or in setDataAfterLoading.
            progressDialog.setCancelable(false);

            // Showing is skipped while the activity is finishing; the cast requires context to be
            // a NavigateActivity.
            if (!((NavigateActivity) context).isFinishing())
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            // The default window background is made transparent, leaving only the dialog's own
            // content visible.
            if (progressDialog != null && progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (progressDialog != null) {
                // Because setCancelable(false) blocks the usual dismissal, the dialog's cancel
                // control calls the task's cancel(true) and then closes the dialog itself.
                progressDialog.getCancel().setOnClickListener(v -> {
                    cancel(true);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                });
            }
        }
    }

    /**Wykonanie zadania asynchronicznego
     * Tutaj wysylanie żądania na serwer
     *
     * @return id usera
     */
    @Override
    public Integer call() {
        // Without a network no request is made: responseType becomes NO_INTERNET_CONNECTION, null
        // is returned and nothing is reported to Sentry.
        if (!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        // The same URL is logged here and attached to every Sentry report below.
        String url = getUrlString();

        Log.d(URL_TAG, url);

        // Declared outside the try so the finally block can disconnect it, whichever branch or
        // exception ends the request.
        HttpsURLConnection connection = null;
        try {
            //Tworzenie połączenia
            connection = (HttpsURLConnection) new URL(url).openConnection();
            // A GET with JSON headers; no request body is written.
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");

            //Wysłanie informacji GET
            connection.connect();

            //Przechwycenie odpowiedzi w postaci "Stringu"
            StringBuilder logMessage = new StringBuilder();
            //Sprawdzenie kodu błędu
            int responseCode = connection.getResponseCode();
            //Autoryzowano poprawnie
            if(responseCode == HttpURLConnection.HTTP_OK) {
                // The whole body is buffered as UTF-8 text before any parsing starts.
                logMessage(logMessage, connection.getInputStream());

                String logString = logMessage.toString();

                JSONObject responseJSONobject = new JSONObject(logString);
                Log.d(JSON_TAG, responseJSONobject.toString());

                // A missing user or profile object makes getJSONObject throw, which lands in the
                // generic catch as UNKNOWN_ERROR_TOKEN. When only profile is missing, the e-mail
                // has already been stored.
                JSONObject userJson = responseJSONobject.getJSONObject("user");
                String userEmail = JsonUtils.getString(globals, context, url, userJson,"email");
                // An empty user is created only when none is stored yet, so the setters below have
                // a target; an existing user keeps its other fields, including its id.
                if (globals.getLoggedUser() == null){
                    globals.setLoggedUser(new LoggedUser());
                }
                globals.getLoggedUser().setMail(userEmail);

                JSONObject profileJson = responseJSONobject.getJSONObject("profile");
                // -1 means no department. It stays -1 when actual_department is JSON null, and a
                // real value of -1 is treated the same way.
                int defaultDepartment = -1;
                if (!profileJson.isNull("actual_department"))
                    defaultDepartment = JsonUtils.getInt(globals, context, url, profileJson,"actual_department");

                // Fallback order: actual_department first, otherwise the first id in
                // active_departments. Example: actual_department null and active_departments [7,
                // 12] gives 7.
                if (defaultDepartment != -1){
                    globals.getLoggedUser().setDefaultDepartmentId(defaultDepartment);
                } else {
                    try {
                        JSONArray activeDepartments = profileJson.getJSONArray("active_departments");
                        if (activeDepartments.length() > 0) {
                            defaultDepartment = activeDepartments.getInt(0);
                            globals.getLoggedUser().setDefaultDepartmentId(defaultDepartment);
                        } else {
                            // An empty list leaves the stored default department unchanged and
                            // only sends a Sentry report with the URL; the request still counts as
                            // a success.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", url);
                            SentryUtilsGabinet.logSentryHttpError(globals,
                                    context,
                                    "Brak departamentu",
                                    "Department",
                                    "Brakuje departamentu dla usera",
                                    params);
                        }
                    } catch (Exception e){
                        // A missing or malformed active_departments array is logged here and
                        // swallowed, so execution continues to the success assignment below.
                        JsonUtils.logSentryError(globals, context, url, "active_departments", e);
                    }
                }

                // Reached only after user and profile parsed without throwing; any throw above
                // skips this line and leaves the outcome to the catch blocks.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                //Nie poprawnie autoryzowano
                logMessage(logMessage, connection.getErrorStream());
                // 401 and 403 both map to UNAUTHORIZED_TOKEN, and it is set before logSentryError
                // so the report carries this name.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, connection);
            } else {
                //Wystąpił inny niespodziewany błąd serwera
                logMessage(logMessage, connection.getErrorStream());

                // Only these six codes count as server errors; any other status, for example 404,
                // becomes UNKNOWN_ERROR_TOKEN.
                if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY ||
                        responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                        responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                        responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                        responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                }else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }
                logSentryError(url, connection);
            }


            // Runs for every HTTP status; exceptions skip it.
            Log.d(RESP_TAG, connection.getResponseMessage());

        } catch (UnknownHostException unknownHostException) {
            //Błąd połączenia internetowego
            unknownHostException.printStackTrace();
            // An unresolvable host counts as missing internet rather than a server fault; this
            // catch must stay before IOException, its superclass.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, unknownHostException);
        } catch (IOException ioExc) {
            //Brak połączenia z serwerem
            ioExc.printStackTrace();
            // Any other I/O failure, such as a refused connection or a read error, is shown to the
            // user as a server error.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, ioExc);
        } catch (Exception exception){
            //Inne błędy
            exception.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, exception);
        } finally {
            if (connection != null) {
                // Runs on success, on error status and on exceptions alike.
                connection.disconnect();
            }
        }

        // The id comes from the stored user, not from this response. After a failure it is
        // whatever was stored before (null when no user is stored), so only responseType tells
        // success.
        return globals.getLoggedUser() != null ? globals.getLoggedUser().getId() : null;
    }

    /**Odczytanie treści odpowiedzi
     *
     * @param logMessage StringBuilder na treść odpowiedzi
     * @param inputStream strumień danych
     * @throws IOException błąd wejścia/wyjścia
     */
    private void logMessage(StringBuilder logMessage, InputStream inputStream) throws IOException {
        // getErrorStream can return null when there is no error body, so a null stream leaves the
        // builder unchanged.
        if (inputStream == null)
            return;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            // Every line gets a trailing newline, the last one included: lines a and b become the
            // text a, newline, b, newline.
            logMessage.append(line)
                    .append("\n");
        }
        // Closing the reader also closes the wrapped response stream.
        bufferedReader.close();
    }

    /**Metoda uruchamiana po zakończeniu zadania asynchronicznego
     * @param userId id usera
     */
    @Override
    public void setDataAfterLoading(Integer userId) {
        // Relies on setUiBeforeLoading having created the dialog; it is closed before any outcome
        // is handled.
        progressDialog.dismiss();

        // On success only the id is logged; the user data was already written into Globals during
        // call.
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, String.valueOf(userId));
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR){
            handleNoMobilePermissionError();
            MainActivity.logOff((Activity) context, globals, true);
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            // Any other value ends here, including the initial UNKNOWN_ERROR_TOKEN.
            handleUnknownError();
        }
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o braku/niewykrytej autoryzacji
     */
    private void handleUnauthorizedProblem() {
        String info = context.getString(R.string.noPermissions);
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o braku połączenia internetowego
     */
    private void handleNoNetworkProblem() {
        if (context != null) {
            String info = context.getString(R.string.no_connection_user_data);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o braku połączenia z serwerem danych
     */
    private void handleConnectionRefusedError() {
        // Shows the same no_connection_user_data text as the no-network handler, so users see the
        // two cases alike.
        if (context != null) {
            String info = context.getString(R.string.no_connection_user_data);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o nieznanym błędzie
     */
    private void handleUnknownError() {
        if (context != null) {
            String info = context.getString(R.string.unknown_error_user_data);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleNoMobilePermissionError() {
        if (context != null) {
            String info = context.getString(R.string.no_mobile_permission_info);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports an HTTP status failure with the URL when present, the outcome name, the status code
     * and the message. An IOException while re-reading the status is printed, and the report is
     * still sent with the fields gathered so far.
     */
    private void logSentryError(String url, HttpsURLConnection connection) {
        HashMap<String, String> params = new HashMap<>();

        if (url != null)
            params.put("url", url);

        params.put("typ odpowiedzi", responseType.name());

        try {
            params.put("kod błędu", String.valueOf(connection.getResponseCode()));
            params.put("treść błędu", connection.getResponseMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

        SentryUtilsGabinet.logSentryHttpError(globals,
                context,
                responseType.name(),
                "Użytkownik",
                "Błąd pobierania danych o użytkowniku",
                params);
    }

    /**
     * Reports a thrown exception with the URL and outcome name; the exception itself goes to
     * Sentry in place of status details.
     */
    private void logSentryError(String url, Exception exception) {
        HashMap<String, String> params = new HashMap<>();

        if (url != null)
            params.put("url", url);

        params.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals,
                context,
                exception,
                "Użytkownik",
                "Błąd pobierania danych o użytkowniku",
                params);
    }
}
