/*
 * Deletes an e-prescription or its working copy on the server with an authenticated HTTPS POST,
 * then reports the result to the user. call() sends the request and stores the outcome in
 * responseType and errorResp. setDataAfterLoading(Boolean) reads those fields, not its argument,
 * to choose between a success dialog, a list update, navigation back or an error message. Whether
 * a certificate password was given sets the mode throughout: it adds a JSON body, lets a 200 reply
 * be checked for the deleted state, and changes the success message, the silent handling and the
 * error-report label. Failures go to Sentry with the URL, status, body, visit and recipe details.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.RecipeState;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.fragments.recipes.RecipesFragment;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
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
 * The result is true only when the server confirmed the deletion; the fuller outcome is kept in
 * responseType and errorResp for setDataAfterLoading.
 */
public class DeleteErecipeWorkingCopy extends BaseTask<Boolean> {

    /**
     * Log tags for the request URL, the masked request parameters and the response lines.
     */
    private static final String URL_TAG = "DEL_E_RECIPE_URL";
    private static final String PARAMS_TAG = "DEL_E_RECIPE_PARAMS";
    private static final String RESULT_TAG = "DEL_E_RECIPE_RESP";

    private final NavigateActivity activity;
    private final Globals globals;
    /**
     * A non-null value selects e-prescription mode; the silent constructor leaves it null, which
     * is working-copy mode.
     */
    private String certificatePassword = null;
    private final Recipe recipe;
    private final NavController navController;
    /**
     * Text of the server's "error" field, if any; setDataAfterLoading checks it before looking at
     * responseType.
     */
    private String errorResp = "";
    /**
     * Starts as an unknown error, so any path in call() that does not set it is reported as an
     * unknown failure.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    // true, jeśli nie pokazywać okna informacji o usunięciu, a tylko zaktualizować listę recept
    private boolean silent;
    /**
     * Set only by the first constructor; the silent constructor leaves it null, and it is passed
     * as is into the Sentry info.
     */
    private Visit visit;


    /**
     * E-prescription mode: silent stays false, so a successful deletion always shows a dialog.
     */
    public DeleteErecipeWorkingCopy(NavigateActivity activity, Globals globals, String certificatePassword, Visit visit, Recipe recipe) {
        this.activity = activity;
        this.globals = globals;
        this.certificatePassword = certificatePassword;
        this.visit = visit;
        this.recipe = recipe;

        // Resolved at construction from the activity's nav host; it is used only on the silent
        // e-prescription path.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Working-copy mode: there is no password and no visit, so no request body is sent and only a
     * 204 counts as success.
     */
    public DeleteErecipeWorkingCopy(NavigateActivity activity, Globals globals, boolean silent, Recipe recipe) {
        this.activity = activity;
        this.globals = globals;
        this.silent = silent;
        this.recipe = recipe;

        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Override
    public Boolean call() {

        // Checks connectivity first, so no connection is opened while offline; the stored value
        // later leads to the no-network toast.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return false;
        }

        String link = getUrlString();

        Log.d(URL_TAG, link);

        URL url;
        HttpsURLConnection urlConnection = null;

        try {

            url = new URL(link);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            // The bearer token from globals authorises the request; a 401 or 403 reply maps to
            // UNAUTHORIZED_TOKEN below.
            urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));

            urlConnection.setRequestMethod("POST");

            // Only e-prescription mode writes a body, and the password itself is never logged.
            if (certificatePassword != null) {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("certificate_password", certificatePassword);

                Log.d(PARAMS_TAG, "certificate_password: <hidden>");

                try (OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream())) {
                    out.write(jsonParam.toString());
                    out.flush();
                }
            }

            StringBuilder result = new StringBuilder();

            // The status decides the outcome: 204 succeeds in both modes, while 200 succeeds only
            // in e-prescription mode and only when the body shows the deleted state.
            int responseCode = urlConnection.getResponseCode();

