/*
 * Sends an e-prescription working copy to the server as an authenticated JSON POST, then turns the
 * reply into either a saved PDF plus a navigation step, or a message for the user. call performs
 * the request and records the outcome in responseType. On success it also records the server id
 * and returns the base64 package; for a server error field it returns that error text.
 * setDataAfterLoading reads those fields to pick what to show, so call must have finished first.
 * On success the base64 is decoded into a file whose path is attached to the recipe handed to the
 * e-recipe image screen, and failures are reported with visit, patient and recipe context.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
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
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.fragments.recipes.ERecipeImageFragment;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Each instance serves one send and keeps that request's outcome in its mutable fields. It is
 * built around either a visit or a patient, depending on the constructor.
 */
public class SendErecipeWorkingCopy extends BaseTask<String> {
    private final NavigateActivity activity;
    private final Globals globals;
    private final String certificatePassword;
    private final Recipe recipe;
    private final NavController navController;
    /**
     * Set only by the first constructor. When non-null, the success bundle carries the visit
     * instead of the patient and the visit tracking event is used.
     */
    private Visit visit;
    /**
     * Server-assigned recipe id. It stays -1 unless call reaches the success branch, the only case
     * in which setDataAfterLoading copies it onto the recipe.
     */
    private long id = -1;
    /**
     * Set only by the second constructor; the first leaves it null.
     */
    private Patient patient;
    /**
     * Log tags for the request URL, the parameter names, the status line with the raw error body,
     * and the parsed JSON.
     */
    private static final String URL_TAG = "S_E_RECIPE_WC_URL";
    private static final String PARAMS_TAG = "S_E_RECIPE_WC_PARAMS";
    private static final String RESP_TAG = "S_E_RECIPE_WC_RESP";
    private static final String JSON_TAG = "S_E_RECIPE_WC_JSON_RESP";
    /**
     * This stays UNKNOWN_ERROR_TOKEN for unlisted status codes and unexpected exceptions.
     * setDataAfterLoading then shows the unknown-error dialog.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Stays false with the visit constructor. When true, the bundle gets from_history and the
     * repeat tracking event is sent.
     */
    private boolean fromHistory;

    public SendErecipeWorkingCopy(NavigateActivity activity,
                                  Globals globals,
                                  String certificatePassword,
                                  Visit visit,
                                  Recipe recipe) {

        this.activity = activity;
        this.globals = globals;
        this.certificatePassword = certificatePassword;
        this.visit = visit;
        this.recipe = recipe;
        // The nav controller is resolved eagerly, so the activity must already host
        // nav_host_fragment when the task is constructed.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    public SendErecipeWorkingCopy(NavigateActivity activity,
                                  Globals globals,
                                  String certificatePassword,
                                  Patient patient,
                                  Recipe recipe,
                                  boolean fromHistory) {

        this.activity = activity;
        this.globals = globals;
        this.certificatePassword = certificatePassword;
        this.patient = patient;
        this.recipe = recipe;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.fromHistory = fromHistory;
    }

    @Override
    public String call() {
        // Checked before opening a connection, so an offline device gets the no-connection toast
        // without a request or an error report.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();
        Log.d(URL_TAG, url);

        HttpsURLConnection con = null;
        try {
            URL obj = new URL(url);
            con = (HttpsURLConnection) obj.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            con.setRequestMethod("POST");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("certificate_password", certificatePassword);

            // Only nurse accounts send nurse_recipe_type; other users post the certificate
            // password alone.
            if (globals.getLoggedUser().getUserType().isNurse()) {
                jsonParam.put("nurse_recipe_type", recipe.getNurseRecipeType().getId());
            }

            // only parameter names are logged, the password and token stay out of the log
            Log.d(PARAMS_TAG, String.valueOf(jsonParam.names()));

            try (OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream())) {
                os.write(jsonParam.toString());
                os.flush();
            }

            String str;
            StringBuilder builder = new StringBuilder();
            int statusCode = con.getResponseCode();

            Log.d(RESP_TAG, con.getResponseCode() + ": " + con.getResponseMessage());

            // For error statuses the body usually arrives on the error stream. It goes into the
            // same builder, so the error report made later in each failure branch includes it. For
            // 200 or 201 the error stream is normally null, and the builder then holds only the
            // success body.
            if (con.getErrorStream() != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream(), StandardCharsets.UTF_8));

