/*
 * Fetches the signed-in user's profile from the server in a background task and, on success, fills
 * the shared Globals with the user, the eWUŚ configuration, the facility, the specialties and the
 * offices. call() does the HTTP work, records the outcome in respType and returns the LoggedUser,
 * or null on most failures. setDataAfterLoading then branches on respType: on success it loads
 * that user's stored settings, otherwise it shows a toast. Failures are also reported through
 * SentryUtilsGabinet, together with the URL and the response type.
 */
package com.draralia.drwidget_gabinet.model.logging;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.libewusconfig.EwusConfig;
import com.weldanor.libewusconfig.EwusProvinces;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.Facility;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.Specialty;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.UserType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * respType is the only link between call() and setDataAfterLoading, so the result handling is
 * meaningful only after call() has run on the same instance.
 */
public class GetActualLoggedUser extends BaseTask<LoggedUser> {

    /**
     * Separate Logcat tags let the URL, the raw response status, the masked JSON and the final
     * result be filtered apart.
     */
    private final static String RESULT_TAG = "G_GET_LOGGED_USER";
    private final static String RESP_TAG = "G_GET_LOGGED_USER_RESP";
    private final static String URL_TAG = "G_GET_LOGGED_USER_URL";
    private final static String JSON_TAG = "GET_LOG_USER_JSON_RESP";

    private final Activity activity;
    private final Globals globals;
    /**
     * Every path through call() overwrites this value, including each catch block, so the starting
     * value only shows before call() runs.
     */
    private ApiTokenValues respType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetActualLoggedUser(Activity activity, Globals globals) {
        this.activity = activity;
        this.globals = globals;
    }

