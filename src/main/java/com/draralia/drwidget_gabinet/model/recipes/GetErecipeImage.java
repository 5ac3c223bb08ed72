/*
 * Fetches a JSON reply over HTTPS for a visit's recipe, decodes the base64 PDF held in its
 * erecipe_package into app storage, then opens the image screen or reports the failure. call
 * performs the request and sorts the outcome into responseType, returning the base64 data on
 * success or the server's "error" text. setDataAfterLoading reads responseType to decide what its
 * string argument means. The fields id and responseType carry results from call to
 * setDataAfterLoading, so call must run first. Failures are logged to Sentry with visit and recipe
 * details.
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
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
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
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The String result is overloaded: base64 PDF data on SUCCESS_TOKEN, the server's error message on
 * SPECIAL_ERROR, and null in every other case.
 */
public class GetErecipeImage extends BaseTask<String> {

    private final NavigateActivity activity;
    private final Globals globals;
    private final Visit visit;
    private final Recipe recipe;
    private final NavController navController;
    /**
     * Stays -1 unless call reaches the success branch and reads "id"; only that branch copies it
     * onto the recipe.
     */
    private long id = -1L;
    /**
     * Stays UNKNOWN_ERROR_TOKEN unless call() changes it. setDataAfterLoading then shows the
     * unknown-error dialog.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private static final String RESULT_TAG = "GET_E_RECIPE_RESP";
    private static final String JSON_TAG = "GET_E_RECIPE_JSON_RESP";
    private static final String URL_TAG = "GET_E_RECIPE_URL";

    public GetErecipeImage(NavigateActivity activity, Globals globals, Visit visit, Recipe recipe) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.recipe = recipe;
        // Navigation.findNavController throws if the activity has no nav_host_fragment view yet,
        // so the task must be built after the activity's layout is set.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }


    @Override
    public String call() {
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);
        HttpsURLConnection conn;
        try {
            URL url = new URL(urlString);
            conn = (HttpsURLConnection) url.openConnection();
            String base64;
            try {
                //Nagłówki
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");

                conn.setRequestMethod("GET");
                // The same 10 s (10000 ms) limit is used for both connecting and reading; a
                // timeout surfaces as an IOException and is classed as a server error below.
                int timeoutInMillis = (int) TimeUnit.SECONDS.toMillis(10); //10s timeout
                conn.setReadTimeout(timeoutInMillis);
                conn.setConnectTimeout(timeoutInMillis);

                conn.connect();

                StringBuilder sb = new StringBuilder();
                int HttpResult = conn.getResponseCode(); //500, 400, 503 etc.
                String statusMessage = conn.getResponseMessage(); //Internal Server Error, Bad Request, Service Unavailable etc.
                Log.d(RESULT_TAG, String.format("%d: %s", HttpResult, statusMessage));

                // Only 200 and 201 are read as a body; every other status is sorted by code in the
                // else branch without reading the stream.
                if (HttpResult == HttpsURLConnection.HTTP_OK || HttpResult == HttpsURLConnection.HTTP_CREATED) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String jsonString = sb.toString();
                    // A 2xx reply can still be an HTML error page rather than JSON, so it is
                    // treated as a server error before the JSON parser would throw.
                    if (jsonString.contains("DOCTYPE html")) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        Log.d(JSON_TAG, sb.toString());
                        return null;
                    }
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // An "error" key takes priority over any package data, and its text is
                    // returned so setDataAfterLoading can show it as the dialog message.
                    if (jsonObject.has("error")) {
                        responseType = ApiTokenValues.SPECIAL_ERROR;
                        Log.d(JSON_TAG, jsonObject.toString());
                        return JsonUtils.getString(globals, activity, urlString, jsonObject, "error");
                    }
                    // The package must be present and non-null, and its task_id must be null;
                    // otherwise the reply counts as SPECIAL_ERROR_2. If erecipe_package is present
                    // but not an object, getJSONObject throws and the outer catch sets
                    // UNKNOWN_ERROR_TOKEN.
                    if (jsonObject.isNull("erecipe_package") || !jsonObject.getJSONObject("erecipe_package").isNull("task_id")) {
                        responseType = ApiTokenValues.SPECIAL_ERROR_2;
                        Log.d(JSON_TAG, jsonObject.toString());
                        return null;
                    }
                    // Success is set before parsing id and the package; a JSONException thrown
                    // after this point is caught below, which overwrites responseType with
                    // UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    Log.d(JSON_TAG, jsonObject.toString());
                    id = JsonUtils.getLong(globals, activity, urlString, jsonObject, "id");
                    JSONObject ePackage = jsonObject.getJSONObject("erecipe_package");
                    base64 = JsonUtils.getString(globals, activity, urlString, ePackage, "package_info_base64");
                } else {
                    // 502, 400, 504, 500, 408 and 503 map to a server error, 403 and 401 to
                    // unauthorized, and anything else (for example 404 or a redirect) to unknown.
                    // responseType is set before logging so the logged type matches.
                    if (HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY
                            || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST
                            || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                            || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR
                            || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                            || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(urlString, conn, sb);
                    } else if (HttpResult == HttpsURLConnection.HTTP_FORBIDDEN || HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, conn, sb);
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, conn, sb);
                    }
                    return null;
                }
            } finally {
                // Runs on every exit from the inner block, including the early null returns, so
                // the connection is released in all branches.
                conn.disconnect();
            }
            return base64;
        } catch (UnknownHostException | ConnectException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlString, ex);
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, ex);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, ex);
            return null;
        }
    }

    @Override
    public void setDataAfterLoading(String imageBase64) {
        // Branches are chosen only by responseType; any value not listed here falls through
        // without user feedback.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            //MAM IMAGE W BASE64
            Bundle bundle = new Bundle();
            bundle.putParcelable("visit", visit);
            // The name is fixed, so every success overwrites the same e-recepta.pdf. The path is
            // used only when the write succeeded.
            ERecipeImageFragment.GetFilePathAndStatus saved = getFileFromBase64AndSaveInSDCard(imageBase64, "e-recepta", "pdf");
            // If the write fails, the path is not stored on the recipe and the user sees the
            // generic unknown-error dialog.
            if (!saved.filStatus) {
                handleErecipeUnknownError();
                return;
            }
            String filePath = saved.filePath;
            recipe.setRecipeImage(filePath);
            recipe.setId(id);
            bundle.putParcelable("recipe", recipe);
            // The recipe sent to the fragment carries both the saved PDF path and the id parsed by
            // call.
            navController.navigate(R.id.navErecipeImageFragment, bundle);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleBadErecipeError(imageBase64);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2
                || responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleErecipeUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            // Both the pre-request network check and UnknownHost/Connect failures end here.
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        }
    }

    /**
     * Returns a status object instead of throwing, with filStatus true only after the bytes were
     * written, flushed and closed without an IOException. filePath is filled in either case.
     */
    public ERecipeImageFragment.GetFilePathAndStatus getFileFromBase64AndSaveInSDCard(String pdfBase64, String FileName, String fileExt) {
        ERecipeImageFragment.GetFilePathAndStatus taskRun = new ERecipeImageFragment.GetFilePathAndStatus();

        try {

            //decode base64 string to binary array
            byte[] pdfAsBytes = Base64.decode(pdfBase64, 0);

            //Get binary array and create PDF file
            String reportPath = getReportPath(FileName, fileExt);
            // Append is false, so an existing file with the same name is truncated and replaced.
            // The stream is wrapped so Sentry records the file I/O.
            FileOutputStream os = SentryFileOutputStream.Factory.create(new FileOutputStream(reportPath, false), reportPath, false);

            //Write bytes to PDF
            try {
                os.write(pdfAsBytes);
                os.flush();
            } finally {
                //Close and release resources
                os.close();
            }

            taskRun.filStatus = true;
            // getReportPath is called again rather than reusing reportPath; it yields the same
            // string, e.g. ".../Download/Report/e-recepta.pdf".
            taskRun.filePath = getReportPath(FileName, fileExt);
            return taskRun;
        } catch (IOException e) {
            e.printStackTrace();
        }
        taskRun.filStatus = false;
        taskRun.filePath = getReportPath(FileName, fileExt);
        return taskRun;

    }


