/*
 * Loads the facility's workers from a paged JSON API as a BaseTask and puts the result into either
 * a WorkerAdapter or a DoctorAdapter. setUiBeforeLoading shows a non-cancelable spinner dialog.
 * call takes the start URL from getUrlString and reads pages by recursing into
 * getOnePageOfWorkers, which follows meta.next until there is no link. setDataAfterLoading then
 * shows a toast or hands the list to the adapter, and closes the dialog and the swipe spinner.
 * responseType is the shared result state: each page request overwrites it, so the status of the
 * last request made decides what setDataAfterLoading does.
 */
package com.draralia.drwidget_gabinet.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.WorkerAdapter;
import com.draralia.drwidget_gabinet.adapters.visits.DoctorAdapter;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.UserType;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkers extends BaseTask<ArrayList<Worker>> {
    /**
     * Set from the constructor, but cleared at the start of every page request and then refilled
     * from that response's meta; it alone decides whether another page is fetched.
     */
    private String next;
    private DoctorProgressSpinnerDialog progressDialog;
    private final Context context;
    private final Globals globals;
    private final ListView workersList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * When true, no synthetic "all workers" entry is added, and error reports record visit
     * creation as the source instead of the reception worker list.
     */
    private final boolean fromDoctorAdapter;

    private static final String URL_TAG = "GET_WORKERS_URL";
    private static final String RESP_TAG = "GET_WORKERS_RESP";
    private static final String JSON_TAG = "GET_WORKERS_JSON_RESP";
    /**
     * Filled from meta.total_count of the first successful page only; later pages leave it
     * unchanged.
     */
    private Integer totalCounts = null;

    /**
     * Every path through getOnePageOfWorkers and call assigns this. UNAUTHORIZED_TOKEN matches
     * none of the branches in setDataAfterLoading, so a 401 or 403 shows no toast and sets no
     * data.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetWorkers(Context activity, Globals globals, ListView listView, SwipeRefreshLayout swipeRefreshLayout, String next, boolean fromDoctorAdapter){
        this.context = activity;
        this.globals = globals;
        this.workersList = listView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.next = next;
        this.fromDoctorAdapter = fromDoctorAdapter;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_workers));
        progressDialog.setCancelable(false);
        // The context is cast to Activity without a check, so it must be an Activity. The dialog
        // is shown only while that Activity is not finishing.
        if(!((Activity)context).isFinishing() && progressDialog != null && !progressDialog.isShowing()) progressDialog.show();

        // A transparent window background means only the spinner content is drawn.
        if(progressDialog != null && progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public ArrayList<Worker> call() {
        String url = getUrlString();
        int counter = 0;
        ArrayList<Worker> workers = new ArrayList<>();
        // Without a network, no request is made and an empty list is returned with
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(context))
            getOnePageOfWorkers(url,counter, workers);
        else responseType = ApiTokenValues.NO_INTERNET_CONNECTION;

        return workers;
    }

    // Fetches one page and follows the "next" link recursively until all pages are read.
    private void getOnePageOfWorkers(String userString, int counter, ArrayList<Worker> workers){
        HttpsURLConnection urlConnection = null;

        try {

            URL url = new URL(userString);


            Log.d(URL_TAG, userString);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            StringBuilder sb = new StringBuilder();

            int HttpResult = urlConnection.getResponseCode();
            // Cleared before the status is checked, so a failed page never follows a link left
            // over from an earlier page.
            next = null;
            if (HttpResult ==
                    HttpsURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }
                String json = sb.toString();

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject resObj = new JSONObject(json);
                JSONArray jArr = resObj.getJSONArray("objects");

                JSONObject meta = resObj.getJSONObject("meta");
                next = JsonUtils.getString(globals, context, userString, meta, "next");
                if(totalCounts == null) totalCounts = meta.getInt("total_count");

                Log.d(JSON_TAG,jArr.length() + " " + jArr);

                // The synthetic entry with id -1 goes at the head of the list once, on the first
                // page (while the list is still empty). It is added only when that page has at
                // least two objects and the list is not for the doctor adapter. Example: a first
                // page with 3 objects gives "all workers" plus up to 3 medical workers.
                if(jArr.length() > 1 && !fromDoctorAdapter &&  workers.size() < 1){
                    Worker allWorkers = new Worker();
                    allWorkers.setId(-1);
                    allWorkers.setName(globals.getString(R.string.allWorkers));
                    allWorkers.setSurname("");
                    allWorkers.setAcademicDegree("");
                    workers.add(allWorkers);

                }
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject workerObj = jArr.getJSONObject(i);
                    Worker worker = createWorkerFromJson(userString, workerObj);

                    // Workers equal, by Worker's equals, to one already collected are skipped, as
                    // are workers that are not medical, so a repeat across pages is added only
                    // once.
                    if(!workers.contains(worker) && worker.isMedicalWorker()) workers.add(worker);

                    counter++;
                }

            } else if(HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED || HttpResult == HttpsURLConnection.HTTP_FORBIDDEN) {
                // Both 401 and 403 map to UNAUTHORIZED_TOKEN, which stops paging because next
                // stays null.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(userString,urlConnection,sb);
            }
            else {
                // 400, 408, 500, 502, 503 and 504 count as server errors; any other status besides
                // 200, 401 and 403 is unknown. The response body is not read in this branch.
                boolean serverError = false;
                if (HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT//504,502

                        || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT//408,400

                        || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR //500

                        || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE) //503
                    serverError = true;
                if(serverError) responseType  = ApiTokenValues.SERVER_ERROR_TOKEN;
                else responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                logSentryError(userString,urlConnection, sb);
            }
            urlConnection.disconnect();
            Log.d(RESP_TAG, urlConnection.getResponseMessage());

            // A link that is not null, not the text "null" and not empty is treated as a path
            // appended to the core URL. The next page is fetched by recursion on the same thread,
            // so call depth grows with the page count. A network loss between pages ends paging
            // with NO_INTERNET_CONNECTION, and the workers collected so far are kept.
            if (next != null && !next.equals("null") && !next.isEmpty()) {
                String nextURl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), next);

                if (Utils.isNetworkAvailable(context))
                    getOnePageOfWorkers(nextURl,counter, workers);
                else  responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(userString,uhe);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(userString,ioe);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(userString,e);
        } finally {
            // Runs even after the explicit disconnect above, so a connection opened before an
            // exception is still released.
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Fills a Worker one field at a time. A JSONException, for example from a missing
     * personnel_groups array, is reported to Sentry and the partly filled Worker is still returned
     * and considered for the list.
     */
    private Worker createWorkerFromJson(String url, JSONObject object){
        Worker w = new Worker();
        try {
            w.setId(JsonUtils.getInt(globals,context,url, object, "id"));
            w.setName(JsonUtils.getString(globals,context,url, object, "first_name"));
            w.setSurname(JsonUtils.getString(globals,context,url, object, "last_name"));
            w.setPwz(JsonUtils.getString(globals,context,url, object, "pwz"));
            w.setAcademicDegree(JsonUtils.getString(globals,context,url, object, "academic_degree"));
            w.setConfirmed(JsonUtils.getBoolean(globals,context,url, object, "confirmed"));
            w.setErased(JsonUtils.getBoolean(globals,context,url, object, "erased"));
            w.setFacilityOwner(JsonUtils.getBoolean(globals,context,url,object,"is_facility_owner"));
            w.setTherapist(JsonUtils.getBoolean(globals,context,url,object, "is_therapist"));

            JSONArray personnelGroups = object.getJSONArray("personnel_groups");
            ArrayList<UserType> types = new ArrayList<>();
            for(int i = 0; i<  personnelGroups.length(); i++){
                String group = personnelGroups.getString(i);

                // Each group string maps by prefix; a group starting with "DOCTOR" becomes DOCTOR.
                // RECEPTIONIST maps to REGISTRATION and anything else to OTHER. Each entry adds
                // one type, so the list can repeat a type.
                if(group.startsWith("DOCTOR")) types.add(UserType.DOCTOR);
                else if(group.startsWith("NURSE")) types.add(UserType.NURSE);
                else if(group.startsWith("RECEPTIONIST")) types.add(UserType.REGISTRATION);
                else types.add(UserType.OTHER);
            }
            w.setPersonnelGroups(types);
        } catch (JSONException e) {
            e.printStackTrace();
            HashMap<String,String> params = new HashMap<>();
            params.put("json",object.toString());
            SentryUtilsGabinet.logSentryHttpError(globals,context, responseType.name(),"Pracownik", "Błąd tworzenia pracownika z jsona", params);
        }

        return w;
    }


    @Override
    public void setDataAfterLoading(ArrayList<Worker> data) {
        // Error statuses only show a toast and leave the adapter unchanged. On success, the
        // adapter is chosen by type: a WorkerAdapter if the ListView has one, otherwise it is cast
        // to DoctorAdapter, so the ListView's adapter must be one of the two. The dialog and the
        // swipe spinner are closed in every case.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) handleConnectionRefusedError();
        else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) handleUnknownError();
        else if(responseType == ApiTokenValues.SUCCESS_TOKEN){
            boolean isWorkersAdapter = workersList.getAdapter() instanceof WorkerAdapter;

            if(isWorkersAdapter) ((WorkerAdapter) workersList.getAdapter()).setData(data);
            else ((DoctorAdapter) workersList.getAdapter()).setData(data);
        }

        if(progressDialog != null)  progressDialog.dismiss();
        if(swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * All three error handlers show the same message; only responseType tells the causes apart.
     */
    private void handleNoNetworkProblem(){
        Toast.makeText(context, context.getString(R.string.getDoctorsInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError(){
        Toast.makeText(context, context.getString(R.string.getDoctorsInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError(){
        Toast.makeText(context, context.getString(R.string.getDoctorsInterrupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a caught exception with the URL, the current responseType and the screen the list
     * was requested from.
     */
    private void logSentryError(String url, Exception e){
        HashMap<String, String> params = new HashMap<>();
        if (url != null)
            params.put("url", url);
        params.put("typ odpowiedzi", responseType.name());

        if(fromDoctorAdapter) params.put("skąd","z dodawania wizyty");
        else                  params.put("skąd","z listy pracowników (recepcja)");

        SentryUtilsGabinet.logSentryHttpError(globals,context, e, "Pracownicy", "Błąd pobierania informacji o pracownikach", params);
    }

    /**
     * Reports a non-200 response with its code and message. The info entry is always empty here,
     * because the body is read only for status 200. It declares IOException because it queries the
     * connection again. A failure at that point reaches the caller's IOException handler, which
     * sets responseType to SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder sb) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        if (url != null)
            params.put("url", url);
        params.put("kod błędu", String.valueOf(urlConnection.getResponseCode()));
        params.put("treść błędu", urlConnection.getResponseMessage());
        params.put("info", sb.toString());
        params.put("typ odpowiedzi", responseType.name());

        if(fromDoctorAdapter) params.put("skąd","z dodawania wizyty");
        else                  params.put("skąd","z listy pracowników (recepcja)");

        SentryUtilsGabinet.logSentryHttpError(globals,context, responseType.name(),"Pracownicy", "Błąd pobierania informacji o pracownikach", params);
    }
}
