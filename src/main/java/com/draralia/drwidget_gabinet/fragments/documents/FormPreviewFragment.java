/*
 * Shows a PDF agreement from a local file path passed in the arguments, lets a patient and a
 * doctor draw signatures in pop-up pads, places each signature where the user then taps, and sends
 * the signed file. refreshWebView loads the original and copies it to a base file; the signature
 * dialogs save pad images to files kept in two lists and mirrored in Globals; onTapListener turns
 * a tap into page coordinates; drawSignatureOnTouch rebuilds the signed PDF from the base copy and
 * reloads the viewer. The save button then uploads the file, or in safe mode hands it to a dialog.
 * The tap coordinates, pages, the two PDF files and the readyToSave and patientSignatureActive
 * flags are the state these steps share.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.FileUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.FormPreviewBinding;
import com.draralia.drwidget_gabinet.databinding.SignatureDoctorDialogBinding;
import com.draralia.drwidget_gabinet.databinding.SignaturePatientDialogBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.model.documents.SendAgreementWithSignature;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SafeModeUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

/**
 * Reads three arguments: AGREEMENT_TITLE for naming and descriptions, PATIENT_ID as an int for the
 * upload, and URL_TO_WEB_VIEW as a local file path that is both displayed and overwritten in
 * place.
 */
public class FormPreviewFragment extends BaseFragment {

    private FormPreviewBinding binding;
    /**
     * Replaced each time a pad dialog opens; addPatientSignature and addDoctorSignature read the
     * pad from the most recent binding.
     */
    private SignaturePatientDialogBinding patBinding;
    private SignatureDoctorDialogBinding docBinding;

    public static final String URL = "file:///android_asset/pdfjs/web/viewer.html?file=%s#zoom=page-width";
    public static final String AGREEMENT_TITLE = "AGREEMENT_TITLE";
    public static final String PATIENT = "PATIENT";
    public static final String PATIENT_ID = "PATIENT_ID";

    /**
     * Argument key whose value is used as a file system path, both through new File and
     * Uri.fromFile.
     */
    public static String URL_TO_WEB_VIEW = "URL_TO_WEB_VIEW";
    /**
     * Pad image files in the order they were signed; drawSignatureOnTouch decodes them all but
     * places only the last one.
     */
    private ArrayList<File> patientSignature;
    private ArrayList<File> doctorSignature;
    /**
     * Title from the arguments, reassigned in onResume; it becomes null when the argument is
     * absent, and then add*Signature saves no pad image.
     */
    private String agreement = "";
    private Globals globals;
    /**
     * Points at the argument file itself, so each redraw writes the signed PDF over the original
     * path; set to null after an upload starts.
     */
    private File pdfWithSignature;
    /**
     * xP, yP and xD, yD hold tap positions in unzoomed view pixels, with y measured from the top
     * of the tapped page; onTapListener writes them and drawSignatureOnTouch scales them to PDF
     * units.
     */
    private float xP;
    private float xD;
    private float yP;
    private float yD;
    /**
     * Height and width of the viewer, treated as the size of one page in view pixels when scaling
     * to the page's media box.
     */
    private float height;
    private float width;
    /**
     * Zero-based page index for each signer's placement, clamped to the last page in
     * onTapListener.
     */
    private int pageP;
    private int pageD;
    /**
     * True only after a tap has placed a signature; it gates the save button and switches its
     * background to orange.
     */
    private boolean readyToSave = false;
    /**
     * Chooses which signer's coordinates and page the next tap sets, and which page the viewer
     * shows after a redraw.
     */
    private boolean patientSignatureActive = true;
    /**
     * Base file named "copy" in the app's external Downloads directory; every redraw starts from
     * it, so it decides which earlier signatures stay in the page content.
     */
    private File pdfWithoutSignature;
    /**
     * Time of signing; the patient pad always resets it, while the doctor pad sets it only when it
     * is still null.
     */
    private Calendar signMoment;
    /**
     * Screen size used only to size the signature pads.
     */
    private DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.firebaseScreenName = "PODPIS ZGODY";

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readyToSave = false;
        patientSignature = new ArrayList<>();
        doctorSignature = new ArrayList<>();
        globals = (Globals) requireActivity().getApplication();
        metrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        Bundle args = getArguments();
        if (args != null) {
            agreement = args.getString(AGREEMENT_TITLE);
        }

