/*
 * Shows a document chosen for upload, either as a zoomable, EXIF-rotated image or as a "no
 * preview" panel, and lets the user send it under a typed note. onCreateView reads the patient,
 * the file URI and the path from the arguments. It records the URI on the patient or in Globals,
 * decodes and downsizes the image, and wires the buttons. The accept button opens askFileName,
 * which calls onSendPhotoClick to upload to a patient or doctor endpoint. Globals also carries the
 * patient and document type that fillPatientData picks, and onCreateView reopens that dialog
 * whenever either one is set.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.HttpUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.DocNameDialogBinding;
import com.draralia.drwidget_gabinet.databinding.ImagePreviewBinding;
import com.draralia.drwidget_gabinet.databinding.PatientToDocumentDialogBinding;
import com.draralia.drwidget_gabinet.entity.Document;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendFileToServer;
import com.draralia.drwidget_gabinet.model.documents.SetPatientAndTypeToDoc;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImagePreviewFragment extends BaseFragment {

    /**
     * Argument key, also spelled out literally in onCreateView. When it is true the screen is a
     * read-only preview: the toolbar says "preview" and the accept/cancel panel and its separators
     * are hidden.
     */
    public static final String HIDE_BUTTON = "HIDE_BUTTON";
    private ImagePreviewBinding binding;
    /**
     * Adds pinch-zoom and pan gestures to the large image view. setResizedBitmap replaces it with
     * a fresh attacher, so any code holding the earlier instance would update a stale one.
     */
    private PhotoViewAttacher mAttacher;
    private Globals globals;
    private Patient patient;
    /**
     * Path used for the EXIF read and as the upload precondition. It comes from "patient_photo"
     * when that key exists; otherwise it is the URI string itself.
     */
    private String currentPhotoPath;
    private Uri patientUri;
    private NavController navController;
    /**
     * Starts true, so if neither file key is passed the image branch still runs, with a null URI.
     */
    private boolean isPhoto = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "PODGLAD DOKUMENTU";

        super.onCreate(savedInstanceState);
        // The application object is cast to Globals; all shared selection state below (doctor
        // photo URI, patient to add, document type) lives there.
        globals = (Globals)requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The patient search item is hidden on this screen, every time the menu is prepared.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);

        NavigateActivity navigateActivity = (NavigateActivity)getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);

            // Picks the toolbar title: "preview" for a read-only view, "add document" otherwise.
            // Both variants hide the logo and align the text to the end.
            if (getArguments() != null && getArguments().containsKey(HIDE_BUTTON) && getArguments().getBoolean(HIDE_BUTTON))
                navigateActivity.changeLogoToText(getString(R.string.preview).toUpperCase(), View.GONE, Gravity.END, R.color.colorDialogPrimary);
            else
                navigateActivity.changeLogoToText(getString(R.string.addDocument).toUpperCase(), View.GONE, Gravity.END, R.color.colorDialogPrimary);
        }

        // Refreshes the attacher's matrix so zoom state matches the view after returning to this
        // screen.
        if (mAttacher != null)
            mAttacher.update();

        // The controller is fetched here, after the fragment is attached. The button handlers and
        // dialog navigation use it later.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = ImagePreviewBinding.inflate(inflater, container, false);

        // The attacher is created before any bitmap is set; setResizedBitmap builds another one
        // once the image is decoded.
        mAttacher = new PhotoViewAttacher(binding.photoBigger);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // requireArguments throws if no arguments were passed, so the later getArguments null
        // checks never see null here. Any patient set earlier through setPatient is overwritten.
        patient = (Patient)requireArguments().getParcelable("patient");
        if (getArguments() != null) {

            // Two argument shapes exist. A camera-style "patient_photo" path is always treated as
            // an image and still needs "patient_file" for the URI. A bare "patient_file" is
            // classified by MIME type.
            if (getArguments().containsKey("patient_photo")) {
                currentPhotoPath = getArguments().getString("patient_photo");
                isPhoto = true;

                patientUri = Uri.parse(getArguments().getString("patient_file"));

            } else if (getArguments().containsKey("patient_file")) {
                patientUri = Uri.parse(getArguments().getString("patient_file"));
                currentPhotoPath = patientUri.toString();

                String mimeType = HttpUtils.getMimeType(patientUri.toString());
                // Only MIME types containing "image" get a preview; for example "image/jpeg" gives
                // true and "application/pdf" gives false, as does an unknown (null) type.
                isPhoto = mimeType != null && mimeType.contains("image");
            }
        }


        // Runs before decoding so the URI is stored on the patient or in Globals even when the
        // file cannot be previewed.
        createPatientField();

        if (isPhoto) {
            Bitmap bitmap = null;
            try {
                // The file is opened read-only through the content resolver, so both content and
                // file URIs work; the descriptor is closed right after decoding.
                ParcelFileDescriptor parcelFileDescriptor =
                        requireActivity().getContentResolver().openFileDescriptor(patientUri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                HashMap<String, String> extra = new HashMap<>();
                if (patientUri != null)
                    extra.put("url", patientUri.toString());

                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Dokumenty", "Błąd otwierania pliku", extra);
            }

            // Rotation is set on the view, not baked into the bitmap, so it is applied even if
            // decoding failed.
            setProperlyRotation(binding.photoBigger, patientUri);

            if (bitmap != null)
                setResizedBitmap(bitmap);

            mAttacher.update();

            binding.noPreview.setVisibility(View.GONE);
            binding.photoBigger.setVisibility(View.VISIBLE);
        } else {
            // Non-image files get an inflated placeholder instead of the image view. It is made
            // non-clickable, shows only its title with the subtitle and arrow hidden, and is
            // padded 50 px on each side.
            BrakLayoutBinding noPreview = BrakLayoutBinding.inflate(inflater, container, false);
            LinearLayout layout = noPreview.getRoot();
            layout.setClickable(false);

            noPreview.title.setText(R.string.noFilePreview);
            noPreview.subtitle.setVisibility(View.GONE);
            noPreview.arrowDown.setVisibility(View.GONE);
            layout.setPadding(50, 0, 50, 0);

            binding.noPreview.addView(layout);
            binding.noPreview.setVisibility(View.VISIBLE);
            binding.photoBigger.setVisibility(View.GONE);
        }

        // Accept does not upload directly: it first asks for a note, and the dialog's accept then
        // calls onSendPhotoClick.
        binding.acceptButton.setOnClickListener(v -> askFileName());
        
        // Outside preview mode the panel is shown but the fill-data button is hidden. This
        // overrides the VISIBLE that createPatientField set for the no-patient case.
        if (getArguments().containsKey("HIDE_BUTTON") && getArguments().getBoolean("HIDE_BUTTON")) {
            binding.buttonPanel.setVisibility(View.GONE);
            binding.docsep.setVisibility(View.GONE);
            binding.docsep2.setVisibility(View.GONE);
        } else {
            binding.buttonPanel.setVisibility(View.VISIBLE);
            binding.docsep.setVisibility(View.VISIBLE);
            binding.docsep2.setVisibility(View.VISIBLE);
            binding.fillDataBut.setVisibility(View.GONE);
        }
        
        binding.cancelButton.setOnClickListener((View v) -> {
            // When the caller flags the file as temporary, it is deleted via SendFileToServer
            // before leaving.
            boolean photoToDelete = getArguments() != null && getArguments().containsKey("photo_to_delete") && getArguments().getBoolean("photo_to_delete");
            if (photoToDelete) {
                SendFileToServer.deleteImage(patient, getActivity(), globals);
            }

            // The doctor photo URI set in createPatientField is cleared on cancel so it does not
            // leak into a later screen.
            globals.setDoctorPhotoUri(null);

            // Returns to the doctor's or the patient's document list depending on whether a
            // patient was passed. The false flag keeps that list screen on the stack.
            if (patient == null) {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU", "z galerii");
                navController.popBackStack(R.id.documentsDoctorFragment, false);
            } else {
                TrackingApplication.trackerEvent("DODANIE_DOKUMENTU_PACJENTA", "z galerii");
                navController.popBackStack(R.id.documentsPatientFragment, false);
            }
        });

        binding.fillDataBut.setOnClickListener((View v) -> {
            fillPatientData();
        });

        // If Globals already holds a chosen patient or document type, the assignment dialog is
        // opened right away so the selection is shown again.
        if (globals.getPatientToAddVisit() != null || globals.getDocTypeForDocument() != null) {
            binding.fillDataBut.callOnClick();
        }

        return binding.getRoot();
    }

    /**
     * Stores the file URI where the upload path can find it: on the patient when one is present,
     * with the patient header shown. Otherwise it goes in Globals as the doctor's photo, with the
     * fill-data button offered. It dereferences patientUri, so it needs a URI to have been parsed
     * first.
     */
    public void createPatientField() {
        if (patient != null) {
            patient.setPhotoUri(patientUri.toString());

            binding.patientTitleLayout.setVisibility(View.VISIBLE);
            binding.fillDataBut.setVisibility(View.GONE);
            patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName,
                    binding.pesel, binding.age);
        } else {
            globals.setDoctorPhotoUri(patientUri.toString());

            binding.patientTitleLayout.setVisibility(View.GONE);
            binding.fillDataBut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the EXIF orientation and turns the view to match. From Android Q on, or when the stored
     * path is a URI, it reads through the content resolver; otherwise it reads by path. Any IOException is reported with the path
     * and the orientation read so far, which is -1 if reading failed before the tag was read.
     */
    private void setProperlyRotation(ImageView imageView, Uri filePhotoUri) {
        int rotate = -1;
        try {
            if (currentPhotoPath != null) {
                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.Q) || Uri.parse(currentPhotoPath).getScheme() != null) {
                    try (InputStream inputStream = requireActivity().getContentResolver().openInputStream(filePhotoUri)) {
                        if (inputStream != null) {
                            ExifInterface exifInterface = new ExifInterface(inputStream);
                            rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        }
                    }
                } else {
                    ExifInterface exifInterface = new ExifInterface(currentPhotoPath);
                    rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }

                // Only the three pure rotations are handled. Mirrored and transposed EXIF
                // orientations, NORMAL and the -1 left by a null stream all fall to 0 degrees.
                float rotationDegrees;
                switch (rotate) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotationDegrees = 0;
                        break;
                }

                // Rotate the image back to straight.
                imageView.setRotation(rotationDegrees);
            }
        } catch (IOException e) {
            e.printStackTrace();
            HashMap<String, String> extra = new HashMap<>();
            extra.put("ścieżka", currentPhotoPath);
            extra.put("orientacja", String.valueOf(rotate));

            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Obraz", "Błąd obracania obrazu", extra);
        }
    }

    /**
     * Replaces the attacher so it binds to the view's state before the new bitmap goes in. The
     * loop downsizes until the bitmap's allocation is at most 100,000,000 bytes.
     */
    private void setResizedBitmap(Bitmap bitmap) {
        mAttacher = new PhotoViewAttacher(binding.photoBigger);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Scale down to the screen size until the bitmap fits in memory
        while (bitmap.getAllocationByteCount() > 100000000) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final DisplayMetrics metrics = new DisplayMetrics();
            final int newHeight;
            final int newWidth;
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The longer side is fitted to the matching screen dimension and the other side is
            // scaled by the aspect ratio. Integer division truncates, so 1080·1001/1333 gives 811.
            if (width > height) {
                newWidth = metrics.widthPixels;
                newHeight = newWidth * height / width;
            } else {
                newHeight = metrics.heightPixels;
                newWidth = newHeight * width / height;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        binding.photoBigger.setImageBitmap(bitmap);
        mAttacher.update();
    }

    /**
     * Sends the file with the typed note as its text and the "photo_name" argument as its
     * filename. The Document object only carries those two values into SendFileToServer.
     */
    public void onSendPhotoClick(String text) {
        boolean connectPossible = Utils.isNetworkAvailable(getActivity());

        // The checks run in order: with a path and network, upload. With no network, the
        // connection toast wins even if the path is null. The "no photo" toast shows only with
        // network but no path.
        if (currentPhotoPath != null && connectPossible) {

            boolean deletePhoto = getArguments() != null && getArguments().containsKey("photo_to_delete") && getArguments().getBoolean("photo_to_delete");
            Document document = new Document();
            document.setNote(text);
            document.setFilename(getArguments().getString("photo_name"));

            // A patient upload goes to SEND_PHOTO and a doctor upload to SEND_DOCTOR_PHOTO. Both
            // have ##TOKEN## replaced by the session token and are prefixed with the core URL that
            // isProd selects.
            if (patient != null) {
                new SendFileToServer((NavigateActivity) getActivity(), patient, globals, document.getNote(), document.getFilename(), deletePhoto, false).
                        startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_PHOTO.replace("##TOKEN##", globals.getToken())));
            } else {
                new SendFileToServer((NavigateActivity) getActivity(), patient, globals, document.getNote(), document.getFilename(), deletePhoto, false).
                        startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.SEND_DOCTOR_PHOTO.replace("##TOKEN##", globals.getToken())));
            }
        } else if (!connectPossible) {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.noPhoto), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the note dialog. Accept hides the keyboard, dismisses, then calls onSendPhotoClick
     * with the entered text; any exception there is logged with that text instead of crashing.
     */
    private void askFileName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DocNameDialogBinding dialogBinding = DocNameDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(dialogBinding.getRoot());
        
        final AlertDialog dialog = builder.create();

        dialogBinding.acceptButton.setOnClickListener((View v) -> {
            Utils.hideKeyboard(dialogBinding.dialogText, getActivity());
            dialog.dismiss();
            String text = dialogBinding.dialogText.getText().toString();

            try {
                onSendPhotoClick(text);
            } catch (Exception e) {
                Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("nazwa", text);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Plik", "Błąd wysyłania pliku", extra);
            }

        });

        dialogBinding.noButton.setOnClickListener((View v) -> {
            Utils.hideKeyboard(dialogBinding.dialogText, getActivity());
            dialog.dismiss();
        });

        // The window is sized and styled only after show(), since the dialog's window layout is
        // applied then.
        dialog.show();

        if (dialog.getWindow() != null) {
            // On tablets the dialog is fixed at 400×400 dp; phones keep the default size.
            if (Utils.isTablet(requireActivity())) {
                int width = GraphicUtils.dpToPxInt(400);
                int height = GraphicUtils.dpToPxInt( 400);
                dialog.getWindow().setLayout(width, height);
            }
        }

        //to zawsze
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The soft keyboard is forced open so the note field can be typed into without an extra
        // tap.
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape and margins
            // show instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Dialog for assigning a patient and a document type. Prefilled fields are highlighted blue;
     * tapping a field dismisses the dialog and navigates to the patient list, type list or
     * add-patient screen.
     */
    private void fillPatientData() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final PatientToDocumentDialogBinding dialogBinding =
            PatientToDocumentDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(dialogBinding.getRoot());

        if (globals.getPatientToAddVisit() != null) {
            dialogBinding.patientField.setText(
                String.format("%s %s", globals.getPatientToAddVisit().getSurname()
                    , globals.getPatientToAddVisit().getName())
            );
            dialogBinding.patientField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }

        if (globals.getDocTypeForDocument() != null) {
            dialogBinding.typeField.setText(
                globals.getDocTypeForDocument().getName()
            );
            dialogBinding.typeField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }

        final AlertDialog dialog = builder.create();

        dialogBinding.patientField.setOnClickListener((View v) -> {
            dialog.dismiss();
            navController.navigate(R.id.navPatientListForAddVisit);
        });

        dialogBinding.typeField.setOnClickListener((View v) -> {
            dialog.dismiss();
            navController.navigate(R.id.navDocTypes);
        });

        dialogBinding.addPatient.setOnClickListener((View v) -> {
            dialog.dismiss();
            navController.navigate(R.id.navAddPatient);
        });

        // Save checks the patient first, then the type, and toasts the first one missing. Only
        // when a "document" argument is present does it send the assignment request.
        dialogBinding.saveButton.setOnClickListener((View v) -> {
            if (globals.getPatientToAddVisit() == null) {
                Toast.makeText(getActivity(), R.string.choosePatient, Toast.LENGTH_SHORT).show();
            } else if (globals.getDocTypeForDocument() == null) {
                Toast.makeText(getActivity(), R.string.chooseTyppe, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();

                Document document = null;
                try {
                    if (getArguments() != null && getArguments().containsKey("document")) {
                        document = getArguments().getParcelable("document");
                    }
                    if (document != null) {
                        SetPatientAndTypeToDoc sender = new SetPatientAndTypeToDoc((NavigateActivity) getActivity(), globals, document);
                        // The request runs synchronously. The URL has the token and the document
                        // id substituted and 10000 is passed as the limit. Exceptions are logged
                        // with the selected patient and type details.
                        sender.startSync(String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()),
                            Urls.SET_PATIENT_AND_TYPE_TO_DOC
                                .replace("##TOKEN##", globals.getToken())
                                .replace("##DOCUMENT_ID_VALUE##", String.valueOf(document.getId()))
                            ),
                            10000
                        );
                    }

                } catch (Exception e) {
                    Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);
                    HashMap<String, String> extra = new HashMap<>();
                    if (globals.getPatientToAddVisit() != null) {
                        extra.put("pacjent nazwisko", globals.getPatientToAddVisit().getSurname());
                        extra.put("pacjent imię", globals.getPatientToAddVisit().getName());
                        extra.put("pacjent id", String.valueOf(globals.getPatientToAddVisit().getId()));
                    }
                    if (globals.getDocTypeForDocument() != null) {
                        extra.put("typ id", String.valueOf(globals.getDocTypeForDocument().getId()));
                        extra.put("typ nazwa", globals.getDocTypeForDocument().getName());
                    }
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Dokument", "Błąd przypisania pacjenta i typu do dokumentu", extra);
                }
            }
        });

        // Cancel clears both selections in Globals, so reopening the screen will not auto-open
        // this dialog.
        dialogBinding.cancelButton.setOnClickListener((View v) -> {
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            dialog.dismiss();
        });

        // Back presses and outside taps are disabled, so the dialog closes only through one of its
        // buttons or fields.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (dialog.getWindow() != null) {
            if (Utils.isTablet(requireActivity())) {
                int width = GraphicUtils.dpToPxInt(400);
                int height = GraphicUtils.dpToPxInt( 400);
                dialog.getWindow().setLayout(width, height);
            }
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sets the patient field directly; onCreateView reassigns it from the arguments, so a value
     * set before the view is created does not survive.
     */
    public void setPatient(Patient patient) {
        this.patient = patient;
    }

}
