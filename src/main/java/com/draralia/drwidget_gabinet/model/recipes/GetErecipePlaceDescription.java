/*
 * Fetches a list of formatted text lines describing the e-prescription place and shows the outcome
 * in the UI. call() checks connectivity and sends an HTTPS GET. It turns the HTTP status or any
 * thrown exception into an ApiTokenValues outcome stored in responseType, and returns the parsed
 * list only on success. setDataAfterLoading then reads responseType and the captured error text to
 * pick a dialog or toast, so it depends on call() having run first. Every failure is reported
 * through logSentryError with context on where the request came from, the active departments, and
 * the visit or patient.
 */
package com.draralia.drwidget_gabinet.model.recipes;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.entity.KeyValueHelper;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is bound to either a patient or a visit, depending on the constructor used; the
 * other reference stays null and fromVisit records which one applies.
 */
public class GetErecipePlaceDescription extends BaseTask<ArrayList<KeyValueHelper>>
{
    private static final String URL_TAG = "GET_PLACE_URL";
    private static final String RESULT_TAG = "GET_PLACE_RESP";
    private static final String JSON_TAG = "GET_PLACE_JSON_RESP";
    private final Globals globals;
    private final NavigateActivity activity;
    /**
     * Message for the 400/403 dialog, taken from the "error" or "detail" field of the error body;
     * it stays empty on every other path.
     */
    private String error = "";
    /**
     * When firstError is non-empty it is shown after a successful fetch; an empty title is
     * replaced by a default title before display.
     */
    private String firstError, firstErrorTitle;
    /**
     * Written by call() and read by setDataAfterLoading and both Sentry helpers; its initial
     * unknown-error value is what remains on any path that never assigns it, such as a JSON parse
     * failure on a 2xx body.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final LoggedUser loggedUser;
    private Visit visit;
    /**
     * Only used to tag Sentry reports as coming from a visit or from a patient.
     */
    private final boolean fromVisit;
    private Patient patient;

    //from patient
    public GetErecipePlaceDescription(NavigateActivity activity, Globals globals, LoggedUser loggedUser, Patient patient, String firstError, String firstErrorTitle)
    {
        this.activity = activity;
        this.globals = globals;
        this.loggedUser = loggedUser;
        this.patient = patient;
        this.firstError = firstError;
        this.firstErrorTitle = firstErrorTitle;
        this.fromVisit = false;
    }

    //from visit
    public GetErecipePlaceDescription(NavigateActivity activity, Globals globals, LoggedUser loggedUser, Visit visit, String firstError, String firstErrorTitle)
    {
        this.activity = activity;
        this.globals = globals;
        this.loggedUser = loggedUser;
        this.visit = visit;
        this.firstError = firstError;
        this.firstErrorTitle = firstErrorTitle;
        this.fromVisit = true;
    }