        // createNewFile leaves an existing "copy" as it is; its old contents stay until
        // refreshWebView copies the agreement over them.
        pdfWithoutSignature = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "copy");
        try {
            Log.d("CREATED", String.valueOf(pdfWithoutSignature.createNewFile()));
            // Starting pdfWithSignature at the argument file lets refreshWebView seed the base
            // copy with the unsigned agreement.
            if (getArguments() != null && getArguments().containsKey(URL_TO_WEB_VIEW)
                    && getArguments().getString(URL_TO_WEB_VIEW) != null) {
                pdfWithSignature = new File(Objects.requireNonNull(requireArguments().getString(URL_TO_WEB_VIEW)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText("", View.GONE,
                    Gravity.END, R.color.white);
        }

        // In safe mode the stored autologin flag is switched off whenever the screen resumes.
        if (SafeModeUtils.isSafeMode(getActivity())) {
            InternalDBHelper.getInstance(globals, getActivity()).updateAutologin(false);
        }

        if (getArguments() != null) {
            agreement = getArguments().getString(AGREEMENT_TITLE);
        }
        // Runs after the earlier showNavigationAsArrow(false), so the arrow ends up shown.
        NavigateActivity activity = ((NavigateActivity) getActivity());
        if (activity != null) {
            activity.showNavigationAsArrow(true);
        }

        // Re-creates globals and metrics lazily in case they are missing when the fragment
        // resumes.
        if (globals == null)
            globals = (Globals) getActivity().getApplication();
        if (metrics == null) {
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // When Globals no longer holds a signature, for example after cancel deleted it, the local
        // list is reset so old entries no longer count as signed.
        if (globals.getPatientSignature() == null) {
            patientSignature = new ArrayList<>();
        }
        if (globals.getDoctorSignature() == null) {
            doctorSignature = new ArrayList<>();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FormPreviewBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // After the view is recreated only the latest signature from Globals comes back, as a
        // one-element list, which matches the single file that drawSignatureOnTouch places.
        if ((patientSignature == null || patientSignature.isEmpty()) && globals.getPatientSignature() != null) {
            patientSignature = new ArrayList<>();
            patientSignature.add(globals.getPatientSignature());
        }
        if ((doctorSignature == null || doctorSignature.isEmpty()) && globals.getDoctorSignature() != null) {
            doctorSignature = new ArrayList<>();
            doctorSignature.add(globals.getDoctorSignature());
        }
        // Restores the highlighted save button if a signature was placed before the view was
        // recreated.
        if (readyToSave) {
            binding.saveAgreement.setBackgroundResource(R.drawable.square_orange_radius_10);
        }

        binding.saveAgreement.setOnClickListener(view -> {
            if (readyToSave) {
                // The path is captured first because pdfWithSignature is set to null before the
                // upload below.
                String absolutePath = pdfWithSignature.getAbsolutePath();
                // Bundle.getInt returns 0 when PATIENT_ID is missing.
                int id = requireArguments().getInt(PATIENT_ID);
                // Stays empty when no signing time was recorded; otherwise it is formatted with
                // the short full-date-with-time pattern.
                String signMoment = "";
                if (this.signMoment != null) {
                    signMoment = DateUtils.changeCalendarToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT_SHORT_TIME, this.signMoment);
                }

                // Safe mode passes the patient id, title, path and time to a dialog instead of
                // uploading; only the other branch clears readyToSave.
                if (getActivity() != null && SafeModeUtils.isSafeMode(getActivity())) {
                    SafeModeUtils.showEditTextDialogWithTitleAndBackgroundForForms((NavigateActivity) getActivity(), globals, true, id, agreement, absolutePath, signMoment);
                } else {
                    // Clearing readyToSave makes a second press show the "please sign" toast until
                    // a new tap places a signature.
                    pdfWithSignature = null;
                    readyToSave = false;
                    // Endpoint is the core address chosen by the prod flag followed by the
                    // SEND_PHOTO path, with ##TOKEN## replaced by the session token.
                    String SEND_PHOTO = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken()));
                    try {
                        // The description sent is the agreement title, a space, and the "signed on
                        // visit" text formatted with the signing time.
                        SendAgreementWithSignature sendAgreementAsync = new SendAgreementWithSignature((NavigateActivity) getActivity(), id, globals,
                                String.format("%s %s", agreement, String.format(getString(R.string.documentSignedOnVisit),
                                        signMoment)), absolutePath, false, true);
                        sendAgreementAsync.startSync(SEND_PHOTO, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HashMap<String, String> details = new HashMap<>();
                        details.put("url", SEND_PHOTO);
                        details.put("id pacjenta", String.valueOf(id));
                        if (agreement != null) {
                            details.put("zgoda", agreement);
                        }
                        SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Zgody", "Błąd wysyłania zgody", details);
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.signAgreementPlease, Toast.LENGTH_SHORT).show();
            }
        });

        binding.cancelAgreement.setOnClickListener(view -> {
            if (getActivity() != null && SafeModeUtils.isSafeMode(getActivity())) {
                SafeModeUtils.showEditTextDialogWithTitleAndBackgroundForForms((NavigateActivity) getActivity(), globals, false, -1, agreement, null, "");
            } else {
                // Cancelling leaves without reloading documents and deletes the signature files
                // that Globals points to, then clears those references so onResume resets the
                // lists.
                globals.setShouldReloadDocuments(false);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                if (globals.getPatientSignature() != null) {
                    boolean deleted = new File(globals.getPatientSignature().getAbsolutePath()).delete();
                    globals.setPatientSignature(null);
                    Log.d("DELETED_P", String.valueOf(deleted));
                }
                if (globals.getDoctorSignature() != null) {
                    boolean deleted = new File(globals.getDoctorSignature().getAbsolutePath()).delete();
                    globals.setDoctorSignature(null);
                    Log.d("DELETED_D", String.valueOf(deleted));
                }
            }
        });

        binding.subscribeAgreement.setOnClickListener(view -> {

            // With a signature already present, the user picks between adding another signer mark
            // and replacing the last one.
            if (patientSignature != null && !patientSignature.isEmpty()) {
                // Keeps the already signed document as the base for the next signature
                View.OnClickListener addSignatureListener = view1 -> {
                    try {
                        FileUtils.copy(pdfWithSignature, pdfWithoutSignature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    createPatientSignatureField();
                };

                // Replacing leaves the base file untouched, so the next redraw starts without the
                // previous signature and places only the newest pad image.
                View.OnClickListener changeSignatureListener = view1 -> createPatientSignatureField();

                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), "",
                        R.id.dialog_title, getString(R.string.nextPatientSignatureQuestion), R.id.dialogText, getString(R.string.addNewSignature),
                        R.id.acceptButton, addSignatureListener, getString(R.string.changeSignature), R.id.noButton, changeSignatureListener,
                        true, R.layout.yes_no_info, true);
                // On tablets the question dialog is fixed at 400 by 400 dp.
                if (getActivity() != null && dialog.getWindow() != null && Utils.isTablet(getActivity())) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),
                            GraphicUtils.dpToPxInt(400));
                }

            } else {
                createPatientSignatureField();
            }
        });

        binding.subscribeDoctorAgreement.setOnClickListener(view -> {
            if (doctorSignature != null && !doctorSignature.isEmpty()) {
                // Keeps the already signed document as the base for the next signature
                View.OnClickListener addSignatureListener = view1 -> {
                    try {
                        FileUtils.copy(pdfWithSignature, pdfWithoutSignature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    createDoctorSignatureField();
                };

                View.OnClickListener changeSignatureListener = view1 -> createDoctorSignatureField();

                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), "",
                        R.id.dialog_title, getString(R.string.nextDoctorSignatureQuestion), R.id.dialogText, getString(R.string.addNewSignature),
                        R.id.acceptButton, addSignatureListener, getString(R.string.changeSignature), R.id.noButton, changeSignatureListener,
                        true, R.layout.yes_no_info, true);
                if (getActivity() != null && dialog.getWindow() != null && Utils.isTablet(getActivity())) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),
                            GraphicUtils.dpToPxInt(400));
                }
            } else {
                createDoctorSignatureField();
            }
        });

        // Loads the viewer and seeds the base copy before any tap can trigger a redraw.
        refreshWebView();
        // Keeps the button panel drawn above the PDF view inside the parent layout.
        binding.parent.bringChildToFront(binding.buttonPanel);
        binding.saveAgreement.bringToFront();
        return root;
    }

    private void createDoctorSignatureField() {
        // From here on, taps set xD, yD and pageD and the viewer returns to the doctor's page
        // after a redraw.
        patientSignatureActive = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        docBinding = com.draralia.drwidget_gabinet.databinding.SignatureDoctorDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(docBinding.getRoot());
        // The pad spans the screen width less 60 dp and is 120 dp tall; on a 1080 px wide screen
        // at density 3 that is 900 by 360 px.
        docBinding.signPlaceDoctor.init(metrics.widthPixels - GraphicUtils.dpToPxInt(60), GraphicUtils.dpToPxInt(120),
                ContextCompat.getColor(requireActivity(), R.color.login_button_color_without_opacity));
        AlertDialog dialog = builder.create();

        docBinding.dismissButton.setOnClickListener(view -> dialog.dismiss());

        docBinding.signButton.setOnClickListener(view -> {
            // Signing is accepted only after something was drawn; otherwise a toast asks the
            // doctor to sign and the dialog stays open.
            if (docBinding.signPlaceDoctor.isChanged()) {
                binding.progressBarLoader.setVisibility(View.VISIBLE);
                addDoctorSignature(dialog);

            } else {
                Toast.makeText(getActivity(), R.string.youHaveToSignDoctor, Toast.LENGTH_SHORT).show();
            }
        });

        docBinding.clearButtonD.setOnClickListener(view -> docBinding.signPlaceDoctor.clear());

        // Not cancelable, so only the dismiss or sign buttons close it.
        dialog.setCancelable(false);
        dialog.show();

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void createPatientSignatureField() {
        // Same setup as the doctor pad, but taps then set the patient's coordinates and page.
        patientSignatureActive = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        patBinding = com.draralia.drwidget_gabinet.databinding.SignaturePatientDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(patBinding.getRoot());

        patBinding.signPlacePatient.init(metrics.widthPixels - GraphicUtils.dpToPxInt(60), GraphicUtils.dpToPxInt(120),
                ContextCompat.getColor(requireActivity(), R.color.white));

        AlertDialog dialog = builder.create();

        patBinding.dismissButton.setOnClickListener(view -> dialog.dismiss());

        patBinding.signButton.setOnClickListener(view -> {
            if (patBinding.signPlacePatient.isChanged()) {
                binding.progressBarLoader.setVisibility(View.VISIBLE);
                addPatientSignature(dialog);

            } else {
                Toast.makeText(getActivity(), R.string.youHaveToSign, Toast.LENGTH_SHORT).show();
            }
        });

        patBinding.clearButtonP.setOnClickListener(view -> patBinding.signPlacePatient.clear());

        dialog.setCancelable(false);
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Rebuilds the signed PDF from the base copy, draws the last patient and doctor pad images at
     * their stored positions, saves over the argument file and reloads the viewer; it needs
     * onTapListener to have set the coordinates, pages and view size first.
     */
    private void drawSignatureOnTouch() {

        if (getArguments() != null) {
            String urlToAgreement = getArguments().getString(URL_TO_WEB_VIEW);
            if (urlToAgreement != null) {

                try {
                    pdfWithSignature = new File(urlToAgreement);
                    // Restoring the base over the target before each draw lets a new tap move a
                    // signature instead of stacking another copy of it on the page.
                    FileUtils.copy(pdfWithoutSignature, pdfWithSignature);
                    // PDFBox on Android needs its resource loader initialised before a document is
                    // loaded.
                    PDFBoxResourceLoader.init(requireActivity().getApplicationContext());
                    PDDocument doc = PDDocument.load(pdfWithSignature);
                    PDImageXObject patientSignatureImage = null;
                    PDImageXObject doctorSignatureImage = null;
                    // A signature is decoded only when the list has entries and Globals still
                    // holds a signature file.
                    if (patientSignature != null && !patientSignature.isEmpty() && globals.getPatientSignature() != null) {
                        // Each pass overwrites patientSignatureImage, so only the last file in the list reaches
                        // the page. Earlier signatures stay visible only if they were baked into
                        // the base file by the "add" choice.
                        for (File file : patientSignature) {
                            InputStream in = SentryFileInputStream.Factory.create(new FileInputStream(file.getAbsolutePath()), file.getAbsolutePath());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Bitmap signature = BitmapFactory.decodeStream(new BufferedInputStream(in), null, options);
                            if (signature != null) {
                                patientSignatureImage = LosslessFactory.createFromImage(doc, signature);
                            }
                            in.close();
                        }
                    }
                    if (doctorSignature != null && !doctorSignature.isEmpty() && globals.getDoctorSignature() != null) {
                        // Same last-file-wins decoding as the patient loop, into
                        // doctorSignatureImage.
                        for (File file : doctorSignature) {
                            InputStream in = SentryFileInputStream.Factory.create(new FileInputStream(file.getAbsolutePath()), file.getAbsolutePath());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Bitmap signature = BitmapFactory.decodeStream(new BufferedInputStream(in), null, options);
                            if (signature != null) {
                                doctorSignatureImage = LosslessFactory.createFromImage(doc, signature);
                            }
                            in.close();
                        }
                    }
                    // Media box size is in PDF units; the patient placement uses the dimensions of
                    // pageP.
                    float docHeight = doc.getPage(pageP).getMediaBox().getHeight();
                    float docWidth = doc.getPage(pageP).getMediaBox().getWidth();
                    // APPEND keeps the existing page content under the new image, and the true
                    // flag compresses the added stream.
                    PDPageContentStream contentStream = new PDPageContentStream(doc, doc.getPage(pageP),
                            PDPageContentStream.AppendMode.APPEND, true);
                    // Scales view pixels to PDF units: xP 300 in a 600 px wide view on a 595-unit
                    // page gives 297.5; yP 500 in a 1000 px tall view on an 842-unit page gives
                    // 421.
                    float modifiedX = xP * docWidth / width;
                    float modifiedY = yP * docHeight / height;
                    // Each redraw places every signer that has an entry in its list, not only the
                    // signer who just tapped; with the example above the image lands at x 321.875
                    // and y about 557.6, 200 units wide with a height of -37.
                    if (patientSignature != null && !patientSignature.isEmpty()) {
                        contentStream.drawImage(patientSignatureImage, modifiedX / .8f - 50, modifiedY / (0.755f), 200, -37);
                    }
                    if (doctorSignature != null && !doctorSignature.isEmpty()) {
                        // The doctor's position is scaled against its own page, which may differ
                        // in size from the patient's page.
                        docHeight = doc.getPage(pageD).getMediaBox().getHeight();
                        docWidth = doc.getPage(pageD).getMediaBox().getWidth();
                        modifiedX = xD * docWidth / width;
                        modifiedY = yD * docHeight / height;
                        // A content stream writes to one page, so a doctor signature on another
                        // page needs the first stream closed and a new one opened.
                        if (pageP != pageD) {
                            contentStream.close();
                            contentStream = new PDPageContentStream(doc, doc.getPage(pageD),
                                    PDPageContentStream.AppendMode.APPEND, true);
                        }
                        contentStream.drawImage(doctorSignatureImage, modifiedX / 0.8f - 50, modifiedY / (.755f), 200, -37);
                    }
                    contentStream.close();
                    // Overwrites the argument file; the base file is left unchanged, so the next
                    // redraw starts again from it.
                    doc.save(pdfWithSignature.getAbsolutePath());
                    doc.close();
                    // The viewer reopens on the page of the signer who was placed last.
                    int pageToDisplay = pageP;
                    if (!patientSignatureActive) {
                        pageToDisplay = pageD;
                    }

                    // Reloads with the same tap hook so further taps can move the signature again;
                    // returning false leaves the viewer's own tap handling in place.
                    binding.pdfView.fromFile(pdfWithSignature).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).
                            defaultPage(pageToDisplay).pageFitPolicy(FitPolicy.HEIGHT)
                            .onTap(e -> {
                                onTapListener(e);
                                return false;
                            }).
                                    load();


                } catch (IOException e) {
                    // Load, draw or save errors are logged to Sentry with the agreement title and
                    // path, and the viewer keeps its previous content.
                    e.printStackTrace();
                    HashMap<String, String> details = new HashMap<>();
                    details.put("zgoda", agreement);
                    details.put("url", urlToAgreement);
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Formularze", "Błąd parsowania formularza", details);
                }
            }
        }
    }

    private void addPatientSignature(AlertDialog dialog) {
        // Dismisses the pad, shows the tap hint, and hides the loader that the sign button made
        // visible.
        dialog.dismiss();
        binding.touchInfo.setVisibility(View.VISIBLE);
        binding.progressBarLoader.setVisibility(View.GONE);
        if (agreement != null) {
            try {
                // The image file is named from the title with spaces replaced by underscores, so
                // "Consent form" gives "Consent_form"; a failure here is only printed and the list
                // stays as it was.
                File newSignatureFile = patBinding.signPlacePatient.saveTransparent(requireActivity(), agreement.replaceAll(" ", "_"));
                patientSignature.add(newSignatureFile);
                globals.setPatientSignature(newSignatureFile);
                // The patient's latest signing always sets the time, even when a doctor signed
                // earlier.
                signMoment = Calendar.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void addDoctorSignature(AlertDialog dialog) {
        dialog.dismiss();
        binding.touchInfo.setVisibility(View.VISIBLE);
        binding.progressBarLoader.setVisibility(View.GONE);
        if (agreement != null) {
            // The "D" suffix keeps the doctor's image file apart from the patient's for the same
            // title; unlike the patient path, this call has no try block.
            File newSignatureFile = docBinding.signPlaceDoctor.saveTransparent(requireActivity(), agreement.replaceAll(" ", "_") + "D");
            doctorSignature.add(newSignatureFile);
            globals.setDoctorSignature(newSignatureFile);
            // Keeps a time already set by the patient, and sets one only when nothing was signed
            // yet.
            if (signMoment == null)
                signMoment = Calendar.getInstance();
        }
    }

    /**
     * Shows the agreement from page 0 and copies pdfWithSignature into the base file, so on first
     * display the base holds the unsigned agreement.
     */
    private void refreshWebView() {

        if (getArguments() != null) {
            String urlToAgreement = getArguments().getString(URL_TO_WEB_VIEW);
            if (getArguments().containsKey(URL_TO_WEB_VIEW) && urlToAgreement != null) {
                Uri uri = Uri.fromFile(new File(urlToAgreement));
                Log.d(URL_TO_WEB_VIEW, uri.toString());
                binding.pdfView.fromUri(uri).swipeHorizontal(false).enableDoubletap(true)
                        .defaultPage(0).pageFitPolicy(FitPolicy.HEIGHT).
                                onTap(e -> {
                                    onTapListener(e);
                                    return false;
                                }).
                                load();
            }
        }
        try {
            FileUtils.copy(pdfWithSignature, pdfWithoutSignature);
        } catch (IOException e) {
            e.printStackTrace();
        }

        binding.progressBarLoader.setVisibility(View.GONE);
    }

    /**
     * Turns a tap into page-relative coordinates for whichever signer is active, then rebuilds the
     * PDF. A tap redraws and marks the form ready to save only once a signature has been drawn.
     */
    private void onTapListener(MotionEvent e) {
        // Only when at least one signer has a pad image does a tap store coordinates and trigger a
        // redraw.
        if ((patientSignature != null && !patientSignature.isEmpty())
                || (doctorSignature != null && !doctorSignature.isEmpty())) {
            String urlToAgreement = requireArguments().getString(URL_TO_WEB_VIEW);
            if (urlToAgreement != null) {
                // Redraws always target the argument file, even after an upload set
                // pdfWithSignature to null.
                pdfWithSignature = new File(urlToAgreement);
                // scale is only written to the log.
                float scale = getResources().getDisplayMetrics().density;
                height = binding.pdfView.getHeight();
                // Visible page width is the view width less the horizontal offset taken twice.
                width = binding.pdfView.getWidth() - binding.pdfView.getCurrentXOffset() - binding.pdfView.getCurrentXOffset();
                if (patientSignatureActive) {
                    // Converts the tap to unzoomed view pixels by removing the scroll offsets and
                    // dividing by the zoom.
                    xP = ((e.getX() - binding.pdfView.getCurrentXOffset()) / (binding.pdfView.getZoom()));
                    yP = (e.getY() - binding.pdfView.getCurrentYOffset()) / (binding.pdfView.getZoom());
                    binding.pdfView.getCurrentPage();
                    // Pages are treated as stacked one view-height apart: with height 1000, yP
                    // 2350 gives page 2, and the loop reduces yP to 350 on that page.
                    pageP = (int) (yP / height);
                    while (yP > height) {
                        yP -= height;
                    }
                    // A tap below the last page is clamped to the bottom row of the last page.
                    if (pageP >= binding.pdfView.getPageCount()) {
                        pageP = binding.pdfView.getPageCount() - 1;
                        yP = height - 1;
                    }
                    // When zoomed in, width is restored to the full view width, so the scaling in
                    // drawSignatureOnTouch uses the whole view.
                    if (binding.pdfView.getZoom() > 1) {
                        xP = ((e.getX() - binding.pdfView.getCurrentXOffset()) / (binding.pdfView.getZoom()));
                        width = width + binding.pdfView.getCurrentXOffset() + binding.pdfView.getCurrentXOffset();
                    }
                    Log.d("TOUCHED", String.format("zoom: %f, page: %d, scale: %f",
                            binding.pdfView.getZoom(), binding.pdfView.getCurrentPage(), scale));
                    Log.d("TOUCHED2", String.format("x: %f, clickX: %f, xOffset: %f, pdfX: %f",
                            xP, e.getX(), binding.pdfView.getCurrentXOffset(), binding.pdfView.getX()));
                    Log.d("TOUCHED2", String.format("y: %f, clickY: %f, yOffset: %f, pdfY: %f",
                            yP, e.getY(), binding.pdfView.getCurrentYOffset(), binding.pdfView.getY()));
                } else {
                    // Doctor branch fills xD, yD and pageD with the same page splitting, clamping
                    // and zoom handling as the patient branch.
                    xD = e.getX() - binding.pdfView.getCurrentXOffset() / (binding.pdfView.getZoom());
                    yD = (e.getY() - binding.pdfView.getCurrentYOffset()) / (binding.pdfView.getZoom());
                    binding.pdfView.getCurrentPage();
                    pageD = (int) (yD / height);
                    while (yD > height) {
                        yD -= height;
                    }
                    if (pageD >= binding.pdfView.getPageCount()) {
                        pageD = binding.pdfView.getPageCount() - 1;
                        yD = height - 1;
                    }
                    if (binding.pdfView.getZoom() > 1) {
                        xD = ((e.getX() - binding.pdfView.getCurrentXOffset()) / (binding.pdfView.getZoom()));
                        width = width + binding.pdfView.getCurrentXOffset() + binding.pdfView.getCurrentXOffset();
                    }
                    Log.d("TOUCHED", String.format("zoom: %f, page: %d, scale: %f",
                            binding.pdfView.getZoom(), binding.pdfView.getCurrentPage(), scale));
                    Log.d("TOUCHED2", String.format("x: %f, clickX: %f, xOffset: %f, pdfX: %f",
                            xD, e.getX(), binding.pdfView.getCurrentXOffset(), binding.pdfView.getX()));
                    Log.d("TOUCHED2", String.format("y: %f, clickY: %f, yOffset: %f, pdfY: %f",
                            yD, e.getY(), binding.pdfView.getCurrentYOffset(), binding.pdfView.getY()));
                }

            }
            // Redraws with the new coordinates, then marks the form ready so the save button
            // uploads instead of showing the "please sign" toast.
            drawSignatureOnTouch();
            binding.saveAgreement.setBackgroundResource(R.drawable.square_orange_radius_10);
            readyToSave = true;
        }
    }
}
