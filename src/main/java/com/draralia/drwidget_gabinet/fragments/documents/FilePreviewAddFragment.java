/*
 * Shows a preview of a file picked for upload and, once accepted, sends it to the server with a
 * note the user types in. onCreateView reads the patient, the file URI and an optional File from
 * the arguments. It stores the URI either on the patient or in the shared Globals doctor slot, and
 * renders the File in the PDF view when one is given. The accept button opens the note dialog in
 * askFileName, whose accept handler calls onSendPhotoClick; that method picks the patient or the
 * doctor upload endpoint depending on whether a patient was passed. Cancel clears the doctor URI
 * and pops back to the documents list matching that same choice.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.DocNameDialogBinding;
import com.draralia.drwidget_gabinet.databinding.FilePreviewAddBinding;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendFileToServer;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.File;
import java.util.HashMap;

/**
 * This fragment shows preview of new document from gallery.
 */

public class FilePreviewAddFragment extends BaseFragment {

    public static String DOCUMENT = "DOCUMENT";
    /**
     * View binding for this screen, assigned in onCreateView; the click lambdas and the PDF onLoad
     * callback read it.
     */
    private com.draralia.drwidget_gabinet.databinding.FilePreviewAddBinding binding;
    /**
     * Looked up in onResume, not in onCreateView, so the cancel handler depends on onResume having
     * run before it is tapped.
     */
    private NavController navController;
    /**
     * Null when the document belongs to the doctor; a non-null patient selects the patient upload
     * endpoint and the patient documents back-stack target.
     */
    private Patient patient;
    /**
     * String form of the "patient_file" URI; onSendPhotoClick only checks that it is non-null and
     * does not pass it on itself.
     */
    private String currentPhotoPath;
    /**
     * Application object cast to Globals, holding state shared across screens: the doctor photo
     * URI, token and prod flag.
     */
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        firebaseScreenName = "PODGLAD DOKUMENTU";
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached; otherwise the host is cast to NavigateActivity, so this fragment
        // must live in one.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.preview).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain searchPatients, because findItem returns null otherwise and
        // setVisible would throw.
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
        // Only hides the base progress; the layout's own loader bar is hidden by the PDF onLoad
        // callback instead.
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FilePreviewAddBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        // requireArguments throws when no bundle was set, but "patient" itself may be absent,
        // which leaves patient null and selects the doctor flow.
        patient = requireArguments().getParcelable("patient");
        // "patient_file" must be present, because Uri.parse rejects null.
        Uri filePathTmp = Uri.parse(requireArguments().getString("patient_file"));
        currentPhotoPath = filePathTmp.toString();
        File file = null;
        // The optional "file" argument is the only source for the PDF preview; without it pdfView
        // is never loaded.
        if (getArguments() != null && getArguments().containsKey("file")) {
            file = (File) getArguments().getSerializable("file");
        }
        globals = (Globals) requireActivity().getApplication();

        // AKCEPTACJA DODANIA ZDJECIA
        binding.acceptButton.setOnClickListener(v -> {
            askFileName();
        });

        // ANULOWANIE DODANIA ZDJECIA
        binding.cancelButton.setOnClickListener(v -> {
            // Undoes the doctor URI assignment made further down, so a cancelled file is not left
            // in Globals.
            globals.setDoctorPhotoUri(null);
            if (patient == null) {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU", "z galerii");
                // With inclusive false the documents list itself stays on the back stack and
                // becomes the visible screen.
                navController.popBackStack(R.id.documentsDoctorFragment, false);
            } else {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU_PACJENTA", "z galerii");
                navController.popBackStack(R.id.documentsPatientFragment, false);
            }
        });

        //dodanie file do field dla pacjenta
        if (patient != null) {
            // Records the chosen URI on the patient object when there is one, otherwise in the
            // shared Globals slot that cancel clears again.
            patient.setPhotoUri(filePathTmp.toString());
        } else {
            globals.setDoctorPhotoUri(filePathTmp.toString());
        }

