/*
 * Downloads a document over HTTPS into a fixed-named PDF in the app's external Downloads
 * directory, then shows it in a PDFView or a WebView. call checks storage and network, then
 * downloadPdfFileFromServer either streams a PDF body to the file or reads a JSON body, recording
 * the outcome in responseType. setDataAfterLoading reads responseType to choose between an error
 * toast and showing the file, so call must finish first. Failures are reported to Sentry with the
 * URL, content type, outcome name and file name.
 */
package com.draralia.drwidget_gabinet.model.documents;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.ApiUtils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetFile extends BaseTask<File> {

    private static final String URL_TAG = "GET_FILE_URL";
    private static final String RESP_TAG = "GET_FILE_RESP";
    private final Globals globals;
    private final Context context;
    private final PDFView pdfView;
    private final WebView webView;
    private final ProgressBar progressBarLoader;
    /**
     * Used only by the WebView branch of setDataAfterLoading. The download itself uses
     * getUrlString(), and the local URL named url in downloadPdfFileFromServer shadows this field.
     */
    private final String url;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so any download path that never reaches SUCCESS_TOKEN, such
     * as cancellation or an unrecognised content type, ends in the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetFile(Globals globals, Context context, PDFView pdfView, WebView webView, ProgressBar progressBarLoader, String url) {
        this.globals = globals;
        this.context = context;
        this.pdfView = pdfView;
        this.webView = webView;
        this.progressBarLoader = progressBarLoader;
        this.url = url;
    }

    @Override
    public File call() {
        // Without mounted storage this returns null after a toast. responseType stays
        // UNKNOWN_ERROR_TOKEN, so setDataAfterLoading shows the unknown-error toast as well. A
        // toast needs the UI thread.
        if (!isExternalStorageWritable()) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getString(R.string.cant_write_external_storage), Toast.LENGTH_SHORT).show());
            return null;
        }
        // Reached only with storage mounted. A missing network returns null with
        // NO_INTERNET_CONNECTION, which leads to the no-connection toast.
        if (!Utils.isNetworkAvailable(context)) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String urlString = getUrlString();
        return downloadPdfFileFromServer(urlString);
    }

    /**
     * MEDIA_MOUNTED means read-write access, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) makes
     * this return false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private File downloadPdfFileFromServer(String urlString) {
        String fileName = String.format("%s.pdf", context.getString(R.string.document));
        // Every download writes to the same name, built from the document string plus .pdf, so a
        // new download overwrites the previous file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Starts empty so the exception reports carry a content type even when the failure happens
        // before a response arrives.
        String respContentType = "";
        try {
            URL url = new URL(urlString);
            Log.d(URL_TAG, urlString);
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            try {
                c.connect();
                // For a status of 400 or above, getInputStream throws an IOException, so such
                // responses end in SERVER_ERROR_TOKEN rather than in the JSON branch.
                InputStream in = c.getInputStream();
                String respCode = String.format("%d: %s", c.getResponseCode(), c.getResponseMessage());
                Log.d(RESP_TAG, respCode);
                respContentType = c.getContentType();
                // The comparison is exact. A value with parameters, such as application/json;
                // charset=utf-8, matches neither branch and leaves responseType unchanged, and a
                // null content type throws into the generic catch below.
                if (respContentType.equals("application/pdf")) {
                    FileOutputStream fileOutput = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies up to 1024 bytes per read until read returns -1. A 2500-byte body
                    // takes reads of 1024, 1024 and 452 bytes if each read fills the buffer.
                    while ((bufferLength = in.read(buffer)) > 0) {
                        // Cancellation is checked once per chunk. It closes both streams and
                        // returns null without setting SUCCESS_TOKEN, and the outer finally still
                        // calls disconnect.
                        if (isCancelled()) {
                            fileOutput.close();
                            in.close();
                            c.disconnect();
                            return null;
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    in.close();
                    // Set only after the whole body is written and both streams are closed, so a
                    // failure mid-copy never reports success.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                } else if (respContentType.equals("application/json")) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String response = sb.toString();
                    JSONObject respJsonObject = new JSONObject(response);
                    boolean status = JsonUtils.getBoolean(globals, context, urlString, respJsonObject, ApiUtils.STATUS_RESP_FIELD);
                    // Nothing is written to the file, so either status is an error.
                    if (!status) {
                        String message = JsonUtils.getString(globals, context, urlString, respJsonObject, ApiUtils.MESSAGE_RESP_FIELD);
                        Log.d(RESP_TAG, message);
                        // general error
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        // Re-reads the response code and content type for the report; an
                        // IOException there lands in the catch below and turns the outcome into
                        // SERVER_ERROR_TOKEN.
                        logSentryError(urlString, c, fileName);
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        Log.d(RESP_TAG, response);
                    }
                }
            } finally {
                // Runs on every exit from the inner try, including the cancellation return and
                // thrown exceptions, so the connection is released on each path.
                c.disconnect();
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            // An unresolved host maps to UNAUTHORIZED_TOKEN. setDataAfterLoading has no branch for
            // that value, so it falls to the final else and shows the unknown-error toast.
            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
            logSentryError(urlString, respContentType, ex, fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, respContentType, ex, fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, respContentType, ex, fileName);
        }
        Log.d(RESP_TAG, file.getAbsolutePath());
        // The file object is returned on every path past the early returns, even after a failure,
        // so callers must rely on responseType rather than on a non-null result.
        return file;
    }

    @Override
    public void setDataAfterLoading(File file) {
        // Only SUCCESS_TOKEN shows the file; every other outcome ends in a toast.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESP_TAG, file.getAbsolutePath());
            String fileName = file.getName();
            if (fileName.endsWith(".pdf")) {
                pdfView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Configures vertical scrolling from page 0 with double-tap zoom. The loader stays
                // visible until onLoad hides it.
                pdfView.fromFile(file)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(nbPages -> progressBarLoader.setVisibility(View.GONE)) // called after document is loaded and starts to be rendered
                        .enableAnnotationRendering(false) // annotations (such as comments, colors or forms) are not rendered
                        .password(null)
                        .load();
            } else {
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Shows the constructor's url in the WebView rather than the downloaded file.
                webView.loadUrl(url);
            }
        } else {
            handleUnknownError();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(context, context.getString(R.string.no_connection_no_patient_card), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(context, context.getString(R.string.connection_refused_no_patient_card), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(context, context.getString(R.string.unknown_error_not_no_patient_card), Toast.LENGTH_SHORT).show();
    }

    /**
     * Report for exception paths; contentType is the empty string when the failure came before the
     * response headers were read.
     */
    private void logSentryError(String urlString, String contentType, Exception ex, String fileName) {
        HashMap<String, String> additionalInfoMap = new HashMap<>();
        if (urlString != null) {
            additionalInfoMap.put("url", urlString);
        }
        additionalInfoMap.put("typ zawartości", contentType);
        additionalInfoMap.put("typ odpowiedzi", responseType.name());
        additionalInfoMap.put("nazwa pliku", fileName);
        SentryUtilsGabinet.logSentryHttpError(globals, context, ex, "Dokumenty", "Błąd pobierania dokumentu", additionalInfoMap);
    }

    /**
     * Report for a JSON body with status false. It passes the outcome name as the error text and
     * declares IOException because it re-reads the response code.
     */
    private void logSentryError(String urlString, HttpsURLConnection conn, String fileName) throws IOException {
        HashMap<String, String> additionalInfoMap = new HashMap<>();
        if (urlString != null) {
            additionalInfoMap.put("url", urlString);
        }
        additionalInfoMap.put("kod błędu", String.valueOf(conn.getResponseCode()));
        additionalInfoMap.put("treść błędu", conn.getResponseMessage());
        additionalInfoMap.put("typ zawartości", conn.getContentType());
        additionalInfoMap.put("typ odpowiedzi", responseType.name());
        additionalInfoMap.put("nazwa pliku", fileName);
        SentryUtilsGabinet.logSentryHttpError(globals, context, responseType.name(), "Dokumenty", "Błąd pobierania dokumentu", additionalInfoMap);
    }
}