    /**
     * Builds the path under the app-specific external Downloads directory in a "Report" subfolder,
     * creating that folder on first use. For "e-recepta" and "pdf" it returns
     * "<Downloads>/Report/e-recepta.pdf".
     */
    public String getReportPath(String FileName, String attachmentExt) {

        File pdfFolder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Report");
        if (!pdfFolder.exists()) {
            // The mkdirs result is only logged; a failed create is noticed later, when the
            // FileOutputStream throws.
            boolean createdDir = pdfFolder.mkdirs();
            Log.d("FILE_CREATED", String.valueOf(createdDir));
        }

        return pdfFolder.getAbsolutePath() + "/" + FileName + "." + attachmentExt;
    }

    private void handleErecipeUnknownError() {
        // Shows a dialog with a fixed unknown-error message, used both for
        // SPECIAL_ERROR_2/UNKNOWN_ERROR_TOKEN and for a failed PDF save.
        AlertDialog infoDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, activity.getString(R.string.erecipeUnknownError), R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);
        // On tablets the dialog window is resized to a fixed 400 x 400 dp square, converted to
        // pixels; phones keep the layout's default size.
        if (infoDialog.getWindow() != null && Utils.isTablet(activity)) {
            infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F), GraphicUtils.dpToPxInt(400.0F));
        }
    }

    /**
     * Same dialog as the unknown-error case, but the body is the server's "error" text passed
     * through from call.
     */
    private void handleBadErecipeError(String message) {
        AlertDialog infoDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, message, R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);
        if (infoDialog.getWindow() != null && Utils.isTablet(activity)) {
            infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F), GraphicUtils.dpToPxInt(400.0F));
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

    /**
     * Used for exceptions, where no HTTP status is available; the extras hold the URL, the
     * response type already set by the caller, and visit and recipe details.
     */
    private void logSentryError(String urlString, Exception ex) {
        HashMap<String, String> extraInfo = new HashMap<>();
        if (urlString != null)
            extraInfo.put("url", urlString);
        extraInfo.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createVisitSentryInfo(extraInfo, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(extraInfo, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, ex, "y", "Błąd wysyłania kopii roboczej e-recepty", extraInfo);
    }

    /**
     * Used for non-2xx statuses. It reads the status code and message again from the connection,
     * which is why it declares IOException. It passes responseType.name() where the exception
     * variant passes the exception.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> extraInfo = new HashMap<>();
        if (urlString != null)
            extraInfo.put("url", urlString);
        extraInfo.put("kod błędu", String.valueOf(conn.getResponseCode()));
        extraInfo.put("treść błędu", conn.getResponseMessage());
        extraInfo.put("info", sb.toString());
        extraInfo.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.createVisitSentryInfo(extraInfo, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(extraInfo, recipe);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "E-recepta", "Błąd wysyłania kopii roboczej e-recepty", extraInfo);
    }
}
