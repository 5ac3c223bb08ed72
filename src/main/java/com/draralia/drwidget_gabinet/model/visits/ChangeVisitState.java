/*
 * Sends one visit-state change to the server as an HTTPS PATCH and then applies the outcome to the
 * app's UI. call() performs the request and sorts the result into responseType, which
 * setDataAfterLoading later reads to choose between updating local data and showing an error
 * toast, so call() must run first. The optional adapter, tiles fragment and withBack flag decide
 * which screens are refreshed after success. Failed requests are reported through
 * SentryUtilsGabinet, together with the target state and the visit.
 */
package com.draralia.drwidget_gabinet.model.visits;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.ReservationAdapter;
import com.draralia.drwidget_gabinet.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.fragments.visits.VisitTilesFragment;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The Boolean result is true on HTTP 200, false on other failures and null when no network is
 * available, but the follow-up step ignores it and branches only on responseType.
 */
public class ChangeVisitState extends BaseTask<Boolean> {
    private final NavigateActivity activity;
    private final Globals globals;
    private final Visit visit;
    private final VisitStates newState;
    private final boolean withBack;
    /**
     * Each constructor fills at most one of these three UI targets and leaves the others null, so
     * setDataAfterLoading refreshes only the one the caller supplied.
     */
    private VisitTilesFragment tiles = null;
    private VisitAdapter visitAdapter = null;
    private ReservationAdapter reservationAdapter = null;
    private final NavController navController;

    /**
     * Starts as unknown error so that any path that never assigns it ends with the generic error
     * toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private static final String URL_TAG = "CHNG_VISIT_ST_URL";
    private static final String PARAMS_TAG = "CHNG_VISIT_ST_PARAMS";
    private static final String RESULT_TAG = "CHNG_VISIT_ST";
    private static final String JSON_TAG = "CHNG_VISIT_ST_JSON_RESP";
    private static final String RESP_TAG = "CHNG_VISIT_ST_RESP";

    public ChangeVisitState(NavigateActivity activity, Globals globals, Visit visit, VisitStates newState, boolean withBack) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.newState = newState;
        this.withBack = withBack;
        // The NavController is looked up at construction, so the activity's layout must already
        // contain nav_host_fragment when the task is created.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    public ChangeVisitState(NavigateActivity activity, Globals globals, Visit visit, VisitStates newState, boolean withBack, ReservationAdapter reservationAdapter) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.newState = newState;
        this.withBack = withBack;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.reservationAdapter = reservationAdapter;
    }

    public ChangeVisitState(NavigateActivity activity, Globals globals, Visit visit, VisitStates newState, boolean withBack, VisitAdapter visitAdapter) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.newState = newState;
        this.withBack = withBack;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.visitAdapter = visitAdapter;
    }

    public ChangeVisitState(NavigateActivity activity, Globals globals, Visit visit, VisitStates newState, boolean withBack, VisitTilesFragment tiles) {
        this.activity = activity;
        this.globals = globals;
        this.visit = visit;
        this.newState = newState;
        this.withBack = withBack;
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.tiles = tiles;
    }

    @Override
    public Boolean call() {
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        HttpsURLConnection network = null;
        String urlString = getUrlString();
        Log.d(URL_TAG, urlString);

        try {
            URL url = new URL(urlString);
            network = (HttpsURLConnection) url.openConnection();

            // The request body is a single JSON object of the form {"state": value}, where the
            // value comes from newState for the current activity.
            network.setRequestMethod("PATCH");
            network.setRequestProperty("Content-Type", "application/json");
            network.setRequestProperty("Accept", "application/json");
            network.setRequestProperty("charset", "utf-8");
            network.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("state", newState.getState(activity));

            Log.d(PARAMS_TAG, String.format("%s", jsonParam));

            try (DataOutputStream os = new DataOutputStream(network.getOutputStream())) {
                os.writeBytes(jsonParam.toString());

                os.flush();
            }

            StringBuilder respBuilder = new StringBuilder();
            int statusCode = network.getResponseCode();
            // Only 200 counts as success. A 204 reply, for example, skips every specific branch
            // below and ends as an unknown error.
            if (statusCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader bReaderResp = new BufferedReader(new InputStreamReader(network.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = bReaderResp.readLine()) != null) {
                    respBuilder.append(line).append("\n");
                }
                bReaderResp.close();

                String result = respBuilder.toString();
                Log.d(RESULT_TAG, result);

                // Success is recorded before the body is parsed. If the body is not valid JSON,
                // the parse throws, the generic catch resets the type to unknown error, and the
                // method returns false.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject jsonObject = new JSONObject(result);
                Log.d(JSON_TAG, jsonObject.toString());

                return true;

            } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;

                createErrorStringForSentry(network, respBuilder);
                logSentryError(urlString, network, respBuilder, newState);
            } else if(statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                // A 400 reply is neither read nor reported to Sentry, and it ends with the same
                // toast as an unknown error.
                responseType = ApiTokenValues.SPECIAL_ERROR;
            } else {
                // Gateway, timeout, internal and unavailable codes (502, 504, 408, 500, 503) count
                // as server errors. Any other code, such as 404, is unknown.
                if (statusCode == HttpsURLConnection.HTTP_BAD_GATEWAY ||
                        statusCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        statusCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT ||
                        statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR ||
                        statusCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                createErrorStringForSentry(network, respBuilder);
                logSentryError(urlString, network, respBuilder, newState);
            }

            // Reached only on non-200 replies, because the success branch has already returned.
            Log.d(RESP_TAG, network.getResponseMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Each catch sets responseType before reporting, because logSentryError records its
            // name.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

            logSentryError(urlString, e, newState);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;

            logSentryError(urlString, e, newState);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

            logSentryError(urlString, e, newState);
        } finally {
            // Runs on every path, including the early return of true, so the connection is always
            // released once it has been opened.
            if (network != null) {
                network.disconnect();
            }
        }
        return false;
    }

    /**
     * Dopisuje treść strumienia błędu odpowiedzi (jeśli istnieje) do buildera, na potrzeby raportu Sentry.
     */
    private void createErrorStringForSentry(HttpsURLConnection network, StringBuilder builder) throws IOException {
        // An IOException while reading the error stream propagates into call()'s IOException
        // catch, which turns the result into a server error.
        if (network.getErrorStream() != null) {
            BufferedReader bReaderErr = new BufferedReader(new InputStreamReader(network.getErrorStream(),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = bReaderErr.readLine()) != null) {
                builder.append(line).append("\n");
            }
            bReaderErr.close();

            Log.d(RESULT_TAG, builder.toString());
        }
    }

