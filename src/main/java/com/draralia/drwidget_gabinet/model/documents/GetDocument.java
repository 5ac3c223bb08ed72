/*
 * Downloads one patient document over HTTPS into the app's external downloads folder, then opens
 * it in a viewer or an in-app preview. call checks storage and network, then streams the response
 * body to a file; a JSON response instead carries a status that becomes an error code. The
 * responseType field, written during the download, is the shared state that setDataAfterLoading
 * reads to pick an error toast, a logout, or the way to open the file. PDFs go to an external
 * viewer, images and text to in-app preview screens, and other types to any app that handles them,
 * with a store prompt when none does.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.libasynctask.BaseTask;
import com.weldanor.libewusconfig.EwusNavigationUtils;
import com.weldanor.utils.HttpUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.views.DoctorProgressSpinnerDialog;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The task result is the target File, returned even when the download failed, so
 * setDataAfterLoading decides the outcome from responseType rather than from the File alone.
 */
public class GetDocument extends BaseTask<File> {
    private final NavigateActivity activity;
    private DoctorProgressSpinnerDialog progressDialog;
    private final Globals globals;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so any path that never assigns it is reported as an unknown
     * error. Examples are storage that is not writable and a cancelled copy.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Holds the Content-Type of the last response. startActivityForType falls back to it when the
     * file name has no extension to derive a type from.
     */
    private String contentType;
    private final Document document;
    private final Patient patient;
    private final NavController navController;

    private static final String URL_TAG = "GET_DOCUMENT_URL";
    private static final String RESP_TAG = "GET_DOCUMENT_RESP";

    public GetDocument(NavigateActivity activity, Globals globals, Document document, Patient patient) {
        this.activity = activity;
        this.globals = globals;
        this.document = document;
        // Looked up once at construction, so the activity must already host nav_host_fragment when
        // the task is created, or findNavController throws IllegalStateException.
        this.navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        this.patient = patient;
    }

    @Override
    public void setUiBeforeLoading() {
        super.setUiBeforeLoading();
        // The dialog is built and shown only once; a later call with an existing dialog does
        // nothing.
        if(progressDialog == null){
            progressDialog = new DoctorProgressSpinnerDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            if(activity != null) {
                progressDialog.setTitle(activity.getString(R.string.wait));
                progressDialog.setMessage(activity.getString(R.string.documentDownloading));
                progressDialog.setCancelable(false);

                // A dialog is not shown on a finishing activity, because its window may already be
                // going away.
                if (!activity.isFinishing()) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                // The cancel button stops the task with cancel(true). The copy loop in
                // downloadPdfFileFromServer checks isCancelled before each 1024-byte block and
                // then returns null.
                if (progressDialog != null && progressDialog.getCancel() != null){
                    progressDialog.getCancel().setOnClickListener(v -> {
                        this.cancel(true);
                        if(progressDialog != null) {
                            progressDialog.cancel();
                        }
                    });
                }
            }
        }
    }

