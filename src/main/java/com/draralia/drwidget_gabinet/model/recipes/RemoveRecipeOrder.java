/*
 * Sends a POST whose JSON body holds the rejection note to the URL from getUrlString, authorised
 * with the bearer token from globals, then reports the outcome on screen. call does the network
 * work: it maps the HTTP status or the thrown exception onto responseType and returns the error
 * body when it reads one, else null. setDataAfterLoading then reads that shared responseType
 * together with the returned body, so it relies on call having run first. The user sees a success
 * dialog that pops the back stack, an error dialog with the server's text, or a toast. Failures
 * are also reported through SentryUtilsGabinet with the URL, the status and any body read.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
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
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveRecipeOrder extends BaseTask<String> {
    private static final String RESULT_TAG = "REMOVE_ORD_RESP";
    private static final String PARAMS_TAG = "REMOVE_ORD_PARAMS";
    private static final String URL_TAG = "REMOVE_ORD_URL";
    /**
     * Resolved once, at construction, from R.id.nav_host_fragment, so the task must be created
     * while the activity shows that host. Only the success action uses it.
     */
    private final NavController navController;
    private final NavigateActivity activity;
    private final Globals globals;
    private final String rejectionNote;

    /**
     * Outcome of call, read later by setDataAfterLoading and by both logSentryError variants. It
     * starts as UNKNOWN_ERROR_TOKEN, but every path through call assigns it, and a catch can
     * overwrite a value set earlier. Example: a 401 whose body read throws IOException ends as
     * SERVER_ERROR_TOKEN.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public RemoveRecipeOrder(NavigateActivity activity, Globals globals, String rejectionNote) {
        this.activity = activity;
        this.globals = globals;
        this.rejectionNote = rejectionNote;
        navController = Navigation.findNavController(this.activity, R.id.nav_host_fragment);
    }

    @Override
    public String call() {
        // No request is made without a network; returning null with NO_INTERNET_CONNECTION leads
        // setDataAfterLoading to the no-connection toast.
        if (!Utils.isNetworkAvailable(this.activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();
        Log.d(URL_TAG, url);

        try {
            URL server = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) server.openConnection();

            // This inner try only guarantees the disconnect; exceptions still reach the outer
            // catches, which classify them.
            try {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
                // Headers and method must all be set before getOutputStream opens the connection,
                // since HttpURLConnection rejects them once connected.
                conn.setRequestMethod("POST");

                //Ustawiamy dane do przesłania na serwer
                JSONObject jsonParam = new JSONObject();
                // The note is the only field sent; org.json drops the key when the value is null.
                jsonParam.put("rejection_note", rejectionNote);

                //Wysyłamy dane na serwer
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                Log.d(PARAMS_TAG, jsonParam.toString());
                wr.write(jsonParam.toString());
                wr.flush();

                //Odbieramy dane z serwera
                StringBuilder sb = new StringBuilder();
                // getResponseCode completes the request and blocks until the status line arrives;
                // that status alone picks the branch below.
                int responseCode = conn.getResponseCode();
                Log.d(RESULT_TAG, String.format("%d: %s", conn.getResponseCode(),
                        conn.getResponseMessage()));

                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED:
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        break;
                    default:
                        // 500, 502, 503, 504 and 408 count as server-side failures. Their body is
                        // not read, so call returns null and the user gets the connection-refused
                        // toast.
                        if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                                responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            // sb is still empty at this point, so the report's info entry is
                            // blank.
                            logSentryError(url, conn, sb);
                        } else if (responseCode == HttpsURLConnection.HTTP_FORBIDDEN || responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            if (conn.getErrorStream() != null) {
                                // The body is read before logging because it is appended into the
                                // same sb, so the report logged next carries the server's text in
                                // its info entry.
                                String response = getResponseFromErrorStream(conn, sb);
                                logSentryError(url, conn, sb);
                                return response;
                            } else {
                                logSentryError(url, conn, sb);
                            }
                        } else if (responseCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                            // A 400 is taken as a message for the user: its error stream is read
                            // line by line and returned, with no error report sent.
                            responseType = ApiTokenValues.SPECIAL_ERROR;

                            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()
                                    , StandardCharsets.UTF_8))) {
                                String responseLine;
                                while ((responseLine = br.readLine()) != null) {
                                    sb.append(responseLine).append("\n");
                                }
                            }
                            String response = sb.toString();
                            Log.d(RESULT_TAG, response);
                            return response;
                        } else {
                            // Any other status, such as 404 or 409, lands here.
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            if (conn.getErrorStream() != null) {
                                String response = getResponseFromErrorStream(conn, sb);
                                logSentryError(url, conn, sb);
                                return response;
                            } else {
                                logSentryError(url, conn, sb);
                            }
                        }
                        break;
                }
            } finally {
                // Runs on success, on the early returns above and when an exception leaves the
                // block.
                conn.disconnect();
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
        // Reached on success and on every path that read no body, so setDataAfterLoading decides
        // from responseType alone.
        return null;
    }

    /**
     * Appends each line plus a newline to the caller's sb, which is how the caller's report gets
     * the body. Example: a body of ["Text"] yields ["Text"] and a newline, 9 characters.
     */
    private String getResponseFromErrorStream(HttpsURLConnection conn, StringBuilder sb) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
        String responseLine;
        while ((responseLine = br.readLine()) != null) {
            sb.append(responseLine).append("\n");
        }
        br.close();
        String response = sb.toString();
        Log.d(RESULT_TAG, response);
        return response;
    }

    @Override
    public void setDataAfterLoading(String object) {
        // Branch order matters. Any non-empty body wins over responseType, so a 401, a 403 or an
        // unknown code that has a body shows that body. UNKNOWN_ERROR_TOKEN without a body shows
        // the unknown-error dialog.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // Recorded only on success, before the dialog is shown.
            TrackingApplication.trackerEvent("USUNIĘCIE_ZAMÓWIENIA_ERECEPTY", "Odrzucono");

            View.OnClickListener action = (View v) -> navController.popBackStack();

            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.removedErecipe),
                    R.id.dialog_title, activity.getString(R.string.rejectNoteSuccessfull), R.id.dialogText
                    , activity.getString(com.weldanor.utils.R.string.ok), R.id.acceptButton, action,
                    true, R.layout.info_dialog);
            // On tablets the window is fixed at 400 by 400 dp, converted to pixels; phones keep
            // the layout's own size.
            if (dialog.getWindow() != null) {
                if (Utils.isTablet(activity)) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
                }
            }
        } else if (object != null && !object.isEmpty()) {
            // A one-element string array such as ["Text"] becomes Text; any other body is shown
            // trimmed as it came.
            object = extractMessage(object);
            handleBadErecipeError(object);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // Reached only when a 400 came back with an empty body, so the dialog text is empty.
            handleBadErecipeError(object);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2
                || responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleErecipeUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    /**
     * Example: ["Text"] plus a newline trims to ["Text"], parses as a one-element array and
     * returns Text. ["A","B"] returns only A. A JSON object or plain text throws JSONException and
     * comes back trimmed, and [] has no elements so it is returned as [].
     */
    private static String extractMessage(String body) {
        String trimmed = body.trim();
        try {
            JSONArray array = new JSONArray(trimmed);
            if (array.length() > 0) {
                // A non-string first element, such as 5, is returned as its text.
                return array.optString(0, trimmed);
            }
        } catch (JSONException ignored) {
        }
        return trimmed;
    }

    /**
     * Uses a fixed resource text rather than anything the server sent.
     */
    private void handleErecipeUnknownError() {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title, activity.getString(R.string.erecipeUnknownError),
                R.id.dialogText, activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
            }
        }
    }

    /**
     * Same dialog layout, but the caller supplies the text, which in this class comes from the
     * server's body.
     */
    private void handleBadErecipeError(String message) {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title, message,
                R.id.dialogText, activity.getString(com.weldanor.utils.R.string.ok),
                R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400f), GraphicUtils.dpToPxInt(400f));
            }
        }
    }

    /**
     * These three toasts show short fixed messages and do not navigate.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Report for thrown exceptions. Each catch assigns responseType before calling this, so the
     * report names the final classification.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> sentryExtras = new HashMap<>();
        if (url != null) {
            sentryExtras.put("url", url);
        }
        sentryExtras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zamówienia", "Błąd wysyłania kopii roboczej e-recepty",  sentryExtras);
    }

    /**
     * Report for HTTP failures. It re-reads the status and message from the connection and copies
     * sb, so it runs before disconnect and after any body read it should include. Its own
     * IOException goes to the outer catches in call.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> sentryExtras = new HashMap<>();
        if (url != null) {
            sentryExtras.put("url", url);
        }
        sentryExtras.put("kod błędu", String.valueOf(conn.getResponseCode()));
        sentryExtras.put("treść błędu", conn.getResponseMessage());
        sentryExtras.put("info", sb.toString());
        sentryExtras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(),
                "Zamówienia", "Błąd wysyłania kopii roboczej e-recepty", sentryExtras);
    }
}