    @Override
    public void setDataAfterLoading(Boolean result) {
        // The result argument is not consulted here, so a null from the offline path is handled
        // purely through responseType.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // Both checks run against the visit's state before the update below. Restoring is
            // tested first, and if neither check matches, no tracking event is sent.
            if(VisitStates.isCanBeRecreated(activity, visit.getState())) {
                TrackingApplication.trackerEvent("DODANIE_WIZYTY", "Przywrócenie_wizyty", visit.getVisitId());
            } else if(VisitStates.canBeCanceled(activity, visit.getState())) {
                TrackingApplication.trackerEvent("ANULOWANIE_WIZYTY", "Anulowanie_wizyty", visit.getVisitId());
            }

            // The local copy takes the new state only after success, and the shared flag then asks
            // visit lists to reload from the server.
            visit.setState(newState.getState(activity));
            globals.setShouldLoadVisits(true);

            if (visitAdapter != null)
                visitAdapter.notifyDataSetChanged();

            if (reservationAdapter != null) {
                // The reservation is removed from both the adapter and the shared list, and the
                // shared count drops by exactly one per successful change.
                reservationAdapter.removeReservation(visit);
                globals.getReservations().remove(visit);
                reservationAdapter.notifyDataSetChanged();
                globals.setReservationsCount(globals.getReservationsCount() - 1);
            }

            if (tiles != null) {
                tiles.refreshVisits();
            }

            // Pops the current screen and then opens visit details again with the updated visit
            // under the key "visit", so the details show the new state.
            if (withBack) {
                navController.popBackStack();

                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);

                navController.navigate(R.id.navVisitDetails, bundle);
            }
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION)
            handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN)
            handleConnectionRefusedError();
        else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN)
            handleUnauthorizedProblem();
        else if(responseType == ApiTokenValues.SPECIAL_ERROR)
            handleUnknownError();
        else
            handleUnknownError();
    }

    /**
     * Offline and server-error outcomes show the same message, as the handler below also uses
     * noConnectionEditVisit.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.noConnectionEditVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.noConnectionEditVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.unknownErrorEditVisit), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions. The url entry is added only when the url is non-null, and the map is
     * handed to createVisitSentryInfo with the visit before it is sent.
     */
    private void logSentryError(String url, Exception e, VisitStates newState) {
        HashMap<String, String> info = new HashMap<>();

        if (url != null)
            info.put("url", url);
        info.put("typ odpowiedzi", responseType.name());
        info.put("nowy stan", newState.getState(activity));
        SentryUtilsGabinet.createVisitSentryInfo(info, visit);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta", "Błąd zmiany stanu wizyty", info);
    }

    /**
     * Used for HTTP error replies. It re-reads the response code and message from the already
     * completed connection, and builder carries any error body gathered by
     * createErrorStringForSentry.
     */
    private void logSentryError(String url, HttpsURLConnection network, StringBuilder builder, VisitStates newState) throws IOException {
        HashMap<String, String> info = new HashMap<>();

        if (url != null)
            info.put("url", url);
        info.put("Kod błędu", String.valueOf(network.getResponseCode()));
        info.put("Treść błędu", network.getResponseMessage());
        info.put("info", builder.toString());
        info.put("typ odpowiedzi", responseType.name());
        info.put("nowy stan", newState.getState(activity));
        SentryUtilsGabinet.createVisitSentryInfo(info, visit);

        // Unlike the exception variant, this one passes the response type name where that variant
        // passes the exception.
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta", "Błąd zmiany stanu wizyty", info);
    }
}
