/*
 * Loads a patient's notes page by page over HTTPS as a background task behind a blocking spinner,
 * and hands the collected notes to a NotesAdapter. setUiBeforeLoading builds the dialog and its
 * cancel button. call starts at the first URL, and getOnePageOfNotes recurses through each meta
 * next link, appending to the shared notes list and recording the outcome in responseType. Each
 * page overwrites responseType, so the final value reflects the last page fetched.
 * setDataAfterLoading reads it to show the list or a toast, then closes the dialog and the refresh
 * indicator.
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
import com.draralia.drwidget_gabinet.adapters.patients.NotesAdapter;
import com.draralia.drwidget_gabinet.entity.Note;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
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

public class GetNotes extends BaseTask<ArrayList<Note>> {
    private DoctorProgressSpinnerDialog progressDialog;
    private static final String URL_TAG = "GET_NOTES_URL";
    private static final String RESP_TAG = "GET_NOTES_RESP";
    private static final String JSON_TAG = "GET_NOTES_JSON_RESP";
    private final Context context;
    private final Globals globals;
    private final ListView notesList;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final NotesAdapter adapter;
    /**
     * Accumulates notes from every page. The background fetch appends under this list's lock, and
     * the cancel handler copies it under the same lock.
     */
    private final ArrayList<Note> notes = new ArrayList<>();
    /**
     * Taken from meta total_count of the first page that parses; later pages leave it unchanged.
     */
    private Integer totalCount = null;
    /**
     * Absolute URL of the last page requested through a next link. It starts empty so the first
     * next link cannot match it.
     */
    private String nextUrl = "";
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetNotes(Context context, Globals globals, ListView notesList,
                    SwipeRefreshLayout swipeRefreshLayout, NotesAdapter adapter) {
        this.context = context;
        this.globals = globals;
        this.notesList = notesList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.getting_notes));
        progressDialog.setCancelable(false);
        // The context is cast to Activity, so any other Context throws here; the dialog is shown
        // only while the activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        if (progressDialog != null) {
            // Stops the task and shows the notes gathered from pages finished so far. The copy is
            // made under the lock and handed to the adapter outside it.
            progressDialog.getCancel().setOnClickListener(view -> {
                cancel(true);
                ArrayList<Note> loaded;
                synchronized (notes) {
                    loaded = new ArrayList<>(notes);
                }
                adapter.setData(loaded, notesList);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.cancel();
            });
        }
    }

    @Override
    public ArrayList<Note> call() {
        String urlString = getUrlString();
        if (Utils.isNetworkAvailable(context)) {
            getOnePageOfNotes(urlString, 0);
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return notes;
    }

    /**
     * Fetches one page and appends its notes. If meta gives a next link, it calls itself for that
     * page, so each further page adds a stack frame. page counts notes across pages: a first page
     * of 20 notes passes 20 to the second call.
     */
    private void getOnePageOfNotes(String urlString, int page) {
        Log.d(URL_TAG, urlString);
        try {
            URL url = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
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
            if (responeCode == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } finally {
                    conn.disconnect();
                }

                String resp = sb.toString();
                Log.d(RESP_TAG, resp);
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                // Success is set before parsing. Invalid JSON, or a missing objects or meta field,
                // makes the catch below record a server error instead.
                JSONObject jsonObject = new JSONObject(resp);
                Log.d(JSON_TAG, jsonObject.toString());

                JSONArray jsonArray = jsonObject.getJSONArray("objects");
                JSONObject metaData = jsonObject.getJSONObject("meta");
                if (totalCount == null) {
                    totalCount = JsonUtils.getInt(globals, context, urlString, metaData,
                            "total_count");
                }

                String nextPageString;
                // A JSON null next gives null here, and the literal string "null" is rejected
                // below, so either one marks the last page.
                if (!metaData.isNull("next")) {
                    nextPageString = JsonUtils.getString(globals, context, urlString, metaData,
                            "next");
                } else {
                    nextPageString = null;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    Note note = createNoteFromJson(urlString, jsonArray.getJSONObject(i));
                    synchronized (notes) {
                        notes.add(note);
                    }
                    page++;
                }
                // Follow the next page link; a missing network or a repeated link ends paging as an error
                if (nextPageString != null && !nextPageString.equals("null")) {
                    // The request URL is the core URL chosen by globals.isProd() followed directly
                    // by the next link. If a later page returns the same link, the built URL
                    // equals nextUrl and paging stops.
                    if (Utils.isNetworkAvailable(context) && !nextUrl.equals(String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()), nextPageString))) {
                        nextUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                nextPageString);
                        // Cancellation is checked only between pages, so a cancel during a request
                        // takes effect after that page's notes are added.
                        if (isCancelled()) {
                            return;
                        }
                        getOnePageOfNotes(nextUrl, page);
                    } else {
                        responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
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
        }
    }

    /**
     * Builds a Note whose author is "first last" when an author object is present and not null,
     * otherwise an empty string. On a JSONException the fields set so far remain, an error report
     * with the raw JSON is sent, and the partly filled note is still returned.
     */
    private Note createNoteFromJson(String urlString, JSONObject jsonObject) {
        Note n = new Note();
        try {
            n.setDate(JsonUtils.getString(globals, context, urlString, jsonObject, "addition_date"));

            if (jsonObject.has("author") && !jsonObject.isNull("author")) {
                JSONObject authorJson = jsonObject.getJSONObject("author");
                String surname = JsonUtils.getString(globals, context, urlString, authorJson, "last_name");
                String name = JsonUtils.getString(globals, context, urlString, authorJson, "first_name");
                n.setAuthor(String.format("%s %s", name, surname));
            } else {
                n.setAuthor("");
            }
            n.setTitle(JsonUtils.getString(globals, context, urlString, jsonObject, "title"));
            n.setText(JsonUtils.getString(globals, context, urlString, jsonObject, "text"));

        } catch (JSONException e) {
            e.printStackTrace();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("json", jsonObject.toString());
            SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(),
                    "Notatka", "Błąd tworzenia " +
                            "jsona", hashMap);
        }
        return n;
    }

    @Override
    public void setDataAfterLoading(ArrayList<Note> result) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            adapter.setData(notes, notesList);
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
        Toast.makeText(context, context.getString(R.string.getNotesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.getNotesInterrupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.getNotesInterrupted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel(boolean mayInterryptIfRunning) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.cancel(true);
    }

    /**
     * Report for thrown exceptions, carrying only the URL if present and the response type, sent
     * with the exception itself.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (urlString != null) {
            hashMap.put("url", urlString);
        }
        hashMap.put("typ odpowiedzi", responseType.name());

        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "Notatka", "Błąd pobierania " +
                "notatek dla pacjenta", hashMap);
    }

    /**
     * Report for non-200 responses. It re-reads the status code and message from the connection,
     * then adds the collected text and the response type, which also serves as the report's
     * message.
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
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Notatka",
                "Błąd pobierania notatek dla pacjenta", hashMap);
    }

}
