/*
 * Fetches the logged-in user's profile image path from a web API and shows the downloaded picture
 * in a rounded portrait view. call() performs the HTTPS GET, records the outcome in the
 * responseType field and returns the JSON "image" value, or null on any failure.
 * setDataAfterLoading then reads responseType to either build the full image URL and download the
 * bitmap, show an error toast, or log the user off. The two methods share state only through
 * responseType, so call() must finish before setDataAfterLoading runs.
 */
package com.draralia.drwidget_gabinet.model.profileImage;

import static java.net.HttpURLConnection.HTTP_BAD_GATEWAY;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.libroundedimageview.RoundedImageView;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetProfileImage extends BaseTask<String> {
    private static final String URL_TAG = "GET_PROF_IMG_URL";
    private static final String JSON_TAG = "GET_PROF_IMG_JSON_RESP";
    private static final String RESP_TAG = "GET_PROF_IMG_RESP";
    private final NavigateActivity activity;
    private final Globals globals;
    private final RoundedImageView doctorPortret;
    /**
     * Starts as the unknown-error value, so if call() returns early because there is no logged
     * user or user id, setDataAfterLoading takes its final branch: it shows the unknown-error
     * toast and logs off when the token is missing.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetProfileImage(NavigateActivity activity, Globals globals, RoundedImageView doctorPortret) {
        this.activity = activity;
        this.globals = globals;
        this.doctorPortret = doctorPortret;
    }

    @Override
    public String call() {
        LoggedUser lu = globals.getLoggedUser();
        if (lu != null && globals.getLoggedUser().getId() != null) {
            // Network availability is checked both before and after the URL is built; either check
            // failing sets NO_INTERNET_CONNECTION and no request is sent.
            if (Utils.isNetworkAvailable(activity)) {
                String webAPI_URL = getUrlString();
                if (Utils.isNetworkAvailable(activity)) {
                    Log.d(URL_TAG, webAPI_URL);
                    HttpsURLConnection connection = null;
                    try {
                        URL url = new URL(webAPI_URL);
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestMethod("GET");
                        connection.connect();

                        String response;
                        StringBuilder builder = new StringBuilder();
                        // The status code alone picks the branch; the body is read only on 200, so
                        // the builder stays empty for every error status.
                        final int responseCode = connection.getResponseCode();
                        if (responseCode == HTTP_OK) {
                            try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
                            )) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line).append("\n");
                                }
                            }

                            response = builder.toString();
                            // The success value is set before parsing, but a JSON parse failure is
                            // caught by the generic catch below, which overwrites it with
                            // UNKNOWN_ERROR_TOKEN.
                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                            JSONObject json = new JSONObject(response);

                            Log.d(JSON_TAG, json.toString());
                            // Returning here still runs the finally block, so the connection is
                            // disconnected on the success path too.
                            return JsonUtils.getString(globals, activity, webAPI_URL, json, "image");
                        } else if (responseCode == HTTP_UNAUTHORIZED || responseCode == HTTP_FORBIDDEN) {
                            // Both 401 and 403 map to the unauthorized value, which makes
                            // setDataAfterLoading show a permission toast and log the user off.
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            logSentryError(webAPI_URL, connection, builder);
                        } else if (responseCode == HTTP_BAD_GATEWAY || responseCode == HTTP_GATEWAY_TIMEOUT
                                || responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_CLIENT_TIMEOUT
                                || responseCode == HTTP_INTERNAL_ERROR || responseCode == HTTP_UNAVAILABLE) {
                            // Statuses 400, 408, 500, 502, 503 and 504 are grouped as server
                            // errors; any other non-200 status, for example 404, falls through to
                            // the unknown-error branch.
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(webAPI_URL, connection, builder);
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(webAPI_URL, connection, builder);
                        }

                        connection.disconnect();
                        Log.d(RESP_TAG, connection.getResponseMessage());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                        logSentryError(webAPI_URL, e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        // This catch also receives IOExceptions thrown by the status-based
                        // logSentryError overload when it rereads the response code.
                        logSentryError(webAPI_URL, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(webAPI_URL, e);
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                } else {
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                }
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        // Reached on every path except a successful parse, so null always comes with a non-success
        // responseType.
        return null;
    }


    @Override
    public void setDataAfterLoading(String response) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (globals.getToken() != null && responseType != ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
                // The link is the environment core URL chosen by isProd() with the returned path
                // appended directly, with no separator added; for example, core "C" and path "p"
                // give "Cp".
                globals.getLoggedUser().setImageLink(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), response));

                // The image is downloaded on a new thread, and the view is changed only inside
                // runOnUiThread, because Android views may be touched only from the UI thread.
                new Thread(() -> {
                    try {
                        final Bitmap bitmap;
                        try (InputStream imageStream = new URL(globals.getLoggedUser().getImageLink()).openStream()) {
                            // decodeStream returns null when the bytes are not a decodable image,
                            // which triggers the vector-drawable fallback below.
                            bitmap = BitmapFactory.decodeStream(imageStream);
                        }
                        if (activity != null)
                            activity.runOnUiThread(() -> {
                                if (bitmap != null)
                                    doctorPortret.setImageBitmap(bitmap);
                                else
                                    doctorPortret.setVectorDrawableId(R.drawable.ic_doc_circ);
                            });
                    } catch (IOException e) {
                        // A failed download is only printed, so the portrait keeps whatever it
                        // showed before and no toast appears.
                        e.printStackTrace();
                    }
                }).start();
            } else {
                // Reached only when a token exists and responseType is some value other than the
                // four handled above.
                handleUnknownError();
            }
        } else {
            handleUnknownError();


            if (globals.getToken() == null) {
                MainActivity.logOff(activity, globals,  true);
            }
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
     * Used for thrown exceptions; each catch sets responseType before calling this so the reported
     * type matches the failure.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) extras.put("url", url);
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Wizyta", "Błąd pobierania wizyty", extras);
    }

    /**
     * Used for non-200 statuses; it reads the code and message from the still-open connection, and
     * the "info" entry carries the builder, which is empty at every call site because the body is
     * read only on 200.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder builder) throws IOException {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) extras.put("url", url);
        extras.put("kod błędu", String.valueOf(connection.getResponseCode()));
        extras.put("treść błędu", connection.getResponseMessage());
        extras.put("info", builder.toString());
        extras.put("typ odpowiedzi", responseType.name());
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Wizyta", "Błąd pobierania wizyty", extras);
    }
}
