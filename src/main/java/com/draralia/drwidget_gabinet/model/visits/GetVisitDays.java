/*
 * Fetches the days that have visits from a paged JSON API and pushes them into the shared Globals
 * maps and the visible calendar fragment. call() runs first and walks the pages one by one through
 * getOnePageOfDays, which calls itself for each "next" link and fills visitDays and
 * daysWithVisits. Each page overwrites responseType, so the status left after the last request
 * decides the outcome. setDataAfterLoading() then reads responseType to either show a toast, log
 * the user off, or copy the results into Globals, refresh the active fragment's calendars and
 * start a reservations request.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.fragments.visits.VisitListFragment;
import com.draralia.drwidget_gabinet.fragments.visits.VisitTilesFragment;
import com.draralia.drwidget_gabinet.utils.CalendarUtils;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

public class GetVisitDays extends BaseTask<ArrayList<String>> {
    private static final String URL_TAG = "GET_VISIT_DAYS_URL";
    private static final String RESP_TAG = "GET_VISIT_DAYS_RESP";
    private static final String JSON_TAG = "GET_VISIT_DAYS_JSON_RES";

    private final Globals globals;
    /**
     * Starts as the value given to the constructor, then is replaced by each page's meta "next"
     * path, which drives the recursion.
     */
    private String next;

    private final NavigateActivity activity;
    private final NavController navController;
    /**
     * Raw date strings from every page, in the order the pages arrive; call() returns this list.
     */
    private final ArrayList<String> visitDays = new ArrayList<>();
    /**
     * Maps each date to its visits_count across all pages; copied wholesale into Globals after a
     * successful load.
     */
    private final HashMap<LocalDate, Integer> daysWithVisits = new HashMap<>();

    /**
     * Stays UNKNOWN_ERROR_TOKEN unless a response or exception sets it, so a run that never
     * reaches the server reports an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetVisitDays(final Globals globals, final NavigateActivity activity, final String next) {
        this.globals = globals;
        this.next = next;
        this.activity = activity;
        // Looked up at construction, so the activity must already contain nav_host_fragment when
        // the task is created.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Returns null with NO_INTERNET_CONNECTION when offline up front; otherwise returns the list
     * filled by the page walk, which may be partial if a later page failed.
     */
    @Override
    public ArrayList<String> call() {
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        final String apiUrl = getUrlString();
        visitDays.clear();
        if (Utils.isNetworkAvailable(activity)) {
            getOnePageOfDays(apiUrl);
        }
        return visitDays;
    }

    /**
     * Loads one page, records its days, then recurses into the next page only when this page
     * succeeded, so recursion depth equals the page count and any failing page stops the walk with
     * its own status.
     */
    private void getOnePageOfDays(final String apiUrl) {
        HttpsURLConnection httpClient = null;
        try {
            Log.d(URL_TAG, apiUrl);
            URL url = new URL(apiUrl);
            httpClient = (HttpsURLConnection) url.openConnection();
            httpClient.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpClient.setRequestProperty("Accept", "application/json");
            httpClient.setRequestMethod("GET");
            httpClient.connect();
            StringBuilder sb = new StringBuilder();
            final int HttpResult = httpClient.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpClient.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with newlines because readLine() strips them; JSON
                    // parsing does not depend on them.
                    sb.append(line).append("\n");
                }
                br.close();
                String info = sb.toString();
                // Set before parsing, so a malformed body or a missing "objects" or "meta" key
                // throws into the generic catch and turns the status into UNKNOWN_ERROR_TOKEN.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject jsonObject = new JSONObject(info);
                JSONArray array = jsonObject.getJSONArray("objects");
                JSONObject meta = jsonObject.getJSONObject("meta");
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject jsonObj = (JSONObject) array.get(i);
                    final String date = JsonUtils.getString(globals, activity, apiUrl, jsonObj, "date");
                    final int visitsCount = JsonUtils.getInt(globals, activity, apiUrl, jsonObj, "visits_count");
                    visitDays.add(date);
                    // The date text is parsed with the standard date format and converted through
                    // CalendarDay to get the LocalDate key used by daysWithVisits.
                    CalendarDay calendarDay = CalendarUtils.getCalendarDayFromLong(DateUtils.changeDateStringToLong(DateUtils.STANDARD_DATE_FORMAT, date));
                    daysWithVisits.put(calendarDay.getDate(), visitsCount);
                }
                Log.d(JSON_TAG, array.toString());
                // Replaces next with this page's link; the check below decides whether another
                // page is fetched.
                this.next = JsonUtils.getString(globals, activity, apiUrl, meta, "next");
            } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(apiUrl, httpClient, sb);
            } else {
                // 502, 504, 400, 408, 500 and 503 are all reported as server errors; any other
                // non-200 code, for example 404, falls to UNKNOWN_ERROR_TOKEN.
                boolean isError = false;
                if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    isError = true;
                }

                if (!isError) {
                    if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        isError = true;
                    }
                }

                if (!isError) {
                    if (HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        isError = true;
                    }
                }

                if (!isError) {
                    if (HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                        isError = true;
                    }
                }

                if (isError) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }
                logSentryError(apiUrl, httpClient, sb);
            }
            httpClient.disconnect();
            Log.d(RESP_TAG, httpClient.getResponseMessage());
            // Follow the pagination link to load the next page of days
            if (responseType == ApiTokenValues.SUCCESS_TOKEN && next != null && !next.equals("null") && !next.isEmpty()) {
                // The "next" value is a path, so it is joined to the base URL chosen by
                // globals.isProd().
                final String nextUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);
                if (Utils.isNetworkAvailable(activity)) {
                    getOnePageOfDays(nextUrl);
                }
            }
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(apiUrl, e);
        } catch (final IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(apiUrl, e);
        } catch (final Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(apiUrl, e);
        } finally {
            // Runs even after the explicit disconnect above, covering the paths where an exception
            // skipped it.
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }
    }

    @Override
    public void setDataAfterLoading(final ArrayList<String> allSpecialDays) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            // An authorization failure shows the permission message and then logs the user off.
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            globals.getSpecialDays().clear();
            if (!allSpecialDays.isEmpty()) {
                for (final String specialDay : allSpecialDays) {
                    // Each entry is expected as year-month-day digits separated by hyphens; a
                    // different shape throws here.
                    String[] splitSpecialDays = specialDay.split("-");
                    final int year = Integer.parseInt(splitSpecialDays[0]);
                    final int month = Integer.parseInt(splitSpecialDays[1]);
                    final int day = Integer.parseInt(splitSpecialDays[2]);
                    // Months are passed zero-based, so a month part of 3 is stored as 2 both in
                    // the CalendarDay and in the map key.
                    MonthAdapter.CalendarDay calendarDay = new MonthAdapter.CalendarDay(year, month - 1, day);
                    globals.getSpecialDays().put(com.codetroopers.betterpickers.Utils.formatDisabledDayForKey(year, month - 1, day), calendarDay);
                }
            }
            // The previous map is cleared before putAll, so days that no longer have visits
            // disappear from Globals.
            globals.getDaysWithVisits().clear();
            globals.getDaysWithVisits().putAll(daysWithVisits);
            // Only a tiles or list fragment is refreshed; any other active fragment gets the new
            // Globals data without a refresh or a reservations request.
            if (navController.getCurrentDestination() != null) {
                BaseFragment activeFragment = activity.getActiveFragment();
                if (activeFragment instanceof VisitTilesFragment) {
                    VisitTilesFragment visitTilesFragment = (VisitTilesFragment) activeFragment;
                    visitTilesFragment.refreshShortCalendar();
                    visitTilesFragment.refreshCalendar();
                    getReservations(visitTilesFragment.getReservations());
                } else if ((activeFragment = activity.getActiveFragment()) instanceof VisitListFragment) {
                    VisitListFragment visitListFragment = (VisitListFragment) activeFragment;
                    visitListFragment.refreshShortCalendar();
                    visitListFragment.refreshCalendar();
                    getReservations(visitListFragment.getReservations());
                }
            }
        } else {
            handleUnknownError();
        }
    }

    /**
     * Falls back to the toolbar's reservation button when the fragment has none. A null token logs
     * the user off instead of requesting. Exceptions while starting the request are only printed.
     */
    private void getReservations(ImageButton reservationButton) {
        if (Utils.isNetworkAvailable(activity) && globals.getToken() != null) {
            try {
                if (reservationButton == null) {
                    reservationButton = activity.getToolbar().findViewById(R.id.reservationButton);
                }
                GetReservations getReservations = new GetReservations(activity, globals, reservationButton);
                getReservations.startAsync(String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.GET_RESERVATIONS.replace("##TOKEN##", globals.getToken())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(activity, globals, true);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknown_error_not_all_visits_get), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception together with the URL and the current responseType, so responseType
     * must be set before this is called.
     */
    private void logSentryError(final String apiUrl, final Exception e) {
        HashMap<String, String> params = new HashMap<>();
        if (apiUrl != null) {
            params.put("url", apiUrl);
        }
        params.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta", "Błąd pobierania dni wizyt", params);
    }

    /**
     * Reads the response code and message again from the connection; an IOException thrown here is
     * caught by the caller's IOException branch, which changes the status to SERVER_ERROR_TOKEN.
     */
    private void logSentryError(final String apiUrl, HttpsURLConnection httpClient, final StringBuilder sb) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        if (apiUrl != null) {
            params.put("url", apiUrl);
        }
        params.put("kod błędu", String.valueOf(httpClient.getResponseCode()));
        params.put("treść błędu", httpClient.getResponseMessage());
        params.put("info", sb.toString());
        params.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta", "Błąd pobierania dni wizyt", params);
    }
}
