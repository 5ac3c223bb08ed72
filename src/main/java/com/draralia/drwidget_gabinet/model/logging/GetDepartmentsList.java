/*
 * Downloads the department list with an HTTPS GET, builds a Department for each entry of the JSON
 * array, keyed by its id, and stores the collection in Globals. call performs the request and
 * records the outcome in responseType. setDataAfterLoading then either hands the departments to
 * Globals or shows a toast chosen from that outcome, so it depends on call having run first. HTTP
 * status failures and exceptions are reported to Sentry with the URL and outcome name; the early
 * no-network exit is not.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.entity.Department;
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

/**
 * The result is a SparseArray keyed by department id.
 */
public class GetDepartmentsList extends BaseTask<SparseArray<Department>> {
    private static final String RESULT_TAG = "G_GET_DEPARTMENTS";
    private static final String RESP_TAG = "G_GET_DEPARTMENTS_RESP";
    private static final String JSON_TAG = "G_GET_DEPARTMENTS_RESP";
    private static final String URL_TAG = "G_GET_DEPARTMENTS_URL";

    private final Globals globals;
    private final Context context;

    /**
     * Shared between call and setDataAfterLoading. It starts as UNKNOWN_ERROR_TOKEN and is set
     * before each Sentry report, because the report records its name.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * The argument order is (globals, context), the reverse of GetActualLoggedUserPartTwo.
     */
    public GetDepartmentsList(Globals globals, Context context) {
        this.globals = globals;
        this.context = context;
    }

    /**Wykonanie zadania asynchronicznego
     * Tutaj wysylanie żądania na serwer
     *
     * @return lista departamentów
     */
    @Override
    public SparseArray<Department> call() {
        // Without a network no request is made: null is returned with NO_INTERNET_CONNECTION and
        // nothing is sent to Sentry.
        if (!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String url = getUrlString();

        Log.d(URL_TAG, url);
        // Created before the try so the catch paths can fall through and return it, holding
        // whatever was parsed before the failure, possibly nothing.
        SparseArray<Department> departments = new SparseArray<>();

        try {
            //Tworzenie połączenia
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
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
                // try-with-resources closes the reader and the finally disconnects even if reading
                // throws; the body is fully buffered before parsing.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        logMessage.append(line)
                                .append("\n");
                    }
                } finally {
                    connection.disconnect();
                }

                //Przetworzenie jsona
                String logString = logMessage.toString();
                Log.d(RESULT_TAG, logString);
                // Set before parsing. If parsing throws, the catch overwrites it, so
                // setDataAfterLoading never stores a partly built list.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                // The body must be a top-level JSON array; an object or invalid text throws
                // JSONException, which the generic catch maps to UNKNOWN_ERROR_TOKEN.
                JSONArray jsonArray = new JSONArray(logString);

                Log.d(JSON_TAG, jsonArray.toString());

                // Each entry must be a JSON object, or getJSONObject throws. An empty array yields
                // an empty map that still counts as success.
                for (int jArrIndex = 0; jArrIndex < jsonArray.length(); jArrIndex++) {
                    JSONObject jsonModelDMC = jsonArray.getJSONObject(jArrIndex);
                    Department department = new Department();
                    department.setId(JsonUtils.getInt(globals, context, url, jsonModelDMC,"id"));
                    department.setName(JsonUtils.getString(globals, context, url, jsonModelDMC,"name"));
                    department.setDepartmentCode(JsonUtils.getString(globals, context, url, jsonModelDMC,"department_code"));
                    department.setDepartmentalCode7(JsonUtils.getString(globals, context, url, jsonModelDMC,"departmental_code_7"));
                    department.setDepartmentalCode8(JsonUtils.getString(globals, context, url, jsonModelDMC,"departmental_code_8"));
                    department.setTelephone(JsonUtils.getString(globals, context, url, jsonModelDMC,"telephone"));
                    department.setStreet(JsonUtils.getString(globals, context, url, jsonModelDMC,"street"));
                    department.setPostalCode(JsonUtils.getString(globals, context, url, jsonModelDMC,"postal_code"));
                    department.setCity(JsonUtils.getString(globals, context, url, jsonModelDMC,"city"));
                    department.setProvince(JsonUtils.getString(globals, context, url, jsonModelDMC,"province"));
                    department.setCountry(JsonUtils.getString(globals, context, url, jsonModelDMC,"country"));
                    department.setWorkFrom(JsonUtils.getString(globals, context, url, jsonModelDMC,"work_from"));
                    department.setWorkTo(JsonUtils.getString(globals, context, url, jsonModelDMC,"work_to"));
                    department.setVisitTime(JsonUtils.getInt(globals, context, url, jsonModelDMC,"visit_time"));
                    department.setDefaultNfz(JsonUtils.getString(globals, context, url, jsonModelDMC,"default_nfz"));
                    department.setDefaultVisitKind(JsonUtils.getString(globals, context, url, jsonModelDMC,"default_visit_kind"));
                    department.setCode5(JsonUtils.getString(globals, context, url, jsonModelDMC,"code_5"));
                    department.setActive(JsonUtils.getBoolean(globals, context, url, jsonModelDMC,"active"));
                    department.setFacilityId(JsonUtils.getInt(globals, context, url, jsonModelDMC, "facility"));
                    department.setDefaultTeryt(JsonUtils.getString(globals, context, url, jsonModelDMC,"default_teryt"));
                    department.setServiceType(JsonUtils.getString(globals, context, url, jsonModelDMC,"service_type"));
                    // SparseArray.put replaces an existing key, so with duplicate ids the later
                    // entry wins: ids [3, 3] leave one department, the second one.
                    departments.put(department.getId(), department);
                }
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                // Returns straight from the success path, so the disconnect and status log below
                // run only for non-200 responses.
                return departments;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // 401 and 403 both become UNAUTHORIZED_TOKEN; the error body is not read.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, connection);
            } else {
                //Wystąpił inny niespodziewany błąd serwera

                if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY ||
                        responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                        responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                        responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                        responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // The same six codes as in the user task count as server errors; for example,
                    // 404 becomes UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }

                // This overload declares IOException. If re-reading the status throws, control
                // moves to the IOException catch, which resets responseType to SERVER_ERROR_TOKEN
                // and reports again.
                logSentryError(url, connection);
            }
            connection.disconnect();