                while ((str = br.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                br.close();
                Log.d(RESP_TAG, builder.toString());
            }

            // Only 200 and 201 lead to body parsing. Every other status is mapped to a response
            // type, and call returns null.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));

                while ((str = br.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                br.close();

                // An HTML page returned with a success status is classed as a server error.
                // Without this check it would reach the JSON parser, which throws, and would end
                // as an unknown error.
                if (builder.toString().contains("DOCTYPE html")) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    Log.d(JSON_TAG, builder.toString());
                    logSentryError(url, con, builder);
                    return null;
                }

                JSONObject json = new JSONObject(builder.toString());

                // An error field takes priority. Its text is returned so setDataAfterLoading can
                // show it in the bad-recipe dialog.
                if (json.has("error")) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    Log.d(JSON_TAG, json.toString());
                    logSentryError(url, con, builder);
                    return JsonUtils.getString(globals, activity, url, json, "error");
                } else if (json.isNull("erecipe_package") || !json.getJSONObject("erecipe_package").isNull("task_id")) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                    logSentryError(url, con, builder);
                    Log.d(JSON_TAG, json.toString());
                    return null;
                }

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                Log.d(JSON_TAG, json.toString());
                // The id is kept for setDataAfterLoading to set on the recipe. The string returned
                // below is the base64 PDF that is later written to a file.
                id = JsonUtils.getLong(globals, activity, url, json, "id");

