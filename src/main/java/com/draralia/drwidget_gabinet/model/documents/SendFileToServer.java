/*
 * Uploads a document to the server as a multipart POST, either for the selected patient or for the
 * doctor, and reports the outcome to the user. setUiBeforeLoading shows a spinner that
 * setDataAfterLoading dismisses, so it must run first. call() sends the token, the optional
 * patient id, the note and the file, then maps the JSON reply or the exception to responseType
 * and, on success, builds a Document. Gallery picks are first copied to a named temp file through
 * from and getFileName, which also set fileName. setDataAfterLoading reads responseType,
 * responseText and fileName to pick a toast, a log-off or navigation.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.MultipartUtility;
import com.draralia.drwidget_gabinet.model.NotOkStatus;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SendFileToServer extends BaseTask<Document> {
    private static final String RESULT_TAG = "G_SEND_DOC";
    private static final String PARAMS_TAG = "G_SEND_DOC_PARAMS";
    private static final String URL_TAG = "G_SEND_DOC_URL";
    private static final String RESP_TAG = "G_SEND_DOC_RESP";
    /**
     * InputStream.read returns -1 at end of stream; copy loops until it sees this value, moving at
     * most 4096 bytes per read.
     */
    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Both words are matched as substrings of the lowercased reply or message in call() to choose
     * SPECIAL_ERROR; setDataAfterLoading then tests LIMIT again to pick between the two toasts.
     */
    private static final String TOO_BIG = "size";
    private static final String LIMIT = "limit";

    private final NavigateActivity activity;
    private final Patient patient;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a NotOkStatus whose code matches neither list in call()
     * leaves this value in place and the user sees the generic failure toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private DoctorProgressSpinnerDialog progressDialog;
    /**
     * Stays empty when the request fails before a reply is read, so the size and limit checks in
     * setDataAfterLoading find nothing in that case.
     */
    private String responseText = "";
    private final Globals globals;
    private final String documentNote;
    private final String documentName;
    /**
     * Set only by from(), so it stays null on the camera path, and call() then falls back to
     * documentName or the photo path.
     */
    private String fileName;
    private final boolean shouldDelete;
    private final boolean fromAparat;
    private final NavController navController;

    public SendFileToServer(NavigateActivity activity, Patient patient, Globals globals, String documentNote, String documentName, boolean shouldDelete, boolean fromAparat) {
        super();
        this.activity = activity;
        this.patient = patient;
        this.globals = globals;
        this.documentNote = documentNote;
        this.documentName = documentName;
        this.shouldDelete = shouldDelete;
        this.fromAparat = fromAparat;
        // Looked up at construction, so the activity must already host nav_host_fragment when the
        // task is created.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Splits at the last dot and keeps the dot with the extension: "scan.v2.pdf" gives ["scan.v2",
     * ".pdf"], "README" gives ["README", ""], and ".bashrc" gives ["", ".bashrc"].
     */
    private static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[]{name, extension};
    }

    /**
     * Keeps only the text after the last '/' or platform separator: "docs/x.pdf" gives "x.pdf".
     * Empty results such as "dir/", and "." or "..", give null, so the caller never gets a bare
     * directory reference.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
        String segment = name.substring(cut + 1);
        if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
            return null;
        }
        return segment;
    }

    /**
     * Renames within the same directory, first deleting any file already holding the target name.
     * The target path is returned whether or not renameTo succeeded, and later writes go to that
     * path.
     */
    private static File rename(File file, String newName) {
        File newFile = new File(file.getParent(), newName);
        if (!newFile.equals(file)) {
            if (newFile.exists() && newFile.delete()) {
                Log.d("FileUtil", "Delete old " + newName + " file");
            }
            if (file.renameTo(newFile)) {
                Log.d("FileUtil", "Rename file to " + newName);
            }
        }
        return newFile;
    }

    /**
     * Uses the patient's photo path when the patient has one, otherwise the doctor's. It deletes
     * the file, then removes the MediaStore row whose DATA column equals that path; single quotes
     * are doubled so a path like "O'Brien.jpg" becomes 'O''Brien.jpg' inside the SQL literal.
     */
    public static void deleteImage(Patient patient, Activity activity, Globals globals) {
        File file = null;
        if (patient != null && patient.getPhotoUri() != null) {
            file = new File(patient.getPhotoUri());
        } else if (globals.getDoctorPhotoUri() != null) {
            file = new File(globals.getDoctorPhotoUri());
        }

        if (file != null) {
            if (!file.delete())
                Log.v("SEND", String.format("%s%s", activity.getString(R.string.fileNotRemoved), file.getName()));

            if (patient != null) {
                activity.getContentResolver()
                        .delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.format(
                                        "%s='%s'",
                                        MediaStore.Images.Media.DATA,
                                        patient.getPhotoUri().replaceAll("'", "''")),
                                null);
            } else {
                activity.getContentResolver()
                        .delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.format(
                                        "%s='%s'",
                                        MediaStore.Images.Media.DATA,
                                        globals.getDoctorPhotoUri().replaceAll("'", "''")),
                                null);
                // Only the doctor path is cleared here; a patient's photo path is left on the
                // Patient.
                globals.setDoctorPhotoUri(null);
            }
        }
    }

    private void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Copies the content behind the URI into a temp file named after the source's display name and
     * records that name in fileName, which call() later uses as the document's filename.
     */
    public File from(Context context, Uri uri, String url) throws IOException {

        InputStream inputStream = context.getContentResolver().openInputStream(uri);

        fileName = getFileName(context, uri, url);
        String[] splitName = splitFileName(fileName);
        // createTempFile needs a prefix of at least three characters, so a shorter name part such
        // as "a" in "a.pdf" is padded; the file is renamed to the real name right after.
        File tempFile = File.createTempFile(splitName[0].length() < 3 ? splitName[0] + "___" : splitName[0], splitName[1]);
        // After this the temp file carries the user-visible name, and MultipartUtility receives
        // this file for the upload.
        tempFile = rename(tempFile, fileName);
        // Ensures the copy is removed when the JVM exits.
        tempFile.deleteOnExit();
        OutputStream out = null;
        try {
            // Wraps the file stream with Sentry's file instrumentation. If opening fails, the
            // error is logged with the file name and out stays null.
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(tempFile), tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            HashMap<String, String> additional = new HashMap<>();
            additional.put("nazwa pliku", fileName);
            logSentryError(url, e, additional);
        }
        // openInputStream can return null; the temp file is then empty but is still returned.
        // Both streams are closed, a null one skipped, also when the copy fails.
        try (InputStream input = inputStream; OutputStream output = out) {
            if (input != null) {
                copy(input, output);
            }
        }
        return tempFile;
    }

    public String getFileName(Context context, Uri uri, String url) {
        String result = null;
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content"))
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = lastPathSegment(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                HashMap<String, String> additional = new HashMap<>();
                additional.put("uri scheme", uri.getScheme());
                logSentryError(url, e, additional);
            }

        if (result == null && uri != null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf(File.separator);
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
                result = lastPathSegment(result);
            }
        }

        return result;
    }


    /**
     * The dialog is not cancelable, so the user cannot dismiss it while the upload runs; only
     * setDataAfterLoading closes it.
     */
    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        progressDialog = new DoctorProgressSpinnerDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(activity.getString(R.string.wait));
        progressDialog.setMessage(activity.getString(R.string.sending));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Document call() {
        // Returns before any request when there is no network, so responseText stays empty and the
        // no-connection toast is shown.
        if (!Utils.isNetworkAvailable(activity)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String url = getUrlString();
        Log.d(URL_TAG, url);
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            // The API token travels as an ordinary form field named oauth_consumer_key rather than
            // as a header.
            multipart.addFormField("oauth_consumer_key", globals.getToken());
            if (patient != null) {
                multipart.addFormField("patient", String.valueOf(patient.getId()));
            }
            multipart.addFormField("note", documentNote);
            // On the gallery path the stored photo value is parsed as a URI and copied through
            // from(). From the camera it is treated as a plain file path and attached directly.
            if (!fromAparat) {
                if (patient != null) {
                    multipart.addFilePart("file", from(activity, Uri.parse(patient.getPhotoUri()), url));
                } else {
                    multipart.addFilePart("file", from(activity, Uri.parse(globals.getDoctorPhotoUri()), url));
                }
            } else {
                if (patient != null) {
                    File file = new File(this.patient.getPhotoUri());
                    multipart.addFilePart("file", file);
                } else {
                    File file = new File(globals.getDoctorPhotoUri());
                    multipart.addFilePart("file", file);
                }
            }

            Log.d(PARAMS_TAG, multipart.toString());
            // Only the first line of the reply is parsed as JSON.
            List<String> response = multipart.finish();
            responseText = response.get(0);
            Log.d(RESP_TAG, responseText);

            JSONObject json = new JSONObject(responseText);
            // Success needs both a true status field and the success marker somewhere in the raw
            // reply text.
            boolean status = JsonUtils.getBoolean(globals, activity, url, json, ApiUtils.STATUS_RESP_FIELD);
            if (status) {
                if (responseText.contains(ApiUtils.SUCCES_RESP_FIELD)) {
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    Document document = new Document();
                    int documentId = JsonUtils.getInt(globals, activity, url, json, "document_id");
                    document.setId(documentId);
                    document.setNote(documentNote);
                    // Filename precedence: the name recorded by from(), then documentName, then
                    // the last segment of the photo path, so "/storage/DCIM/IMG_1.jpg" gives
                    // "IMG_1.jpg".
                    if (fileName == null || fileName.isEmpty()) {
                        document.setFilename(documentName);
                    } else {
                        document.setFilename(fileName);
                    }

                    if (document.getFilename() == null || document.getFilename().isEmpty()) {
                        if (patient != null) {
                            document.setFilename(patient.getPhotoUri().substring(patient.getPhotoUri().lastIndexOf("/") + 1));
                        } else {
                            document.setFilename(globals.getDoctorPhotoUri().substring(globals.getDoctorPhotoUri().lastIndexOf("/") + 1));
                        }
                    }

                    // Person and resource URIs are built locally from ids instead of being read
                    // from the reply: document id 42 gives "/secure/api/mobile/documents/42/".
                    document.setPerson(String.format(Utils.PL, "/secure/api/mobile/person/%d/", globals.getLoggedUser().getId()));
                    if (patient != null) {
                        document.setPatientUri(patient.getPatientUri());
                    }
                    document.setResourceUri(String.format(Utils.PL, "/secure/api/mobile/documents/%d/", documentId));
                    // The upload date is the device's current time, not a server value.
                    document.setUploadedDate(Calendar.getInstance().getTime());
                    return document;
                } else if (responseText.toLowerCase().contains(TOO_BIG) || responseText.toLowerCase().contains(LIMIT)) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    logSentryError(url, responseText);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, responseText);
                }
            } else {
                String message = JsonUtils.getString(globals, activity, url, json, ApiUtils.MESSAGE_RESP_FIELD);
                // An exact match with the no_api_access text selects SPECIAL_ERROR_2, which makes
                // setDataAfterLoading log the user off.
                if (message.equals(activity.getString(R.string.no_api_access))) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                    logSentryError(url, responseText);
                } else if (message.toLowerCase().contains(TOO_BIG) || message.toLowerCase().contains(LIMIT)) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    logSentryError(url, responseText);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, responseText);
                }

            }
            Log.d(RESP_TAG, String.format("%s: %s", responseType.name(), responseText));
        } catch (NotOkStatus e) {
            // 400, 401 and 403 map to unauthorized, and 408, 500, 502, 503 and 504 map to server
            // error; any other code keeps the current responseType and is not logged.
            int responseCode = e.getStatus();
            if (responseCode == java.net.HttpURLConnection.HTTP_BAD_REQUEST || responseCode == java.net.HttpURLConnection.HTTP_FORBIDDEN || responseCode == java.net.HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, e);
            } else if (responseCode == java.net.HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT || responseCode == java.net.HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == java.net.HttpURLConnection.HTTP_UNAVAILABLE) {
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, e);
            }
        } catch (UnknownHostException | ConnectException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, ex);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        }
        Log.d(RESULT_TAG, responseText);
        // Every path except success returns null, so only responseType tells setDataAfterLoading
        // what happened.
        return null;
    }

    @Override
    public void setDataAfterLoading(Document document) {
        // Requires the dialog created in setUiBeforeLoading; every outcome dismisses it first.
        progressDialog.dismiss();
        Log.d(RESULT_TAG, responseText);
        if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // This test is case-sensitive, unlike the one in call(): only a lowercase "limit" in
            // the reply gives the too-many-files toast, and any other SPECIAL_ERROR shows the
            // file-too-big toast.
            if (responseText.contains(LIMIT)) {
                Toast.makeText(activity, activity.getString(R.string.tooManyFiles), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.file_too_big), Toast.LENGTH_SHORT).show();
            }
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            handleNoMobilePermissionError();
            // Lacking mobile API access ends the session after the toast.
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Toast.makeText(activity, activity.getString(R.string.saveSuccessDoc), Toast.LENGTH_SHORT).show();
            // The local image is removed only after a confirmed upload, and only when the caller
            // asked for it.
            if (shouldDelete) {
                deleteImage(patient, activity, globals);
            }
            if (patient != null) {
                globals.setShouldReloadDocuments(true);
            }
            // Cleared on every success, patient uploads included.
            globals.setDoctorPhotoUri(null);
            String source;
            if (fromAparat) {
                source = "z aparatu";
            } else {
                source = "z galerii";
            }
            if (patient == null) {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU", source);
                // The new document goes at the top of the cached doctor list, while a patient's
                // list is marked for reload instead.
                globals.getDoctorDocuments().add(0, document);
                // Pops back to the documents screen while keeping it on the stack, so the updated
                // list is shown.
                navController.popBackStack(R.id.documentsDoctorFragment, false);
            } else {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU_PACJENTA", source);
                navController.popBackStack(R.id.documentsPatientFragment, false);
            }
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorizedProblem();
        } else {
            Toast.makeText(activity, activity.getString(R.string.saveFail), Toast.LENGTH_SHORT).show();
        }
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
     * Each of the three overloads adds the url when present and the current responseType name,
     * then the shared patient and document details. This one reports the exception itself.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        if (url != null) {
            additional.put("url", url);
        }
        additional.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Dokumenty", "Błąd wysyłania dokumentu", additional);
    }

    /**
     * Here the responseType name serves as the reported error, and the raw reply text is attached
     * as context.
     */
    private void logSentryError(String url, String responseString) {
        HashMap<String, String> additional = new HashMap<>();
        if (url != null) {
            additional.put("url", url);
        }
        additional.put("treść błędu", responseString);
        additional.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Dokumenty", "Błąd wysyłania dokumentu", additional);
    }

    /**
     * Adds to the caller's map, so keys the caller set, such as the file name, are sent too. When
     * called from from() or getFileName, responseType still holds its value from before the
     * request.
     */
    private void logSentryError(String url, Exception e, HashMap<String, String> additional) {
        if (url != null) {
            additional.put("url", url);
        }
        additional.put("typ odpowiedzi", responseType.name());
        createSentryAdditional(additional);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Dokumenty", "Błąd wysyłania dokumentu", additional);
    }

    /**
     * The patient's full name is added only when both name and surname are present. The document
     * name, delete flag and source are always added, so every report shows gallery or camera.
     */
    private void createSentryAdditional(HashMap<String, String> additional) {
        if (patient != null) {
            additional.put("id pacjenta", String.valueOf(patient.getId()));
            if (patient.getSurname() != null && patient.getName() != null) {
                additional.put("pacjent", patient.getName() + " " + patient.getSurname());
            }
            additional.put("url pacjenta", patient.getPatientUri());
        }
        additional.put("nazwa dokumentu", documentName);
        additional.put("usunąć", String.valueOf(shouldDelete));
        if (fromAparat) {
            additional.put("skąd", "aparat");
        } else {
            additional.put("skąd", "galeria");
        }
    }
}
