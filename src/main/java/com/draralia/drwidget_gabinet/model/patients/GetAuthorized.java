/*
 * Loads the people authorized for a patient with one HTTPS GET, running as a background task
 * behind a blocking spinner, and hands them to an AuthorizedAdapter. setUiBeforeLoading builds the
 * dialog and wires its cancel button. call checks the network, fetches and parses the response
 * into the shared authorized list, and records the outcome in responseType. setDataAfterLoading
 * then reads that field to either push the list to the adapter or show a toast, and closes the
 * dialog and the swipe indicator. Every failure path also sends an error report through
 * SentryUtilsGabinet carrying the URL, the response type and, when known, the patient.
 */
package com.draralia.drwidget_gabinet.model.patients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.patients.AuthorizedAdapter;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthorized extends BaseTask<ArrayList<AuthorizedPerson>> {
    /**
     * Created in setUiBeforeLoading and null until then, which is why cancel and
     * setDataAfterLoading check it before dismissing.
     */
    private DoctorProgressSpinnerDialog progressDialog;
    private static final String URL_TAG = "GET_AUTHORIZE_URL";
    private static final String RESP_TAG = "GET_AUTHORIZE_RESP";
    private static final String JSON_TAG = "GET_AUTHORIZE_JSON_RESP";
    private final Context context;
    private final Globals globals;
    private final ListView authorizedList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final AuthorizedAdapter adapter;
    /**
     * Filled by the background fetch and copied by the cancel button handler, so additions and
     * that copy both lock on this list.
     */
    private final ArrayList<AuthorizedPerson> authorized = new ArrayList<>();
    /**
     * Only used to add the patient id and full name to error reports; when it is null those
     * entries are left out.
     */
    private final Patient patient;
    /**
     * Outcome of the fetch. It starts as unknown error, so a run that never assigns it still ends
     * with the generic failure toast. It is written during call and read by setDataAfterLoading
     * and the report helpers.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetAuthorized(Context context, Globals globals, ListView authorizedList,
                         SwipeRefreshLayout swipeRefreshLayout, AuthorizedAdapter adapter, Patient patient) {
        this.context = context;
        this.globals = globals;
        this.authorizedList = authorizedList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
        this.patient = patient;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.getting_authorized));
        progressDialog.setCancelable(false);
        // The context is cast to Activity, so any other Context throws here; the dialog is shown
        // only while the activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        if (progressDialog != null) {
            // The cancel button stops the task, then shows whatever people were parsed before the
            // stop. It uses a copy taken under the lock, so later background additions cannot
            // change the list the adapter holds.
            progressDialog.getCancel().setOnClickListener(view -> {
                cancel(true);
                synchronized (authorized) {
                    adapter.setData(new ArrayList<>(authorized), authorizedList);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.cancel();
            });
        }

    }

    @Override
    public ArrayList<AuthorizedPerson> call() {
        String urlString = getUrlString();
        if (Utils.isNetworkAvailable(context)) {
            getOnePageOfAuthorized(urlString, 0);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return authorized;
    }

    /**
     * Performs one GET against urlString and appends each parsed person to authorized. The outcome
     * goes into responseType instead of being thrown, and the finally block disconnects whenever a
     * connection was opened.
     */
    private void getOnePageOfAuthorized(String urlString, int page) {
        Log.d(URL_TAG, urlString);
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            // Both timeouts are 10 seconds, converted to 10000 milliseconds for the int-based
            // setters.
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10L));
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10L));
            conn.connect();

            StringBuilder sb = new StringBuilder();
            int responeCode = conn.getResponseCode();
            String responseMsg = conn.getResponseMessage();
            Log.d(RESP_TAG, String.format("%d: %s", responeCode, responseMsg));
            // Only a 200 response has its body read; each line is re-joined with a trailing
            // newline.
            if (responeCode == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }

                String resp = sb.toString();
                Log.d(RESP_TAG, resp);
                // Success is recorded before parsing. If the body is not valid JSON or lacks
                // authorized_people, the catch below replaces it with a server error.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject jsonObject = new JSONObject(resp);
                Log.d(JSON_TAG, jsonObject.toString());

                JSONArray jsonArray = jsonObject.getJSONArray("authorized_people");
                // Each array element becomes one AuthorizedPerson; an empty array still counts as
                // success and yields an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    AuthorizedPerson authorizedPerson = createAuthorizedFromJson(urlString, jsonArray.getJSONObject(i));
                    synchronized (authorized) {
                        authorized.add(authorizedPerson);
                    }
                }
            } else if (responeCode == HttpsURLConnection.HTTP_UNAUTHORIZED || responeCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(urlString, conn, sb);
            } else if (responeCode == HttpsURLConnection.HTTP_BAD_GATEWAY || responeCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                    || responeCode == HttpsURLConnection.HTTP_BAD_REQUEST || responeCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                    || responeCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responeCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, conn, sb);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, conn, sb);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Maps one JSON object to an AuthorizedPerson, passing globals, context and the request URL to
     * JsonUtils with each key. The address keys sit flat on the same object as the person and are
     * gathered into a separate Address.
     */
    private AuthorizedPerson createAuthorizedFromJson(String urlString, JSONObject authorizedJson) {
        AuthorizedPerson authorizedPerson = new AuthorizedPerson();
        authorizedPerson.setId(JsonUtils.getInt(globals, context, urlString, authorizedJson, "id"));
        authorizedPerson.setAffinity(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "affinity"));
        authorizedPerson.setSurname(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "last_name"));
        authorizedPerson.setName(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "first_name"));
        authorizedPerson.setConditions(JsonUtils.getBoolean(globals, context, urlString, authorizedJson,
                "conditions"));
        authorizedPerson.setDocuments(JsonUtils.getBoolean(globals, context, urlString, authorizedJson,
                "documents"));
        authorizedPerson.setRecipesAndReferrals(JsonUtils.getBoolean(globals, context, urlString, authorizedJson,
                "recipes_and_referrals"));

        authorizedPerson.setPhone(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "phone"));
        authorizedPerson.setDocumentNumber(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "identity_num"));
        Address address = new Address();
        address.setStreet(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "street"));
        address.setStreetNumber(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "street_number"));
        address.setFlatNumber(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "flat_number"));
        address.setPostalCode(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "postal_code"));
        address.setCity(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "city"));
        address.setCountry(JsonUtils.getString(globals, context, urlString, authorizedJson,
                "country"));
        authorizedPerson.setAddress(address);

        return authorizedPerson;
    }

    @Override
    public void setDataAfterLoading(ArrayList<AuthorizedPerson> result) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            adapter.setData(authorized, authorizedList);
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            handleUnknownError();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(context, context.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * No network, server error and unknown error all show the same interrupted message; only
     * unauthorized has its own text.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.getAuthorizedInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getAuthorizedInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getAuthorizedInterrupted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel(boolean mayInterryptIfRunning) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.cancel(mayInterryptIfRunning);
    }

    /**
     * Report for thrown exceptions. It includes the URL if present, the response type and the
     * patient details, and is sent together with the exception itself.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (urlString != null) {
            hashMap.put("url", urlString);
        }
        hashMap.put("typ odpowiedzi", responseType.name());
        addPatientInfo(hashMap);

        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Osoby upoważnione", "Błąd " +
                "pobierania osób upoważnionych dla pacjenta", hashMap);
    }

    private void addPatientInfo(HashMap<String, String> hashMap) {
        if (patient != null) {
            hashMap.put("pacjentId", String.valueOf(patient.getId()));
            hashMap.put("pacjent", String.format("%s %s", patient.getName(), patient.getSurname()));
        }
    }

    /**
     * Report for non-200 responses. It re-reads the status code and message from the connection,
     * then adds the collected text and the response type, which also serves as the report's
     * message. It can throw IOException because getResponseCode can.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String, String> hashMap = new HashMap<>();
        if (urlString != null) {
            hashMap.put("url", urlString);
        }
        hashMap.put("kod błędu", String.valueOf(conn.getResponseCode()));
        hashMap.put("treść błędu", conn.getResponseMessage());
        hashMap.put("info", sb.toString());
        hashMap.put("typ odpowiedzi", responseType.name());
        addPatientInfo(hashMap);

        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Osoby " +
                "upoważnione", "Błąd pobierania osób upoważnionych dla pacjenta", hashMap);
    }

}
