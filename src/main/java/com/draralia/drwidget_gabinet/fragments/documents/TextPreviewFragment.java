/*
 * Shows a text document from the URI in the "patient_file" argument and lets the user upload it
 * under a chosen name or link it to a patient and a document type. onCreateView reads the
 * arguments and copies the content into a temp file for display. It must set patientUri before
 * createPatientField reads it. Application-wide Globals hold the state shared with other screens:
 * the selected patient and type, the doctor photo URI, the token and the server choice. Click
 * handlers use the NavController that onResume assigns. When no patient argument is given, the
 * doctor endpoints and return screen are used.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.DocNameDialogBinding;
import com.draralia.drwidget_gabinet.databinding.PatientToDocumentDialogBinding;
import com.draralia.drwidget_gabinet.databinding.TextPreviewBinding;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendFileToServer;
import com.draralia.drwidget_gabinet.model.documents.SetPatientAndTypeToDoc;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import io.sentry.instrumentation.file.SentryFileOutputStream;
import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Preview screen for a text document, shown either read-only or with accept, cancel and fill-in
 * actions depending on its arguments.
 */
public class TextPreviewFragment extends BaseFragment {
    /**
     * Argument key; when true, the title reads "preview" and the button panel with both separators
     * is hidden; otherwise the title reads "add document".
     */
    public static final String HIDE_BUTTON = "HIDE_BUTTON";
    /**
     * Holds the string form of the displayed URI; onSendPhotoClick uploads only while it is
     * non-null.
     */
    private String currentPhotoPath;
    private Patient patient;
    /**
     * Set by getPatientPhoto; createPatientField dereferences it, so the photo must be loaded
     * first.
     */
    private Uri patientUri;
    /**
     * Assigned on each resume and used by the click handlers, which can only fire once the
     * fragment is resumed.
     */
    private NavController navController;
    private TextPreviewBinding binding;
    /**
     * Application object shared with other screens: the selected patient and document type, the
     * doctor photo URI, the session token and the prod flag.
     */
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "PODGLAD DOKUMENTU";
        super.onCreate(savedInstanceState);
        globals = ((Globals) requireActivity().getApplication());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the patient search action of the activity menu while this screen is shown.
        MenuItem searchItem = menu.findItem(R.id.searchPatients);
        searchItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled on each resume so that onPrepareOptionsMenu runs and hides the search item.
        setHasOptionsMenu(true);
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
            if (getArguments() != null && getArguments().containsKey(HIDE_BUTTON) && getArguments().getBoolean(HIDE_BUTTON)) {
                activity.changeLogoToText(getString(R.string.preview).toUpperCase(), View.GONE,
                        Gravity.END, R.color.white);
            } else {
                activity.changeLogoToText(getString(R.string.addDocument).toUpperCase(), View.GONE,
                        Gravity.END, R.color.white);
            }
        }
        // Looked up again on every resume, so handlers always navigate with the current host's
        // controller.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = TextPreviewBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // A null patient means the document belongs to the doctor; this choice drives the doctor
        // or patient branch in cancel, createPatientField and onSendPhotoClick.
        patient = requireArguments().getParcelable("patient");
        if (getArguments() != null) {
            // Loads the text and sets patientUri and currentPhotoPath, which the next call relies
            // on.
            getPatientPhoto(getArguments().getString("patient_file"));
        }
        createPatientField();
        binding.noPreview.setVisibility(View.GONE);
        binding.textPlace.setVisibility(View.VISIBLE);
        binding.acceptButton.setOnClickListener(v -> askFileName());
        // With HIDE_BUTTON the screen is a plain preview. Otherwise the panel is shown and
        // fillDataBut is hidden again, overriding what createPatientField set for doctor
        // documents.
        if (getArguments().containsKey(HIDE_BUTTON) && getArguments().getBoolean(HIDE_BUTTON)) {
            binding.buttonPanel.setVisibility(View.GONE);
            binding.docsep.setVisibility(View.GONE);
            binding.docsep2.setVisibility(View.GONE);
        } else {
            binding.buttonPanel.setVisibility(View.VISIBLE);
            binding.docsep.setVisibility(View.VISIBLE);
            binding.docsep2.setVisibility(View.VISIBLE);
            binding.fillDataBut.setVisibility(View.GONE);
        }

        binding.cancelButton.setOnClickListener(v -> {
            // In gallery mode ("photo_to_delete" true) the image already handed to
            // SendFileToServer is deleted when the user cancels.
            boolean isGalleryMode = getArguments() != null && getArguments().containsKey("photo_to_delete") && getArguments().getBoolean("photo_to_delete");
            if (isGalleryMode) {
                SendFileToServer.deleteImage(patient, getActivity(), globals);
            }
            // Clears the doctor photo URI that createPatientField stored for doctor documents.
            globals.setDoctorPhotoUri(null);
            // Pops back to the documents list this screen came from, keeping that destination on
            // the stack because inclusive is false.
            if (patient == null) {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU", "z galerii");
                navController.popBackStack(R.id.documentsDoctorFragment, false);
            } else {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU_PACJENTA", "z galerii");
                navController.popBackStack(R.id.documentsPatientFragment, false);
            }
        });
        binding.fillDataBut.setOnClickListener(v -> fillPatientData());
        // When Globals already hold a patient or type, the assignment dialog reopens at once. This
        // continues the flow in which the dialog navigated away to pick one of them; its cancel
        // button clears both to stop this.
        if(globals.getPatientToAddVisit() != null || globals.getDocTypeForDocument() != null){
            binding.fillDataBut.callOnClick();
        }
        return view;
    }

    /**
     * With a patient, the URI goes onto the patient and the patient header is filled; without one,
     * the URI is stored in Globals as the doctor photo and the fill button is shown.
     */
    public void createPatientField() {
        if (patient != null) {
            patient.setPhotoUri(patientUri.toString());
            binding.patientTitleLayout.setVisibility(View.VISIBLE);
            binding.fillDataBut.setVisibility(View.GONE);
            patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName, binding.pesel, binding.age);
        } else {
            globals.setDoctorPhotoUri(patientUri.toString());
            binding.patientTitleLayout.setVisibility(View.GONE);
            binding.fillDataBut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the content behind the URI to a temp file named after its display name, then shows it
     * line by line. Any failure, including a null name, lands in the outer catch. The text area is
     * then left empty. A prefix shorter than three characters is padded for File.createTempFile.
     */
    private void getPatientPhoto(String file) {
        patientUri = Uri.parse(file);
        currentPhotoPath = patientUri.toString();
        try {
            InputStream in = null;
            if (getActivity() != null) {
                in = getActivity().getContentResolver().openInputStream(this.patientUri);
            }
            OutputStream out = null;
            // getName drops any directory parts, so rename receives a bare name.
            String fileName = getFileName(getActivity(), patientUri);
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            String[] splitName = splitFileName(fileName);
            // Example: "a.txt" splits to "a" and ".txt", giving prefix "a___"; "notes.txt" keeps
            // prefix "notes".
            File tempFile = File.createTempFile(splitName[0].length() < 3 ? splitName[0] + "___" : splitName[0], splitName[1]);
            // Moves the temp file to the display name in the same directory; an unusable name
            // keeps the generated temp name.
            tempFile = rename(tempFile, fileName);
            tempFile.deleteOnExit();
            try {
                // If opening fails, out stays null and the try-with-resources below still runs
                // with it.
                out = SentryFileOutputStream.Factory.create(new FileOutputStream(tempFile), tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //copy stream
            // Both streams are closed, a null one skipped, also when the copy fails.
            try (InputStream input = in; OutputStream output = out) {
                if (input != null) {
                    copy(input, output);
                }
            }

            // Every line, the last included, is appended with '\n', so "a\r\nb" is shown as
            // "a\nb\n".
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new SentryFileReader(tempFile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException ignored) {
            }
            binding.textPlace.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; the streams are not closed here, the
     * caller's try-with-resources does that.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int len;
        while (-1 != (len = in.read(buffer))) {
            out.write(buffer, 0, len);
        }
    }


    public String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null && uri != null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf(File.separator);
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Rejects empty, ".", "..", and any name containing a separator (its getName differs),
     * returning the original file. Otherwise an existing file of that name in the same directory
     * is deleted first, then renamed over.
     */
    private static File rename(File file, String newName) {
        if (newName.isEmpty() || ".".equals(newName) || "..".equals(newName)
                || !newName.equals(new File(newName).getName())) {
            return file;
        }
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
     * Splits at the last dot, keeping the dot in the extension. Examples: "report.v2.txt" gives
     * "report.v2" and ".txt"; "README" gives "README" and ""; ".bashrc" gives "" and ".bashrc".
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

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Uploads only with a path and a network connection. The note carries the typed name and the
     * filename comes from the "photo_name" argument. The URL is the core address for the prod flag
     * plus the patient or doctor endpoint, with ##TOKEN## replaced by the session token.
     */
    public void onSendPhotoClick(String docName) {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());
        if (currentPhotoPath != null && isNetworkAvailable) {
            boolean isGalleryMode = getArguments() != null && getArguments().containsKey("photo_to_delete") && getArguments().getBoolean("photo_to_delete");
            Document doc = new Document();
            doc.setNote(docName);
            doc.setFilename(getArguments().getString("photo_name"));
            if (patient != null) {
                SendFileToServer sendFileToServer = new SendFileToServer((NavigateActivity) getActivity(), patient, globals, doc.getNote(), doc.getFilename(), isGalleryMode, false);
                sendFileToServer.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken())));
            }else{
                SendFileToServer sendFileToServer = new SendFileToServer((NavigateActivity) getActivity(), patient, globals, doc.getNote(), doc.getFilename(), isGalleryMode, false);
                sendFileToServer.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_DOCTOR_PHOTO.replace("##TOKEN##", globals.getToken())));
            }
        } else {
            // The missing-connection message takes precedence over the missing-photo message.
            if (!isNetworkAvailable) {
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.noPhoto), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for the document name. Accept hides the keyboard, dismisses, and passes the text
     * (possibly empty) to onSendPhotoClick. Exceptions from it are logged to Sentry with the name
     * as an extra.
     */
    private void askFileName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DocNameDialogBinding docNameDialogBinding = DocNameDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(docNameDialogBinding.getRoot());
        AlertDialog dialog = builder.create();
        docNameDialogBinding.acceptButton.setOnClickListener(v -> {
            Utils.hideKeyboard(docNameDialogBinding.dialogText, getActivity());
            dialog.dismiss();
            String docName = docNameDialogBinding.dialogText.getText().toString();
            try {
                onSendPhotoClick(docName);
            } catch (Exception e) {
                Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                //sentry
                HashMap<String, String> extras = new HashMap<>();
                extras.put("nazwa", docName);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Plik", "Błąd wysyłania pliku", extras);
            }

        });
        docNameDialogBinding.noButton.setOnClickListener(v -> {
            Utils.hideKeyboard(docNameDialogBinding.dialogText, getActivity());
            dialog.dismiss();
        });
        dialog.show();
        // The window size is set after show(), as AlertDialog applies its own layout when shown;
        // tablets get a fixed 400dp square.
        if (dialog.getWindow() != null && Utils.isTablet(requireActivity())) {
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Forces the soft keyboard open so the name can be typed immediately.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (dialog.getWindow() != null) {
            // Transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Dialog for assigning a patient and type, prefilled and highlighted from Globals. Tapping a
     * field dismisses it and opens the matching picker or the add-patient screen. It cannot be
     * dismissed by back or outside touch, so the user must save or cancel.
     */
    private void fillPatientData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        PatientToDocumentDialogBinding patientToDocumentDialogBinding = PatientToDocumentDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(patientToDocumentDialogBinding.getRoot());
        //jesli już jakis pacjent i typ wybrany
        if(globals.getPatientToAddVisit() != null){
            patientToDocumentDialogBinding.patientField.setText(String.format("%s %s", globals.getPatientToAddVisit().getSurname(), globals.getPatientToAddVisit().getName()));
            patientToDocumentDialogBinding.patientField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }
        if(globals.getDocTypeForDocument() != null) {
            patientToDocumentDialogBinding.typeField.setText(globals.getDocTypeForDocument().getName());
            patientToDocumentDialogBinding.typeField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }
        AlertDialog dialog = builder.create();

        patientToDocumentDialogBinding.patientField.setOnClickListener(v -> {
            dialog.dismiss();
            navController.navigate(R.id.navPatientListForAddVisit);
        });
        patientToDocumentDialogBinding.typeField.setOnClickListener(v -> {
            dialog.dismiss();
            navController.navigate(R.id.navDocTypes);
        });
        patientToDocumentDialogBinding.addPatient.setOnClickListener(v -> {
            dialog.dismiss();
            navController.navigate(R.id.navAddPatient);
        });
        //pacjent i typ są wymagane
        patientToDocumentDialogBinding.saveButton.setOnClickListener(v -> {
            // Patient is checked before type, so with neither chosen only the patient message
            // appears.
            if (globals.getPatientToAddVisit() == null) {
                Toast.makeText(getActivity(), R.string.choosePatient, Toast.LENGTH_SHORT).show();
            } else if(globals.getDocTypeForDocument() == null){
                Toast.makeText(getActivity(), R.string.chooseTyppe, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Document document = null;
                try{
                    if (getArguments() != null) {
                        if(getArguments().containsKey("document"))
                            document = getArguments().getParcelable("document");
                    }
                    // Without a "document" argument, save only dismisses the dialog.
                    if(document != null) {
                        SetPatientAndTypeToDoc task = new SetPatientAndTypeToDoc((NavigateActivity) getActivity(), globals, document);
                        // Runs synchronously with the app's timeout. Both ##TOKEN## and
                        // ##DOCUMENT_ID_VALUE## are substituted; a failure such as a timeout is
                        // caught below and sent to Sentry with the patient and type details.
                        task.startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SET_PATIENT_AND_TYPE_TO_DOC.replace("##TOKEN##", globals.getToken())
                                .replace("##DOCUMENT_ID_VALUE##", String.valueOf(document.getId()))), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    }
                } catch (Exception e) {
                    Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                    //sentry
                    HashMap<String, String> extras = new HashMap<>();
                    if (globals.getPatientToAddVisit() != null) {
                        extras.put("pacjent nazwisko", globals.getPatientToAddVisit().getSurname());
                        extras.put("pacjent imię", globals.getPatientToAddVisit().getName());
                        extras.put("pacjent id", String.valueOf(globals.getPatientToAddVisit().getId()));
                    }
                    if (globals.getDocTypeForDocument() != null) {
                        extras.put("typ id", String.valueOf(globals.getDocTypeForDocument().getId()));
                        extras.put("typ nazwa", globals.getDocTypeForDocument().getName());
                    }
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Dokument", "Błąd przypisania pacjenta i typu do dokumentu", extras);
                }
            }
        });
        patientToDocumentDialogBinding.cancelButton.setOnClickListener(v -> {
            // Clearing both selections stops onCreateView from reopening this dialog automatically
            // on the next visit.
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            dialog.dismiss();
        });

        // Back-press and outside-touch dismissal are both disabled.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.getWindow() != null && Utils.isTablet(requireActivity())) {
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * onCreateView reassigns this field from the "patient" argument, so a value set before the
     * view is created is replaced.
     */
    public void setPatient(Patient patient) {
        this.patient = patient;
    }

}