            Log.d(RESP_TAG, connection.getResponseMessage());
            // Every non-200 response returns null, while the exception paths below return the
            // possibly empty map.
            return null;

        } catch (UnknownHostException unknownHostException) {
            //Błąd połączenia internetowego
            unknownHostException.printStackTrace();
            // An unresolvable host counts as missing internet; this catch must precede the
            // IOException catch because it is a subclass.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            logSentryError(url, unknownHostException);
        } catch (IOException ioExc) {
            //Brak połączenia z serwerem
            ioExc.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

            logSentryError(url, ioExc);
        } catch (Exception exception){
            //Inne błędy
            exception.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

            logSentryError(url, exception);
        }
        // Reached only from the catch blocks.
        return departments;
    }

    /**
     * Departments reach Globals only on SUCCESS_TOKEN. Every failure leaves the previously stored
     * list in place and shows a toast instead.
     */
    @Override
    public void setDataAfterLoading(SparseArray<Department> departments) {
        if(responseType == ApiTokenValues.SUCCESS_TOKEN) {
            globals.setDepartments(departments);
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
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
        // The no-network and server-error cases share the noConnectionDepartments text.
        String info = context.getString(R.string.noConnectionDepartments);
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o braku połączenia z serwerem danych
     */
    private void handleConnectionRefusedError() {
        String info = context.getString(R.string.noConnectionDepartments);
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**Metoda odpowiedzialna za informowanie użytkownika o nieznanym błędzie
     */
    private void handleUnknownError() {
        String info = context.getString(R.string.unknownErrorDepartments);
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-reads the status code and message from the connection, and lets any IOException from that
     * escape to call.
     */
    private void logSentryError(String url, HttpsURLConnection connection) throws IOException {
        HashMap<String, String> params = new HashMap<>();

        if (url != null)
            params.put("url", url);

        params.put("kod błędu", String.valueOf(connection.getResponseCode()));
        params.put("treść błędu", connection.getResponseMessage());
        params.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals,
                context,
                responseType.name(),
                "Departamenty",
                "Błąd pobierania informacji o departamentach",
                params);
    }

    /**
     * Sends the exception itself with the URL and outcome name, since no status code exists on
     * this path.
     */
    private void logSentryError(String url, Exception exception) {
        HashMap<String, String> params = new HashMap<>();

        if (url != null)
            params.put("url", url);

        params.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals,
                context,
                exception,
                "Departamenty",
                "Błąd pobierania informacji o departamentach",
                params);
    }
}