    @Override
    public File call() {
        // Returning null keeps responseType at UNKNOWN_ERROR_TOKEN, so setDataAfterLoading also
        // shows the unknown-error toast after this one. A toast needs the UI thread.
        if(!isExternalStorageWritable()){
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.cant_write_external_storage), Toast.LENGTH_SHORT).show());
            return null;
        }
        if(!Utils.isNetworkAvailable(activity)){
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        return downloadPdfFileFromServer(getUrlString());
    }

    @Override
    public void setDataAfterLoading(File result) {
        // No null check here, so this relies on setUiBeforeLoading having created progressDialog
        // before this method runs.
        progressDialog.dismiss();
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // SPECIAL_ERROR is set only when the server's error message equals the no_api_access
            // string. In that case the user is logged off after the toast.
            handleNoMobilePermissionError();
            MainActivity.logOff(activity, globals, true);
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else {
            // In this class only SUCCESS_TOKEN reaches this branch. A File that does not exist
            // gets the unknown-error toast; this happens after a JSON reply with a true status,
            // which writes no file.
            if(result != null && result.exists()){
                // The guess uses only the extension: "scan.pdf" gives application/pdf, and a name
                // with no known extension gives null, which routes to startActivityForType.
                String mimeType = URLConnection.guessContentTypeFromName(result.getName());
                Log.d("MIME_TYPE", Objects.requireNonNullElse(mimeType, "null"));

                // The authority "<package>.provider" must match a FileProvider declared for this
                // app, and that provider must share the downloads path. Otherwise getUriForFile
                // throws IllegalArgumentException.
                String authority = String.format("%s.provider", activity.getApplicationContext().getPackageName());
                if(mimeType != null && mimeType.equals("application/pdf")){
                    viewPdf(FileProvider.getUriForFile(activity, authority, result));
                }else {
                    startActivityForType(FileProvider.getUriForFile(activity, authority, result),
                            mimeType, HttpUtils.getExtensionFromFile(result.getName()));
                }
            }else{
                if(result != null) {
                    handleUnknownError();
                }
            }
        }
    }

    private boolean fileCanBeOpenInOpenOfficeApp(String extension){
        // The list is rebuilt on every call. Matching is exact and case-sensitive, so "DOCX" does
        // not match "docx".
        ArrayList<String> officeExtensions = prepareAllOpenOfficeAndOfficeExtensions();
        return officeExtensions.contains(extension);
    }

    private ArrayList<String> prepareAllOpenOfficeAndOfficeExtensions(){
        // Holds 48 lowercase extensions without leading dots, compared against the value from
        // HttpUtils.getExtensionFromFile.
        ArrayList<String> out = new ArrayList<>();
        out.add("doc"); out.add("dot"); out.add("rtf"); out.add("xls");
        out.add("xlt"); out.add("ppt"); out.add("pot"); out.add("odt");
        out.add("ods"); out.add("odp"); out.add("odg"); out.add("odf");
        out.add("sxw"); out.add("sxc"); out.add("sxd"); out.add("sxi");
        out.add("sxg"); out.add("sxm"); out.add("txt"); out.add("csv");
        out.add("psd"); out.add("svg"); out.add("emf"); out.add("wmf");
        out.add("tiff"); out.add("dif"); out.add("slk"); out.add("pbm");
        out.add("pgm"); out.add("ppm"); out.add("met"); out.add("ras");
        out.add("pct"); out.add("xpm"); out.add("svm"); out.add("docx");
        out.add("dotx"); out.add("docm"); out.add("xlsx"); out.add("xltx");
        out.add("xlsm"); out.add("pptx"); out.add("potx"); out.add("pptm");
        out.add("dxf"); out.add("602"); out.add("cgm"); out.add("tga");
        return out;
    }

    private boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; MEDIA_MOUNTED_READ_ONLY and every unmounted state
        // return false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private File downloadPdfFileFromServer(String documentUrl){
        File f = null;
        String filename = document.getFilename();
        // Inside this branch, slashes and backslashes both become underscores, so the server name
        // maps to one file directly in the downloads folder. For example, "reports/2/scan.pdf"
        // becomes "reports_2_scan.pdf".
        if (filename.contains("/")) {
            filename = filename.replaceAll("/", "_");
            filename = filename.replaceAll("\\\\", "_");
        }
        // FileOutputStream overwrites any existing file of the same name in this app-specific
        // folder.
        f = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                filename);
        try {
            URL u = new URL(documentUrl);
            Log.d(URL_TAG, documentUrl);
            // The cast needs an https URL. An http address yields a plain HttpURLConnection, and
            // the ClassCastException ends in the generic catch as UNKNOWN_ERROR_TOKEN.
            HttpsURLConnection c = (HttpsURLConnection) u.openConnection();
            c.connect();

            int responseCode = c.getResponseCode();
            contentType = c.getContentType();
            Log.d(RESP_TAG, String.format("%d: %s, content type: %s",
                    responseCode, c.getResponseMessage(), contentType));
            // The match is exact, so a header of "application/json; charset=utf-8" takes the file
            // branch and is saved as the document. A missing header leaves contentType null;
            // equals then throws, and the generic catch sets UNKNOWN_ERROR_TOKEN.
            if (contentType.equals("application/json")) {
                // a JSON body carries an error status instead of the document
                StringBuilder sb = new StringBuilder();

                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                JSONObject obj = new JSONObject(sb.toString());
                // getBoolean throws JSONException when the status field is absent, which also ends
                // as UNKNOWN_ERROR_TOKEN in the generic catch.
                if(!obj.getBoolean(ApiUtils.STATUS_RESP_FIELD)){
                    String error = JsonUtils.getString(globals, activity, documentUrl, obj, ApiUtils.MESSAGE_RESP_FIELD);
                    Log.d(RESP_TAG, error);
                    // The server text is compared with the app's localized string, so it must
                    // match exactly in the device language to trigger the logout path.
                    if (error.equals(activity.getString(R.string.no_api_access))) {
                        responseType = ApiTokenValues.SPECIAL_ERROR;
                    }else{
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    }
                    // responseType is assigned first so the Sentry report carries it. This
                    // overload reads the response code again, and an IOException there is caught
                    // below and turns the result into SERVER_ERROR_TOKEN.
                    logSentryError(documentUrl, c);
                }else{
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                }

            } else {
                // The stream is wrapped by Sentry's factory so that the file write is recorded by
                // Sentry's file instrumentation.
                FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(f), f);
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1;
                // read returns -1 at end of stream, which ends the loop. A cancel leaves a partial
                // file on disk and returns null with responseType unchanged.
                while ((len1 = in.read(buffer)) > 0) {
                    if(isCancelled()){
                        return null;
                    }
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                in.close();
                responseType = ApiTokenValues.SUCCESS_TOKEN;
            }
            c.disconnect();
        } catch (UnknownHostException unknownHostException){
            unknownHostException.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(documentUrl, unknownHostException);
        } catch (IOException ioException){
            ioException.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(documentUrl, ioException);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(documentUrl,e);
        }
        // f is returned on every path except cancellation, including failures, so callers tell
        // outcomes apart only through responseType.
        return f;
    }

    private void viewPdf(Uri documentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all flags, so it must come before addFlags. The read grant lets the
        // outside viewer open the FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(documentUri, "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent is checked before launching, and the user is offered a PDF reader from the
        // store when no app can take it.
        if(EwusNavigationUtils.activityExists(activity, intent)){
            activity.startActivity(intent);
        }else{
            askIfDownloadPdfViewer();
        }

    }

    /**
     * metoda umozliwiajaca wyswietlenie pliku
     * @param uri URI dokumentu
     * @param mime mime typ dokumentu
     */
    private void startActivityForType(Uri uri, String mime, String extension) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(mime != null) {
            intent.setDataAndType(uri, mime);
        } else if(!extension.isEmpty()){
            MimeTypeMap mime2 = MimeTypeMap.getSingleton();
            intent.setDataAndType(uri, mime2.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) ?
                    mime2.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) : "*/*");

        }else {
            intent.setDataAndType(uri, contentType);
        }
       // Images and text open in in-app preview destinations instead of outside apps, and both
       // clear the same two Globals fields first. The bundle keys must match the argument names
       // those destinations read.
       if (intent.getType() != null && intent.getType().startsWith("image/")) {
            Bundle bundle = new Bundle();
            if (uri != null) {
                bundle.putString("patient_photo", uri.toString());
                bundle.putString("patient_file", uri.toString());
            }
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            bundle.putBoolean("photo_to_delete", false);
            bundle.putBoolean("HIDE_BUTTON", true);
            bundle.putParcelable("patient", patient);
            bundle.putParcelable("document", document);
            navController.navigate(R.id.navImagePreview, bundle);
        } else if (intent.getType() != null && intent.getType().startsWith("text/")) {
            Bundle bundle = new Bundle();
            if (uri != null)
                bundle.putString("patient_file", uri.toString());
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            bundle.putBoolean("HIDE_BUTTON", true);
            bundle.putBoolean("photo_to_delete", false);
            bundle.putParcelable("patient", patient);
            bundle.putParcelable("document", document);
            navController.navigate(R.id.navTextPreview, bundle);
        } else if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            // For office-style extensions, the prompt's store address points to an office viewer.
            // For any other extension it gets an empty address, so Yes only closes the dialog.
            if(fileCanBeOpenInOpenOfficeApp(extension)){
                //Opcja dla plików, dla zainstalowanego brak obsługi przeznaczonego pakietu
                //OpenOffice
                infoYouDontHaveProgram("market://details?id=com.andropenoffice&hl=pl", uri);
            } else {
                infoYouDontHaveProgram("", uri);
            }

        }
    }

    private void askIfDownloadPdfViewer(){
        AlertDialog.Builder pdfViewerDialogBuilder = new AlertDialog.Builder(activity);
        pdfViewerDialogBuilder.setTitle(activity.getString(R.string.no_pdf_reader));
        pdfViewerDialogBuilder.setMessage(activity.getString(R.string.should_download));
        pdfViewerDialogBuilder.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=com.adobe.reader"));
            activity.startActivity(goToMarket);
        });
        pdfViewerDialogBuilder.setNegativeButton(activity.getString(R.string.no), null);
        pdfViewerDialogBuilder.create().show();
    }

    /**
     * metoda informuje uzytkownika o braku apki w bazie
     * @param url adres do aplikacji w market
     */
    private void infoYouDontHaveProgram(final String url, final Uri uri) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.noNeededApp));
        builder.setMessage(activity.getString(R.string.NoNeededAppDoYouWantDownload));

        // Without a store address there is nothing to open, and the dialog only closes.
        builder.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            if (url != null && !url.isEmpty()) {
                myIntent.setData(Uri.parse(url));
                activity.startActivity(myIntent);
            }
        });
        // No falls back to the image preview screen for any file type. It passes the same
        // arguments as the image branch of startActivityForType, except for patient_photo.
        builder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> {
            Bundle bundle = new Bundle();
            if(uri != null)
                bundle.putString("patient_file", uri.toString());
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            bundle.putBoolean("photo_to_delete", false);
            bundle.putBoolean("HIDE_BUTTON", true);
            bundle.putParcelable("patient", patient);
            bundle.putParcelable("document", document);
            navController.navigate(R.id.navImagePreview, bundle);
        });
        builder.create().show();
    }

    /**
     * These toasts are shown from setDataAfterLoading, one per responseType outcome.
     */
    private void handleNoNetworkProblem(){
        Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(activity, activity.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError(){
        Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }

    private void handleNoMobilePermissionError(){
        Toast.makeText(activity, activity.getString(R.string.no_mobile_permission_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload is for thrown exceptions. It attaches the URL when present, the current
     * responseType name and the document fields before sending the exception to Sentry.
     */
    private void logSentryError(String documentUrl, Exception e){
        HashMap<String, String> addInfo = new HashMap<>();
        if(documentUrl != null){
            addInfo.put("url", documentUrl);
        }
        addInfo.put("typ odpowiedzi", responseType.name());
        createSentryDocInfo(addInfo);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, e, "Dokumenty", "Błąd pobierania dokumentu pacjenta", addInfo);
    }

    /**
     * This overload is for JSON error replies. It adds the HTTP code and message and passes the
     * responseType name as the error text, and it can throw IOException because it reads from the
     * connection.
     */
    private void logSentryError(String documentUrl, HttpsURLConnection c) throws IOException {
        HashMap<String, String> addInfo = new HashMap<>();
        if(documentUrl != null){
            addInfo.put("url", documentUrl);
        }
        addInfo.put("kod błędu", String.valueOf(c.getResponseCode()));
        addInfo.put("treść błędu", c.getResponseMessage());
        addInfo.put("typ odpowiedzi", responseType.name());
        createSentryDocInfo(addInfo);
        SentryUtilsGabinet.logSentryHttpError(globals, activity, responseType.name(), "Dokumenty",
                "Błąd pobierania dokumentu pacjenta", addInfo);
    }

    /**
     * Nothing is added when document is null. Individual values may be null, which HashMap
     * accepts.
     */
    private void createSentryDocInfo(HashMap<String, String> addInfo){
        if(document != null){
            addInfo.put("nazwa dokumentu", document.getFilename());
            addInfo.put("osoba", document.getPerson());
            addInfo.put("notatka", document.getNote());
            addInfo.put("url pacjenta", document.getPatientUri());
            addInfo.put("url zawartości", document.getResourceUri());
        }
    }
}
