/*
 * Displays a stored document from a URL and lets the user attach a patient and a document type to
 * it. onCreateView configures the WebView and hands the URL argument to GetFile along with the PDF
 * view, WebView and loader. It also shows either a patient header or a fill-data button, depending
 * on whether a patient argument exists. The fill-data dialog reads and clears the patient and type
 * selections kept in Globals; picking either one navigates to a picker screen, and when the view
 * is recreated with a selection stored, the dialog reopens by itself. Saving requires both
 * selections and sends them for the "document" argument through SetPatientAndTypeToDoc.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.FilePreviewBinding;
import com.draralia.drwidget_gabinet.databinding.PatientToDocumentDialogBinding;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.GetFile;
import com.draralia.drwidget_gabinet.model.documents.SetPatientAndTypeToDoc;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.HashMap;

/**
 * This fragment shows preview of document to read.
 */

public class FilePreviewFragment extends BaseFragment {
    public static String DOCUMENT = "DOCUMENT";
    /**
     * Argument key read by refreshWebView; callers put the document URL under it.
     */
    public static String URL_TO_WEB_VIEW = "URL_TO_WEB_VIEW";
    /**
     * Log tag shared by both onReceivedError overloads.
     */
    private static final String ERROR_DOC_LOAD = "ERROR_DOC_LOAD";
    private FilePreviewBinding binding;
    /**
     * Set from the "patient" argument or via setPatient; decides whether the header or the
     * fill-data button is visible.
     */
    private Patient patient;
    private NavController navController;
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "PODGLAD DOKUMENTU";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.preview).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
        // Looked up on each resume; the dialog buttons navigate with it, so they assume onResume
        // has run.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        onDestroy();
    }

    @Override
    protected void onPreExecute() {
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FilePreviewBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        // Globals is only obtained while attached; it is later read unconditionally for the
        // auto-open check.
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }

        if (getArguments() != null && getArguments().containsKey("patient")) {
            patient = getArguments().getParcelable("patient");
        }

        // Runs after patient is read so the header reflects the argument.
        createPatientField();
        //podgląd pliku
        binding.webview.setWebChromeClient(new WebChromeClient());
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        binding.webview.getSettings().setLoadWithOverviewMode(true);
        binding.webview.getSettings().setUseWideViewPort(true);
        binding.webview.getSettings().setJavaScriptEnabled(true);
        binding.webview.getSettings().setLoadsImagesAutomatically(true);
        binding.webview.getSettings().setDomStorageEnabled(true);
        // No cache, combined with clearCache on every page start, makes each load fetch the
        // document again.
        binding.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webview.getSettings().setBuiltInZoomControls(true);
        // Only an accessibility label; it does not change how content is loaded.
        binding.webview.setContentDescription("application/pdf");
        // With both flags false, pages loaded from file URLs cannot read other files or reach
        // other origins.
        binding.webview.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        binding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // clearCache(true) also removes cached files on disk, not only in memory.
                binding.webview.clearCache(true);
                binding.progressBarLoader.setVisibility(View.VISIBLE);
            }

            // The legacy callback used by older API levels; like the newer overload it only logs
            // and leaves the loader and UI unchanged.
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // For example, errorCode -6 with description "timeout" logs "-6 = timeout".
                Log.e(ERROR_DOC_LOAD, String.format("%d = %s", errorCode, description));
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // getDescription returns a CharSequence, which %s formats through toString.
                Log.e(ERROR_DOC_LOAD, String.format("%d = %s", error.getErrorCode(), error.getDescription()));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loaded, download finished
                super.onPageFinished(view, url);
                // The loader is hidden only here, so a page that never finishes leaves it visible.
                binding.progressBarLoader.setVisibility(View.GONE);
            }
        });

        // Must run after the WebView is configured, because GetFile receives this same WebView.
        refreshWebView();

        // WYPELNIJ DANE PACJENTA
        binding.fillDataBut.setOnClickListener(view -> {
            fillPatientData();
        });

        //jesli pacjent lub typ dokumentu sa juz wybrane, wyswietl dialog
        if (globals.getPatientToAddVisit() != null || globals.getDocTypeForDocument() != null) {
            binding.fillDataBut.callOnClick();
        }
        return rootView;
    }

    public void createPatientField() {
        // TOP LAYOUT - WITH PATIENT DATA
        if (patient != null) {
            binding.patientTitleLayout.setVisibility(View.VISIBLE);
            binding.fillDataBut.setVisibility(View.GONE);
            // The patient fills the header views itself; the fill-data button is hidden because a
            // patient is already known.
            patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName,
                    binding.pesel, binding.age);
        } else {
            binding.patientTitleLayout.setVisibility(View.GONE);
            binding.fillDataBut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Open web page to show file
     */
    private void refreshWebView() {
        // A missing key or a null value loads nothing, and the loader stays as the layout defines
        // it.
        if (getArguments() == null || !getArguments().containsKey(URL_TO_WEB_VIEW)) {
            return;
        }
        String url = getArguments().getString(URL_TO_WEB_VIEW);
        if (url == null) {
            return;
        }

        // Local variable shadowing the field, fetched again from the activity.
        Globals globals = (Globals) requireActivity().getApplication();
        // The URL is passed both to the constructor and to startAsync.
        new GetFile(globals, getActivity(), binding.pdfView, binding.webview, binding.progressBarLoader, url).startAsync(url);
    }

    /**
     * Pop up with add patient, chose type and cancel button.
     */
    private void fillPatientData() {
        AlertDialog.Builder patientToDocument = new AlertDialog.Builder(getActivity());
        com.draralia.drwidget_gabinet.databinding.PatientToDocumentDialogBinding patientToDocBinding = PatientToDocumentDialogBinding.inflate(requireActivity().getLayoutInflater());
        patientToDocument.setView(patientToDocBinding.getRoot());

        // Pre-fills the fields from the Globals selections; the blue background marks a field that
        // already has a value.
        if (globals.getPatientToAddVisit() != null) {
            // Shown as surname, one space, then name.
            patientToDocBinding.patientField.setText(String.format("%s %s", globals.getPatientToAddVisit().getSurname(), globals.getPatientToAddVisit().getName()));
            patientToDocBinding.patientField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }
        if (globals.getDocTypeForDocument() != null) {
            patientToDocBinding.typeField.setText(globals.getDocTypeForDocument().getName());
            patientToDocBinding.typeField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }

        final AlertDialog patientDialogDialog = patientToDocument.create();
        // WYBIERZ PACJENTA
        patientToDocBinding.patientField.setOnClickListener(view -> {
            // przejdz do listy pacjentow
            patientDialogDialog.dismiss();
            navController.navigate(R.id.navPatientListForAddVisit);
        });
        // WYBIERZ TYP DOKUMENTU
        patientToDocBinding.typeField.setOnClickListener(view -> {
            // przejdz do listy typow dokumentu
            patientDialogDialog.dismiss();
            navController.navigate(R.id.navDocTypes);
        });
        //DODAJ PACJENTA
        patientToDocBinding.addPatient.setOnClickListener(view -> {
            // przejdz dalej do dodawania pacjenta
            patientDialogDialog.dismiss();
            navController.navigate(R.id.navAddPatient);
        });
        //AKCEPTACJA
        patientToDocBinding.saveButton.setOnClickListener(view -> {
            // Patient is checked before type; on either toast the dialog stays open.
            if (globals.getPatientToAddVisit() == null) {
                Toast.makeText(getActivity(), R.string.choosePatient, Toast.LENGTH_SHORT).show();
            } else if (globals.getDocTypeForDocument() == null) {
                Toast.makeText(getActivity(), R.string.chooseTyppe, Toast.LENGTH_SHORT).show();
            } else {
                patientDialogDialog.dismiss();

                Document document = null;

                try {
                    // Without a "document" argument nothing is sent, although the dialog is
                    // already dismissed and the selections stay in Globals.
                    if (getArguments() != null && getArguments().containsKey("document")) {
                        document = getArguments().getParcelable("document");
                    }

                    if (document != null) {
                        // The URL replaces ##TOKEN## and ##DOCUMENT_ID_VALUE##; document id 42
                        // turns the placeholder into "42". It is started with the shared timeout
                        // value.
                        new SetPatientAndTypeToDoc((NavigateActivity) getActivity(), globals, document).
                                startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                        Urls.SET_PATIENT_AND_TYPE_TO_DOC.replace("##TOKEN##", globals.getToken())
                                                .replace("##DOCUMENT_ID_VALUE##", String.valueOf(document.getId()))
                                ), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    }
                } catch (Exception e) {
                    // The report includes only the selections that are non-null at the time of
                    // failure.
                    Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                    HashMap<String, String> values = new HashMap<>();
                    if (globals.getPatientToAddVisit() != null) {
                        values.put("pacjent nazwisko", globals.getPatientToAddVisit().getSurname());
                        values.put("pacjent imię", globals.getPatientToAddVisit().getName());
                        values.put("pacjent id", String.valueOf(globals.getPatientToAddVisit().getId()));
                    }
                    if (globals.getDocTypeForDocument() != null) {
                        values.put("typ id", String.valueOf(globals.getDocTypeForDocument().getId()));
                        values.put("typ nazwa", globals.getDocTypeForDocument().getName());
                    }
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Dokument", "Błąd przypisania pacjenta i typu do dokumentu", values);
                }
            }
        });
        //ANULOWANIE
        patientToDocBinding.cancelButton.setOnClickListener(view -> {
            // Clearing both selections stops the dialog from reopening by itself the next time
            // this view is created.
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            patientDialogDialog.dismiss();
        });

        // With outside taps and back disabled, the dialog can only close through its buttons, so
        // cancel always clears the selections.
        patientDialogDialog.setCancelable(false);
        patientDialogDialog.setCanceledOnTouchOutside(false);
        patientDialogDialog.show();
        // Sized after show for tablets only, as in the add-file dialog.
        if (patientDialogDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
            patientDialogDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }

        if (patientDialogDialog.getWindow() != null) {
            patientDialogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Only stores the patient; the header changes when createPatientField next runs, which happens
     * in onCreateView.
     */
    public void setPatient(Patient patient) {
        this.patient = patient;
    }
}