            Log.d(RESULT_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return true;

            } else if (certificatePassword != null && responseCode == HttpURLConnection.HTTP_OK) {
                // For a 200 in e-prescription mode the body is read fully and parsed as JSON;
                // success needs a "state" equal to RECIPE_DELETED's id, and any other state leaves
                // UNKNOWN_ERROR_TOKEN and sends a Sentry report.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));

                String line;

                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }

                br.close();

                JSONObject jsonResp = new JSONObject(result.toString());
                Log.d(RESULT_TAG, jsonResp.toString());

                if (jsonResp.has("state")
                        && JsonUtils.getInt(globals, activity, link, jsonResp, "state") == RecipeState.RECIPE_DELETED.getStateId()) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    return true;
                }

                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(link, urlConnection, result);
            } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                    responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                    responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {

                // Bad gateway, bad request, gateway or client timeout, internal error and
                // unavailable are all treated as server errors and shown as a connection-refused
                // toast.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(link, urlConnection, result);

            } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(link, urlConnection, result);

            } else {
                // Any other status, including a 200 in working-copy mode, counts as unknown unless
                // the body carries an "error" text.
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                if (urlConnection.getErrorStream() != null) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));

                    String line;

                    while ((line = br.readLine()) != null) {
                        result.append(line).append("\n");
                    }

                    br.close();

                    Log.d(RESULT_TAG, result.toString());

                    // Reported before parsing, so the raw body reaches Sentry even when it is not
                    // valid JSON; a parse failure then falls into the generic catch as another
                    // unknown error.
                    logSentryError(link, urlConnection, result);

                    JSONObject jsonResp = new JSONObject(result.toString());

                    if (jsonResp.has("error")) {
                        errorResp = jsonResp.getString("error");
                    }

                } else if (urlConnection.getInputStream() != null) {

                    // Reached when there is no error stream, for example a 200 in working-copy
                    // mode; for statuses of 400 and above HttpURLConnection.getInputStream throws,
                    // and the IOException handler maps that to a server error.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));

                    String line;

                    while ((line = br.readLine()) != null) {
                        result.append(line).append("\n");
                    }

                    br.close();

                    JSONObject jsonResp = new JSONObject(result.toString());

                    if (jsonResp.has("error")) {
                        errorResp = jsonResp.getString("error");
                    }

                } else {
                    logSentryError(link, urlConnection, result);
                }
            }

        } catch (UnknownHostException | ConnectException e) {
            // Host-lookup and connect failures count as no network, other I/O errors as server
            // errors, and anything else, such as a JSONException, as unknown; each is reported to
            // Sentry.
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            logSentryError(link, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

            logSentryError(link, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

            logSentryError(link, e);
        } finally {
            // Disconnects on every path, including the early returns on success.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // Reached after any status that is not a success and after any exception.
        return false;
    }

    @Override
    public void setDataAfterLoading(Boolean success) {

        // Decides only from the fields set in call(); the Boolean argument is not read.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

            if (!silent) {
                // Runs when the user confirms the dialog, so the recipe leaves the list only after
                // that. In e-prescription mode the active fragment is cast to RecipesFragment
                // without a check; in working-copy mode it is checked first.
                View.OnClickListener listener = (v) -> {
                    if (certificatePassword != null) {
                        ((RecipesFragment) activity.getActiveFragment()).getAdapter().removeRecipe(recipe);
                    } else {
                        BaseFragment currentFragment = activity.getActiveFragment();
                        if (currentFragment instanceof RecipesFragment) {
                            ((RecipesFragment) currentFragment).getAdapter().removeRecipe(recipe);
                        }
                    }
                };

                // The message differs between an e-prescription and a working copy, while the
                // title is the same.
                String message = (certificatePassword != null) ? activity.getString(R.string.erecipeRemovedSuccess) : activity.getString(R.string.wcErecipeRemovedSuccess);
                AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.removedErecipe), R.id.dialog_title, message,
                        R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, listener, true, R.layout.info_dialog);

                if (dialog.getWindow() != null) {
                    // On tablets the dialog is fixed to 400 by 400 dp, converted to pixels.
                    if (Utils.isTablet(activity)) {
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
            } else {
                // A silent e-prescription deletion returns to the recipes screen and keeps
                // recipesFragment itself on the stack; a silent working-copy deletion only removes
                // the row from the list.
                if (certificatePassword != null) {
                    navController.popBackStack(R.id.recipesFragment, false);
                } else {
                    BaseFragment currentFragment = activity.getActiveFragment();
                    if (currentFragment instanceof RecipesFragment) {
                        ((RecipesFragment) currentFragment).getAdapter().removeRecipe(recipe);
                    }
                }
            }

            TrackingApplication.trackerEvent("USUNIĘCIE_WERSJI_ROB_ERECEPTY", "Usunięcie","Sukces");
        } else if ((errorResp != null) && (!errorResp.isEmpty())) {
            // A server error text takes priority over the status category. A text of five or more
            // characters loses its first two and last three characters: the 10-character
            // abHelloxyz becomes substring(2, 7), which is Hello. Exactly five characters gives an
            // empty string, and shorter texts are shown whole.
            handleBadERecipeError(errorResp.length() >= 5 ? errorResp.substring(2, errorResp.length() - 3) : errorResp);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            handleBadERecipeError(errorResp);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleERecipeUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleERecipeUnknownError();
        }
    }

    /**
     * Shows a generic failure dialog with a fixed message, sized like the others on tablets.
     */
    private void handleERecipeUnknownError() {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title,
                activity.getString(R.string.erecipeDeleteUnknownError),
                R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
    }

    /**
     * Shows the server-provided text as the dialog body, with the same tablet sizing.
     */
    private void handleBadERecipeError(String error) {
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, error,
                R.id.dialogText, activity.getString(R.string.ok), R.id.acceptButton, true, true, R.layout.info_dialog, false);

        if (dialog.getWindow() != null) {
            if (Utils.isTablet(activity)) {
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
        }
    }

    /**
     * Network, permission and server failures only get short toasts, and none offers a retry.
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
     * Exception path: records the URL, the outcome type and the shared visit and recipe details,
     * then passes the exception to Sentry.
     */
    private void logSentryError(@Nullable String url, Exception exception) {
        HashMap<String, String> additionalInfo = new HashMap<>();

        if (url != null) {
            additionalInfo.put("url", url);
        }

        additionalInfo.put("typ odpowiedzi", responseType.name());

        createAdditionalInfo(additionalInfo);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception, "E-recepta", "Błąd usuwania kopii roboczej e-recepty", additionalInfo);
    }


    /**
     * HTTP path: adds the status code, the status message and any body read so far. The body is
     * empty for the server-error and unauthorized branches, which never read a stream. The
     * connection is queried again here, hence the IOException.
     */
    private void logSentryError(@Nullable String url, HttpsURLConnection urlConnection, StringBuilder resultString) throws IOException {
        HashMap<String, String> additionalInfo = new HashMap<>();

        if (url != null) {
            additionalInfo.put("url", url);
        }

        additionalInfo.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        additionalInfo.put("treść błędu", urlConnection.getResponseMessage());
        additionalInfo.put("info", resultString.toString());
        additionalInfo.put("typ odpowiedzi", responseType.name());

        createAdditionalInfo(additionalInfo);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "E-recepta", "Błąd usuwania kopii roboczej e-recepty", additionalInfo);
    }

    /**
     * Labels the deleted object by mode and records the silent flag; SentryUtilsGabinet then
     * appends the visit and recipe details.
     */
    private void createAdditionalInfo(HashMap<String, String> additionalInfo) {
        if (certificatePassword != null) {
            additionalInfo.put("obiekt usuwany", "e-recepta");
        } else {
            additionalInfo.put("obiekt usuwany", "kopia robocza");
        }

        additionalInfo.put("automatycznie", String.valueOf(silent));

        SentryUtilsGabinet.createVisitSentryInfo(additionalInfo, visit);
        SentryUtilsGabinet.createRecipeSentryInfo(additionalInfo, recipe);
    }
}