                JSONObject erecipePackage = json.getJSONObject("erecipe_package");
                return JsonUtils.getString(globals, activity, url, erecipePackage, "package_info_base64");
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, con, builder);
                return null;
            } else if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY
                    || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || statusCode == HttpURLConnection.HTTP_UNAVAILABLE
                    || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, con, builder);
                return null;
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, con, builder);
                return null;
            }

        } catch (UnknownHostException | ConnectException exception) {
            exception.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, exception);
        } catch (IOException exception) {
            exception.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, exception);
        } catch (Exception exception) {
            exception.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, exception);
        } finally {
            // Runs on every path, including the returns inside the try.
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an exception, since every branch inside the try returns on its own.
        return null;
    }

    @Override
    public void setDataAfterLoading(String result) {
        // The chain has a branch for each of the seven values call can assign to responseType.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Bundle bundle = new Bundle();
            // Exactly one of the visit and patient keys is put in the bundle, with the visit
            // preferred when present.
            if (visit != null) {
                bundle.putParcelable("visit", visit);
            } else {
                bundle.putParcelable("patient", patient);
            }
            // The file name is fixed, so every successful send overwrites the previous
            // "e-recepta.pdf". filePath is used only when the write succeeded.
            ERecipeImageFragment.GetFilePathAndStatus instance = getFileFromBase64AndSaveInSDCard(result,
                    "e-recepta", "pdf");
            recipe.setRecipeImage(instance.filStatus ? instance.filePath : null);
            recipe.setId(id);
            bundle.putParcelable("recipe", recipe);

            if (fromHistory) {
                bundle.putBoolean("from_history", true);
            }
            navController.navigate(R.id.navErecipeImageFragment, bundle);

            // The history flag is tested before the visit. Only the patient-card path sends the
            // event without a third label.
            if (fromHistory) {
                TrackingApplication.trackerEvent("POWTORZENIE_ERECEPTY", "Dodanie", "Sukces");
            } else if (visit != null) {
                TrackingApplication.trackerEvent("WYSTAWIENIE_ERECEPTY", "Dodanie", "Sukces");
            } else {
                TrackingApplication.trackerEvent("WYSTAWIENIE_ERECEPTY_Z_KARTY", "Dodanie");
            }
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleBadErecipeError(result);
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
     * Decodes with default Base64 flags and overwrites any existing file, because append is false.
     * The result always carries the path, and filStatus is true only if the write completed
     * without an IOException. The Sentry stream wrapper records the file write for tracing.
     */
    public ERecipeImageFragment.GetFilePathAndStatus getFileFromBase64AndSaveInSDCard(String b64, String fileName, String extension) {
        ERecipeImageFragment.GetFilePathAndStatus instance = new ERecipeImageFragment.GetFilePathAndStatus();

        try {
            byte[] pdfAsBytes = Base64.decode(b64, 0);

            String reportPath = getReportPath(fileName, extension);
            try (FileOutputStream os = SentryFileOutputStream.Factory.create(new FileOutputStream(reportPath, false),
                    reportPath, false)) {
                os.write(pdfAsBytes);
                os.flush();
            }

            instance.filStatus = true;
            // Recomputed from the same arguments, so it is the same path that was written.
            instance.filePath = getReportPath(fileName, extension);
        } catch (IOException e) {
            e.printStackTrace();
            instance.filStatus = false;
            instance.filePath = getReportPath(fileName, extension);
        }

        return instance;
    }

    /**
     * Builds the path in the app's external Downloads directory and creates the Report subfolder
     * on first use. A failed mkdirs is only logged. Example: e-recepta and pdf give
     * <Downloads>/Report/e-recepta.pdf.
     */
    public String getReportPath(String fileName, String extension) {
        File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Report");
        String path;

        if (!folder.exists()) {
            boolean result = folder.mkdirs();
            Log.d("FILE_CREATED", String.valueOf(result));
        }

        path = folder.getAbsolutePath() + "/" + fileName + "." + extension;

        return path;
    }

    /**
     * Shows the fixed unknown-error text with a suggested solution. On tablets the dialog window
     * is sized to 400 by 400 dp.
     */
    private void handleErecipeUnknownError() {
        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title,
                activity.getString(R.string.erecipeUnknownError),
                R.id.dialogText,
                activity.getString(R.string.erecipeUnknownErrorSolution),
                R.id.acceptButton,
                true,
                true,
                R.layout.info_dialog,
                false);

        if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

    /**
     * Uses the same layout and sizing as the unknown-error dialog, but the body is the server
     * error text returned by call.
     */
    private void handleBadErecipeError(String message) {
        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut),
                R.id.dialog_title,
                message,
                R.id.dialogText,
                activity.getString(R.string.erecipeUnknownErrorSolution),
                R.id.acceptButton,
                true,
                true,
                R.layout.info_dialog,
                false);

        if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

    /**
     * Network, permission and server failures get a short toast instead of a dialog.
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
     * Reports an exception from call. The catch block has already set responseType, so the report
     * shows the class it was mapped to, along with any visit, patient and recipe data present.
     */
    private void logSentryError(String url, Exception exception) {
        HashMap<String, String> info = new HashMap<>();

        if (url != null) {
            info.put("url", url);
        }

        info.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.createVisitSentryInfo(info, visit);
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);
        SentryUtilsGabinet.createRecipeSentryInfo(info, recipe);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception, "E-recepta",
                "Błąd wysyłania kopii roboczej e-recepty", info);
    }

    /**
     * Reports an HTTP-level failure with the status code, the message and the body collected so
     * far, and uses the response type name as the event. It rereads the status from the
     * connection, and any IOException it throws goes to call's catch blocks.
     */
    private void logSentryError(String url, HttpsURLConnection con, StringBuilder builder) throws IOException {
        HashMap<String, String> info = new HashMap<>();

        if (url != null) {
            info.put("url", url);
        }

        info.put("kod błędu", String.valueOf(con.getResponseCode()));
        info.put("treść błędu", con.getResponseMessage());
        info.put("info", builder.toString());
        info.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.createVisitSentryInfo(info, visit);
        SentryUtilsGabinet.createPatientSentryInfo(info, patient);
        SentryUtilsGabinet.createRecipeSentryInfo(info, recipe);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "E-recepta",
                "Błąd wysyłania kopii roboczej e-recepty", info);
    }

}
