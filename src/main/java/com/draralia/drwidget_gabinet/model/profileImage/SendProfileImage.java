/*
 * Uploads a Bitmap as the logged-in user's profile image and reports the outcome to the user.
 * setUiBeforeLoading shows a spinner. call() writes the photo to a JPEG file, posts it as
 * multipart form data together with the token, and sorts the reply into the responseType and
 * responseText fields. setDataAfterLoading reads those two fields and the returned image path to
 * dismiss the spinner, show a toast or log off, or on success store the new image link and pop the
 * navigation back stack. from and getFileName are separate helpers that copy a content Uri into a
 * named temp file.
 */
package com.draralia.drwidget_gabinet.model.profileImage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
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
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.model.MultipartUtility;
import com.draralia.drwidget_gabinet.model.NotOkStatus;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The String result is the server's "image" value, returned by call() only on success and null
 * otherwise.
 */
public class SendProfileImage extends BaseTask<String> {

    private final NavigateActivity activity;
    private final Globals globals;
    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN and keeps that value when a NotOkStatus carries a status
     * outside the mapped codes (for example 404), so setDataAfterLoading then shows the saveFail
     * toast through handleUnknownError.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Stays empty when there is no network or when an exception is thrown before the reply is
     * read.
     */
    private String responseText = "";

    private static final String RESULT_TAG = "SEND_PROF_IMG";
    private static final String URL_TAG = "SEND_PROF_IMG_URL";
    private static final String PARAMS_TAG = "SEND_PROF_IMG_PARAMS";
    private static final String RESP_TAG = "SEND_PROF_IMG_RESP";
    /**
     * TOO_BIG and LIMIT are lower-case substrings that are searched for in the lower-cased reply
     * text.
     */
    private static final String TOO_BIG = "size";
    private static final String LIMIT = "limit";
    private final Bitmap photo;
    /**
     * Only chooses the tracking label on success and the "skąd" value in error reports.
     */
    private final boolean fromAparat;
    private final NavController navController;

