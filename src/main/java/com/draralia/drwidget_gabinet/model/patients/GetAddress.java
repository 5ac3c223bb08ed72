/*
 * Fetches an address from the server with a GET and turns the JSON reply into an Address, then
 * tells the user about failures. call does the network work, stores the outcome in responseType
 * and returns the parsed Address or null. setDataAfterLoading reads that field afterwards, so both
 * must run on the same instance in that order. An unauthorized reply also logs the user off. Error
 * events carry the URL, the status and any error body.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetAddress extends BaseTask<Address> {
    private static final String URL_TAG = "GET_ADDRESS_URL";
    private static final String RESULT_TAG = "GET_ADDRESS_RESP";
    private static final String JSON_TAG = "GET_ADDRESS_JSON_RESP";

    /**
     * This initial value stays in place when a non-200 reply has no error stream. In that case
     * nothing is logged, and the address error toast is shown.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private final Context context;
    private final Globals globals;

    public GetAddress(Context context, Globals globals){
        this.context = context;
        this.globals = globals;
    }

    @Override
    public Address call(){
        // Without a network no request is attempted, and the task ends as a no-connection result.
        if(!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        HttpsURLConnection urlConnection = null;
        String url = getUrlString();
        Log.d(URL_TAG, url);
        Address result = null;
        try{
            URL httpURL = new URL(url);
            urlConnection = (HttpsURLConnection) httpURL.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            StringBuilder sb = new StringBuilder();

            int responseCode = urlConnection.getResponseCode();
            Log.d(RESULT_TAG, urlConnection.getResponseMessage());
            // Only 200 counts as success here. A body that is not a valid JSON object throws
            // before the success outcome is set, and so ends as an unknown error.
            if(responseCode == HttpsURLConnection.HTTP_OK){
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                in.close();

                String response = sb.toString();
                JSONObject jsonObject = new JSONObject(response);
                Log.d(JSON_TAG, jsonObject.toString());

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                result = JSONObjectUtils.createAddressFromJson(globals, context, url, jsonObject);
            } else if(urlConnection.getErrorStream() != null){
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                in.close();

                String response = sb.toString();
                if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED
                        || responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                } else {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                }
                Log.d(RESULT_TAG, response);
                logSentryError(url, urlConnection, sb);
            }

        }catch(UnknownHostException | ConnectException e){
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        }catch(IOException e){
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        }catch(Exception e){
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    @Override
    public void setDataAfterLoading(Address result) {
        if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            // Shows the permission toast and then logs off. The cast requires the context given to
            // the constructor to be an Activity.
            handleNoMobilePermissionError();
            MainActivity.logOff((Activity) context, globals, true);
        } else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleAddressError();
        }
    }

    private void handleAddressError() {
        Toast.makeText(context, context.getString(R.string.address_error), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem(){
        Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError(){
        Toast.makeText(context, context.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError(){
        Toast.makeText(context, context.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) {
            extras.put("url", url);
        }
        extras.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Adres", "Błąd pobierania adresu", extras);
    }

    /**
     * Reads the status code and message from the connection again. An IOException here is caught
     * in call, which reclassifies the result as a server error and logs it a second time.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) {
            extras.put("url", url);
        }
        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("info", sb.toString());
        extras.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Adres", "Błąd pobierania adresu", extras);
    }
}