    @Override
    public LoggedUser call() {
        // The network check runs before the URL is built, so an offline device gets no request, no
        // Sentry report and a null result.
        if (!Utils.isNetworkAvailable(activity)) {
            respType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        } else {
            // This stays null for every non-200 response and for any exception thrown before the
            // user object is picked.
            LoggedUser loggedUser = null;
            String urlString = getUrlString();
            Log.d(URL_TAG, urlString);
            // Declared outside the try so the finally block can disconnect it whatever happened
            // inside.
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                connection.connect();
                StringBuilder stringBuilder = new StringBuilder();
                int code = connection.getResponseCode();
                Log.d(RESP_TAG, String.format(Utils.PL, "%d - %s: ", code, connection.getResponseMessage()));
                // Only 200 reads and parses a body. Other 2xx codes such as 204 fall through to
                // the last branch and end as UNKNOWN_ERROR_TOKEN.
                if (code == HttpURLConnection.HTTP_OK) {
                    logMessage(stringBuilder, connection.getInputStream());
                    String response = stringBuilder.toString();
                    JSONObject jsonObject = new JSONObject(response);
                    // An existing LoggedUser in Globals is updated in place rather than replaced,
                    // so any fields this method does not set keep their earlier values.
                    if (globals.getLoggedUser() != null) {
                        loggedUser = globals.getLoggedUser();
                    } else {
                        loggedUser = new LoggedUser();
                    }
                    // the eWUŚ password is masked before the response goes to the log
                    JSONObject loggedJson = new JSONObject(response);
                    // A second parse of the same text is needed because the masking must not touch
                    // jsonObject, from which the real eWUŚ password is read further down.
                    JSONObject loggedEwus = loggedJson.optJSONObject("ewus");
                    if (loggedEwus != null && loggedEwus.has("password")) {
                        loggedEwus.put("password", "***");
                    }
                    Log.d(JSON_TAG, loggedJson.toString());
                    // A false status is not an HTTP failure. It becomes SPECIAL_ERROR, which later
                    // shows the no-mobile-permission toast and logs the user off.
                    boolean status = JsonUtils.getBoolean(globals, activity, urlString,
                            jsonObject, "status");
                    if (status) {
                        // SUCCESS_TOKEN is set before the rest of the body is parsed. If a later
                        // step throws, the catch resets respType, but the returned loggedUser is
                        // already non-null and Globals may already be partly updated, so callers
                        // must go by respType.
                        respType = ApiTokenValues.SUCCESS_TOKEN;
                        boolean hasTakeVisitPerm = JsonUtils.getBoolean(globals, activity,
                                urlString, jsonObject, "has_take_visit_perm");
                        loggedUser.setHasTakeVisitPerm(hasTakeVisitPerm);
                        // On success the eWUŚ config in Globals is always replaced. A missing
                        // "ewus" object stores an inactive config, so no credentials from a
                        // previous user remain.
                        if (jsonObject.has("ewus")) {
                            JSONObject ewusJSON = jsonObject.getJSONObject("ewus");
                            boolean active = JsonUtils.getBoolean(globals, activity, urlString,
                                    ewusJSON, "is_active");
                            EwusConfig config = new EwusConfig();
                            config.setActive(active);
                            // For an inactive account only the active flag is set, and every other
                            // field keeps the EwusConfig defaults.
                            if (active) {
                                config.setName(JsonUtils.getString(globals, activity, urlString,
                                        ewusJSON, "login"));
                                config.setPassword(JsonUtils.getString(globals, activity, urlString,
                                        ewusJSON, "password"));
                                EwusProvinces provinces = EwusProvinces
                                        .findProvinceById(JsonUtils.getString(globals, activity,
                                                urlString, ewusJSON, "provinceId"));
                                // An unknown provinceId leaves the province unset instead of
                                // failing the whole login.
                                if (provinces != null) {
                                    config.setProvince(provinces.getName());
                                }
                                config.setProvider(JsonUtils.getBoolean(globals, activity, urlString,
                                        ewusJSON, "contractor"));
                                config.setProviderId(JsonUtils.getString(globals, activity, urlString,
                                        ewusJSON, "contractorId"));
                                // A config that comes from the server is always marked as
                                // non-test.
                                config.setTest(false);
                            }
                            globals.setEwusConfig(config);
                        } else {
                            EwusConfig config = new EwusConfig();
                            config.setActive(false);
                            globals.setEwusConfig(config);
                        }
                        loggedUser.setId(JsonUtils.getInt(globals, activity, urlString, jsonObject, "person_id"));
                        loggedUser.setName(JsonUtils.getString(globals, activity, urlString, jsonObject, "name"));
                        loggedUser.setSurname(JsonUtils.getString(globals, activity, urlString, jsonObject, "surname"));
                        String userTypeString = JsonUtils.getString(globals, activity, urlString, jsonObject, "user_type");
                        loggedUser.setUserType(UserType.getUserTypeByName(activity, userTypeString));
                        loggedUser.setPwz(JsonUtils.getString(globals, activity, urlString, jsonObject, "pwz"));
                        loggedUser.setLogin(JsonUtils.getString(globals, activity, urlString, jsonObject, "username"));
                        // The user and the login time in milliseconds are stored before the
                        // facility, specialties and offices are parsed, so a failure in those
                        // later sections still leaves the new user in Globals.
                        globals.setLoggedUser(loggedUser);
                        globals.setLoggingTime(Calendar.getInstance().getTimeInMillis());

                        Facility facility = new Facility();
                        facility.setId(JsonUtils.getInt(globals, activity, urlString, jsonObject, "facility_id"));
                        facility.setName(JsonUtils.getString(globals, activity, urlString, jsonObject, "facility_name"));
                        facility.setTelephone(JsonUtils.getString(globals, activity, urlString, jsonObject, "telephone"));
                        facility.setAddress(JsonUtils.getString(globals, activity, urlString, jsonObject, "facility_address"));
                        globals.setFacility(facility);

                        // getJSONObject throws JSONException when "specialties" is missing, and
                        // that ends in the catch-all as UNKNOWN_ERROR_TOKEN.
                        JSONObject specObject = jsonObject.getJSONObject("specialties");
                        Iterator<String> specialtiesItemList = specObject.keys();
                        ArrayList<Specialty> specialties = new ArrayList<>();
                        // Index 0 always holds a placeholder with id 0 and the emptySpec label,
                        // ahead of the server entries. For example, {"12": "X"} gives [(0,
                        // emptySpec), (12, "X")].
                        Specialty spec = new Specialty();
                        spec.setId(0);
                        spec.setName(activity.getString(R.string.emptySpec));
                        specialties.add(spec);
                        while (specialtiesItemList.hasNext()) {
                            String key = specialtiesItemList.next();
                            // The keys are specialty ids. A non-numeric key throws
                            // NumberFormatException, which the catch-all turns into
                            // UNKNOWN_ERROR_TOKEN.
                            int specId = Integer.parseInt(key);
                            String specName = JsonUtils.getString(globals, activity, urlString, specObject, key);
                            Specialty specialty = new Specialty();
                            specialty.setId(specId);
                            specialty.setName(specName);
                            specialties.add(specialty);
                        }
                        globals.setSpecialties(specialties);

                        // Each array element becomes one Office carrying both its own id and name
                        // and its department's. An empty array stores an empty list, replacing the
                        // earlier offices.
                        JSONArray officesArray = jsonObject.getJSONArray("offices_with_departments");
                        ArrayList<Office> officesList = new ArrayList<>();
                        for (int i = 0; i < officesArray.length(); i++) {
                            JSONObject officeObject = officesArray.getJSONObject(i);
                            int id = JsonUtils.getInt(globals, activity, urlString, officeObject, "office_id");
                            String officeName = JsonUtils.getString(globals, activity, urlString, officeObject, "office_name");
                            Office office = new Office();
                            office.setId(id);
                            office.setOfficeName(officeName);
                            office.setDepartmentName(JsonUtils.getString(globals, activity, urlString, officeObject, "department_name"));
                            office.setDepartmentId(JsonUtils.getInt(globals, activity, urlString, officeObject, "department_id"));
                            officesList.add(office);
                        }
                        globals.setAllOffices(officesList);
                    } else {
                        respType = ApiTokenValues.SPECIAL_ERROR;
                    }
                } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    // For 401 and 403 the body, if there is one, comes only from the error stream.
                    // getInputStream would throw for these codes.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        logMessage(stringBuilder, errorStream);
                    }
                    respType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    // The Sentry extras receive the error stream object's string form, not the
                    // body text that was read just above.
                    logSentryError(urlString, connection, connection.getErrorStream());
                } else {
                    // For codes of 400 and above the body comes from the error stream, which is
                    // null when there is none.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        logMessage(stringBuilder, errorStream);
                    }
                    // 400, 408, 500, 502, 503 and 504 count as server errors. Any other code, for
                    // example 404 or 302, maps to UNKNOWN_ERROR_TOKEN.
                    boolean serverError = code == HttpURLConnection.HTTP_BAD_GATEWAY || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    serverError = serverError ||
                            code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    serverError = serverError ||
                            code == HttpURLConnection.HTTP_INTERNAL_ERROR;
                    serverError = serverError ||
                            code == HttpURLConnection.HTTP_UNAVAILABLE;
                    if (serverError) {
                        respType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    } else {
                        respType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    }
                    logSentryError(urlString, connection, connection.getErrorStream());
                }
                // Logged after the branch so every response that got this far logs its message
                // once more under RESP_TAG.
                Log.d(RESP_TAG, connection.getResponseMessage());
            } catch (UnknownHostException ex) {
                // UnknownHostException is caught before IOException, its superclass, so a failed
                // DNS lookup counts as no connection rather than as a server error.
                ex.printStackTrace();
                respType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(urlString, ex);
            } catch (IOException ex) {
                ex.printStackTrace();
                // Any other I/O failure, such as a timeout or a refused connection, is reported as
                // a server error.
                respType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, ex);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The catch-all covers JSONException, NumberFormatException, ClassCastException
                // and any other runtime failure during parsing.
                respType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, ex);
            } finally {
                if (connection != null) {
                    // The connection is released on every path that opened it, including after
                    // exceptions.
                    connection.disconnect();
                }
            }
            return loggedUser;
        }
    }

    /**
     * Reads the stream line by line as UTF-8 into sb and ends each line with "\n", so the result
     * always has a trailing newline and any CRLF becomes LF. Any IOException goes to the caller,
     * whose catch blocks decide respType.
     */
    private void logMessage(StringBuilder sb, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
                StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
    }

    @Override
    public void setDataAfterLoading(LoggedUser data) {
        // Dispatches on the outcome that call() recorded. Only SUCCESS_TOKEN touches the returned
        // data, because every other branch may receive null.
        if (respType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, String.valueOf(data));
            // The activity must implement NavigateActivity, or this cast throws. The settings
            // lookup is keyed by the user id that call() stored.
            NavigateActivity navigate = (NavigateActivity) activity;
            //sprawdzamy czy mamy config dla aktualnego uytkownika
            InternalDBHelper.getInstance(globals, activity).getSettingsForUser(navigate, data.getId());
        } else if (respType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (respType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (respType == ApiTokenValues.SPECIAL_ERROR) {
            handleNoMobilePermissionError();
            // Besides the toast, a false status also logs the user out, with true passed to
            // logOff.
            MainActivity.logOff(activity, globals, true);
        } else if (respType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }
    }

    /**
     * Shows the noPermissions toast for 401 and 403 responses.
     */
    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Offline devices and DNS failures both show the same no-connection message.
     */
    private void handleNoNetworkProblem() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.no_connection_user_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Server errors show the same text as no network, so the user cannot tell the two apart.
     */
    private void handleConnectionRefusedError() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.no_connection_user_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for unexpected HTTP codes and for parsing or runtime failures.
     */
    private void handleUnknownError() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.unknown_error_user_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when the server answers 200 but its status field is false.
     */
    private void handleNoMobilePermissionError() {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the HTTP-failure report from the URL, the response code and message, the stream's
     * string form and respType. Both call sites set respType first, so the reported type matches
     * the branch taken.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, InputStream inputStream) {
        HashMap<String, String> extras = new HashMap<>();

        if (urlString != null) {
            extras.put("url", urlString);
        }
        // getResponseCode can throw. The exception is swallowed so the report is still sent, just
        // without the code and message.
        try {
            extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
            extras.put("treść błędu", connection.getResponseMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        extras.put("błąd z inputa", String.valueOf(inputStream));
        extras.put("typ odpowiedzi", respType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, respType.name(),
                "Użytkownik", "Błąd pobierania danych o użytkowniku", extras);
    }

    /**
     * Used from the catch blocks, where there is no usable response. The exception itself is
     * passed to Sentry along with the URL and the respType that the catch has just set.
     */
    private void logSentryError(String urlString, Exception exception) {
        HashMap<String, String> extras = new HashMap<>();

        if (urlString != null) {
            extras.put("url", urlString);
        }
        extras.put("typ odpowiedzi", respType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, activity, exception,
                "Użytkownik", "Błąd pobierania danych o użytkowniku", extras);
    }
}