        //podglad pliku PDF
        if (file != null) {
            // Opens on page 0 and hides the loader in onLoad once the document is parsed; no
            // password is supplied.
            binding.pdfView.fromFile(file.getAbsoluteFile())//FILE
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(page -> binding.progressBarLoader.setVisibility(View.GONE))
                    .enableAnnotationRendering(false)
                    .password(null)
                    .load();
        }
        return rootView;
    }

    /**
     * UPLOAD TO SERVER - calls SendFileToServer
     *
     * @param noteFromUser - notatka uzytkownika dla dokumentu
     */
    public void onSendPhotoClick(String noteFromUser) {
        boolean networkAvailable = Utils.isNetworkAvailable(getActivity());
        // Offline takes precedence: with no network the no_connection toast shows even if the path
        // is also missing; noPhoto appears only when online without a path.
        if (currentPhotoPath != null && networkAvailable) {
            boolean photoToDelete = false;
            // Defaults to false when the argument is absent; the flag is forwarded unchanged to
            // SendFileToServer.
            if (getArguments() != null && getArguments().containsKey("photo_to_delete")) {
                photoToDelete = getArguments().getBoolean("photo_to_delete");
            }

            // The Document only carries the note and filename, which are read back and passed
            // separately to the constructor.
            Document document = new Document();
            document.setNote(noteFromUser);
            // Taken from the "photo_name" argument, and null if it is absent.
            document.setFilename(getArguments().getString("photo_name"));


            //wysyłanie do serwera
            if (patient != null) {
                // URL = core base chosen by the prod flag + SEND_PHOTO with ##TOKEN## replaced;
                // for example, base "C", endpoint "p/##TOKEN##" and token "abc" give "Cp/abc".
                new SendFileToServer((NavigateActivity) getActivity(), patient,
                        globals, document.getNote(), document.getFilename(), photoToDelete, false).
                        startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken())));
            } else {
                // Same constructor with patient null; only the endpoint differs,
                // SEND_DOCTOR_PHOTO.
                new SendFileToServer((NavigateActivity) getActivity(), patient,
                        globals, document.getNote(), document.getFilename(), photoToDelete, false).
                        startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_DOCTOR_PHOTO.replace("##TOKEN##", globals.getToken())));
            }
        } else if (!networkAvailable) {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.noPhoto), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * DIALOG - Ask user for filename - call @onSendPhotoClick
     */
    private void askFileName() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        com.draralia.drwidget_gabinet.databinding.DocNameDialogBinding docNameBinding = DocNameDialogBinding.inflate(requireActivity().getLayoutInflater());
        alertDialogBuilder.setView(docNameBinding.getRoot());

        // Created before the listeners are attached so both lambdas can dismiss this instance.
        final AlertDialog docNameDialog = alertDialogBuilder.create();
        docNameBinding.acceptButton.setOnClickListener(v -> {
            // The keyboard is hidden through the dialog's text field while the dialog is still
            // showing.
            Utils.hideKeyboard(docNameBinding.dialogText, getActivity());
            docNameDialog.dismiss();
            // Read after dismiss, which is fine because the view keeps its text; an empty note is
            // accepted without checks.
            String noteFromUser = docNameBinding.dialogText.getText().toString();
            // Only exceptions thrown while starting the upload reach this catch; they are logged
            // and reported with the note under "nazwa".
            try {
                onSendPhotoClick(noteFromUser);
            } catch (Exception e) {
                Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                HashMap<String, String> values = new HashMap<>();
                values.put("nazwa", noteFromUser);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Plik", "Błąd wysyłania pliku", values);
            }
        });
        // Discards the dialog without sending; the file URI stored earlier stays in place.
        docNameBinding.noButton.setOnClickListener(v -> {
            Utils.hideKeyboard(docNameBinding.dialogText, getActivity());
            docNameDialog.dismiss();
        });

        // Shown before sizing, because AlertDialog applies its own window size when shown; tablets
        // then get a 400×400 dp window.
        docNameDialog.show();
        if (docNameDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
            docNameDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED opens the keyboard for the note field immediately; both buttons hide it
            // again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (docNameDialog.getWindow() != null) {
            // A transparent window background lets the custom layout's own background and shape
            // show.
            docNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
