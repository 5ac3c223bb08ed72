/*
 * Fetches a medical facility's details over HTTPS as a background task and merges them into the
 * Facility held by Globals. call() checks connectivity, sends a GET, copies the JSON body's fields
 * into a Facility and records the outcome in responseType. setDataAfterLoading later reads that
 * shared field to pick a toast, so it relies on call having run first. Non-200 responses and
 * caught exceptions are reported through SentryUtilsGabinet with the URL and outcome as extras.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Facility;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFacilityInfo extends BaseTask<Facility> {

    private final Context context;
    private final Globals globals;

    private static final String JSON_TAG = "GET_FACILITY_RESP";

    private static final String RESULT_TAG = "GET_FACILITY";
    private static final String URL_TAG = "GET_FACILITY_URL";
    private static final String RESP_TAG = "GET_FACILITY_RESP";

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so an outcome that never overwrites it still maps to the
     * unknown-error toast in setDataAfterLoading.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetFacilityInfo(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    @Override
    public Facility call() {

        // Without a network no request is made, and null is returned rather than the facility from
        // Globals.
        if (Utils.isNetworkAvailable(context) == false) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = getUrlString();

        Log.d(URL_TAG, url);

        try {
            URL objUrl = new URL(url);

                /* Setting basic GET request */
            HttpsURLConnection connection = (HttpsURLConnection) objUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            connection.connect();

            StringBuilder sb = new StringBuilder();
            // Only 200 is parsed. Other 2xx codes such as 204 fall to the final else branch as
            // unknown errors.
            int HttpResult = connection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {

                // Each line gets its newline back. The JSON parser treats these newlines as
                // whitespace.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();

                String responseOfGet = sb.toString();
                Log.d(RESULT_TAG, responseOfGet);

                // Set before parsing. If the JSONObject constructor throws, the last catch
                // overrides this with UNKNOWN_ERROR_TOKEN.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject resp = new JSONObject(responseOfGet);

                Log.d(RESP_TAG, resp.toString());

                // Starts from the facility returned by globals.getFacility(), so any field not set
                // below keeps its earlier value. A fresh Facility is created only when that call
                // returns null.
                Facility facility = globals.getFacility();
                if(facility == null) {
                    facility = new Facility();
                }

                /* Getting data from JSON */
                facility.setName(JsonUtils.getString(globals, context, url, resp, "name"));
                facility.setTelephone(JsonUtils.getString(globals, context, url, resp, "telephone"));
                facility.setEmail(JsonUtils.getString(globals, context, url, resp, "email"));
                facility.setWwwAddress(JsonUtils.getString(globals, context, url, resp, "www_address"));
                facility.setStreet(JsonUtils.getString(globals, context, url, resp, "street"));
                facility.setHouseNumber(JsonUtils.getString(globals, context, url, resp, "house_number"));
                facility.setFlatNumber(JsonUtils.getString(globals, context, url, resp, "flat_number"));
                facility.setPostalCode(JsonUtils.getString(globals, context, url, resp, "postal_code"));
                facility.setCity(JsonUtils.getString(globals, context, url, resp, "city"));
                facility.setProvince(JsonUtils.getString(globals, context, url, resp, "province"));
                facility.setCountry(JsonUtils.getString(globals, context, url, resp, "country"));
                facility.setWorkFrom(JsonUtils.getString(globals, context, url, resp, "work_from"));
                facility.setWorkTo(JsonUtils.getString(globals, context, url, resp, "work_to"));
                // visit_time is the only field read as an int. All the others are strings.
                facility.setVisitTime(JsonUtils.getInt(globals, context, url, resp, "visit_time"));
                facility.setRegon(JsonUtils.getString(globals, context, url, resp, "regon"));

                // A missing or non-array erecipe_credentials throws JSONException. The final catch
                // handles it, so the method returns globals.getFacility() instead of this object.
                JSONArray erecipeCredentials = resp.getJSONArray("erecipe_credentials");
                if(erecipeCredentials.length() > 0) {

                    // Only the first credential entry is read. When the array is empty, IdP1 and
                    // BookNr keep their previous values.
                    JSONObject json = erecipeCredentials.getJSONObject(0);

                    facility.setIdP1(JsonUtils.getString(globals, context, url, json, "oid_root"));
                    facility.setBookNr(JsonUtils.getString(globals, context, url, json, "oid_facility_ext"));

                }

                responseType = ApiTokenValues.SUCCESS_TOKEN;

                return facility;

            } else if(HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                // Both 401 and 403 are treated as a permission problem.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;

                logSentryError(url, connection);
            } else if(HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY
                    || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                    || HttpResult == HttpURLConnection.HTTP_BAD_REQUEST
                    || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Gateway errors, timeouts, 400 and 500 are grouped together and shown as a
                // connection problem.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

                logSentryError(url, connection);
            } else {
                // Any other code ends here, for example 404 or a redirect that was not followed.
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                logSentryError(url, connection);
            }

            connection.disconnect();

            Log.d(RESP_TAG, connection.getResponseMessage());

            // Every non-200 response returns null, while the exception paths below return the
            // facility from Globals.
            return null;

        } catch(UnknownHostException uhe) {

            uhe.printStackTrace();
            // UnknownHostException is a subclass of IOException. It must be caught first to be
            // reported as a missing connection rather than a server error.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            logSentryError(url, uhe);

        } catch (IOException e) {
            e.printStackTrace();
            // Any other I/O failure, such as a timeout or a reset connection, is classed as a
            // server error.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

            logSentryError(url, e);

        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

            logSentryError(url, e);
        }

        // Reached only from the catch blocks. It may still be null if Globals holds no facility.
        return globals.getFacility();
    }

    @Override
    public void setDataAfterLoading(Facility facility) {

        // Maps the outcome of call() to a toast. No-network and server errors share the
        // noConnectionFacility message, and success shows nothing.
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if(responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // nothing to do
        } else {
            handleUnknownError();
        }

    }

    private void handleUnauthorizedError() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.noConnectionFacility), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.noConnectionFacility), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknownErrorFacility), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for caught exceptions. responseType is already updated by the catch block, so the
     * extras record the outcome as classified.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();

        if(url != null) {
            extras.put("url", url);
        }

        extras.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Placówka", "Błąd pobierania informacji o placówce", extras);
    }

    /**
     * Used for non-200 responses. If reading the code or message throws IOException, call's
     * IOException handler sets SERVER_ERROR_TOKEN and logs again through the exception overload.
     */
    private void logSentryError(String url, HttpsURLConnection connection) throws IOException {
        HashMap<String, String> extras = new HashMap<>();

        if(url != null) {
            extras.put("url", url);
        }

        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("typ odpowiedzi", responseType.name());

        // No exception exists on this path, so the response type's name is passed as the error
        // text instead.
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Placówka", "Błąd pobierania informacji o placówce", extras);
    }

}
