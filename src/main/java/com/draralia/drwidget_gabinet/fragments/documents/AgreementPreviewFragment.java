/*
 * Shows a consent PDF whose path comes from the fragment arguments, lets the patient sign in a
 * drawing dialog (and the doctor too for the personal-data agreement), and stamps the signature
 * image onto the PDF where the user taps. onCreate prepares a "copy" file in the app's downloads
 * directory, and refreshWebView loads the document and snapshots it into that copy as the unsigned
 * base; when Globals holds a pending PDF, that PDF is first merged in front of the document's
 * pages. Each tap in onTapListener records a position and a page, and drawSignatureOnTouch
 * rebuilds the shown file from the unsigned copy before drawing, so another tap moves the
 * signature instead of adding a second one. Signature files are also kept in Globals so they
 * survive leaving and returning to the screen. The save button sends the stamped file, or passes
 * it to a safe-mode dialog, once a tap has set readyToSave.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.annotation.SuppressLint;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.weldanor.utils.FileUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AgreementPreviewBinding;
import com.draralia.drwidget_gabinet.databinding.SignatureDoctorDialogBinding;
import com.draralia.drwidget_gabinet.databinding.SignaturePatientDialogBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendAgreementWithSignature;
import com.draralia.drwidget_gabinet.utils.AgreementsTitles;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SafeModeUtils;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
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
import java.util.HashMap;
import java.util.Objects;

public class AgreementPreviewFragment extends BaseFragment {

    /**
     * Argument key for the agreement title; the title is compared with the personal-data agreement
     * title to decide whether the doctor signing button appears.
     */
    public static final String AGREEMENT_TITLE = "AGREEMENT_TITLE";
    public static final String PATIENT_ID = "PATIENT_ID";
    public static final String PATIENT = "PATIENT";
    public static final String URL = "file:///android_asset/pdfjs/web/viewer.html?file=%s#zoom=page-width";
    /**
     * Argument key holding the absolute path of the PDF file that is shown and then overwritten
     * with the stamped version; it also serves as a log tag.
     */
    public static String URL_TO_WEB_VIEW = "URL_TO_WEB_VIEW";

    /**
     * Starts as an empty string so the equals check in onCreateView has a value when the fragment
     * gets no arguments.
     */
    private String agreement = "";
    private Globals globals;
    private DisplayMetrics metrics;
    private AgreementPreviewBinding binding;
    /**
     * Dialog bindings are kept in fields because addPatientSignature and addDoctorSignature read
     * the drawing pad through them after the sign button is pressed.
     */
    private SignaturePatientDialogBinding patDialogBinding;
    private SignatureDoctorDialogBinding docDialogBinding;
    /**
     * Signature image files for the patient; drawSignatureOnTouch decodes every file, but only the
     * last decodable one ends up drawn.
     */
    private ArrayList<File> patientSignature;
    /**
     * Tap positions in view units after the pan offset and zoom are removed, plus the view height
     * and width used to scale them into PDF page units.
     */
    private float xP, yP, xD, yD, height, width;
    /**
     * Zero-based page indexes worked out from the tap's y position, one for each signer.
     */
    private int pageP, pageD;
    /**
     * Set only at the end of onTapListener; the save handler refuses to send until it is true.
     */
    private boolean readyToSave = false;
    private ArrayList<File> doctorSignature;
    /**
     * The shown file at the argument path; the save handler reads its path and then sets it to
     * null.
     */
    private File pdfWithSignature;
    /**
     * Unsigned snapshot of the document that each redraw copies back over pdfWithSignature before
     * stamping.
     */
    private File pdfWithoutSignature;
    /**
     * Chooses which signer's coordinates a tap updates; set by the two create...SignatureField
     * methods.
     */
    private boolean patientSignatureActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "PODPIS ZGODY";
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and can hide the search item.
        setHasOptionsMenu(true);
        readyToSave = false;
        patientSignature = new ArrayList<>();
        doctorSignature = new ArrayList<>();
        // The application object is Globals, which holds signatures and the pending PDF shared
        // with other screens.
        globals = (Globals) requireActivity().getApplication();
        metrics = new DisplayMetrics();
        if(getActivity() != null) getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(getArguments() != null){
            agreement = getArguments().getString(AGREEMENT_TITLE);
        }
        // The file name is fixed, so every instance reuses the same file; createNewFile returns
        // false when it already exists, and that result is only logged.
        pdfWithoutSignature = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "copy");
        try {
            Log.d("CREATED", Boolean.toString(pdfWithoutSignature.createNewFile()));
            // pdfWithSignature is set only when the path argument is present and not null;
            // otherwise it stays null and the save button shows the sign-please toast.
            if(getArguments() != null && getArguments().containsKey(URL_TO_WEB_VIEW) && getArguments().getString(URL_TO_WEB_VIEW) != null) {
                pdfWithSignature = new File(Objects.requireNonNull(requireArguments().getString(URL_TO_WEB_VIEW)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity)getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity)getActivity()).changeLogoToText("", View.GONE, Gravity.END, R.color.white);
        }
        // In safe mode, autologin is switched off in the internal database whenever the screen
        // resumes.
        if(SafeModeUtils.isSafeMode(getActivity())){
            InternalDBHelper.getInstance(globals,getActivity()).updateAutologin(false);
        }
        if(getArguments() != null){
            agreement = getArguments().getString(AGREEMENT_TITLE);
        }
        NavigateActivity activity = ((NavigateActivity)getActivity());
        if(activity != null){
            activity.showNavigationAsArrow(true);
        }
        // Fills globals and metrics again if they are missing when the fragment resumes.
        if(globals == null) globals = (Globals) getActivity().getApplication();
        if(metrics == null){
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // When the cancel button has cleared a signature in Globals, a fresh list makes the next
        // signing tap open the pad directly instead of asking to add or change.
        if(globals.getPatientSignature() == null) patientSignature = new ArrayList<>();
        if(globals.getDoctorSignature() == null) doctorSignature = new ArrayList<>();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the search item from the activity's menu while this screen is shown.
        MenuItem item = menu.findItem(R.id.searchPatients);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AgreementPreviewBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Only the personal-data agreement offers the doctor signing button.
        if(agreement.equals(AgreementsTitles.PERSONAL_DATA_AGREEMENT.getTitle(getActivity()))){
            binding.subscribeDoctorAgreement.setVisibility(View.VISIBLE);
        }else{
            binding.subscribeDoctorAgreement.setVisibility(View.GONE);
        }
        if((patientSignature == null || patientSignature.isEmpty()) && globals.getPatientSignature() != null){
            // gdy zapiszemy podpis pacjenta ale później przejdziemy do innych dokumentów i wrócimy
            patientSignature = new ArrayList<>();
            patientSignature.add(globals.getPatientSignature());
        }
        if((doctorSignature == null || doctorSignature.isEmpty()) && globals.getDoctorSignature() != null){
            //gdy zapiszemy podpis doktora ale później przejdziemy do innych dokumentów i wrócimy
            doctorSignature = new ArrayList<>();
            doctorSignature.add(globals.getDoctorSignature());
        }
        // Restores the orange save state when the view is recreated after a signature was already
        // placed.
        if(readyToSave){
            binding.saveAgreement.setBackgroundResource(R.drawable.square_orange_radius_10);
        }
        binding.saveAgreement.setOnClickListener(v -> {
            // Saving needs a placed signature (readyToSave) and both the unsigned snapshot and the
            // shown file.
            if(readyToSave && pdfWithoutSignature != null && pdfWithSignature != null){
                String filePath = pdfWithSignature.getAbsolutePath();
                int patientId = requireArguments().getInt(PATIENT_ID);
                Patient patient = requireArguments().getParcelable(PATIENT);
                // In safe mode the path is handed to a dialog and nothing is sent from here.
                if(getActivity() != null && SafeModeUtils.isSafeMode(getActivity())){
                    SafeModeUtils.showEditTextDialogWithTitleAndBackgroundForAgreements((NavigateActivity) getActivity(), globals, true, patient, agreement, filePath);
                    return;
                }
                // Cleared after filePath is captured, so a second click falls into the toast
                // branch instead of sending twice.
                pdfWithSignature = null;
                // Endpoint built from the core base URL chosen by the prod flag, followed by
                // SEND_PHOTO with its ##TOKEN## placeholder replaced by the session token.
                String confirmUrl = String.format("%s%s",Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken()));
                try {
                    boolean personalAgreement = agreement.equals(AgreementsTitles.PERSONAL_DATA_AGREEMENT.getTitle(getActivity()));
                    if(patient == null) return;
                    // Sends the stamped file synchronously with the app's timeout; a null patient
                    // from the arguments ends the handler before this.
                    new SendAgreementWithSignature((NavigateActivity) getActivity(),patient,globals, getString(R.string.documentSignedByPatient),filePath, personalAgreement,false).startSync(confirmUrl,GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                }catch (Exception e){
                    e.printStackTrace();
                    // Failures are reported to Sentry with the endpoint, the patient id and, when
                    // present, the agreement title.
                    HashMap<String,String> data = new HashMap<>();
                    data.put("url",confirmUrl);
                    data.put("id pacjenta",String.valueOf(patientId));
                    if(agreement != null) data.put("zgoda",agreement);
                    SentryUtilsGabinet.logSentryDefaultError(globals,getActivity(),e,"Zgody","Błąd wysyłania zgody",data);
                }

            }else{
               Toast.makeText(getActivity(),R.string.signAgreementPlease,Toast.LENGTH_SHORT).show();
            }
        });
        // Cancel either opens the safe-mode dialog or leaves the screen; it then deletes both
        // signature files and clears them in Globals so the next agreement starts unsigned.
        binding.cancelAgreement.setOnClickListener(v -> {
            if(getActivity() != null && SafeModeUtils.isSafeMode(getActivity())){
                SafeModeUtils.showEditTextDialogWithTitleAndBackgroundForAgreements((NavigateActivity) getActivity(), globals, false, null, "", "");
                return;
            }
            // Tells the documents list not to reload after this screen closes.
            globals.setShouldReloadDocuments(false);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            boolean deleted;
            if(globals.getPatientSignature() != null){
                File file = new File(globals.getPatientSignature().getAbsolutePath());
                deleted = file.delete();
                globals.setPatientSignature(null);
                Log.d("DELETED_P", Boolean.toString(deleted));
            }
            if(globals.getDoctorSignature() != null){
                File file = new File(globals.getDoctorSignature().getAbsolutePath());
                deleted = file.delete();
                globals.setDoctorSignature(null);
                Log.d("DELETED_D", Boolean.toString(deleted));
            }
        });
        // With no patient signature yet the pad opens at once. Otherwise the user chooses: "add
        // new" first copies the stamped file over the unsigned snapshot, so the earlier stamp
        // becomes part of the base and the next tap adds another one. "Change" keeps the old base,
        // so the next redraw replaces the earlier stamp.
        binding.subscribeAgreement.setOnClickListener(v->{
            if(patientSignature == null || patientSignature.isEmpty()){
                createPatientSignatureField();
            }else{
                View.OnClickListener positive = view -> {
                    try {
                        FileUtils.copy(pdfWithSignature,pdfWithoutSignature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    createPatientSignatureField();
                };
                View.OnClickListener negative = view -> {
                    createPatientSignatureField();
                };
                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                        getActivity(),
                        "",
                        R.id.dialog_title,
                        getString(R.string.nextPatientSignatureQuestion),
                        R.id.dialogText,
                        getString(R.string.addNewSignature),
                        R.id.acceptButton,
                        positive,
                        getString(R.string.changeSignature),
                        R.id.noButton,
                        negative,
                        true,
                        R.layout.yes_no_info,
                        true);
                // On tablets the question dialog is resized to a 400 by 400 dp square.
                if(dialog.getWindow() != null && getActivity() != null && Utils.isTablet(getActivity())){
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        });
        // Same add-or-change choice as the patient button, but for the doctor's signature.
        binding.subscribeDoctorAgreement.setOnClickListener(v->{
            if(doctorSignature == null || doctorSignature.isEmpty()){
                createDoctorSignatureField();
            }else{
                View.OnClickListener positive = view -> {
                    try {
                        FileUtils.copy(pdfWithSignature,pdfWithoutSignature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    createDoctorSignatureField();
                };
                View.OnClickListener negative = view -> {
                    createDoctorSignatureField();
                };
                AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                        getActivity(),
                        "",
                        R.id.dialog_title,
                        getString(R.string.nextDoctorSignatureQuestion),
                        R.id.dialogText,
                        getString(R.string.addNewSignature),
                        R.id.acceptButton,
                        positive,
                        getString(R.string.changeSignature),
                        R.id.noButton,
                        negative,
                        true,
                        R.layout.yes_no_info,
                        true);
                if(dialog.getWindow() != null && getActivity() != null && Utils.isTablet(getActivity())){
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
        });
        // Loads the document and takes the unsigned snapshot before the view is returned.
        refreshWebView();
        // Puts the button panel and save button above the PDF view so the viewer does not cover
        // them.
        binding.parent.bringChildToFront(binding.buttonPanel);
        binding.saveAgreement.bringToFront();
        return root;
    }

    /**
     * Opens a non-cancelable drawing dialog for the doctor and sets patientSignatureActive to
     * false, so the following tap positions the doctor's signature.
     */
    private void createDoctorSignatureField() {
        patientSignatureActive = false;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        docDialogBinding = SignatureDoctorDialogBinding.inflate(requireActivity().getLayoutInflater());
        View customDialog = docDialogBinding.getRoot();
        dialogBuilder.setView(customDialog);
        // The pad is the screen width minus 60 dp wide and 120 dp tall; for example, on a 1080 px
        // screen at density 3 it is 900 by 360 px.
        docDialogBinding.signPlaceDoctor.init(metrics.widthPixels - GraphicUtils.dpToPxInt(60), GraphicUtils.dpToPxInt(120), ContextCompat.getColor(requireActivity(), R.color.login_button_color_without_opacity));
        AlertDialog dialog = dialogBuilder.create();
        docDialogBinding.dismissButton.setOnClickListener(v -> dialog.dismiss());
        docDialogBinding.signButton.setOnClickListener(view -> {
            // isChanged rejects an untouched pad, so no empty signature file is saved.
            if (docDialogBinding.signPlaceDoctor.isChanged()) {
                binding.progressBarLoader.setVisibility(View.VISIBLE);
                addDoctorSignature(dialog);
            } else {
                Toast.makeText(getActivity(), R.string.youHaveToSignDoctor, Toast.LENGTH_SHORT).show();
            }
        });
        docDialogBinding.clearButtonD.setOnClickListener(view -> {
            docDialogBinding.signPlaceDoctor.clear();
        });
        // Not cancelable, so only the dismiss and sign buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        if(dialog.getWindow() != null) {
            // The transparent window background leaves only the dialog layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Patient version of the drawing dialog, with a white pad colour; it sets
     * patientSignatureActive to true so the following tap positions the patient's signature.
     */
    private void createPatientSignatureField() {
        patientSignatureActive = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        patDialogBinding = SignaturePatientDialogBinding.inflate(requireActivity().getLayoutInflater());
        View customDialog = patDialogBinding.getRoot();
        dialogBuilder.setView(customDialog);
        patDialogBinding.signPlacePatient.init(metrics.widthPixels - GraphicUtils.dpToPxInt(60), GraphicUtils.dpToPxInt(120), ContextCompat.getColor(requireActivity(), R.color.white));
        AlertDialog dialog = dialogBuilder.create();
        patDialogBinding.dismissButton.setOnClickListener(v -> dialog.dismiss());
        patDialogBinding.signButton.setOnClickListener(view -> {
            if (patDialogBinding.signPlacePatient.isChanged()) {
                binding.progressBarLoader.setVisibility(View.VISIBLE);
                addPatientSignature(dialog);
            } else {
                Toast.makeText(getActivity(), R.string.youHaveToSign, Toast.LENGTH_SHORT).show();
            }
        });
        patDialogBinding.clearButtonP.setOnClickListener(view -> {
            patDialogBinding.signPlacePatient.clear();
        });
        dialog.setCancelable(false);
        dialog.show();
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Rebuilds the shown file from scratch: it copies the unsigned snapshot over the argument
     * path, stamps the latest patient and doctor images at their recorded points, saves the result
     * and reloads the viewer. It returns early when the path argument is missing.
     */
    private void drawSignatureOnTouch() {
        if(getArguments() == null) return;
        String url = getArguments().getString(URL_TO_WEB_VIEW);
        if(url == null) return;
        PDImageXObject ximagePatient = null;
        PDImageXObject ximageDoctor = null;
        try {
            pdfWithSignature = new File(url);
            // Starting from the snapshot each time is what makes a new tap move the signature
            // rather than leave the previous stamp behind.
            FileUtils.copy(pdfWithoutSignature,pdfWithSignature);
            // PDFBox-Android needs its resource loader initialised with a context before documents
            // are handled.
            PDFBoxResourceLoader.init(requireActivity().getApplicationContext());
            // Loading an existing document
            PDDocument document = PDDocument.load(pdfWithSignature);
            // Images are decoded only while Globals still holds a signature; each decoded file
            // replaces ximagePatient, so the last one in the list wins.
            if(patientSignature != null && !patientSignature.isEmpty() && globals.getPatientSignature() != null){
                for(File file: patientSignature){
                    InputStream is = SentryFileInputStream.Factory.create(new FileInputStream(file.getAbsolutePath()),file.getAbsolutePath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable=true;
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is), null, options);
                    if (bitmap != null) {
                        ximagePatient = LosslessFactory.createFromImage(document, bitmap);
                    }
                    is.close();
                }
            }
            if(doctorSignature != null && !doctorSignature.isEmpty() && globals.getDoctorSignature() != null){
                for(File file: doctorSignature){
                    InputStream is = SentryFileInputStream.Factory.create(new FileInputStream(file.getAbsolutePath()),file.getAbsolutePath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable=true;
                    Bitmap bitmap = BitmapFactory.decodeStream( new BufferedInputStream(is), null, options);
                    if (bitmap != null) {
                        ximageDoctor = LosslessFactory.createFromImage(document, bitmap);
                    }
                    is.close();
                }
            }
            // Page size in PDF points is read from the media box of the patient's page.
            float pageHeight = document.getPage(pageP).getMediaBox().getHeight();
            float pageWidth = document.getPage(pageP).getMediaBox().getWidth();
            PDPageContentStream contentStream = new PDPageContentStream(document, document.getPage(pageP),
                    PDPageContentStream.AppendMode.APPEND, true);
            // Scales view units to page units; for example, xP 500 in a 1000 wide view on a 595 pt
            // page gives 297.5, and yP 800 in a 1600 high view on an 842 pt page gives 421.
            float newXP = xP * pageWidth / width;
            float newYP = yP * pageHeight / height;
            // With the values above, the image is drawn at x = 297.5 / 0.80 - 50 = 321.875 and y =
            // 421 / 0.755 - 25, about 532.6, with width 200 and height -37.
            if(patientSignature != null && !patientSignature.isEmpty()) contentStream.drawImage(ximagePatient, newXP / 0.80f - 50, newYP / 0.755f - 25, 200, -37);
            if(doctorSignature != null && !doctorSignature.isEmpty()){
                float pageHeight1 = document.getPage(pageD).getMediaBox().getHeight();
                float pageWidth1 = document.getPage(pageD).getMediaBox().getWidth();
                float newXD = xD * pageWidth1 / width;
                float newYD = yD * pageHeight1 / height;
                // When the doctor's page differs, the patient page's stream is closed and a new
                // appending stream is opened on the doctor's page, because a content stream writes
                // to one page only.
                if(pageP != pageD){
                    contentStream.close();
                    contentStream = new PDPageContentStream(document, document.getPage(pageD),
                            PDPageContentStream.AppendMode.APPEND, true);
                }
                contentStream.drawImage(ximageDoctor, newXD / 0.80f - 50, newYD / 0.755f - 25, 200, -37);
            }
            contentStream.close();
            // Overwrites the file at the argument path, which the viewer then reloads.
            document.save(pdfWithSignature.getAbsolutePath());
            document.close();
            // The viewer reopens on the page of whichever signer tapped last.
            int page_id = patientSignatureActive ? pageP : pageD;
            binding.pdfView.fromFile(pdfWithSignature)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(page_id)
                    .pageFitPolicy(FitPolicy.HEIGHT)
                    .onTap(e -> {
                        onTapListener(e);
                        return false;})
                    .load();
        } catch (IOException e) {
            // Read or write failures are reported to Sentry with the agreement title and path, and
            // the viewer keeps what it showed before.
            e.printStackTrace();
            HashMap<String,String> data = new HashMap<>();
            data.put("zgoda",agreement);
            data.put("url",url);
            SentryUtilsGabinet.logSentryDefaultError(globals,getActivity(),e,"Formularze","Błąd parsowania formularza",data);
        }
    }

    /**
     * Closes the pad dialog, shows the hint asking the user to tap where the signature should go,
     * and saves the drawing as a transparent image. The file is named after the agreement with
     * spaces replaced by underscores, for example "A B" becomes "A_B". The file is added to the
     * list and stored in Globals.
     */
    private void addPatientSignature(AlertDialog dialog) {
        dialog.dismiss();
        binding.touchInfo.setVisibility(View.VISIBLE);
        binding.progressBarLoader.setVisibility(View.GONE);
        if(agreement == null) return;
        try{
            File image = patDialogBinding.signPlacePatient.saveTransparent(requireActivity(), agreement.replaceAll(" ","_"));
            patientSignature.add(image);
            globals.setPatientSignature(image);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addDoctorSignature(AlertDialog dialog) {
        dialog.dismiss();
        binding.touchInfo.setVisibility(View.VISIBLE);
        binding.progressBarLoader.setVisibility(View.GONE);
        if(agreement == null) return;
        // The "D" suffix keeps the doctor's file separate from the patient's, for example "A_BD"
        // next to "A_B".
        File image = docDialogBinding.signPlaceDoctor.saveTransparent(requireActivity(), agreement.replaceAll(" ","_")+"D");
        doctorSignature.add(image);
        globals.setDoctorSignature(image);
    }

    /**
     * When Globals holds no pending PDF, the file at the argument path is shown as it is.
     * Otherwise the pending PDF's pages are merged in front of the file's pages, written back to
     * the same path and shown. In both cases the result is then copied into the unsigned snapshot.
     */
    private void refreshWebView() {
        if (getArguments() == null) {
            binding.progressBarLoader.setVisibility(View.GONE);
            return;
        }
        String filePath = getArguments().getString(URL_TO_WEB_VIEW);
        if(globals.getRodoPdf() == null){
            if(getArguments() != null && getArguments().containsKey(URL_TO_WEB_VIEW) && filePath != null){
                Uri uri = Uri.fromFile(new File(filePath));
                Log.d(URL_TO_WEB_VIEW,uri.toString());
                binding.pdfView.fromUri(uri)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .pageFitPolicy(FitPolicy.HEIGHT)
                        .onTap(e -> {
                            onTapListener(e);
                            return false;})
                        .load();
            }
        }else{
            if(filePath != null){
                try {
                    PDDocument mainDoc = PDDocument.load(new File(globals.getRodoPdf().getAbsolutePath()));
                    PDDocument toAppend = PDDocument.load(new File(filePath));
                    PDFMergerUtility PDFmerger = new PDFMergerUtility();
                    PDFmerger.setDestinationFileName(filePath);
                    PDFmerger.addSource(new File(globals.getRodoPdf().getAbsolutePath()));
                    PDFmerger.addSource(new File(filePath));
                    // The merge is kept entirely in memory and writes to the destination path set
                    // above, which is also one of the sources.
                    PDFmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
                    mainDoc.close();
                    toAppend.close();
                    File finalPdf = new File(filePath);
                    Uri uri = Uri.fromFile(finalPdf);
                    binding.pdfView.fromUri(uri)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .pageFitPolicy(FitPolicy.HEIGHT)
                            .onTap(e -> {
                                onTapListener(e);
                                return false;})
                            .load();
                    // Cleared only after a successful merge, so the pending PDF is prepended once;
                    // after a failure it stays set.
                    globals.setRodoPdf(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    HashMap<String,String> data = new HashMap<>();
                    data.put("zgoda",agreement);
                    data.put("url",filePath);
                    SentryUtilsGabinet.logSentryDefaultError(globals,getActivity(),e,"Zgody","Błąd parsowania zgody RODO",data);
                }
            }
        }
        try {
            // The snapshot is taken after any merge, so the unsigned base includes the merged
            // pages.
            FileUtils.copy(pdfWithSignature,pdfWithoutSignature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The loader is hidden whether or not loading or merging succeeded.
        binding.progressBarLoader.setVisibility(View.GONE);
    }

    /**
     * Turns a tap on the PDF view into a signature position and a page index, then redraws the
     * document. Taps go to the patient fields when patientSignatureActive is true and to the
     * doctor fields otherwise. It does nothing while both signature lists are null or empty.
     */
    private void onTapListener(MotionEvent e){
        if((patientSignature == null || patientSignature.isEmpty()) && (doctorSignature == null || doctorSignature.isEmpty())) return;
        String url = requireArguments().getString(URL_TO_WEB_VIEW);
        if(url != null) pdfWithSignature = new File(url);
        float scale = getResources().getDisplayMetrics().density;
        // Example: a view 1080 wide with an x offset of 40 gives width 1080 - 40 - 40 = 1000.
        height = binding.pdfView.getHeight();
        width = binding.pdfView.getWidth() - binding.pdfView.getCurrentXOffset() - binding.pdfView.getCurrentXOffset();
        if (patientSignatureActive) {
            // Removes the pan offset and divides by zoom; for example, tap x 540 with offset 40 at
            // zoom 1 gives xP 500.
            xP = (e.getX() - binding.pdfView.getCurrentXOffset()) / binding.pdfView.getZoom();
            yP = (e.getY() - binding.pdfView.getCurrentYOffset()) / binding.pdfView.getZoom();
            binding.pdfView.getCurrentPage();
            // The page index comes from how many view heights fit into yP; for example, yP 2400
            // with height 1600 gives page 1, and the loop then brings yP down to 800.
            pageP = (int) (yP / height);
            while (yP > height) {
                yP -= height;
            }
            // A tap below the last page is clamped to the last page, with yP set just above its
            // bottom edge.
            if (pageP >= binding.pdfView.getPageCount()) {
                pageP = binding.pdfView.getPageCount() - 1;
                yP = (height) - 1;
            }
            // When zoomed in, xP is computed again and the two offsets are added back, so width
            // returns to the full view width, for example 1000 + 80 = 1080.
            if (binding.pdfView.getZoom() > 1) {
                xP = (e.getX() - binding.pdfView.getCurrentXOffset()) / binding.pdfView.getZoom();
                width += binding.pdfView.getCurrentXOffset() + binding.pdfView.getCurrentXOffset();
            }
            Log.d("TOUCHED", String.format("zoom: %f, page: %d, scale: %f", binding.pdfView.getZoom(), binding.pdfView.getCurrentPage(), scale));
            Log.d("TOUCHED2", String.format("x: %f, clickX: %f, xOffset: %f, pdfX: %f", xP, e.getX(), binding.pdfView.getCurrentXOffset(), binding.pdfView.getX()));
            Log.d("TOUCHED2", String.format("y: %f, clickY: %f, yOffset: %f, pdfY: %f", yP, e.getY(), binding.pdfView.getCurrentYOffset(), binding.pdfView.getY()));
        } else {
            // The doctor's tap fills xD, yD and pageD the same way and leaves the patient's values
            // unchanged, so the two signatures can sit on different spots and pages.
            xD = e.getX() - binding.pdfView.getCurrentXOffset() / binding.pdfView.getZoom();
            yD = (e.getY() - binding.pdfView.getCurrentYOffset()) / binding.pdfView.getZoom();
            binding.pdfView.getCurrentPage();
            pageD = (int) (yD / height);
            while (yD > height) {
                yD -= height;
            }
            if (pageD >= binding.pdfView.getPageCount()) {
                pageD = binding.pdfView.getPageCount() - 1;
                yD = (height) - 1;
            }
            if (binding.pdfView.getZoom() > 1) {
                xD = (e.getX() - binding.pdfView.getCurrentXOffset()) / binding.pdfView.getZoom();
                width += binding.pdfView.getCurrentXOffset() + binding.pdfView.getCurrentXOffset();
            }
            Log.d("TOUCHED", String.format("zoom: %f, page: %d, scale: %f", binding.pdfView.getZoom(), binding.pdfView.getCurrentPage(), scale));
            Log.d("TOUCHED2", String.format("x: %f, clickX: %f, xOffset: %f, pdfX: %f", xD, e.getX(), binding.pdfView.getCurrentXOffset(), binding.pdfView.getX()));
            Log.d("TOUCHED2", String.format("y: %f, clickY: %f, yOffset: %f, pdfY: %f", yD, e.getY(), binding.pdfView.getCurrentYOffset(), binding.pdfView.getY()));
        }
        // Redraws first and only then enables saving, so the orange button follows the first
        // placed signature.
        drawSignatureOnTouch();
        binding.saveAgreement.setBackgroundResource(R.drawable.square_orange_radius_10);
        readyToSave = true;
    }
}