    public SendProfileImage(final NavigateActivity activity, final Globals globals, final Bitmap photo, final boolean fromAparat) {
        this.activity = activity;
        this.globals = globals;
        this.photo = photo;
        this.fromAparat = fromAparat;
        // Looked up at construction, so the activity must already host nav_host_fragment; it is
        // used only to pop back after a successful upload.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * The extension keeps its dot. For example "scan.v2.jpg" gives ["scan.v2", ".jpg"], "README"
     * gives ["README", ""] and ".hidden" gives ["", ".hidden"].
     */
    private static String[] splitFileName(final String fileName) {
        String name = fileName;
        String extension = "";
        final int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[]{name, extension};
    }

    /**
     * Returns the target path whether or not renameTo succeeded. When the target equals the
     * source, nothing on disk is touched.
     */
    private static File rename(final File file, final String newName) {
        final File newFile = new File(file.getParent(), newName);
        if (!newFile.equals(file)) {
            // A file that already has the target name is deleted first, because File.renameTo's
            // behaviour with an existing target depends on the platform.
            if (newFile.exists() && newFile.delete()) {
                Log.d("FileUtil", "Delete old " + newName + " file");
            }

            if (file.renameTo(newFile)) {
                Log.d("FileUtil", "Rename file to " + newName);
            }
        }

        return newFile;
    }

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Moves up to 4096 bytes per read until read returns -1. Neither stream is flushed or closed
     * here, so the caller owns both.
     */
    private void copy(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }
    /**
     * For a display name "photo.jpg" a temp file "photo___<random>.jpg" is created and then
     * renamed to "photo.jpg" in the same temp directory. With no name the prefix is just "___" and
     * the random temp name is kept.
     */
    public File from(final Context context, final Uri uri, final String url) throws IOException {
        final InputStream inputStream = context.getContentResolver().openInputStream(uri);
        final String displayName = getFileName(context, uri, url);
        // Only the last path segment is kept so the file stays in the temp directory.
        final String fileName = displayName != null ? new File(displayName).getName() : null;
        final String[] splitName = splitFileName(fileName != null ? fileName : "");
        // File.createTempFile needs a prefix of at least 3 characters, so the base name is padded
        // to accept short names like "ab".
        final File createdFile = File.createTempFile(splitName[0] + "___", splitName[1]);
        final File tempFile = fileName != null ? rename(createdFile, fileName) : createdFile;
        // Removal is tied only to JVM exit, so the file stays on disk while the process runs.
        tempFile.deleteOnExit();
        FileOutputStream out = null;
        try {
            // If the output file cannot be opened, out stays null and the failure is reported with
            // the file name under "nazwa pliku".
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(tempFile), tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            final HashMap<String,String> map = new HashMap<>();
            map.put("nazwa pliku", fileName);
            logSentryError(url, e, map);
        }
        // Both streams are closed, a null one skipped, also when the copy fails.
        try (InputStream input = inputStream; OutputStream output = out) {
            if (input != null) {
                copy(input, output);
            }
        }

        return tempFile;
    }

    public String getFileName(final Context context, final Uri uri, final String url) {
        String result = null;
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
            try (final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
                final HashMap<String,String> map = new HashMap<>();
                map.put("uri scheme", uri.getScheme());
                logSentryError(url, e, map);
            }
        }

        if (result == null && uri != null) {
            result = uri.getPath();
            if (result != null) {
                final int cut = result.lastIndexOf(File.separator);
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }

        }

        return result;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The dialog is created here, so this must run before setDataAfterLoading, which dismisses
        // it without a null check.
        progressDialog = new DoctorProgressSpinnerDialog(activity);
        progressDialog.setProgressStyle(0);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(activity.getString(R.string.wait));
        progressDialog.setMessage(activity.getString(R.string.sendingProfileImage));
        // Not cancelable, so the user cannot dismiss the spinner while the upload is still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String call() {
        // Without a network no request is made, and call() returns null with
        // NO_INTERNET_CONNECTION.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        } else {
            final String urlString = getUrlString();
            Log.d(URL_TAG, urlString);
            try {
                final MultipartUtility multipart = new MultipartUtility(urlString, "UTF-8");
                // The photo always goes to the same name in the app's external files directory, so
                // each upload overwrites the previous file.
                final File file = new File(activity.getExternalFilesDir(null) + "/ppp.jpg");
                OutputStream outputStream =  new BufferedOutputStream(SentryFileOutputStream.Factory.create(new FileOutputStream(file), file));
                photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //100-best quality
                // The stream is closed before addFilePart so that the buffered JPEG bytes are on
                // disk when the file part is read.
                outputStream.close();
                Log.d("FILE", file.getAbsolutePath());

                multipart.addFormField("access_token", globals.getToken());
                multipart.addFilePart("image", file);

                Log.d(PARAMS_TAG, multipart.toString());

                // Only the first line of the reply is used, and it is parsed as JSON. A plain-text
                // reply makes the JSONObject constructor throw, which ends in the generic catch as
                // UNKNOWN_ERROR_TOKEN, so the size and limit tests below apply only to JSON
                // replies without "image".
                final List<String> response = multipart.finish();

                responseText = response.get(0);
                Log.d(RESP_TAG, responseText);
                final JSONObject jsonObject = new JSONObject(responseText);
                // This checks for an "image" key in the reply, and it runs before the size and
                // limit tests.
                if (jsonObject.has("image")) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    // The returned value is a path that setDataAfterLoading later appends to the
                    // core URL.
                    return JsonUtils.getString(globals, activity, urlString, jsonObject, "image");
                }

                // Both words are matched case-insensitively here. setDataAfterLoading later picks
                // the toast by the same case-insensitive LIMIT match.
                if (responseText.toLowerCase().contains(TOO_BIG) || responseText.toLowerCase().contains(LIMIT)) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    logSentryError(urlString, responseText);
                } else if (responseText.equals(activity.getString(R.string.no_api_access))) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                    logSentryError(urlString, responseText);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlString, responseText);
                }

                // Reached only on the non-success branches, since success returns early.
                final String value = String.format("%s: %s", responseType.name(), responseText);
                Log.d(RESP_TAG, value);
            } catch (final NotOkStatus notOkStatus) {
                notOkStatus.printStackTrace();
                final int status = notOkStatus.getStatus();
                if (status == HttpURLConnection.HTTP_BAD_REQUEST
                        || status == HttpURLConnection.HTTP_FORBIDDEN
                        || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, notOkStatus);
                } else if (status == HttpURLConnection.HTTP_BAD_GATEWAY
                        || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                        || status == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || status == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || status == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlString, notOkStatus);
                }
            } catch (UnknownHostException | ConnectException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(urlString, e);
            } catch (final IOException e) {
                e.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(urlString, e);
            } catch (final Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(urlString, e);
            }
            Log.d(RESULT_TAG, responseText);
        }
        // Every path except success ends here with null, so setDataAfterLoading must rely on
        // responseType rather than on result.
        return null;
    }

    @Override
    public void setDataAfterLoading(String result) {
        // The spinner is dismissed before any branch, so it also closes on every failure.
        progressDialog.dismiss();
        Log.d(RESULT_TAG, responseText);
        if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // A reply containing "limit" gets the too-many-files toast. Any other SPECIAL_ERROR
            // reply, meaning one that matched only "size", gets the file-too-big toast.
            if (responseText.toLowerCase().contains(LIMIT)) Toast.makeText(activity, activity.getString(R.string.tooManyFiles), Toast.LENGTH_SHORT).show();
            else Toast.makeText(activity, activity.getString(R.string.file_too_big), Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleNoMobilePermissionError();
            // The toast is shown first and then the user is logged off.
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Toast.makeText(activity, activity.getString(R.string.saveSuccessImage), Toast.LENGTH_SHORT).show();
            TrackingApplication.trackerEvent("ZAPISANIE_ZDJ_PROFILOWEGO", fromAparat ? "z aparatu" : "z galerii");
            // The core URL for the current environment and result are joined with no separator, so
            // result must already fit that prefix.
            globals.getLoggedUser().setImageLink( String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), result));
            navController.popBackStack();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else Toast.makeText(activity, activity.getString(R.string.saveFail), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorizedProblem() {
        Toast.makeText(activity, activity.getString(R.string.noPermissions), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(activity, activity.getString(R.string.no_connection_photo_not_sended), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused_photo_not_sended), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(activity, activity.getString(R.string.saveFail), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError() {
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * All three logSentryError overloads add the url when it is not null, the current responseType
     * name, and the photo and source details from createSentryAdditional.
     */
    private void logSentryError(final String url, final Exception e) {
        final HashMap<String,String> map = new HashMap<>();
        if (url != null) map.put("url", url);
        map.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(map);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zdjęcie profilowe",
                "Błąd wysyłania dokumentu", map);
    }

    /**
     * Used when the server replied but without success: the responseType name is reported as the
     * error, and the reply text goes into the map.
     */
    private void logSentryError(final String url, final String message) {
        final HashMap<String,String> map = new HashMap<>();
        if (url != null) map.put("url", url);
        map.put("treść błędu", message);
        map.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(map);

        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Zdjęcie profilowe",
                "Błąd wysyłania dokumentu", map);
    }

    /**
     * Adds its entries into the caller's map, so that map's own keys, such as the file name or the
     * Uri scheme, are sent along with them.
     */
    private void logSentryError(final String url, final Exception e, final HashMap<String,String> map) {
        if (url != null) map.put("url", url);
        map.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(map);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Zdjęcie profilowe",
                "Błąd wysyłania dokumentu", map);
    }

    private void createSentryAdditional(final HashMap<String,String> map) {
        // photo is a Bitmap, so this records its toString, not a location.
        if (photo != null) map.put("url zdjecia", photo.toString());
        else map.put("url zdjecia", "null");
        if (fromAparat)
            map.put("skąd", "aparat");
        else map.put("skąd", "galeria");
    }
}
