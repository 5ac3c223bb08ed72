/*
 * Shows a patient card for reception staff and routes to the screens around it, passing the
 * current patient in a Bundle under the key "patient". The patient field is filled in several
 * lifecycle steps, and the last one to run wins: onCreate, onCreateView, onActivityCreated,
 * onResume, and onPreExecute, which fetches a fuller record when the PESEL is missing. Contact
 * buttons turn active only when the patient has a non-empty phone or e-mail. Calls pass through a
 * runtime permission launcher whose callback reads the patient field. Shared state such as the
 * token, the logged user and new-visit settings lives on the Globals application object.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.ContactWithPatientBinding;
import com.draralia.drwidget_gabinet.databinding.PatientDetailsRecepcjaBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.documents.FilePreviewFragment;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.Calendar;
import java.util.HashMap;

public class PatientDetailsRecepcjaFragment extends BaseFragment {
    /**
     * Assigned only in onResume and used by every navigation helper and by onBackPressed, so a
     * click arriving before onResume would find it null.
     */
    private NavController navController;

    /**
     * Written by several lifecycle methods; onResume overwrites it from the arguments whenever a
     * Bundle exists, which yields null if that Bundle lacks the "patient" key.
     */
    private Patient patient;

    /**
     * The Application cast to Globals; supplies the token, the production flag, the logged user
     * and the new-visit fields reset in createVisit.
     */
    private Globals globals;

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created. When permission is granted it calls the patient as the field holds it
     * at callback time; when denied it shows an info dialog.
     */
    private final ActivityResultLauncher<String> phonePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                            isGranted -> {
                                if (isGranted) {
                                    callToPatient(patient);
                                } else {
                                    AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                                            R.id.dialog_title, getString(R.string.noPermissionToCall),
                                            R.id.dialogText, getString(R.string.ok), R.id.acceptButton,
                                            true, true, R.layout.info_dialog, false);
                                    // The dialog window may be null; only on tablets is it resized
                                    // to a fixed 400 by 400 dp.
                                    if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                                    }
                                }
                            });

    @Override
    public void onCreate(Bundle bundle) {
        // Assigned ahead of super.onCreate, so any use of it in the base class's onCreate already
        // sees this screen name.
        firebaseScreenName = "SZCZEGOLY PACJENTA";
        super.onCreate(bundle);

        // The cast assumes the host activity extends NavigateActivity; any other host throws
        // ClassCastException.
        NavigateActivity activity = (NavigateActivity) getActivity();

        if (activity != null) {
            activity.showNavigationAsArrow(true);
            globals = (Globals) getActivity().getApplication();
        }

        setHasOptionsMenu(true);

        // Lookup order here is the activity intent extra first, then the fragment arguments.
        // onCreateView later tries them in the reverse order.
        if (patient == null) {
            patient = getActivity().getIntent().getParcelableExtra("patient");

            if (patient == null) {
                Bundle args = getArguments();

                if (args != null) {
                    patient = args.getParcelable("patient");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Refreshes the toolbar on every resume so onPrepareOptionsMenu runs again, and sets
            // the upper-cased patient card title.
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.patient_card).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }

        // Looked up on each resume instead of being cached once.
        navController = NavHostFragment.findNavController(this);

        Bundle args = getArguments();

        if (args != null) {
            patient = args.getParcelable("patient");
        }
    }

    @Override
    protected void onPreExecute() {
        // After the base pre-step, fetches the patient again only when one exists and its PESEL is
        // null; otherwise nothing is requested.
        super.onPreExecute();

        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }

        if (patient != null && patient.getPesel() == null) {

            // Starts as an empty string so the catch block can still report a url even when
            // building it throws.
            String urlToUse = "";

            try {
                // The URL joins the core base chosen by the production flag, the patient's own URI
                // and the auth suffix; placeholders are filled in next.
                urlToUse = String.format("%s%s%s", Urls.chooseProperlyCore(globals.isProd()), patient.getPatientUri(), Urls.AUTH);

                // the token is substituted only into the request URL, never into the reported one
                String requestUrl = urlToUse.replace("##TOKEN##", globals.getToken());
                // The limit placeholder takes the default patient count that the patient list also
                // uses.
                requestUrl = requestUrl.replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(getActivity()));

                GetPatient getPatientModel = new GetPatient(getActivity(), globals);
                // Requested with the shared timeout in milliseconds; a null result leaves the
                // existing partial patient in place.
                Patient fetchedPatient = getPatientModel.startSync(requestUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                if (fetchedPatient != null) {
                    patient = fetchedPatient;
                }
            } catch (Exception e) {
                // Any failure is printed and reported with the unsubstituted URL under "url" and
                // the patients category; the patient stays unchanged.
                e.printStackTrace();
                HashMap<String, String> additionalParams = new HashMap<>();
                additionalParams.put("url", urlToUse);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjenci",
                        "Błąd pobierania pacjenta", additionalParams);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (getActivity() != null)  {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }

        // Requires both items to exist in the inflated menu, since findItem returns null for a
        // missing id.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.closeErecipes).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the root is a ScrollView, which is what
        // this method returns.
        final PatientDetailsRecepcjaBinding binding = PatientDetailsRecepcjaBinding.inflate(inflater, container, false);
        ScrollView view = binding.getRoot();

        // Covers the case where onCreate ran without an activity and left globals unset.
        if (globals == null) {
            globals = (Globals) requireActivity().getApplication();
        }

        // Fallback order is arguments, then intent, then an empty Patient, so the code below never
        // dereferences a null patient.
        if (patient == null) {
            Bundle args = getArguments();

            if (args != null) {
                patient = args.getParcelable("patient");
            }

            if (patient == null && getActivity() != null) {
                patient = getActivity().getIntent().getParcelableExtra("patient");
            }

            if (patient == null) {
                patient = new Patient();
            }
        }
        binding.createVisit.setOnClickListener(v -> createVisit());
        // Fills the title area with name, PESEL and age views from the patient.
        patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName, binding.pesel, binding.age);

        if (patient.isRefugee()) {
            binding.refugee.setVisibility(View.VISIBLE);
        } else {
            binding.refugee.setVisibility(View.GONE);
        }
        // With a phone number the button gets a black stroke and opens the call/SMS chooser;
        // without one it looks gray and only shows a toast.
        if ((patient.getTelephone() != null) && (!patient.getTelephone().isEmpty())) {
            binding.phoneButton.setOnClickListener(v -> {
                createChooseContactForm(patient);
            });
            binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_black_radius_5));
            binding.phoneButton.setImageResource(R.drawable.ic_phone_black);
        } else {
            binding.phoneButton.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.noPatientPhone, Toast.LENGTH_SHORT).show());
            binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_gray_radius_5));
            binding.phoneButton.setImageResource(R.drawable.ic_phone_gray);
        }
        // Same pattern for e-mail: an active black style sends mail, a gray style shows a toast.
        if ((patient.getEmail() != null) && (!patient.getEmail().isEmpty())) {
            binding.emailButton.setOnClickListener(v -> sendMailToPatient(patient.getEmail()));
            binding.emailButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_black_radius_5));
            binding.emailButton.setImageResource(R.drawable.ic_mail_black_28);
        } else {
            binding.emailButton.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.noPatientEmail, Toast.LENGTH_SHORT).show());
            binding.emailButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_gray_radius_5));
            binding.emailButton.setImageResource(R.drawable.ic_mail_gray_28);
        }
        binding.pdfButton.setOnClickListener(v -> getPatientCardAsPdf());
        binding.notesButton.setOnClickListener(v -> goToNotes());
        binding.authorized.setOnClickListener(v -> goToAuthorized());
        binding.documents.setOnClickListener(v -> goToDocuments());
        binding.visitHistory.setOnClickListener(v -> goToVisitHistory());

        // A logged user with a type keeps the screen; it hides the eWUS, recognitions and e-recipe
        // entries and wires the remaining actions. Otherwise the user is logged off.
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {

            binding.goToEwus.setVisibility(View.GONE);
            binding.goToEwusUpSeparator.setVisibility(View.GONE);
            binding.recognitions.setVisibility(View.GONE);
            binding.recognitionsSeparator.setVisibility(View.GONE);
            binding.createERecipe.setVisibility(View.GONE);

            binding.patientInfos.setOnClickListener(v -> goToPatientInfo());
            // These two pass the fragment's own arguments rather than a new Bundle, so they
            // receive the patient from the arguments, not one fetched in onPreExecute.
            binding.signAgreement.setOnClickListener(v -> navController.navigate(R.id.navAgreements, getArguments()));
            binding.patientData.setOnClickListener(v -> navController.navigate(R.id.navPatientData, getArguments()));
        } else {
            MainActivity.logOff(getActivity(), globals, true);
        }

        return view;
    }

    private void goToNotes() {
        // Each navigation helper builds a new Bundle holding the current patient field.
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient", patient);
        navController.navigate(R.id.navNotes, bundle);
    }

    private void goToAuthorized() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient", patient);
        navController.navigate(R.id.navAuthorized, bundle);
    }

    private void goToVisitHistory() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient", patient);
        navController.navigate(R.id.navVisitHistory, bundle);
    }

    private void goToDocuments() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient", patient);
        // The reload flag is set before navigating so the document list will load its data again.
        globals.setShouldReloadDocuments(true);
        navController.navigate(R.id.navPatientDocumentList, bundle);
    }

    private void createVisit() {
        // Seeds the new-visit flow with this patient and clears the other new-visit fields held in
        // Globals, so nothing carries over from an earlier visit form.
        globals.setPatientToAddVisit(patient);
        globals.setOfficeToNewVisit(null);
        globals.getTypesToNewVisit().clear();
        globals.setNoteForNewVisit(null);
        globals.setVisitKind(null);
        globals.setSpecToNewVisit(null);
        globals.setNewVisitStartCalendar(Calendar.getInstance());
        globals.setNewVisitEndCalendar(Calendar.getInstance());
        globals.setNewVisitEndCalendar(null);
        globals.setFromVisitList(false);
        globals.setDoctorToNewVisit(null);
        globals.setNfzForNewVisit(null);
        globals.setNoteForNewVisit(null);
        // -1 is stored as the recipe id for the new visit.
        globals.setRecipeIdForVisit(-1L);

        Bundle bundle = new Bundle();
        // Tells the add-visit screen it was opened from the patient card.
        bundle.putBoolean("form_pat_card", true);

        navController.navigate(R.id.navAddVisit, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // Reassigns globals from the activity, which is present by this point.
            globals = (Globals) getActivity().getApplication();
        }

        // When a saved state exists, its "patient" entry replaces the current one, unless that
        // entry is null.
        if (savedInstanceState != null && savedInstanceState.getParcelable("patient") != null) {
            patient = savedInstanceState.getParcelable("patient");
        }
    }

    private void goToPatientInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient", patient);
        navController.navigate(R.id.navPatientInfos, bundle);
    }

    private void getPatientCardAsPdf() {
        // Needs both a network connection and a token. Without a token the user is logged off even
        // when offline; with a token but no network a toast appears. For example, no network and a
        // valid token gives the no-connection toast.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {

            Bundle bundle = new Bundle();

            String urlToUse = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_CARD_AS_PDF_URL);

            // Both placeholders are replaced; the patient id goes through String.valueOf, so an
            // empty fallback Patient contributes whatever its default id is.
            String docUrl = urlToUse.replace("##TOKEN##", globals.getToken()).replace("##PATIENT_ID##", String.valueOf(patient.getId()));
            // logged without the token
            Log.d("DOC_URL", urlToUse);

            // Clears the pending visit patient and the document type before opening the preview,
            // which receives the finished URL and the patient.
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);
            bundle.putString(FilePreviewFragment.URL_TO_WEB_VIEW, docUrl);
            bundle.putParcelable("patient", patient);
            navController.navigate(R.id.navFilePreview, bundle);
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation pops this fragment's navigation stack instead of using default activity
        // handling.
        navController.popBackStack();
    }

    private void createChooseContactForm(Patient patient) {
        // Builds a chooser dialog for phone or SMS. Each button acts and then dismisses it; the
        // patient parameter shadows the field.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        ContactWithPatientBinding binding = ContactWithPatientBinding.inflate(requireActivity().getLayoutInflater());
        dialogBuilder.setView(binding.getRoot());
        AlertDialog alertDialog = dialogBuilder.create();

        binding.phoneButton.setOnClickListener(v -> {
            // Devices without telephony get an info dialog instead of a call attempt.
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                // From API 23 the CALL_PHONE permission must be granted at runtime, so the
                // launcher asks first; older versions call directly.
                if (Utils.isAndroidVersionOrHigher(23)) {
                    phonePermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                } else {
                    callToPatient(patient);
                }
            } else {
                AlertDialog dialogInfo = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title, getString(R.string.cannotCall),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton,
                        true, true, R.layout.info_dialog, false);

                if (dialogInfo.getWindow() != null && Utils.isTablet(requireActivity())) {
                    dialogInfo.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }

            alertDialog.dismiss();
        });

        binding.smsButton.setOnClickListener(v -> {
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                sendSmsToPatient(patient);
            } else {
                AlertDialog dialogInfo = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title, getString(R.string.cannotSendSms),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton,
                        true, true, R.layout.info_dialog, false);

                if (dialogInfo.getWindow() != null && Utils.isTablet(requireActivity())) {
                    dialogInfo.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }

            alertDialog.dismiss();
        });

        // Not cancelable, so only the two buttons close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();

        if (alertDialog.getWindow() != null) {
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void sendSmsToPatient(Patient patient) {
        // Records a tracking event before building the intent.
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_SMS");
        Intent intent;
        // With a number the SMS app opens addressed to it; a null number gives a SENDTO intent
        // with no data. Either way the body text is prefilled and a chooser shown.
        if (patient.getTelephone() != null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", patient.getTelephone())));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO);
        }
        intent.putExtra("sms_body", getString(R.string.smsText));
        startActivity(Intent.createChooser(intent, getString(R.string.sendSmsWith)));
    }

    private void callToPatient(Patient patient) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_TELEFON");
        Intent intent;
        // A non-empty number places the call directly through ACTION_CALL, which depends on the
        // permission requested earlier; otherwise the dialer opens empty.
        if (patient.getTelephone() != null && !patient.getTelephone().isEmpty()) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", patient.getTelephone())));
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }

        startActivity(intent);
    }

    private void sendMailToPatient(String mailTo) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_EMAIL");
        // Uri.fromParts encodes the address as a mailto URI. The same address also goes into
        // EXTRA_EMAIL, and a chooser picks the mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        startActivity(Intent.createChooser(intent, getString(R.string.sendMailUsing)));
    }
}
