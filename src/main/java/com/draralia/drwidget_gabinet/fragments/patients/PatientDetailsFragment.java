/*
 * Shows one patient's card and sends the user from it to the patient's sub-screens, visit and
 * e-prescription creation, the Ewus app, a PDF of the card, and phone, SMS or e-mail contact. The
 * patient object comes from the activity intent, the fragment arguments or saved state, and
 * onPreExecute may replace it with a fuller copy fetched from the server. onCreateView wires each
 * button to a handler that packs the patient into a Bundle under the key "patient" and navigates
 * with the NavController stored in onResume. An optional "action" argument lets a caller open the
 * card and start a call, SMS or e-mail at once. Several flows read and write shared state on the
 * Globals application object, such as the token, the logged user and the new-visit form fields.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import static android.content.Context.MODE_PRIVATE;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.libewusconfig.EwusConfig;
import com.weldanor.libewusconfig.EwusNavigationUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.weldanor.utils.user_interface.navigation.NavigationUtils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.ContactWithPatientBinding;
import com.draralia.drwidget_gabinet.databinding.PatientDetailsBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.fragments.documents.FilePreviewFragment;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.Calendar;
import java.util.HashMap;

public class PatientDetailsFragment extends BaseFragment {

    /**
     * The patient being shown. Every navigation and contact handler reads this field, and it can
     * be replaced after the view is built: by the server fetch in onPreExecute or by saved state
     * in onActivityCreated.
     */
    private Patient patient;
    /**
     * Key of a boolean in the "GABINET" shared preferences. When it is true, goToEwus passes the
     * stored Ewus config without asking first. It defaults to false when the key is absent.
     */
    public static final String CAN_CONNECT_EWUS = "ewus_import";
    private Globals globals;
    private NavController navController;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. When permission is granted, the callback calls callToPatient
     * with whatever the patient field holds at that moment. When it is denied, an info dialog is
     * shown and no call is placed.
     */
    private final ActivityResultLauncher<String> phonePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            callToPatient(patient);
                        } else {
                            // Permission denied: tell the user that calling is not possible
                            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.noPermissionToCall),
                                    R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true,
                                    R.layout.info_dialog, false);
                            // On tablets the dialog window is fixed at 400 by 400 dp; on phones it
                            // keeps its default size. The same sizing follows every info dialog in
                            // this class.
                            if(dialog.getWindow() != null)
                                if(Utils.isTablet(requireActivity())) {
                                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                                }
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the screen name is already set while the base class's
        // onCreate runs.
        firebaseScreenName = "SZCZEGOLY PACJENTA";
        super.onCreate(savedInstanceState);

        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
            globals = (Globals) getActivity().getApplication();
        }
        setHasOptionsMenu(true);

        // Lookup order is the hosting activity's intent extra first, then the fragment arguments,
        // both under "patient". The first non-null value wins.
        if (patient == null){
            patient = getActivity().getIntent().getParcelableExtra("patient");
            if(patient == null){
                Bundle args = this.getArguments();
                if(args != null){
                    patient = args.getParcelable("patient");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null){
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity)getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity)getActivity()).changeLogoToText(getString(R.string.patient_card).toUpperCase(), View.GONE, Gravity.END,R.color.black);
        }
        // Stored here and used by every navigation handler, so the buttons wired in onCreateView
        // depend on onResume having run before they are tapped.
        navController = NavHostFragment.findNavController(PatientDetailsFragment.this);

        // Fallback to the arguments in case the earlier lookups left the patient unset.
        if(patient == null){
            Bundle args = this.getArguments();
            if(args != null){
                patient = args.getParcelable("patient");
            }
        }

        // The "action" argument is removed before it is handled. A later onResume on the same
        // arguments, for example after returning from the phone or mail app, therefore does not
        // repeat the call, SMS or e-mail.
        if (getArguments() != null && getArguments().containsKey("action")) {
            String action = getArguments().getString("action");
            getArguments().remove("action");

            if (action != null) {
                // From API 23 on, CALL_PHONE is a runtime permission, so the launcher asks for it
                // and its callback places the call. Older versions grant it at install time, so
                // the call starts directly. Devices without telephony get an info dialog instead.
                if (action.equals("toCall")) {
                    if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        if(Utils.isAndroidVersionOrHigher(23)){
                            phonePermissionLauncher.launch(android.Manifest.permission.CALL_PHONE);
                        } else {
                            callToPatient(patient);
                        }
                    } else {
                        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotCall),
                                R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true,
                                R.layout.info_dialog, false);
                        if(dialog.getWindow() != null)
                            if(Utils.isTablet(requireActivity())) {
                                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                            }

                    }
                } else if (action.equals("toSms")) {
                    // An SMS needs only telephony support; no runtime permission is requested for
                    // it.
                    if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        sendSmsToPatient(patient);
                    } else {
                        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotSendSms),
                                R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true,
                                R.layout.info_dialog, false);
                        if(dialog.getWindow() != null)
                            if(Utils.isTablet(requireActivity())) {
                                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                            }

                    }
                } else if (action.equals("toMail")) {
                    sendMailToPatient(patient.getEmail());
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (getActivity() != null){
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
        // The patient is refetched only when the record looks partial: PESEL is null, or a
        // supervisor is present but has no name. A patient with a PESEL and no supervisor is kept
        // as it is.
        if (patient != null && (patient.getPesel() == null || (patient.getSupervisor() != null && patient.getSupervisor().getName() == null))){
            String url = "";
            try {
                // The URL is the production or test core host, then the patient's URI, then the
                // AUTH suffix. The ##TOKEN## and ##LIMIT## placeholders are then replaced with the
                // session token and the default patient-list count.
                url = String.format("%s%s%s", Urls.chooseProperlyCore(globals.isProd()), patient.getPatientUri(), Urls.AUTH).replace("##TOKEN##", globals.getToken()).replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(getActivity()));
                // Fetched with GetPatient.startSync using GabinetValues.TIMEOUT_VALUE_IN_MILLIS.
                // Only a non-null result replaces the field, so a null response leaves the partial
                // record on screen.
                Patient patientFromSync = (Patient) new GetPatient(getActivity(), globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);

                if (patientFromSync != null){
                    patient = patientFromSync;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The Sentry report carries the URL. It is still the empty string if building the
                // URL itself threw.
                HashMap<String, String> exceptionData = new HashMap<>();
                exceptionData.put("url", url);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjenci", "Błąd pobierania pacjenta", exceptionData);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if(getActivity() != null)
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.ic_arrow_back_black_24dp);
        // The search and close-e-recipes toolbar items are hidden while this card is shown.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.closeErecipes).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PatientDetailsBinding binding = PatientDetailsBinding.inflate(inflater, container, false);
        ScrollView mainView = binding.getRoot();

        // Covers the case where onCreate had no activity and so never set globals.
        if(globals == null) {
            globals = (Globals) requireActivity().getApplication();
        }

        if(patient == null) {
            Bundle args = this.getArguments();
            if (args != null)
                patient = args.getParcelable("patient");
        }

        binding.createVisit.setOnClickListener(v -> createVisit());
        // From here on the patient must be set. This call and the checks below use it without a
        // null test.
        patient.createPatientTitleLayout(getActivity(), binding.patientTitleLayout, binding.patientName, binding.pesel, binding.age);

        if (patient.isRefugee()) {
            binding.refugee.setVisibility(View.VISIBLE);
        } else {
            binding.refugee.setVisibility(View.GONE);
        }

        // The phone button is active only for a non-empty number: a black outline and icon, and a
        // tap opens the call/SMS chooser. Otherwise it gets gray styling and a tap shows the
        // noPatientPhone toast.
        if (patient.getTelephone() != null && !patient.getTelephone().isEmpty()) {
            binding.phoneButton.setOnClickListener(v -> createChooseContactForm(patient));
            binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_black_radius_5));
            binding.phoneButton.setImageResource(R.drawable.ic_phone_black);

        } else {
            binding.phoneButton.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.noPatientPhone, Toast.LENGTH_SHORT).show());
            binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_gray_radius_5));
            binding.phoneButton.setImageResource(R.drawable.ic_phone_gray);
        }

        // Same rule for e-mail. A non-empty address enables the mail chooser; otherwise the button
        // is gray and shows the noPatientEmail toast.
        if (patient.getEmail() != null && !patient.getEmail().isEmpty()) {
            binding.emailButton.setOnClickListener(v -> sendMailToPatient(patient.getEmail()));
            binding.emailButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_black_radius_5));
            binding.emailButton.setImageResource(R.drawable.ic_mail_black_28);
        } else {
            binding.emailButton.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.noPatientEmail, Toast.LENGTH_SHORT).show());
            binding.emailButton.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_gray_radius_5));
            binding.emailButton.setImageResource(R.drawable.ic_mail_gray_28);
        }

        binding.pdfButton.setOnClickListener(view -> getPatientCardAsPdf());

        binding.notesButton.setOnClickListener(v -> goToNotes());

        binding.authorized.setOnClickListener(v -> goToAuthorized());

        binding.documents.setOnClickListener(v -> goToDocuments());

        binding.visitHistory.setOnClickListener(v -> goToVisitHistory());

        // Like the other row handlers, this passes the current patient field in a fresh Bundle, so
        // a patient refetched after the view was built is the one sent on.
        binding.recipeHistory.setOnClickListener((view) -> {
            Bundle args = new Bundle();
            args.putParcelable("patient", patient);
            navController.navigate(R.id.navRecipesHistory, args);
        });

        // The remaining rows need a logged user with a user type. Without one, MainActivity.logOff
        // ends the session, and these rows keep their layout defaults with no listeners.
        if(globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {
            binding.goToEwus.setVisibility(View.VISIBLE);
            binding.goToEwusUpSeparator.setVisibility(View.VISIBLE);

            binding.goToEwus.setOnClickListener(view -> goToEwus());

            binding.recognitions.setVisibility(View.VISIBLE);
            binding.recognitionsSeparator.setVisibility(View.VISIBLE);
            binding.recognitions.setOnClickListener(view -> goToRecognitions());

            binding.createERecipe.setVisibility(View.VISIBLE);
            // Therapists see the e-prescription button in gray, and a tap shows the
            // noErecipeCreatePermissions toast. Other user types get the blue, active button.
            if (globals.getLoggedUser().getUserType().isTherapist()) {
                binding.createERecipe.setOnClickListener(view -> Toast.makeText(getActivity(), R.string.noErecipeCreatePermissions, Toast.LENGTH_SHORT).show());
                binding.createERecipe.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_darker_gray_radius_10));
                binding.createERecipe.setTextColor(ContextCompat.getColor(requireActivity(), R.color.inactive_gray));
                binding.createERecipe.setCompoundDrawablesWithIntrinsicBounds( R.drawable.rx_gray, 0, 0, 0);
            } else {
                binding.createERecipe.setOnClickListener(view -> createERecipeFromPatient());
                binding.createERecipe.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.square_white_stroke_blue_radius_10));
                binding.createERecipe.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue_border));
                binding.createERecipe.setCompoundDrawablesWithIntrinsicBounds( R.drawable.rx_blue, 0, 0, 0);
            }
            // Padding is set after the background, because replacing a view's background can
            // change its padding.
            binding.createERecipe.setPaddingRelative(GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10));

            binding.patientInfos.setOnClickListener((view) -> goToPatientInfo());

            binding.signAgreement.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putParcelable("patient", patient);
                navController.navigate(R.id.navAgreements, args);
            });

            binding.patientData.setOnClickListener((view) -> {
                Bundle args = new Bundle();
                args.putParcelable("patient", patient);
                navController.navigate(R.id.navPatientData, args);
            });

        } else {
            // Reached when there is no logged user or the user has no type.
            MainActivity.logOff(getActivity(), globals, true);
        }

        return mainView;
    }

    /**
     * Checks run in a fixed order, and the first failure picks the message: missing PESEL, then
     * missing birth date, then a sex that, once lowercased, matches neither R.string.woman nor
     * R.string.man. For example, with a PESEL and a birth date but an empty sex, the
     * onlyForSexPatients dialog appears and no navigation happens.
     */
    private void createERecipeFromPatient(){
        if (patient.getPesel() != null && !patient.getPesel().isEmpty()) {
            if (patient.getDateOfBirth() != null && !patient.getDateOfBirth().isEmpty()) {
                if (patient.getSex() != null && !patient.getSex().isEmpty() && (patient.getSex().toLowerCase().equals(getString(R.string.woman)) || patient.getSex().toLowerCase().equals(getString(R.string.man)))) {
                    Bundle args = new Bundle();
                    args.putParcelable("patient", patient);
                    navController.navigate(R.id.navErecipe1, args);
                } else {
                    // The listener does nothing extra when OK is pressed.
                    View.OnClickListener myOnClickListener = (arg0) -> { };
                    AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.onlyForSexPatients),
                            R.id.dialogText, getString(R.string.ok), R.id.acceptButton, myOnClickListener, true, R.layout.info_dialog);
                    if(dialog.getWindow() != null)
                        if(Utils.isTablet(requireActivity())) {
                            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                        }
                }
            } else {
                View.OnClickListener myOnClickListener = (arg0) -> { };
                AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.onlyForBirthDataPatients),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton, myOnClickListener, true, R.layout.info_dialog);
                if(dialog.getWindow() != null)
                    if(Utils.isTablet(requireActivity())) {
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
            }
        } else {
            View.OnClickListener myOnClickListener = (arg0) -> { };
            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.onlyForPeselPatients),
                    R.id.dialogText, getString(R.string.ok), R.id.acceptButton, myOnClickListener, true, R.layout.info_dialog);
            if(dialog.getWindow() != null)
                if(Utils.isTablet(requireActivity())) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
        }
    }

    private void goToNotes() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        navController.navigate(R.id.navNotes, args);
    }

    private void goToAuthorized() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        navController.navigate(R.id.navAuthorized, args);
    }

    private void goToVisitHistory() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        navController.navigate(R.id.navVisitHistory, args);
    }

    private void goToDocuments() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        // Sets the reload-documents flag on Globals before navigating, so the document list screen
        // can see it when it opens.
        globals.setShouldReloadDocuments(true);
        navController.navigate(R.id.navPatientDocumentList, args);
    }

    /**
     * There are three paths. If the preference allows it and the config is active, Ewus opens
     * directly with the config. If the config is inactive, an info dialog's OK opens Ewus without
     * login data. If the config is active but the preference is off, a yes/no dialog asks: yes
     * passes the config, no opens without it.
     */
    private void goToEwus() {
        EwusConfig config = globals.getEwusConfig();
        View.OnClickListener listener = createGoToEwusWithoutLoginDataListener();
        // The tracking event is sent on every tap, whichever path follows.
        TrackingApplication.trackerEvent("PRZEJŚCIE_DO_EWUS");

        if (shouldConnectEwus() && config.isActive()) {
            boolean success = EwusNavigationUtils.navigateToEwus(getActivity(), patient.getPesel(), config, UpdateUtils.Application.EWUS.getPackagePath());

            // A false result from navigateToEwus shows the dialog for downloading the Ewus app.
            if (!success) {
                NavigationUtils.displayDownloadEwusDialog((AppCompatActivity) getActivity());
            }
        } else if (!config.isActive()) {
            AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.ewusConnect), R.id.dialog_title, getString(R.string.youHaveOffSendingEwusLoggingData),
                    R.id.dialogText, getString(R.string.ok), R.id.acceptButton, listener, true, R.layout.info_dialog);
            if(dialog.getWindow() != null)
                if(Utils.isTablet(requireActivity())) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
        } else {
            View.OnClickListener listener2 = createGoToEwusWithLoginDataListener(config);
            AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.ewusConnect), R.id.dialog_title, getString(R.string.canWeSendEwusLoggingData),
                    R.id.dialogText, getString(R.string.yes), R.id.acceptButton, listener2, getString(R.string.no), R.id.noButton, listener, true, R.layout.yes_no_info, true);
            // The two-button dialog is taller on tablets, 400 by 500 dp, to fit the extra button.
            if(dialog.getWindow() != null)
                if(Utils.isTablet(requireActivity())) {
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(500));
                }
        }
    }

    /**
     * Resets the shared new-visit fields on Globals to a blank form with this patient preselected,
     * then opens add-visit with "form_pat_card" set to true.
     */
    private void createVisit() {
        globals.setPatientToAddVisit(patient);
        globals.setOfficeToNewVisit(null);
        globals.getTypesToNewVisit().clear();
        globals.setNoteForNewVisit(null);
        globals.setVisitKind(null);
        globals.setSpecToNewVisit(null);
        globals.setNewVisitStartCalendar(Calendar.getInstance());
        globals.setNewVisitEndCalendar(Calendar.getInstance());
        // This second call overwrites the one above, so the end calendar ends up null while the
        // start stays at the current time.
        globals.setNewVisitEndCalendar(null);
        globals.setFromVisitList(false);
        globals.setDoctorToNewVisit(null);
        globals.setNfzForNewVisit(null);
        globals.setNoteForNewVisit(null);
        // A recipe id of -1 is written for the new visit.
        globals.setRecipeIdForVisit(-1);

        Bundle args = new Bundle();
        args.putBoolean("form_pat_card", true);
        navController.navigate(R.id.navAddVisit, args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null)
            globals = ((Globals) getActivity().getApplication());

        // A patient found in the saved state replaces whatever was resolved earlier in the
        // lifecycle.
        if(savedInstanceState != null && savedInstanceState.getParcelable("patient") != null){
            patient = savedInstanceState.getParcelable("patient");
        }
    }

    /**
     * Reads the CAN_CONNECT_EWUS flag from the private "GABINET" preferences. It returns false
     * when the flag was never stored.
     */
    private boolean shouldConnectEwus() {
        SharedPreferences prefs = requireActivity().getSharedPreferences("GABINET", MODE_PRIVATE);
        return prefs.getBoolean(CAN_CONNECT_EWUS, false);
    }

    private void goToRecognitions() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        navController.navigate(R.id.navRecognitions, args);
    }

    private void goToPatientInfo() {
        Bundle args = new Bundle();
        args.putParcelable("patient", patient);
        navController.navigate(R.id.navPatientInfos, args);
    }

    /**
     * The "yes" path: opens Ewus for the patient's PESEL and passes the config, which holds the
     * stored login data. If the app cannot be opened, the download dialog is shown.
     */
    private View.OnClickListener createGoToEwusWithLoginDataListener(EwusConfig config) {
        return v -> {
            boolean success = EwusNavigationUtils.navigateToEwus(getActivity(), patient.getPesel(), config, UpdateUtils.Application.EWUS.getPackagePath());
            if (!success) {
                NavigationUtils.displayDownloadEwusDialog((AppCompatActivity) getActivity());
            }
        };
    }

    /**
     * The "no" and inactive-config paths: opens Ewus with a null config, so no login data is
     * passed.
     */
    private View.OnClickListener createGoToEwusWithoutLoginDataListener() {
        return v -> {
            String pesel;

            // A missing patient or PESEL becomes an empty string, so navigation is still
            // attempted.
            if (patient != null && patient.getPesel() != null) {
                pesel = patient.getPesel();
            } else {
                pesel = "";
            }

            boolean success = EwusNavigationUtils.navigateToEwus(getActivity(), pesel, null, UpdateUtils.Application.EWUS.getPackagePath());

            if (!success) {
                NavigationUtils.displayDownloadEwusDialog((AppCompatActivity) getActivity());
            }
        };
    }

    /**
     * Both a network connection and a session token are needed. The token and the patient id are
     * substituted into GET_PATIENT_CARD_AS_PDF_URL, and the result is sent to FilePreviewFragment
     * under URL_TO_WEB_VIEW.
     */
    private void getPatientCardAsPdf() {
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            Bundle args = new Bundle();
            String documentServerUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_CARD_AS_PDF_URL.replace("##TOKEN##", globals.getToken()).replace("##PATIENT_ID##", String.valueOf(patient.getId())));

            // The logged URL replaces only the patient id, so ##TOKEN## stays as literal text in
            // this log line.
            Log.d("DOC_URL", String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_CARD_AS_PDF_URL.replace("##PATIENT_ID##", String.valueOf(patient.getId()))));
            // Clears the add-visit patient and the document type on Globals before opening the
            // preview.
            globals.setPatientToAddVisit(null);
            globals.setDocTypeForDocument(null);

            args.putString(FilePreviewFragment.URL_TO_WEB_VIEW, documentServerUrl);
            args.putParcelable("patient", patient);
            navController.navigate(R.id.navFilePreview, args);
        } else {
            // Reached when the network is down or the token is null. A null token logs the user
            // off in either case; otherwise the no_connection toast is shown.
            if (globals.getToken() == null) {
                MainActivity.logOff(getActivity(), globals, true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous destination in the navigation graph.
        navController.popBackStack();
    }

    /**
     * The patient parameter shadows the field. The only caller passes the field itself.
     */
    private void createChooseContactForm(Patient patient) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ContactWithPatientBinding binding = ContactWithPatientBinding.inflate(requireActivity().getLayoutInflater());

        builder.setView(binding.getRoot());

        AlertDialog dialog = builder.create();

        binding.phoneButton.setOnClickListener(v -> {
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if(Utils.isAndroidVersionOrHigher(23)){
                    // The permission callback calls callToPatient with the field, which here is
                    // the same object as the parameter.
                    phonePermissionLauncher.launch(android.Manifest.permission.CALL_PHONE);
                } else {
                    callToPatient(patient);
                }
            } else {
                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotCall),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true,
                        R.layout.info_dialog, false);
                if(alertDialog.getWindow() != null)
                    if(Utils.isTablet(requireActivity())) {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
            }
            // Each contact button closes the chooser after acting, even when it only showed the
            // no-telephony dialog.
            dialog.dismiss();
        });

        binding.smsButton.setOnClickListener(v -> {
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                sendSmsToPatient(patient);
            } else {
                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotSendSms),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton, true, true,
                        R.layout.info_dialog, false);

                if(alertDialog.getWindow() != null)
                    if(Utils.isTablet(requireActivity())) {
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
            }
            dialog.dismiss();
        });

        // Not cancelable, so back presses and outside taps leave it open. Only the two buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        if (dialog.getWindow() != null) {
            // Set after show() so the window's background becomes transparent and the inflated
            // layout draws its own.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    private void sendSmsToPatient(Patient patient) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_SMS");

        final Intent smsIntent;

        // An "smsto:" URI fills in the recipient. With a null number, the intent has no data, so
        // the user must enter the recipient.
        if (patient.getTelephone() != null) {
            smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", patient.getTelephone())));
        } else {
            smsIntent = new Intent(Intent.ACTION_SENDTO);
        }

        // The message body is prefilled with R.string.smsText; the chooser lets the user pick the
        // SMS app.
        smsIntent.putExtra("sms_body", getString(R.string.smsText));

        startActivity(Intent.createChooser(smsIntent, getString(R.string.sendSmsWith)));
    }

    private void callToPatient(Patient patient) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_TELEFON");

        final Intent dialTelephone;

        // ACTION_CALL places the call at once and needs CALL_PHONE. Without a number, ACTION_DIAL
        // opens an empty dialer, which needs no permission.
        if(patient.getTelephone() != null && !patient.getTelephone().isEmpty()) {
            dialTelephone = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", patient.getTelephone())));

        } else {
            dialTelephone = new Intent(Intent.ACTION_DIAL);
        }
        startActivity(dialTelephone);
    }

    private void sendMailToPatient(String patientEmail) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_EMAIL");
        // Uri.fromParts builds a "mailto" URI with the address encoded. The address is also put in
        // EXTRA_EMAIL as a one-element array, and a chooser picks the mail app.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", patientEmail, null));

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { patientEmail});
        startActivity(Intent.createChooser(emailIntent, getString(R.string.sendMailUsing)));
    }
}
