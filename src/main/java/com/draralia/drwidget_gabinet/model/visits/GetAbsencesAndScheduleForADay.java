/*
 * Fetches the absences and schedule entries for one day over HTTPS, parses the JSON reply into a
 * GrafikWithAbsences and reports the outcome on screen. setUiBeforeLoading shows a spinner dialog
 * whose own cancel button can abort the task. call() sends a GET to getUrlString(), records the
 * outcome in responseType and returns the parsed object. setDataAfterLoading then dismisses the
 * dialog and reads responseType to either show an error toast or pass the absences to the
 * VisitAdapter. responseType is the shared state between the two phases, so call() must finish
 * before setDataAfterLoading runs.
 */
package com.draralia.drwidget_gabinet.model.visits;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet.entity.Absence;
import com.draralia.drwidget_gabinet.entity.Grafik;
import com.draralia.drwidget_gabinet.entity.GrafikWithAbsences;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAbsencesAndScheduleForADay extends BaseTask<GrafikWithAbsences> {

    /**
     * This instance is separate from the one that call() builds and returns. Only the cancel
     * button reads it, handing its absences to the adapter.
     */
    private final GrafikWithAbsences grafikWithAbsences = new GrafikWithAbsences();
    private final Activity activity;
    private final Globals globals;

    private final String day;
    private final VisitAdapter visitAdapter;
    /**
     * Written by call() and read by setDataAfterLoading to pick the outcome. It starts as
     * UNKNOWN_ERROR_TOKEN, so any path that never sets it is reported as an unknown error.
     */
    private ApiTokenValues responseType = UNKNOWN_ERROR_TOKEN;

    /**
     * Monday-first index from 0 to 6, compared with the "weekday" field of each schedule entry. It
     * stays at its default of 0 when the constructor argument is outside 1 to 7, because no case
     * matches.
     */
    private int weekday;

    /**
     * Log tags for the request URL, the parsed JSON and the final response message.
     */
    private static final String URL_TAG = "GET_ABSENCES_URL";
    private static final String JSON_TAG = "GET_ABSENCES_JSON_RESP";
    private static final String RESP_TAG = "GET_ABSENCES_RESP";

    /**
     * Created anew by each setUiBeforeLoading call and dismissed by setDataAfterLoading or by the
     * error paths in call().
     */
    private DoctorProgressSpinnerDialog progressDialog;

    /**
     * day is passed to every parsed absence and to the error logs. visitAdapter may be null, in
     * which case results are not shown.
     */
    public GetAbsencesAndScheduleForADay(Activity activity, Globals globals, String day, VisitAdapter visitAdapter, int weekday) {
        this.activity = activity;
        this.globals = globals;
        this.day = day;
        this.visitAdapter = visitAdapter;

        // Maps a Sunday-first day number (1-7) to a Monday-first index (0-6)
        switch (weekday) {
            // Sunday, numbered 1 here, comes last in Monday-first order and becomes 6. Monday,
            // numbered 2, becomes 0.
            case 1:
                this.weekday = 6;
                break;
            case 2:
                this.weekday = 0;
                break;
            case 3:
                this.weekday = 1;
                break;
            case 4:
                this.weekday = 2;
                break;
            case 5:
                this.weekday = 3;
                break;
            case 6:
                this.weekday = 4;
                break;
            case 7:
                this.weekday = 5;
                break;
        }
    }

    /**
     * Any earlier dialog is dismissed first so that repeated runs do not stack dialogs.
     * setCancelable(false) keeps back presses and outside taps from closing it, which leaves the
     * dialog's own cancel view as the only way out.
     */
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        this.progressDialog = new DoctorProgressSpinnerDialog(activity);

        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.progressDialog.setTitle(activity.getString(R.string.wait));
        this.progressDialog.setMessage(activity.getString(R.string.getting_visits));

        this.progressDialog.setCancelable(false);

        // Showing a dialog on a finishing activity can throw a window token error, so show() is
        // skipped in that case.
        if (!activity.isFinishing() && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        if (progressDialog != null) {
            if (this.progressDialog.getWindow() != null) {
                // A transparent window background lets only the custom spinner layout show.
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (this.progressDialog.getCancel() != null) {
                // The listener requests task cancellation and refreshes the adapter from the field
                // instance rather than from a fetched result. It then closes the dialog.
                this.progressDialog.getCancel().setOnClickListener(view -> {
                    cancel(true);
                    if (visitAdapter != null) {
                        visitAdapter.refreshAbsences(grafikWithAbsences.getAbsences());
                    }
                    this.progressDialog.cancel();
                });
            }
        }
    }

    /**
     * Returns null only when the first network check fails. In that case setDataAfterLoading takes
     * the NO_INTERNET_CONNECTION branch, which does not read the result. Non-200 codes and
     * exceptions return the empty object created here.
     */
    public GrafikWithAbsences call() {
        GrafikWithAbsences grafik = new GrafikWithAbsences();

        if (!Utils.isNetworkAvailable(activity)) {
            responseType = NO_INTERNET_CONNECTION;
            return null;
        }

        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        // This second check handles the network dropping after the first one. The else branch
        // below covers that case.
        if (Utils.isNetworkAvailable(activity)) {
            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");

                conn.connect();

                StringBuilder result = new StringBuilder();

                int responseCode = conn.getResponseCode();
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        // Lines are re-joined with "\n". The finally block closes the reader even
                        // if readLine throws.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line).append("\n");
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = result.toString();
                        // SUCCESS_TOKEN is set before parsing. If the body is not valid JSON, the
                        // generic catch overwrites it with UNKNOWN_ERROR_TOKEN.
                        responseType = SUCCESS_TOKEN;

                        JSONObject responseJson = new JSONObject(responseString);
                        Log.d(JSON_TAG, responseJson.toString());

                        // "absences" is optional. When the key is absent, setAbsences is never
                        // called.
                        if (responseJson.has("absences")) {
                            JSONArray jsonArray = responseJson.getJSONArray("absences");
                            ArrayList<Absence> absences = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                absences.add(JSONObjectUtils.createAbsenceFromJson(globals, activity, urlString, jsonObject, day));
                            }
                            grafik.setAbsences(absences);
                        }

                        // Only schedule entries whose "weekday" equals the mapped index are kept.
                        // For example, a constructor argument of 4 maps to 2, so only entries with
                        // "weekday": 2 are added.
                        if (weekday != -1) {
                            if (responseJson.has("schedules")) {
                                JSONArray jsonArray = responseJson.getJSONArray("schedules");
                                ArrayList<Grafik> grafiks = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int weekdayFromJSON = JsonUtils.getInt(globals, activity, urlString, jsonObject, "weekday");
                                    if (weekday == weekdayFromJSON) {
                                        Grafik grafikPart = new Grafik();
                                        grafikPart.setStart(JsonUtils.getString(globals, activity, urlString, jsonObject, "start"));
                                        grafikPart.setEnd(JsonUtils.getString(globals, activity, urlString, jsonObject, "end"));
                                        grafikPart.setOfficeId(JsonUtils.getInt(globals, activity, urlString, jsonObject, "office"));
                                        grafikPart.setOfficeName(JsonUtils.getString(globals, activity, urlString, jsonObject, "office_name"));
                                        grafikPart.setSpecialty(JsonUtils.getString(globals, activity, urlString, jsonObject, "specialties_name"));

                                        // isNull is true for both a missing key and a JSON null,
                                        // so validity bounds are set only when the server sends a
                                        // real value.
                                        if (!jsonObject.isNull("valid_from")) {
                                            grafikPart.setValidFrom(JsonUtils.getString(globals, activity, urlString, jsonObject, "valid_from"));
                                        }
                                        if (!jsonObject.isNull("valid_to")) {
                                            grafikPart.setValidTo(JsonUtils.getString(globals, activity, urlString, jsonObject, "valid_to"));
                                        }
                                        grafiks.add(grafikPart);
                                    }
                                }
                                grafik.setGrafik(grafiks);
                            }
                        }

                        // Returning from inside the switch skips the disconnect and
                        // response-message log below on success.
                        return grafik;
                    // 403 and 401 are both treated as a permissions problem.
                    case HttpsURLConnection.HTTP_FORBIDDEN:
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                        responseType = UNAUTHORIZED_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;

                    // These gateway, timeout, 400 and 5xx codes count as server errors. Any other
                    // code falls to the default case as unknown. In all of these the body is never
                    // read, so result stays empty.
                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpsURLConnection.HTTP_BAD_REQUEST:
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                        responseType = SERVER_ERROR_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;
                    default:
                        responseType = UNKNOWN_ERROR_TOKEN;
                        logSentryError(urlString, conn, result);
                        break;
                }
                conn.disconnect();
                Log.d(RESP_TAG, conn.getResponseMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
                responseType = NO_INTERNET_CONNECTION;
                logSentryError(urlString, e);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseType = SERVER_ERROR_TOKEN;
                logSentryError(urlString, e);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseType = UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        } else {
            responseType = NO_INTERNET_CONNECTION;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return grafik;
    }

    @Override
    public void setDataAfterLoading(GrafikWithAbsences grafikWithAbsences) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == UNAUTHORIZED_TOKEN) {
            handleUnauthorizedError();
        } else if (responseType == UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == SUCCESS_TOKEN) {
            if (visitAdapter != null) {
                visitAdapter.refreshAbsences(grafikWithAbsences.getAbsences());
            }
        } else {
            // Catches token values that call() never sets here, such as SPECIAL_ERROR.
            handleUnknownError();
        }
    }

    /**
     * Each handler only shows a short toast with its own string resource. None of them retries or
     * touches the adapter.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedError() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception path: the report carries the URL when it is not null, the outcome token and the
     * day, under the "Wizyty" category.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> map = new HashMap<>();
        if (urlString != null) {
            map.put("url", urlString);
        }
        map.put("typ odpowiedzi", responseType.name());
        map.put("dzień", day);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyty", "Błąd pobierania nieobecności", map);
    }

    /**
     * HTTP path: adds the status code, status message and collected body to the report. The body
     * is empty here because it is read only for 200 responses. The responseType name is sent in
     * place of an exception. May throw IOException from the connection getters.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, StringBuilder result) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        if (urlString != null) {
            map.put("url", urlString);
        }
        map.put("kod błędu", String.valueOf(conn.getResponseCode()));
        map.put("treść błędu", conn.getResponseMessage());
        map.put("info", result.toString());
        map.put("typ odpowiedzi", responseType.name());
        map.put("dzień", day);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyty", "Błąd pobierania nieobecności", map);
    }

}