    @Override
    public ArrayList<KeyValueHelper> call()
    {
        // With no network the request is skipped entirely and NO_INTERNET_CONNECTION later
        // produces a toast.
        if(Utils.isNetworkAvailable(activity))
        {
            HttpsURLConnection urlConnection = null;
            BufferedReader br = null;
            StringBuilder result = new StringBuilder();
            // The same URL string is passed to JsonUtils and to every Sentry report as context.
            String urlString = getUrlString();
            Log.d(URL_TAG, urlString);

            try
            {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");
                // Both timeouts are 10 seconds, which is 10000 ms after conversion and fits in an
                // int.
                urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10L));
                urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10L));
                urlConnection.connect();

                int statusCode = urlConnection.getResponseCode();
                String responseMessage = urlConnection.getResponseMessage();
                Log.d(RESULT_TAG, String.format("%d: %s", statusCode, responseMessage));

                // Both 200 and 201 count as success and are read from the input stream; the 400
                // and 403 branches read the error stream instead.
                if(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED)
                {
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while((line = br.readLine()) != null)
                    {
                        result.append(line).append("\n");
                    }
                    br.close();
                    // A 2xx body containing "DOCTYPE html" is an HTML page rather than JSON, so it
                    // is treated as a server error and logged instead of parsed.
                    if(!result.toString().contains("DOCTYPE html"))
                    {
                        //the response is a JSON array of value/bold entries
                        ArrayList<KeyValueHelper> erecipePlaceDescription = new ArrayList<>();
                        try
                        {
                            // An empty body skips parsing but still sets success, so the result is
                            // an empty list rather than null.
                            if(!result.toString().isEmpty())
                            {
                                JSONArray array = new JSONArray(result.toString());
                                // Each array element becomes one KeyValueHelper; for example
                                // [{"value":"A","bold":true},{"value":"B","bold":false}] yields
                                // two entries, A in bold and B plain.
                                for(int i = 0; i < array.length(); i++)
                                {
                                    JSONObject object = array.getJSONObject(i);
                                    erecipePlaceDescription.add(new KeyValueHelper(JsonUtils.getString(globals, activity, urlString, object, "value"),
                                            JsonUtils.getBoolean(globals, activity, urlString, object, "bold")));
                                }

                                Log.d(JSON_TAG, array.toString());
                            }
                    
                            // This is the only place success is set, and the only path that
                            // returns a non-null list.
                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                            return erecipePlaceDescription;
                        }
                        catch(Exception e)
                        {
                            // A parse error leaves responseType unchanged (still unknown error)
                            // and falls through to return null, so the generic error dialog
                            // follows.
                            logSentryError(urlString, e);
                        }
                    }
                    else
                    {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        Log.d(JSON_TAG, result.toString());
                        logSentryError(urlString, urlConnection, result);
                    }
                }
                else if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                    String line;
                    while((line = br.readLine()) != null)
                    {
                        result.append(line).append("\n");
                    }
                    br.close();
                    JSONObject object = new JSONObject(result.toString());
                    error = JsonUtils.getString(globals, activity, urlString, object, "error");
                    responseType = ApiTokenValues.BAD_REQUEST_TOKEN;

                    Log.d(JSON_TAG, result.toString());
                    logSentryError(urlString, urlConnection, result);
                }
                else if(statusCode == HttpURLConnection.HTTP_FORBIDDEN)
                {
                    br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                    String line;
                    while((line = br.readLine()) != null)
                    {
                        result.append(line).append("\n");
                    }
                    br.close();
                    JSONObject object = new JSONObject(result.toString());
                    error = JsonUtils.getString(globals, activity, urlString, object, "detail");
                    responseType = ApiTokenValues.FORBIDDEN_TOKEN;

                    Log.d(JSON_TAG, result.toString());
                    logSentryError(urlString, urlConnection, result);
                }
                else
                {
                    Log.d(RESULT_TAG, String.format("%d: %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

                    /*
                    ############## ERROR CODES ###################################################################
                    // 502 Bad Gateway
                    // 504 Gateway Timeout
                    // 500 Internal Server Error
                    // 408 Request Timeout
                    // 503 Service Unavailable
                    ##############################################################################################
                     */
                    try
                    {
                        // Gateway failures, 500, 503 and 408 map to SERVER_ERROR_TOKEN, which
                        // shows the connection-refused toast; any other status, such as 401 or
                        // 404, becomes UNKNOWN_ERROR_TOKEN and the generic dialog.
                        if(statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT |
                                statusCode == HttpURLConnection.HTTP_BAD_GATEWAY |
                                statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR |
                                statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT |
                                statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
                        {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        }
                        else
                        {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        }
                        // Logging happens before disconnect because logSentryError reads the
                        // status code and message from this connection.
                        logSentryError(urlString, urlConnection, result);
                    }
                    finally
                    {
                        urlConnection.disconnect();
                    }
                }
            }
            catch(UnknownHostException | ConnectException e)
            {
                e.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(urlString, e);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, e);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);
            }
            finally
            {
                // Runs on every path, including the early return on success, so the reader and
                // connection are released however the request ended.
                if(br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch(IOException ignored)
                    {
                    }
                }
                if(urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
        }
        else
        {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        // Every path except success returns null, so the outcome must be taken from responseType,
        // not from the returned data.
        return null;
    }

    @Override
    public void setDataAfterLoading(ArrayList<KeyValueHelper> data)
    {
        // On success the returned list is not read here; this method only shows the optional
        // firstError message.
        if(responseType == ApiTokenValues.SUCCESS_TOKEN)
        {
            //HTTP_OK
            if(!firstError.isEmpty())
            {
                // Pressing OK navigates back; the null check guards the activity reference
                // captured by the listener.
                View.OnClickListener onOkClick = view -> {
                    if(activity != null)
                        activity.onBackPressed();
                };
                if(firstErrorTitle.isEmpty())
                {
                    firstErrorTitle = activity.getString(R.string.lookOut);
                }
                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                        activity, firstErrorTitle, com.draralia.drwidget_gabinet.R.id.dialog_title, firstError, com.draralia.drwidget_gabinet.R.id.dialogText,
                        activity.getString(R.string.OK), com.draralia.drwidget_gabinet.R.id.acceptButton, onOkClick, true,
                        com.draralia.drwidget_gabinet.R.layout.info_dialog);
                // On tablets the dialog gets a fixed 400×500 dp size; on phones the layout from
                // info_dialog is kept.
                if(alertDialog.getWindow() != null)
                {
                    if(Utils.isTablet(activity))
                    {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(500));
                    }
                }
            }
        }
        else if(responseType == ApiTokenValues.SPECIAL_ERROR_2)
        {
            handleErecipeUnknownError();
        }
        else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN)
        {
            handleUnauthorisedProblem();
        }
        else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION)
        {
            handleNoNetworkProblem();
        }
        else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN)
        {
            handleConnectionRefusedError();
        }
        else if(responseType == ApiTokenValues.BAD_REQUEST_TOKEN || responseType == ApiTokenValues.FORBIDDEN_TOKEN)
        {
            // For 400 and 403 the dialog shows the text taken from the server body, under a
            // generic error title, and OK navigates back.
            View.OnClickListener onOkClick = view -> activity.onBackPressed();
            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                    activity, activity.getString(com.draralia.drwidget_gabinet.R.string.error), com.draralia.drwidget_gabinet.R.id.dialog_title, error, com.draralia.drwidget_gabinet.R.id.dialogText,
                    activity.getString(R.string.OK), com.draralia.drwidget_gabinet.R.id.acceptButton, onOkClick, true,
                    com.draralia.drwidget_gabinet.R.layout.info_dialog);
            if(alertDialog.getWindow() != null)
            {
                if(Utils.isTablet(activity))
                {
                    // Tablet size here is 400×400 dp, smaller in height than the firstError
                    // dialog.
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        }
        else
        {
            //all other errors
            handleErecipeUnknownError();
        }
    }

    /**
     * Fallback for every outcome not handled above: a fixed message with OK, using a different
     * overload of the dialog helper that takes no click listener.
     */
    private void handleErecipeUnknownError()
    {
        FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity, activity.getString(R.string.lookOut), com.draralia.drwidget_gabinet.R.id.dialog_title,
                activity.getString(com.draralia.drwidget_gabinet.R.string.erecipeDepUnknownError), com.draralia.drwidget_gabinet.R.id.dialogText,
                activity.getString(R.string.OK), com.draralia.drwidget_gabinet.R.id.acceptButton, true,
                true, com.draralia.drwidget_gabinet.R.layout.info_dialog, false);
    }

    /**
     * The three toast helpers show only a short fixed string resource and do not navigate away.
     */
    private void handleNoNetworkProblem()
    {
        Toast.makeText(activity, activity.getString(com.draralia.drwidget_gabinet.R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem()
    {
        Toast.makeText(activity, activity.getString(com.draralia.drwidget_gabinet.R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError()
    {
        Toast.makeText(activity, activity.getString(com.draralia.drwidget_gabinet.R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when an exception is caught; responseType must already be set on the failing path
     * before this call, because its name is written into the report.
     */
    private void logSentryError(String requestUrl, Exception e)
    {
        HashMap<String, String> errorValues = new HashMap<>();
        if(requestUrl != null)
        {
            errorValues.put("url", requestUrl);
        }
        // Unlike the status variant, this assumes responseType is non-null, which holds because
        // the field starts with a value and is only ever given enum constants.
        errorValues.put("typ odpowiedzi", responseType.name());
        additionalInfos(errorValues);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "E-recepta", "Błąd pobierania danych placówki do e-recepty", errorValues);
    }

    /**
     * Used for HTTP-level failures; it reads the status again from the open connection and can
     * throw IOException, which in call() falls into the outer IOException catch as a server error.
     */
    private void logSentryError(String requestUrl, HttpsURLConnection urlConnection, StringBuilder result) throws IOException
    {
        HashMap<String, String> errorValues = new HashMap<>();
        if(requestUrl != null)
        {
            errorValues.put("url", requestUrl);
        }
        if(urlConnection != null)
        {
            errorValues.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
            errorValues.put("treść błędu", urlConnection.getResponseMessage());
        }
        if(result != null)
        {
            errorValues.put("info", result.toString());
        }
        // A null responseType falls back to unknown, so the name() call in the report below never
        // dereferences null.
        if(responseType != null)
        {
            errorValues.put("typ odpowiedzi", responseType.name());
        }
        else
        {
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
        }
        additionalInfos(errorValues);
        // This variant sends the outcome name as the error in place of an exception object.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "E-recepta", "Błąd pobierania danych placówki do e-recepty", errorValues);
    }

    /**
     * Adds context shared by both Sentry variants: request origin, active department ids, and
     * visit and patient details.
     */
    private void additionalInfos(HashMap<String, String> errorValues)
    {
        if(fromVisit)
        {
            errorValues.put("skąd", "z wizyty");
        }
        else
        {
            errorValues.put("skąd", "z pacjenta");
        }
        // Department ids are only gathered when a user is logged in and the global department
        // collection exists.
        if(loggedUser != null)
        {
            if(globals.getDepartments() != null)
            {
                String activeDepartments = "";
                for(int i = 0; i < globals.getDepartments().size(); i++)
                {
                    // Each step prefixes ", " to the next key; with keys 3 and 7 the string grows
                    // from "" to ", 3" and then to ", 3, 7".
                    activeDepartments = String.format(Utils.PL, "%s, %d", activeDepartments, globals.getDepartments().keyAt(i));
                }
                // Stripping the leading separator turns ", 3, 7" into "3, 7"; with no departments
                // the string stays empty and no entry is added.
                if(activeDepartments.startsWith(", "))
                {
                    activeDepartments = activeDepartments.substring(2);
                }
                if(activeDepartments.length() > 0)
                {
                    errorValues.put("aktywne departamenty", activeDepartments);
                }
            }
        }
        // Both helpers are always called, although the constructor sets only one of visit and
        // patient; the other is still null.
        SentryUtilsGabinet.createVisitSentryInfo(errorValues, visit);
        SentryUtilsGabinet.createPatientSentryInfo(errorValues, patient);
    }
}
