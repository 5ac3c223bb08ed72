/*
 * Shows one patient's record as expandable read-only sections and lets the user switch those
 * sections into edit forms, validate the input and send it to the server through EditPatientData
 * or EditPatientAddress. The patient is taken from the activity intent or from the fragment
 * arguments under the key "patient", and onCreateView fills both the read-only rows and the edit
 * inputs from it. Cancel listeners refill the inputs from that same object, and save listeners
 * copy the edited values back into it right after starting the sync. Calls and routes pass through
 * runtime-permission launchers: the route flow carries its target in addressToFind from the click
 * to the permission result, then geocodes it and opens the maps app. Static helpers switch rows
 * between view and edit mode and restyle section headers as they expand or collapse.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ContactWithPatientBinding;
import com.draralia.drwidget_gabinet.databinding.PatientDataBinding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.EditPatientAddress;
import com.draralia.drwidget_gabinet.model.patients.EditPatientData;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PatientDataFragment extends BaseFragment {

    /**
     * Package and activity class set on every map intent built below, so the route or pin opens
     * directly in the maps app instead of going through an app chooser.
     */
    private static final String MAP_ACTIVITY = "com.google.android.maps.MapsActivity";
    private static final String MAP_PACKAGE = "com.google.android.apps.maps";
    /**
     * Text address of the current route request. The show-route click listener sets it before
     * launching the location permission request, and the permission callback, the map helpers and
     * the error reports read it afterwards, so it must be assigned before that launch.
     */
    private String addressToFind;

    /**
     * Shared yyyy-MM-dd format in the Utils.PL locale. The date picker callback uses it to format
     * the chosen birth date and the birthdate click listener uses it to parse the current text.
     * PESEL-derived dates are built in the same shape, so all three stay interchangeable.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    /**
     * The record shown and edited by this screen. The lifecycle callbacks fill it from the first
     * source that holds it, and saveEdit and the address save listener overwrite its fields in
     * place after starting a sync.
     */
    private Patient patient;
    /**
     * Two parallel arrays: nfzArrayAdapter holds the short values stored on the patient and
     * nfzFullAdapter the display labels at the same positions. Lookups find a position in the
     * short list and read the label at that position in the full list, and saving maps the spinner
     * position back through the short list.
     */
    private ArrayAdapter<String> nfzArrayAdapter;
    private ArrayAdapter<String> nfzFullAdapter;
    /**
     * Built in onCreateView and read again by cancelEditListener to find the position of the
     * patient's rights value.
     */
    private ArrayAdapter<String> permissionsArrayAdapter;
    /**
     * Application object that supplies the token and the isProd flag for the sync URLs and is
     * passed to every Patient address getter.
     */
    private Globals globals;
    /**
     * Last known addresses. The cancel listener redraws from these fields when it is clicked, and
     * the save listener replaces them, so after a save a cancel shows the saved values.
     */
    private Address residenceAddress;
    private Address registrationAddress;
    /**
     * Set in onCreateView and used by every listener and helper that touches views, so none of
     * them may run before the view exists.
     */
    private PatientDataBinding binding;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. A grant dials the main telephone number, and a refusal shows an
     * information dialog instead.
     */
    private final ActivityResultLauncher<String> phonePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    callToPatient(patient.getTelephone());
                } else {
                    final AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, getString(R.string.noPermissionToCall), R.id.dialogText,
                            getString(R.string.OK), R.id.acceptButton, true, true,
                            R.layout.info_dialog, false);
                    // On tablets the dialog window is fixed at 400 by 400 dp; the same resize
                    // follows every info dialog in this class.
                    if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity()))
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            });

    /**
     * Same flow as phonePermissionLauncher, but a grant dials the alternative telephone number.
     * createChooseContactForm picks the launcher by comparing the tapped number with the main
     * number.
     */
    private final ActivityResultLauncher<String> alterPhonePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    callToPatient(patient.getAlterTelephone());
                } else {
                    final AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, getString(R.string.noPermissionToCall), R.id.dialogText,
                            getString(R.string.OK), R.id.acceptButton, true, true,
                            R.layout.info_dialog, false);
                    if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity()))
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            });


    /**
     * A grant goes on to read the last device location and draw a route. A refusal falls back to
     * showing only the patient's address pin, after a dialog explains that location is
     * unavailable.
     */
    private final ActivityResultLauncher<String> requestCurrentLocalizationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    showRoadToAddress();
                } else {
                    showOnlyPatientAddressNoPermissions();
                }
            });

    /**
     * Switches every personal, contact, optional and employer section between view mode and edit
     * mode. The listeners call it with (VISIBLE, GONE) to enter edit mode and with (GONE, VISIBLE)
     * to leave it. Edit inputs always follow editButtonsVisibility. Read-only rows follow
     * showedDataVisibility only when the patient value is non-empty and are otherwise hidden in
     * both modes.
     */
    public static void changeVisibilityForEdit(final Activity activity, Patient patient, PatientDataBinding binding, int editButtonsVisibility, int showedDataVisibility) {
        Utils.hideKeyboard(activity.getCurrentFocus(), activity);
        /*Area of field list visibility changing*/
        binding.editPatientData.setVisibility(showedDataVisibility);
        binding.editContactData.setVisibility(showedDataVisibility);
        binding.editOptionalData.setVisibility(showedDataVisibility);
        binding.editEmployerData.setVisibility(showedDataVisibility);
        /*Area of edited buttons visibility changing*/
        binding.cancelEdit.setVisibility(editButtonsVisibility);
        binding.cancelContactEdit.setVisibility(editButtonsVisibility);
        binding.cancelOptionalEdit.setVisibility(editButtonsVisibility);
        binding.cancelEmployerEdit.setVisibility(editButtonsVisibility);
        binding.saveEdit.setVisibility(editButtonsVisibility);
        binding.saveContactEdit.setVisibility(editButtonsVisibility);
        binding.saveOptionalEdit.setVisibility(editButtonsVisibility);
        binding.saveEmployerEdit.setVisibility(editButtonsVisibility);
        /*Area for field to be changed*/
        createFieldVisibility(patient.getSecondName(), binding.secondNameLayout, showedDataVisibility);
        createFieldVisibility(patient.getPesel(), binding.peselLayout, showedDataVisibility);
        createFieldVisibility(patient.getName(), binding.nameLayout, showedDataVisibility);
        createFieldVisibility(patient.getSurname(), binding.surnameLayout, showedDataVisibility);
        createFieldVisibility(patient.getMaidenName(), binding.maidenNameLayout, showedDataVisibility);
        createFieldVisibility(patient.getBirthPlace(), binding.birthPlaceLayout, showedDataVisibility);
        createFieldVisibility(patient.getDateOfBirth(), binding.birthdateLayout, showedDataVisibility);
        createFieldVisibility(patient.getSex(), binding.sexLayout, showedDataVisibility);
        // These edit containers are switched unconditionally, so a field that is empty in view
        // mode still gets an input in edit mode.
        binding.editDataLayout.setVisibility(editButtonsVisibility);
        binding.editOptionalDataLayout.setVisibility(editButtonsVisibility);
        binding.editPhoneLayout.setVisibility(editButtonsVisibility);
        binding.editRightsLayout.setVisibility(editButtonsVisibility);
        binding.editNfzLayout.setVisibility(editButtonsVisibility);
        createFieldVisibility(patient.getTelephone(), binding.phoneLayout, showedDataVisibility);
        createFieldVisibility(patient.getRights(), binding.rightsLayout, showedDataVisibility);
        createFieldVisibility(patient.getNfz(), binding.nfzLayout, showedDataVisibility);
        binding.editEmailLayout.setVisibility(editButtonsVisibility);
        createFieldVisibility(patient.getEmail(), binding.emailLayout, showedDataVisibility);
        // Re-syncs the header colors with the details layout's current visibility; this method
        // does not change that visibility.
        textColorChange(activity, binding.patiendDetailsField, binding.patientDetailsLayout);
        /*Area for additional fields*/
        binding.internalCardLayout.setVisibility(showedDataVisibility);
        binding.editInternalCardLayout.setVisibility(editButtonsVisibility);
        binding.editIdentityLayout.setVisibility(editButtonsVisibility);
        binding.identityLayout.setVisibility(showedDataVisibility);
        createFieldVisibility(patient.getEmployerName(), binding.employerNameLayout, showedDataVisibility);
        createFieldVisibility(patient.getEmployerNip(), binding.employerNipLayout, showedDataVisibility);
        binding.editEmployerNameNipLayout.setVisibility(editButtonsVisibility);
        binding.editOccupationLayout.setVisibility(editButtonsVisibility);
        createFieldVisibility(patient.getOccupation(), binding.occupationLayout, showedDataVisibility);
    }

    /**
     * Shows the row with the requested visibility only when the value has text; a null or empty
     * value always forces GONE. The RelativeLayout overload below applies the same rule.
     */
    private static void createFieldVisibility(final String field, final LinearLayout layout, final int visibility) {
        if (field != null && !field.isEmpty()) {
            layout.setVisibility(visibility);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private static void createFieldVisibility(final String field, final RelativeLayout layout, final int visibility) {
        if (field != null && !field.isEmpty()) {
            layout.setVisibility(visibility);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the section between GONE and VISIBLE, then restyles its header to match the new state.
     */
    private static void expandOrCollapseTextChange(final Activity activity, final TextView textView, final LinearLayout linearLayout) {
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        textColorChange(activity, textView, linearLayout);
    }

    /**
     * An expanded section gets a searcher_bg header with white text and a white arrow, and a
     * collapsed one a white header with register_background text and a gray arrow. With a null
     * activity the colors cannot be resolved, so only the arrow icon changes.
     */
    private static void textColorChange(final Activity activity, final TextView textView, final LinearLayout linearLayout) {
        if (linearLayout.getVisibility() == View.VISIBLE) {
            if (activity != null) {
                textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.searcher_bg));
                textView.setTextColor(ContextCompat.getColor(activity, com.weldanor.utils.R.color.white));
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white_22_13, 0);
        } else {
            if (activity != null) {
                textView.setBackgroundColor(ContextCompat.getColor(activity, com.weldanor.utils.R.color.white));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.register_background));
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_gray, 0);
        }
    }

    /**
     * Address counterpart of changeVisibilityForEdit for the residence and registration blocks at
     * once. Both blocks are first forced open, so their edit inputs can be seen. It never
     * collapses a block, even when called to leave edit mode.
     */
    public static void changeVisibilityForAddressEdit(final Activity activity, TextView residenceField, LinearLayout residenceLayout, TextView residenceShowRouteField, LinearLayout residenceStreetLayout, LinearLayout residencePostalCodeLayout, LinearLayout residenceCityLayout, LinearLayout residenceProvinceLayout,
                                                      TextView registrationField, LinearLayout registrationLayout, TextView registrationShowRouteField, LinearLayout registrationStreetLayout, LinearLayout registrationPostalCodeLayout, LinearLayout registrationCityLayout, LinearLayout registrationProvinceLayout,
                                                      TextView cancelButton, TextView cancelRegButton, TextView saveButton, TextView saveRegButton,
                                                      TextView editDataButton, TextView editRegDataButton,
                                                      LinearLayout editDataLayout, LinearLayout editRegDataLayout,
                                                      final int editButtonsVisibility, final int showedDataVisibility) {
        Utils.hideKeyboard(activity.getCurrentFocus(), activity);
        // Expanding through setVisibility skips expandOrCollapseTextChange, so the header is
        // restyled here by hand.
        if (registrationLayout.getVisibility() == View.GONE) {
            registrationLayout.setVisibility(View.VISIBLE);
            textColorChange(activity, registrationField, registrationLayout);
        }
        if (residenceLayout.getVisibility() == View.GONE) {
            residenceLayout.setVisibility(View.VISIBLE);
            textColorChange(activity, residenceField, residenceLayout);
        }

        // Edit containers and the show-route buttons take opposite visibilities, so a route cannot
        // be started while an address is being edited.
        editDataLayout.setVisibility(editButtonsVisibility);
        residenceShowRouteField.setVisibility(showedDataVisibility);
        editRegDataLayout.setVisibility(editButtonsVisibility);
        registrationShowRouteField.setVisibility(showedDataVisibility);

        residenceStreetLayout.setVisibility(showedDataVisibility);
        residencePostalCodeLayout.setVisibility(showedDataVisibility);
        residenceCityLayout.setVisibility(showedDataVisibility);
        residenceProvinceLayout.setVisibility(showedDataVisibility);

        registrationStreetLayout.setVisibility(showedDataVisibility);
        registrationPostalCodeLayout.setVisibility(showedDataVisibility);
        registrationCityLayout.setVisibility(showedDataVisibility);
        registrationProvinceLayout.setVisibility(showedDataVisibility);
        /*Area of edited buttons visibility changing*/
        cancelButton.setVisibility(editButtonsVisibility);
        cancelRegButton.setVisibility(editButtonsVisibility);
        saveButton.setVisibility(editButtonsVisibility);
        saveRegButton.setVisibility(editButtonsVisibility);
        // The edit-data buttons follow view mode, so they hide while their own save and cancel
        // buttons are showing.
        editDataButton.setVisibility(showedDataVisibility);
        editRegDataButton.setVisibility(showedDataVisibility);
    }

    /**
     * Joins street, house number and flat, skipping null or empty parts. Example: "Długa", "5",
     * "3" gives "Długa 5 m. 3". With no street and number "5" the string is " 5", which trim turns
     * into "5". With every part empty the result is "".
     */
    public static String prepareStreet(Address address) {
        String addressString = "";
        if (address.getStreet() != null && !address.getStreet().isEmpty()) {
            addressString = address.getStreet();
        }
        if (address.getStreetNumber() != null && !address.getStreetNumber().isEmpty()) {
            addressString = addressString + " " + address.getStreetNumber();
        }
        if (address.getFlatNumber() != null && !address.getFlatNumber().isEmpty()) {
            addressString = String.format("%s m. %s", addressString, address.getFlatNumber());
        }
        return addressString.trim();
    }

    /**
     * Fills the text and shows the row only for a non-empty value; a null or empty value hides the
     * row and leaves the text unchanged.
     */
    public static void createSimpleField(LinearLayout layout, TextView field, String value) {
        if (value != null && !value.isEmpty()) {
            field.setText(value);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "DANE PACJENTA";
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        // The host activity is expected to be a NavigateActivity; this cast and the ones in
        // onResume and onPrepareOptionsMenu rely on it.
        NavigateActivity navigate = (NavigateActivity) getActivity();
        if (navigate != null) {
            navigate.showNavigationAsArrow(true);
            globals = (Globals) getActivity().getApplication();
        }
        // Lookup order: the activity intent extra first, then the fragment arguments. An already
        // set patient is kept, so a value restored earlier is not replaced.
        if (patient == null) {
            patient = requireActivity().getIntent().getParcelableExtra("patient");
            if (patient == null) {
                final Bundle args = getArguments();
                if (args != null) {
                    patient = args.getParcelable("patient");
                }
            }
        }

        // Both NFZ adapters are created here because onCreateView and cancelEditListener look up
        // positions in them.
        nfzArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.sex_spinner_item, getResources().getStringArray(R.array.nfz));
        nfzFullAdapter = new ArrayAdapter<>(requireActivity(), R.layout.sex_spinner_item, getResources().getStringArray(R.array.nfzFull));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onCreate lookup in case patient is still null when the fragment resumes.
        if (patient == null) {
            patient = requireActivity().getIntent().getParcelableExtra("patient");
            if (patient == null) {
                final Bundle args = getArguments();
                if (args != null) {
                    patient = args.getParcelable("patient");
                }
            }
        }
        if (getActivity() != null) {
            // Forces the menu to be prepared again, so onPrepareOptionsMenu hides the search and
            // e-recipe items whenever this screen returns.
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.patientData).toUpperCase(), View.GONE, Gravity.END, com.weldanor.utils.R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.ic_arrow_left_white_34_20);
        }
        // findItem returns null for an id that is not in the menu, so these lines assume the host
        // menu defines both items.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.closeErecipes).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        binding = PatientDataBinding.inflate(inflater, container, false);
        final View view = binding.getRoot();
        // Fallback for when onCreate ran without a NavigateActivity host and left globals unset.
        if (globals == null) {
            globals = (Globals) requireActivity().getApplication();
        }
        // Only the arguments are checked here; the intent extra is read in onCreate and onResume.
        if (patient == null) {
            final Bundle args = getArguments();
            if (args != null) {
                patient = args.getParcelable("patient");
            }
        }
        // All filling and listener setup happens only when a patient is present; otherwise the
        // inflated layout is returned with its default contents and no listeners.
        if (patient != null) {
            // The title shows surname before name, and its background marks whether the patient is
            // active.
            binding.patNameTitle.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            if (patient.isActive()) {
                binding.patNameTitle.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.searcher_bg));
            } else {
                binding.patNameTitle.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.inactive_gray));
            }
            // Each section header toggles its own details layout through
            // expandOrCollapseTextChange; the same pattern is repeated for the other sections
            // below.
            binding.patiendDetailsField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.patiendDetailsField, binding.patientDetailsLayout));
            /*area of patient details*/
            createSimpleField(binding.peselLayout, binding.peselField, patient.getPesel());
            createSimpleField(binding.nameLayout, binding.nameField, patient.getName());
            createSimpleField(binding.surnameLayout, binding.surnameField, patient.getSurname());
            createSimpleField(binding.maidenNameLayout, binding.maidenNameField, patient.getMaidenName());
            createSimpleField(binding.birthPlaceLayout, binding.birthPlaceField, patient.getBirthPlace());
            createSimpleField(binding.birthdateLayout, binding.birthdateField, patient.getDateOfBirth());
            createSimpleField(binding.sexLayout, binding.sexField, patient.getSex());
            // Country name with an optional refugee suffix. Example: "Polska" plus refugee gives
            // "Polska (label)". A refugee with no country gives " (label)", which still has text,
            // so the row is shown.
            String countryText = "";
            if (patient.getCountry() != null) {
                countryText = patient.getCountry().getName();
            }
            if (patient.isRefugee()) {
                countryText = String.format("%s (%s)", countryText, getString(R.string.refugee));
            }
            createSimpleField(binding.countryLayout, binding.countryField, countryText);
            createSimpleField(binding.rightsLayout, binding.rightsField, patient.getRights());
            createSimpleField(binding.rightsDocInfoLayout, binding.rightsDocInfoField, patient.getRightsDocumentInfo());
            // getPosition returns -1 for a value not in the short list, including null; clamping
            // to 0 shows the first full label instead of failing on getItem(-1).
            int nfzPosition = nfzArrayAdapter.getPosition(patient.getNfz());
            if (nfzPosition < 0) nfzPosition = 0;
            createSimpleField(binding.nfzLayout, binding.nfzField, nfzFullAdapter.getItem(nfzPosition));

            /*area of blood type*/
            if (patient.getBloodType() != null && !patient.getBloodType().equals("N")) {
                createSimpleField(binding.bloodTypeLayout, binding.bloodTypeField, patient.getBloodType());
            } else {
                createSimpleField(binding.bloodTypeLayout, binding.bloodTypeField, getString(R.string.unknownn));
            }
            createSimpleField(binding.phoneLayout, binding.phoneField, patient.getTelephone());
            createSimpleField(binding.alterPhoneLayout, binding.alterPhoneField, patient.getAlterTelephone());
            // Tapping a phone row flashes its background and opens the call-or-SMS chooser for
            // that number.
            binding.phoneLayout.setOnClickListener(v -> {
                colorBgOnClick(v, R.color.blue_blade);
                createChooseContactForm(patient.getTelephone());
            });
            binding.alterPhoneLayout.setOnClickListener(v -> {
                colorBgOnClick(v, R.color.blue_blade);
                createChooseContactForm(patient.getAlterTelephone());
            });

            /*area of patient contact*/
            final int nfzIndex = Math.max(nfzArrayAdapter.getPosition(patient.getNfz()), 0);
            createSimpleField(binding.nfzLayout, binding.nfzField, nfzFullAdapter.getItem(nfzIndex));
            createSimpleField(binding.emailLayout, binding.emailField, patient.getEmail());
            // The row is hidden when the e-mail is empty, so this mail intent starts only from a
            // visible address.
            binding.emailLayout.setOnClickListener(v -> {
                colorBgOnClick(v, R.color.blue_blade);
                sendMailToPatient(patient.getEmail());
            });
            /*area of patient employer*/
            createSimpleField(binding.employerNameLayout, binding.employerNameField, patient.getEmployerName());
            createSimpleField(binding.employerNipLayout, binding.employerNipField, patient.getEmployerNip());
            createSimpleField(binding.occupationLayout, binding.occupationField, patient.getOccupation());
            createSimpleField(binding.occupationCodeLayout, binding.occupationCodeField, patient.getOccupationCode());

            // The employer address is fetched through the patient only when an employer address
            // URL is present; otherwise the row keeps its layout default.
            if (patient.getEmployerAddressUrl() != null && !patient.getEmployerAddressUrl().isEmpty()) {
                createSimpleField(binding.employerAddressLayout, binding.employerAddressField, prepareAddressWithFlat(patient.getEmployerAddress(getActivity(), globals)));
            }

            // The supervisor block is filled only when a supervisor exists. Each detail row
            // (PESEL, identity, birth date, address) is shown only when its value is present, and
            // the header is hidden entirely without a supervisor.
            if(patient.getSupervisor() != null) {
                binding.supervisorTitField.setVisibility(View.VISIBLE);
                binding.supervisorNameSurnameField.setText(String.format("%s %s",
                        patient.getSupervisor().getName(), patient.getSupervisor().getSurname()));
                boolean hidePesel = true;
                boolean hideIdentity = true;
                if (patient.getSupervisor().getPesel() != null && !patient.getSupervisor().getPesel().isEmpty()) {
                    hidePesel = false;
                }
                if (patient.getSupervisor().getIdentityNum() != null && !patient.getSupervisor().getIdentityNum().isEmpty()) {
                    hideIdentity = false;
                }
                if(hidePesel) {
                    binding.supervisorPeselLayout.setVisibility(View.GONE);
                } else {
                    binding.supervisorPeselLayout.setVisibility(View.VISIBLE);
                    binding.supervisorPeselField.setText(patient.getSupervisor().getPesel());
                }
                if(hideIdentity) {
                    binding.supervisorIdentityLayout.setVisibility(View.GONE);
                } else {
                    binding.supervisorIdentityLayout.setVisibility(View.VISIBLE);
                    // The identity row reads as "document type: number", with the type label
                    // resolved in the current activity's language.
                    binding.supervisorIdentityField.setText(String.format("%s: %s",
                            patient.getSupervisor().getIdentityType().getDocumentTypeText(requireActivity()),
                            patient.getSupervisor().getIdentityNum()));
                }
                if(patient.getSupervisor().getDateOfBirth() != null) {
                    binding.supervisorBirthdateLayout.setVisibility(View.VISIBLE);
                    binding.supervisorBirthdateField.setText(patient.getSupervisor().getDateOfBirth());
                } else {
                    binding.supervisorBirthdateLayout.setVisibility(View.GONE);
                }
                if(patient.getSupervisor().getRegistrationAddress(getActivity(), globals) != null) {
                    String supervisorAddress = prepareAddressWithFlat(patient.getSupervisor().getRegistrationAddress(getActivity(), globals));
                    // prepareAddressWithFlat can return an empty or blank string when every part
                    // is missing, so the row is hidden in that case too.
                    if (supervisorAddress.trim().isEmpty()) {
                        binding.supervisorAddressLayout.setVisibility(View.GONE);
                    } else {
                        binding.supervisorAddressLayout.setVisibility(View.VISIBLE);
                        binding.supervisorAddressField.setText(supervisorAddress);
                    }
                } else {
                    binding.supervisorAddressLayout.setVisibility(View.GONE);
                }
            } else {
                binding.supervisorTitField.setVisibility(View.GONE);
            }

            // Despite its name, hidePesel means "no identity number". With no number the row is
            // shown only for BRAK_NIEMOWLE, as the bare type label. With a number it is shown as
            // "number (type)" for any type.
            boolean hidePesel = true;
            if (patient.getIdentityNum() != null && !patient.getIdentityNum().isEmpty()) {
                hidePesel = false;
            }
            if (hidePesel && patient.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
                binding.identityLayout.setVisibility(View.GONE);
            } else {
                binding.identityLayout.setVisibility(View.VISIBLE);
                if(hidePesel) {
                    createSimpleField(binding.identityLayout, binding.identityField, patient.getIdentityType().getDocumentTypeText(requireActivity()));
                } else {
                    createSimpleField(binding.identityLayout, binding.identityField, String.format("%s (%s)", patient.getIdentityNum(), patient.getIdentityType().getDocumentTypeText(requireActivity())));
                }
            }
            // Always visible; an empty card id shows the noInternalCardId text instead.
            binding.internalCardField.setVisibility(View.VISIBLE);
            if (patient.getInternalCardId() != null && !patient.getInternalCardId().isEmpty()) {
                binding.internalCardField.setText(patient.getInternalCardId());
            } else {
                binding.internalCardField.setText(R.string.noInternalCardId);
            }

            //area of set fields to edit
            setEditTextText(binding.internalCardEdit, patient.getInternalCardId());
            setEditTextText(binding.peselEdit, patient.getPesel());
            setEditTextText(binding.nameEdit, patient.getName());
            setEditTextText(binding.surnameEdit, patient.getSurname());
            setEditTextText(binding.maidenNameEdit, patient.getMaidenName());
            setEditTextText(binding.birthplaceEdit, patient.getBirthPlace());
            binding.birthdateEdit.setText(patient.getDateOfBirth());
            setEditTextText(binding.phoneEdit, patient.getTelephone());
            setEditTextText(binding.alterPhoneEdit, patient.getAlterTelephone());
            setEditTextText(binding.emailEdit, patient.getEmail());
            setEditTextText(binding.employerNameEdit, patient.getEmployerName());
            setEditTextText(binding.employerNipEdit, patient.getEmployerNip());
            setEditTextText(binding.occupationEdit, patient.getOccupation());

            // The identity number input is left untouched for a PESEL patient, because the PESEL
            // number has its own input.
            if (patient.getIdentityType() != IdentityDocumentType.PESEL) {
                setEditTextText(binding.identityNoEdit, patient.getIdentityNum());
            }
            //choose birthday
            final DatePickerDialog.OnDateSetListener date = (view1, year, month, day) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                final String stringDate = DATE_FORMAT.format(calendar.getTime());
                binding.birthdateEdit.setText(stringDate);
            };

            // Opens the picker on the current birth date when the input has text, or on today when
            // it is empty.
            binding.birthdateEdit.setOnClickListener(v -> {
                Calendar calendar = Calendar.getInstance();
                if (!binding.birthdateEdit.getText().toString().isEmpty()) {
                    calendar.setTimeInMillis(DateUtils.changeDateStringToLong(DATE_FORMAT, binding.birthdateEdit.getText().toString()));
                }
                new DatePickerDialog(requireActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            });
            //edit sex spinner
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.sex_spinner_item, getResources().getStringArray(R.array.sex));
            binding.sexSpinner.setAdapter(adapter);
            //check sex of patient
            if (patient != null && patient.getSex() != null && !patient.getSex().isEmpty()) {
                final String sex = patient.getSex().toLowerCase();
                setSexSelection(binding.sexSpinner, sex);
            } else {
                binding.sexSpinner.setSelection(0);
            }

            //check sex changed
            binding.sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    patient.setSex(binding.sexSpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Another interface callback
                }
            });

            // A rights value that is not in the permissions array gives position -1 from
            // getPosition, and that is passed to setSelection as it is.
            permissionsArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.sex_spinner_item, getResources().getStringArray(R.array.permissions));
            binding.rightsSpinner.setAdapter(permissionsArrayAdapter);
            if (patient.getRights() != null && !patient.getRights().isEmpty()) {
                int index = permissionsArrayAdapter.getPosition(patient.getRights());
                binding.rightsSpinner.setSelection(index);
            }

            // The spinner shows the full NFZ labels but is positioned by index in the short list,
            // which relies on both arrays keeping the same order.
            binding.nfzSpinner.setAdapter(nfzFullAdapter);
            if (patient.getNfz() != null && !patient.getNfz().isEmpty()) {
                final int index = nfzArrayAdapter.getPosition(patient.getNfz());
                binding.nfzSpinner.setSelection(index);
            }
            /*expand optional data field*/
            binding.optionalDetailsField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.optionalDetailsField, binding.optionalDetailsLayout));
            /*create second name*/
            createSimpleField(binding.secondNameLayout, binding.secondNameField, patient.getSecondName());
            setEditTextText(binding.secondNameEdit, patient.getSecondName());
            /*prepare employer*/
            setEditTextText(binding.employerNameEdit, patient.getEmployerName());
            setEditTextText(binding.employerNipEdit, patient.getEmployerNip());
            setEditTextText(binding.occupationEdit, patient.getOccupation());

            //edit click listeners
            binding.editPatientData.setOnClickListener(v -> changeVisibilityForEdit(getActivity(), patient, binding, View.VISIBLE, View.GONE));
            binding.editContactData.setOnClickListener(v -> changeVisibilityForEdit(getActivity(), patient, binding, View.VISIBLE, View.GONE));
            binding.editOptionalData.setOnClickListener(v -> changeVisibilityForEdit(getActivity(), patient, binding, View.VISIBLE, View.GONE));
            binding.editEmployerData.setOnClickListener(v -> changeVisibilityForEdit(getActivity(), patient, binding, View.VISIBLE, View.GONE));

            binding.patientContactField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.patientContactField, binding.patientContactLayout));
            // Every cancel button leaves edit mode for all sections and refills all inputs from
            // patient.
            binding.cancelEdit.setOnClickListener(v -> cancelEditListener());
            binding.cancelContactEdit.setOnClickListener(v -> cancelEditListener());
            binding.cancelOptionalEdit.setOnClickListener(v -> cancelEditListener());
            binding.cancelEmployerEdit.setOnClickListener(v -> cancelEditListener());

            // Every save button validates and sends the whole personal, contact, optional and
            // employer form together.
            binding.saveEdit.setOnClickListener(v -> saveEdit());
            binding.saveContactEdit.setOnClickListener(v -> saveEdit());
            binding.saveOptionalEdit.setOnClickListener(v -> saveEdit());
            binding.saveEmployerEdit.setOnClickListener(v -> saveEdit());

            binding.employerField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.employerField, binding.employerLayout));
            binding.supervisorTitField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.supervisorTitField, binding.supervisorLayout));

            // The spinner labels come from the Utils.PL locale, while saveEdit resolves the
            // selected type from the app-language array at the same position.
            if (getActivity() != null) {
                final List<String> documentArray = Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.document_array));
                final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(requireActivity(), R.layout.doc_type_row, documentArray);
                typeAdapter.setDropDownViewResource(R.layout.doc_type_row);
                binding.identityTypeSpinner.setAdapter(typeAdapter);
            }
            // Matches the patient's type label against the spinner labels; with no identity type
            // the first entry is selected.
            if (patient != null && patient.getIdentityType() != null) {
                String textIdentityType = patient.getIdentityType().getDocumentTypeText(getActivity());
                setIdentityTypeSelection(binding.identityTypeSpinner, textIdentityType);
            } else {
                binding.identityTypeSpinner.setSelection(0);
            }
            // Position 0 hides the number input and caps it at 11 characters, position 7 hides it
            // and keeps the current cap, and every other position shows it with a cap of 30. The
            // filters apply to typing only; text set earlier is not cut.
            binding.identityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    switch (position) {
                        case 0:
                            binding.identityNoTitle.setVisibility(View.GONE);
                            binding.identityNoEdit.setVisibility(View.GONE);
                            final InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(11);
                            binding.identityNoEdit.setFilters(FilterArray);
                            break;
                        case 7:
                            binding.identityNoTitle.setVisibility(View.GONE);
                            binding.identityNoEdit.setVisibility(View.GONE);
                            break;
                        default:
                            binding.identityNoTitle.setVisibility(View.VISIBLE);
                            binding.identityNoEdit.setVisibility(View.VISIBLE);
                            final InputFilter[] FilterArray2 = new InputFilter[1];
                            FilterArray2[0] = new InputFilter.LengthFilter(30);
                            binding.identityNoEdit.setFilters(FilterArray2);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Another interface callback
                }
            });
            // Must run before the getters below, so that addresses missing on the patient are
            // fetched first and then picked up here.
            preparePatientAddresses();
            residenceAddress = patient.getResidenceAddress(getActivity(), globals);
            binding.residenceAddressField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.residenceAddressField, binding.residenceAddressLayout));

            // Separate province adapters for the residence and registration spinners, both built
            // from the same wojewodztwa array.
            final ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(requireActivity(), R.layout.province_spinner_item, getResources().getStringArray(R.array.wojewodztwa));
            binding.provinceResEdit.setAdapter(provinceAdapter);
            // Rewrites two province spellings with a capital second part into the spinner's
            // spelling, so that getPosition finds them. Example: "Kujawsko-Pomorskie" becomes
            // "Kujawsko-pomorskie". The change is made on the address object itself.
            if (residenceAddress != null && residenceAddress.getProvince() != null && !residenceAddress.getProvince().isEmpty()) {
                if (residenceAddress.getProvince().equals("Kujawsko-Pomorskie"))
                    residenceAddress.setProvince("Kujawsko-pomorskie");
                if (residenceAddress.getProvince().equals("Warmińsko-Mazurskie"))
                    residenceAddress.setProvince("Warmińsko-mazurskie");
                final int index = provinceAdapter.getPosition(residenceAddress.getProvince());
                binding.provinceResEdit.setSelection(index);
            }
            // Fills the read-only residence rows, the route button and the residence edit inputs
            // from residenceAddress; a null address leaves them all unchanged.
            prepareAddressFields(residenceAddress, binding.residenceShowRoute, binding.residenceStreetLayout, binding.residenceStreetField,
                    binding.residencePostalCodeLayout, binding.residencePostalCodeField, binding.residenceCityLayout, binding.residenceCityField,
                    binding.residenceProvinceLayout, binding.residenceProvinceField, binding.residenceCountryLayout, binding.residenceCountryField,
                    binding.streetResEdit, binding.houseNoResEdit, binding.flatResEdit, binding.postalCodeResEdit, binding.cityResEdit, binding.provinceResEdit, provinceAdapter);


            registrationAddress = patient.getRegistrationAddress(getActivity(), globals);
            binding.registrationAddressField.setOnClickListener(v -> expandOrCollapseTextChange(getActivity(), binding.registrationAddressField, binding.registrationAddressLayout));

            final ArrayAdapter<String> provinceRegAdapter = new ArrayAdapter<>(requireActivity(), R.layout.province_spinner_item, getResources().getStringArray(R.array.wojewodztwa));
            binding.provinceRegEdit.setAdapter(provinceRegAdapter);
            if (registrationAddress != null && registrationAddress.getProvince() != null && !registrationAddress.getProvince().isEmpty()) {
                if (registrationAddress.getProvince().equals("Kujawsko-Pomorskie"))
                    registrationAddress.setProvince("Kujawsko-pomorskie");
                if (registrationAddress.getProvince().equals("Warmińsko-Mazurskie"))
                    registrationAddress.setProvince("Warmińsko-mazurskie");
                final int registrationIndex = provinceRegAdapter.getPosition(registrationAddress.getProvince());
                binding.provinceRegEdit.setSelection(registrationIndex);
            }
            prepareAddressFields(registrationAddress, binding.registrationShowRoute, binding.registrationStreetLayout, binding.registrationStreetField,
                    binding.registrationPostalCodeLayout, binding.registrationPostalCodeField, binding.registrationCityLayout, binding.registrationCityField,
                    binding.registrationProvinceLayout, binding.registrationProvinceField, binding.registrationCountryLayout, binding.registrationCountryField,
                    binding.streetRegEdit, binding.houseNoRegEdit, binding.flatRegEdit, binding.postalCodeRegEdit, binding.cityRegEdit, binding.provinceRegEdit, provinceRegAdapter);


            /*create postal code*/
            final TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    //for listener
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    //for listener
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    final String code = s.toString();
                    final int i = code.length();
                    // Example: "12-34x" has length 6 and does not match, so "x" is removed;
                    // "12-345" is kept.
                    if (i == 6 && !Pattern.matches("[0-9]{2}-[0-9]{3}", code)) {
                        s.delete(i - 1, i);
                    } else if (i == 5 && !Pattern.matches("[0-9]{2}-[0-9]{2}", code)) {
                        s.delete(i - 1, i);
                    } else if (i == 4 && !Pattern.matches("[0-9]{2}-[0-9]", code)) {
                        s.delete(i - 1, i);
                    } else if (i == 3 && Pattern.matches("[0-9]{3}", code)){
                        s.insert(i - 1,"-");
                    } else if (i == 3 && !Pattern.matches("[0-9]{2}-", code)) {
                        s.delete(i - 1, i);
                    } else if (i == 2 && !Pattern.matches("[0-9][0-9]", code)) {
                        s.delete(i - 1, i);
                    } else if (i == 1 && !Pattern.matches("[0-9]", code)) {
                        s.delete(0, i);
                    }
                }
            };
            // One watcher serves both postal inputs because it keeps no state of its own and acts
            // only on the Editable it receives.
            binding.postalCodeRegEdit.addTextChangedListener(watcher);
            binding.postalCodeResEdit.addTextChangedListener(watcher);
            //edit address button clicked
            final View.OnClickListener editAddress = v ->
                    changeVisibilityForAddressEdit(getActivity(), binding.residenceAddressField, binding.residenceAddressLayout, binding.residenceShowRoute,
                            binding.residenceStreetLayout, binding.residencePostalCodeLayout, binding.residenceCityLayout, binding.residenceProvinceLayout,
                            binding.registrationAddressField, binding.registrationAddressLayout, binding.registrationShowRoute,
                            binding.registrationStreetLayout, binding.registrationPostalCodeLayout, binding.registrationCityLayout, binding.registrationProvinceLayout,
                            binding.cancelAddressEdit, binding.cancelRegAddressEdit,
                            binding.saveAddressEdit, binding.saveRegAddressEdit,
                            binding.editAddressData, binding.editRegAddressData,
                            binding.editResidenceAddressLayout, binding.editRegistrationAddressLayout,
                            View.VISIBLE, View.GONE);
            binding.editAddressData.setOnClickListener(editAddress);
            binding.editRegAddressData.setOnClickListener(editAddress);
            //cancel address button clicked
            final View.OnClickListener cancel = v -> {
                changeVisibilityForAddressEdit(getActivity(), binding.residenceAddressField, binding.residenceAddressLayout, binding.residenceShowRoute,
                        binding.residenceStreetLayout, binding.residencePostalCodeLayout, binding.residenceCityLayout, binding.residenceProvinceLayout,
                        binding.registrationAddressField, binding.registrationAddressLayout, binding.registrationShowRoute,
                        binding.registrationStreetLayout, binding.registrationPostalCodeLayout, binding.registrationCityLayout, binding.registrationProvinceLayout,
                        binding.cancelAddressEdit, binding.cancelRegAddressEdit,
                        binding.saveAddressEdit, binding.saveRegAddressEdit,
                        binding.editAddressData, binding.editRegAddressData,
                        binding.editResidenceAddressLayout, binding.editRegistrationAddressLayout,
                        View.GONE, View.VISIBLE);
                prepareAddressFields(residenceAddress, binding.residenceShowRoute, binding.residenceStreetLayout, binding.residenceStreetField,
                        binding.residencePostalCodeLayout, binding.residencePostalCodeField, binding.residenceCityLayout, binding.residenceCityField,
                        binding.residenceProvinceLayout, binding.residenceProvinceField, binding.residenceCountryLayout, binding.residenceCountryField,
                        binding.streetResEdit, binding.houseNoResEdit, binding.flatResEdit, binding.postalCodeResEdit, binding.cityResEdit, binding.provinceResEdit, provinceAdapter);
                prepareAddressFields(registrationAddress, binding.registrationShowRoute, binding.registrationStreetLayout, binding.registrationStreetField,
                        binding.registrationPostalCodeLayout, binding.registrationPostalCodeField, binding.registrationCityLayout, binding.registrationCityField,
                        binding.registrationProvinceLayout, binding.registrationProvinceField, binding.registrationCountryLayout, binding.registrationCountryField,
                        binding.streetRegEdit, binding.houseNoRegEdit, binding.flatRegEdit, binding.postalCodeRegEdit, binding.cityRegEdit, binding.provinceRegEdit, provinceRegAdapter);
            };
            binding.cancelAddressEdit.setOnClickListener(cancel);
            binding.cancelRegAddressEdit.setOnClickListener(cancel);

            /*create showed residence address*/
            prepareAddressFields(residenceAddress, binding.residenceShowRoute, binding.residenceStreetLayout, binding.residenceStreetField,
                    binding.residencePostalCodeLayout, binding.residencePostalCodeField, binding.residenceCityLayout, binding.residenceCityField,
                    binding.residenceProvinceLayout, binding.residenceProvinceField, binding.residenceCountryLayout, binding.residenceCountryField,
                    binding.streetResEdit, binding.houseNoResEdit, binding.flatResEdit, binding.postalCodeResEdit, binding.cityResEdit, binding.provinceResEdit, provinceAdapter);
            /*create showed registration address*/
            prepareAddressFields(registrationAddress, binding.registrationShowRoute, binding.registrationStreetLayout, binding.registrationStreetField,
                    binding.registrationPostalCodeLayout, binding.registrationPostalCodeField, binding.registrationCityLayout, binding.registrationCityField,
                    binding.registrationProvinceLayout, binding.registrationProvinceField, binding.registrationCountryLayout, binding.registrationCountryField,
                    binding.streetRegEdit, binding.houseNoRegEdit, binding.flatRegEdit, binding.postalCodeRegEdit, binding.cityRegEdit, binding.provinceRegEdit, provinceRegAdapter);

            //save address button clicked
            final View.OnClickListener save = v -> {
                final String postalCode = binding.postalCodeRegEdit.getText().toString();
                final String postalCodeRes = binding.postalCodeResEdit.getText().toString();
                // An empty postal code is allowed; only text that is present must pass
                // ValidateUtils.isPostalCodeValid.
                if ((!postalCode.isEmpty() && !ValidateUtils.isPostalCodeValid(postalCode)) || (!postalCodeRes.isEmpty() && !ValidateUtils.isPostalCodeValid(postalCodeRes))) {
                    Toast.makeText(getActivity(), R.string.notValidPostalCode, Toast.LENGTH_SHORT).show();
                    return;
                }
                // House and flat numbers allow at most 10 characters. Example: "12345678901" (11
                // characters) is rejected.
                if ((!binding.houseNoRegEdit.getText().toString().isEmpty() && binding.houseNoRegEdit.getText().toString().length() > 10) || (!binding.houseNoResEdit.getText().toString().isEmpty() && binding.houseNoResEdit.getText().toString().length() > 10)) {
                    String message = String.format("%s %s", getString(R.string.inFieldHouseNo), getString(R.string.canUseMax10Signs));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((!binding.flatRegEdit.getText().toString().isEmpty() && binding.flatRegEdit.getText().toString().length() > 10) || (!binding.flatResEdit.getText().toString().isEmpty() && binding.flatResEdit.getText().toString().length() > 10)) {
                    String message = String.format("%s %s", getString(R.string.inFieldFlatNo), getString(R.string.canUseMax10Signs));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both addresses are rebuilt from the inputs into a fresh Patient that carries
                // only the two addresses. The patient is then sent together with the shown one,
                // and the local state is updated afterwards.
                try {
                    final Patient gabPatient = new Patient();
                    // This local variable, and registrationAddress below, shadow the fields, which
                    // is why the updates at the end use this.
                    final Address residenceAddress = new Address();

                    /*create residence address*/
                    residenceAddress.setStreet(binding.streetResEdit.getText().toString());
                    residenceAddress.setStreetNumber(binding.houseNoResEdit.getText().toString());
                    residenceAddress.setFlatNumber(binding.flatResEdit.getText().toString());
                    residenceAddress.setPostalCode(binding.postalCodeResEdit.getText().toString());
                    residenceAddress.setCity(binding.cityResEdit.getText().toString());
                    // Position 0 of the province spinner is stored as an empty province; any other
                    // position stores its label.
                    if (binding.provinceResEdit.getSelectedItemPosition() == 0) {
                        residenceAddress.setProvince("");
                    } else {
                        residenceAddress.setProvince(binding.provinceResEdit.getSelectedItem().toString());
                    }
                    // Country and id are not editable here, so they are carried over from the
                    // existing address when there is one; otherwise they stay unset.
                    final Address oldResidence = patient.getResidenceAddress(getActivity(), globals);
                    if (oldResidence != null) {
                        residenceAddress.setCountry(oldResidence.getCountry());
                        residenceAddress.setId(oldResidence.getId());
                    }
                    /*create registration address*/
                    final Address registrationAddress = new Address();
                    registrationAddress.setStreet(binding.streetRegEdit.getText().toString());
                    registrationAddress.setStreetNumber(binding.houseNoRegEdit.getText().toString());
                    registrationAddress.setFlatNumber(binding.flatRegEdit.getText().toString());
                    registrationAddress.setPostalCode(binding.postalCodeRegEdit.getText().toString());
                    registrationAddress.setCity(binding.cityRegEdit.getText().toString());
                    if (binding.provinceRegEdit.getSelectedItemPosition() == 0) {
                        registrationAddress.setProvince("");
                    } else {
                        registrationAddress.setProvince(binding.provinceRegEdit.getSelectedItem().toString());
                    }
                    final Address oldRegistration = patient.getRegistrationAddress(getActivity(), globals);
                    if (oldRegistration != null) {
                        registrationAddress.setCountry(oldRegistration.getCountry());
                        registrationAddress.setId(oldRegistration.getId());
                    }

                    gabPatient.setResidenceAddress(residenceAddress);
                    gabPatient.setRegistrationAddress(registrationAddress);
                    // The sync URL is the core base chosen by isProd plus AGREEMENT_ACCEPTATION
                    // with its ##TOKEN## and ##PATIENT_ID## placeholders replaced by the session
                    // token and the patient id.
                    new EditPatientAddress((NavigateActivity) getActivity(), globals, gabPatient, patient,
                            binding.residenceAddressField, binding.residenceAddressLayout, binding.residenceShowRoute,
                            binding.residenceStreetLayout, binding.residencePostalCodeLayout, binding.residenceCityLayout,
                            binding.residenceProvinceLayout, binding.registrationAddressField, binding.registrationAddressLayout,
                            binding.registrationShowRoute, binding.registrationStreetLayout, binding.registrationPostalCodeLayout,
                            binding.registrationCityLayout, binding.registrationProvinceLayout, binding.cancelAddressEdit, binding.cancelRegAddressEdit,
                            binding.saveAddressEdit, binding.saveRegAddressEdit, binding.editAddressData, binding.editRegAddressData,
                            binding.editResidenceAddressLayout, binding.editRegistrationAddressLayout, binding.residenceStreetField,
                            binding.residencePostalCodeField, binding.residenceCityField, binding.residenceProvinceField,
                            binding.registrationStreetField, binding.registrationPostalCodeField, binding.registrationCityField,
                            binding.registrationProvinceField).startSync(String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()), Urls.AGREEMENT_ACCEPTATION.replace("##TOKEN##",
                                    globals.getToken()).replace("##PATIENT_ID##", String.valueOf(patient.getId()))), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                    // The fields and the patient are updated after startSync is called, so cancel
                    // and later redraws show the new addresses.
                    this.registrationAddress = registrationAddress;
                    patient.setRegistrationAddress(registrationAddress);
                    this.residenceAddress = residenceAddress;
                    patient.setResidenceAddress(residenceAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            binding.saveAddressEdit.setOnClickListener(save);
            binding.saveRegAddressEdit.setOnClickListener(save);

            /*get sex and birthdate from pesel*/
            binding.peselEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    //Another interface callback
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    //Another interface callback
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    String pesel = s.toString();
                    if (ValidateUtils.isPeselValid(pesel)) {
                        final String birthdate = createBirthDateFromPesel(pesel);
                        binding.birthdateEdit.setText(birthdate);

                        final String sex = createSexFromPesel(pesel);
                        setSexSelection(binding.sexSpinner, sex.toLowerCase());
                    }
                }
            });
        }
        return view;
    }

    /**
     * Returns every section to view mode and refills every input from patient, so edits that were
     * never saved are dropped. Unlike onCreateView it reads the sex, rights, NFZ and identity type
     * without null checks.
     */
    private void cancelEditListener() {
        changeVisibilityForEdit(getActivity(), patient, binding, View.GONE, View.VISIBLE);
        setEditTextText(binding.secondNameEdit, patient.getSecondName());
        setEditTextText(binding.peselEdit, patient.getPesel());
        setEditTextText(binding.nameEdit, patient.getName());
        setEditTextText(binding.surnameEdit, patient.getSurname());
        setEditTextText(binding.maidenNameEdit, patient.getMaidenName());
        setEditTextText(binding.birthplaceEdit, patient.getBirthPlace());
        binding.birthdateEdit.setText(patient.getDateOfBirth());
        // The lower-cased sex is compared with the woman and man strings inside setSexSelection;
        // anything else selects position 0.
        setSexSelection(binding.sexSpinner, patient.getSex().toLowerCase());
        final int rightsIndex = permissionsArrayAdapter.getPosition(patient.getRights());
        binding.rightsSpinner.setSelection(rightsIndex);
        // Uses the position in the short NFZ list because the NFZ spinner's positions match it.
        final int nfzIndex = nfzArrayAdapter.getPosition(patient.getNfz());
        binding.nfzSpinner.setSelection(nfzIndex);
        if(getActivity() != null) setIdentityTypeSelection(binding.identityTypeSpinner,
                patient.getIdentityType().getDocumentTypeText(getActivity()));
        setEditTextText(binding.phoneEdit, patient.getTelephone());
        setEditTextText(binding.alterPhoneEdit, patient.getAlterTelephone());
        setEditTextText(binding.emailEdit, patient.getEmail());
        setEditTextText(binding.internalCardEdit, patient.getInternalCardId());
        setEditTextText(binding.employerNameEdit, patient.getEmployerName());
        setEditTextText(binding.employerNipEdit, patient.getEmployerNip());
        setEditTextText(binding.occupationEdit, patient.getOccupation());
    }

    /**
     * Validates the whole form, stopping at the first failure with a toast, then sends it through
     * EditPatientData and mirrors the values onto patient. Checks in order: PESEL required unless
     * BRAK_NIEMOWLE; valid PESEL for the PESEL type; name, surname and birth date required; any
     * non-blank PESEL valid; each phone at most 25 characters; a non-empty e-mail valid.
     */
    private void saveEdit() {

        // The identity type comes from the label at the selected position, in the app's language.
        final IdentityDocumentType identityType = IdentityDocumentType.getDocumentType(getActivity(), getResources().getStringArray(R.array.document_array)[binding.identityTypeSpinner.getSelectedItemPosition()]);
        // A BRAK_NIEMOWLE identity type skips both PESEL checks, so the PESEL input may stay empty
        // for it.
        if(identityType != IdentityDocumentType.BRAK_NIEMOWLE) {
            if (binding.peselEdit.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.peselNoWrite), Toast.LENGTH_SHORT).show();
                return;
            }
            if (identityType == IdentityDocumentType.PESEL) {
                if (!ValidateUtils.isPeselValid(binding.peselEdit.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.badPesel), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (binding.nameEdit.getText().toString().isEmpty() || binding.surnameEdit.getText().toString().isEmpty()
                    || binding.birthdateEdit.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fillNameSurname), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any PESEL that was entered must be valid, whatever the identity type. Example: a
        // passport patient with a mistyped PESEL is rejected here.
        if (binding.peselEdit.getText() != null && !binding.peselEdit.getText().toString().trim().isEmpty()) {
            if (!ValidateUtils.isPeselValid(binding.peselEdit.getText().toString())) {
                Toast.makeText(getActivity(), R.string.notValidPesel, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Length is checked on the raw text, spaces included, while the blank test uses the
        // trimmed text.
        if (binding.phoneEdit.getText() != null && !binding.phoneEdit.getText().toString().trim().isEmpty()) {
            if (binding.phoneEdit.getText().length() > 25) {
                Toast.makeText(getActivity(), R.string.tooLongPhone, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (binding.alterPhoneEdit.getText() != null && !binding.alterPhoneEdit.getText().toString().trim().isEmpty()) {
            if (binding.alterPhoneEdit.getText().length() > 25) {
                Toast.makeText(getActivity(), R.string.tooLongPhone, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Unlike the phone checks, an e-mail made of spaces only counts as present and is sent to
        // isEmailValid.
        if (binding.emailEdit.getText() != null && !binding.emailEdit.getText().toString().isEmpty()) {
            if (!ValidateUtils.isEmailValid(binding.emailEdit.getText().toString())) {
                Toast.makeText(getActivity(), R.string.notValidEmail, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            // A new Patient is filled from the inputs, so the shown patient stays unchanged until
            // the request has been started.
            final Patient gabinetPatient = new Patient();
            /*create real data*/
            gabinetPatient.setSecondName(binding.secondNameEdit.getText().toString());
            gabinetPatient.setPesel(binding.peselEdit.getText().toString());
            gabinetPatient.setName(binding.nameEdit.getText().toString());
            gabinetPatient.setSurname(binding.surnameEdit.getText().toString());
            gabinetPatient.setMaidenName(binding.maidenNameEdit.getText().toString());
            gabinetPatient.setBirthPlace(binding.birthplaceEdit.getText().toString());
            gabinetPatient.setDateOfBirth(binding.birthdateEdit.getText().toString());
            gabinetPatient.setSex(binding.sexSpinner.getSelectedItem().toString());
            gabinetPatient.setRights(binding.rightsSpinner.getSelectedItem().toString());
            // The spinner shows full NFZ labels; saving stores the short value at the same
            // position.
            gabinetPatient.setNfz(nfzArrayAdapter.getItem(binding.nfzSpinner.getSelectedItemPosition()));
            // getTextFromSpinnerElement reads the Polish label at the spinner's selected item id,
            // which for an ArrayAdapter equals the position.
            gabinetPatient.setIdentityNum(getTextFromSpinnerElement(binding.identityTypeSpinner, R.array.document_array));
            /*contact data*/
            gabinetPatient.setTelephone(binding.phoneEdit.getText().toString());
            gabinetPatient.setAlterTelephone(binding.alterPhoneEdit.getText().toString());
            gabinetPatient.setEmail(binding.emailEdit.getText().toString());

            // The id ties the edited copy to the shown patient; the same id is placed in the sync
            // URL.
            gabinetPatient.setId(patient.getId());
            gabinetPatient.setIdentityNum(binding.identityNoEdit.getText().toString());
            // The stored identity type is resolved from the spinner's selected label, which comes
            // from the Utils.PL array.
            gabinetPatient.setIdentityType(IdentityDocumentType.getDocumentType(getActivity(), (String) binding.identityTypeSpinner.getSelectedItem()));
            gabinetPatient.setInternalCardId(binding.internalCardEdit.getText().toString());
            /*employer data*/
            gabinetPatient.setEmployerName(binding.employerNameEdit.getText().toString());
            gabinetPatient.setEmployerNip(binding.employerNipEdit.getText().toString());
            gabinetPatient.setOccupation(binding.occupationEdit.getText().toString());
            // Same URL construction as the address save: core base by isProd, with the token and
            // patient id substituted into AGREEMENT_ACCEPTATION.
            new EditPatientData((NavigateActivity) getActivity(), globals, gabinetPatient, patient, binding).
                    startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                            Urls.AGREEMENT_ACCEPTATION.replace("##TOKEN##",
                                    globals.getToken()).replace("##PATIENT_ID##", String.valueOf(patient.getId()))), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            /*update shown patient data*/
            patient.setSecondName(gabinetPatient.getSecondName());
            // Copied into the shown patient right after startSync is called, so a later cancel
            // refills the inputs with these values.
            patient.setPesel(gabinetPatient.getPesel());
            patient.setName(gabinetPatient.getName());
            patient.setSurname(gabinetPatient.getSurname());
            patient.setMaidenName(gabinetPatient.getMaidenName());
            patient.setBirthPlace(gabinetPatient.getBirthPlace());
            patient.setDateOfBirth(gabinetPatient.getDateOfBirth());
            patient.setSex(gabinetPatient.getSex());
            patient.setTelephone(gabinetPatient.getTelephone());
            patient.setAlterTelephone(gabinetPatient.getAlterTelephone());
            patient.setEmail(gabinetPatient.getEmail());
            patient.setInternalCardId(gabinetPatient.getInternalCardId());
            patient.setRights(gabinetPatient.getRights());
            patient.setEmployerName(gabinetPatient.getEmployerName());
            patient.setEmployerNip(gabinetPatient.getEmployerNip());
            patient.setOccupation(gabinetPatient.getOccupation());
            // The occupation code is copied only when it is non-null, so an existing code is never
            // cleared from here.
            if (gabinetPatient.getOccupationCode() != null) patient.setOccupationCode(gabinetPatient.getOccupationCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the second-to-last digit, which is the tenth digit of an 11-digit PESEL: even gives
     * "Kobieta", odd gives "Mężczyzna". Example: "02270803628" has 2 there, so the result is
     * "Kobieta". The caller passes only PESELs that passed validation.
     */
    private String createSexFromPesel(String pesel) {
        final int yearDigits = pesel.length();
        final String gender = pesel.substring(yearDigits - 2, yearDigits - 1);
        final int genderNumber = Integer.parseInt(gender);
        if (genderNumber % 2 == 0) {
            return "Kobieta";
        }
        return "Mężczyzna";
    }

    /**
     * PESEL stores the century as an offset on the month digits: 1-12 is 1900s, 21-32 is 2000s,
     * 41-52 is 2100s, 61-72 is 2200s and 81-92 is 1800s. Example: "02270803628" has month 27, so
     * it becomes month "07" of year "2002" and the result is "2002-07-08". A month outside every
     * range keeps the two-digit year and the raw month.
     */
    private String createBirthDateFromPesel(String pesel) {
        String year = pesel.substring(0, 2);
        String month = pesel.substring(2, 4);
        int fixedMonth = Integer.parseInt(month);
        final String day = pesel.substring(4, 6);
        if (fixedMonth > 0 && fixedMonth < 13) {
            year = "19" + year;
        } else if (fixedMonth > 20 && fixedMonth < 33) {
            month = repairMonth(fixedMonth, 20);
            year = "20" + year;
        } else if (fixedMonth > 80 && fixedMonth < 93) {
            month = repairMonth(fixedMonth, 80);
            year = "18" + year;
        } else if (fixedMonth > 40 && fixedMonth < 53) {
            month = repairMonth(fixedMonth, 40);
            year = "21" + year;
        } else if (fixedMonth > 60 && fixedMonth < 73) {
            month = repairMonth(fixedMonth, 60);
            year = "22" + year;
        }
        return String.format("%s-%s-%s", year, month, day);
    }

    /**
     * Subtracts the century offset and pads to two digits. Example: 27 minus 20 gives 7, which
     * becomes "07"; 32 minus 20 gives "12".
     */
    private String repairMonth(int fixedMonth, int digits) {
        int month = fixedMonth - digits;
        String monthString = String.valueOf(month);
        if (monthString.length() == 1) monthString = "0" + monthString;
        return monthString;
    }

    /**
     * Position 1 is selected for the woman string, 2 for the man string and 0 for anything else,
     * including an empty sex.
     */
    private void setSexSelection(Spinner sexSpinner, final String sex) {
        if (sex.equals(getString(R.string.woman))) {
            sexSpinner.setSelection(1);
        } else if (sex.equals(getString(R.string.man))) {
            sexSpinner.setSelection(2);
        } else {
            sexSpinner.setSelection(0);
        }
    }

    /**
     * Selects the first spinner position whose Polish-locale label equals the given text. With no
     * match, or with no activity, the current selection stays.
     */
    private void setIdentityTypeSelection(Spinner identityTypeSpinner, String identityType) {
        if(getActivity() != null) {
            final List<String> documentArray = Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.document_array));
            for (int i = 0; i < documentArray.size(); i++) {
                if (identityType.equals(documentArray.get(i))) {
                    identityTypeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }



    /**
     * Fills one address block: the route button, the read-only rows for street, postal code, city,
     * province and country, and the matching edit inputs and province spinner. A null address
     * changes nothing, and null parts leave their inputs as they were.
     */
    private void prepareAddressFields(Address address, TextView routeField, LinearLayout linearLayout1, TextView
            street, LinearLayout linearLayout2, TextView postalCode, LinearLayout linearLayout3, TextView city,
                                     LinearLayout linearLayout4, TextView province, LinearLayout linearLayout5, TextView country,
                                      EditText streetEdit, EditText houseNoEdit, EditText flatNoEdit, EditText postalCodeEdit, EditText cityEdit, Spinner provinceSpinner, ArrayAdapter<String> provinceAdapter) {
        if (address != null) {
            /*create action when button clicked*/
            createShowRouteButton(address, routeField);
            /*create street*/
            final String streetString = prepareStreet(address);
            // The street row shows the combined street, number and flat from prepareStreet, while
            // the inputs below get each part separately.
            createSimpleField(linearLayout1, street, streetString);
            if (address.getStreet() != null)
                streetEdit.setText(address.getStreet());
            if (address.getStreetNumber() != null)
                houseNoEdit.setText(address.getStreetNumber());
            if (address.getFlatNumber() != null)
                flatNoEdit.setText(address.getFlatNumber());
            /*create postal code*/
            createSimpleField(linearLayout2, postalCode, address.getPostalCode());
            if (address.getPostalCode() != null)
                postalCodeEdit.setText(address.getPostalCode());
            /*create city field*/
            String cityString = createCity(address);
            // The city row may carry the house number when the address has no street; see
            // createCity.
            createSimpleField(linearLayout3, city, cityString);
            if (address.getCity() != null)
                cityEdit.setText(address.getCity());
            /*create province*/
            createSimpleField(linearLayout4, province, address.getProvince());
            // A province that is not in the adapter gives -1, which is passed to setSelection as
            // it is.
            if (address.getProvince() != null && !address.getProvince().isEmpty()) {
                int index = provinceAdapter.getPosition(address.getProvince());
                provinceSpinner.setSelection(index);
            }
            /*create country*/
            createSimpleField(linearLayout5, country, address.getCountry());
        }
    }

    /**
     * A null value becomes an empty input rather than the text "null".
     */
    private void setEditTextText(EditText editText, String text) {
        editText.setText(Objects.requireNonNullElse(text, ""));
    }

    /**
     * For an address with a city and a house number but no street, the number is attached to the
     * city. Example: "Wola", "12" gives "Wola 12". Otherwise the city is returned as it is, which
     * may be null.
     */
    private String createCity(Address address) {
        String city = address.getCity();
        if (StringUtils.isEmpty(address.getStreet()) && !StringUtils.isEmpty(address.getCity()) && !StringUtils.isEmpty(address.getStreetNumber())) {
            city = String.format("%s %s", city, address.getStreetNumber());
        }
        return city;
    }

    /**
     * The route button is shown only when the address has a street or a city, because
     * prepareAddress needs at least one of them to build a searchable query.
     */
    private void createShowRouteButton(final Address address, TextView showRouteField) {
        if ((StringUtils.isEmpty(address.getStreet()) && StringUtils.isEmpty(address.getCity()))) {
            showRouteField.setVisibility(View.GONE);
        } else {
            showRouteField.setVisibility(View.VISIBLE);
            showRouteField.setOnClickListener(v -> {
                //animate click
                colorBgOnClick(showRouteField, com.weldanor.utils.R.color.white);
                // Stored before the permission request, because the result callback and the map
                // helpers read it from the field rather than from this address.
                addressToFind = prepareAddress(address);
                // On Android 6 and above fine location is requested at runtime and the launcher's
                // callback continues the flow. Below that the permission comes from installation,
                // so the route starts at once.
                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) {
                    requestCurrentLocalizationPermissionLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    showRoadToAddress();
                }
            });
        }
    }

    /**
     * Animates the view's backgroundColor from tile_color to the target color over 300 ms;
     * ArgbEvaluator blends each channel, so the color fades instead of jumping. The view is left
     * at the target color.
     */
    private void colorBgOnClick(View buttonPressed, final int toColor) {
        if (getActivity() != null) {
            ObjectAnimator.ofObject(buttonPressed, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(getActivity(), R.color.tile_color), ContextCompat.getColor(getActivity(), toColor)).setDuration(300).start();
        }
    }

    /**
     * Instance overload of the static createSimpleField, for rows laid out as a RelativeLayout.
     */
    private void createSimpleField(RelativeLayout linearLayout, TextView field, String value) {
        if (value != null && !value.isEmpty()) {
            field.setText(value);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        // Refreshes globals and, when the saved state holds a patient, replaces the current one
        // with it.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        if (savedInstanceState != null && savedInstanceState.getParcelable("patient") != null) {
            patient = savedInstanceState.getParcelable("patient");
        }
    }

    /*Start presentation of sending SMS form for patient*/
    private void sendSmsToPatient(final String telephone) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_SMS");
        final Intent intent;
        // With a number the intent opens an SMS conversation addressed to it; without one it
        // carries no address. The prefilled text goes in the sms_body extra either way.
        if (telephone != null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", telephone)));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO);
        }
        intent.putExtra("sms_body", getString(R.string.smsText));
        // A chooser is shown every time, so the user can pick the messaging app.
        startActivity(Intent.createChooser(intent, getString(R.string.sendSmsWith)));
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission, which the launchers check
     * first on Android 6 and above. An empty or null number opens the dialer empty through
     * ACTION_DIAL instead.
     */
    private void callToPatient(final String telephone) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_TELEFON");
        final Intent intent;
        if (telephone != null && !telephone.isEmpty()) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", telephone)));
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }
        startActivity(intent);
    }

    /**
     * Builds a small dialog with call and SMS buttons for one number. Each button checks for
     * telephony hardware first and shows an info dialog on devices without it. The chooser is
     * dismissed after either button, whatever the outcome.
     */
    private void createChooseContactForm(final String telephone) {
        final AlertDialog.Builder chooseContactForm = new AlertDialog.Builder(getActivity());
        final ContactWithPatientBinding contactWithPatientBinding = ContactWithPatientBinding.inflate(requireActivity().getLayoutInflater());
        chooseContactForm.setView(contactWithPatientBinding.getRoot());
        final AlertDialog dialog = chooseContactForm.create();

        /*listener call button*/
        contactWithPatientBinding.phoneButton.setOnClickListener(v -> {
            //check for telephony
            PackageManager pm = requireActivity().getPackageManager();
            // Devices without telephony hardware, such as many tablets, cannot place calls, so
            // they get the cannotCall dialog instead.
            boolean canCallPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            if (canCallPhone) {
                //check for Android 6+, if <6 call phone
                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) {
                    // The launcher is chosen by matching the main number, and each launcher's
                    // callback dials its own number again. When both numbers are equal the main
                    // one is used.
                    if (telephone.equals(patient.getTelephone())) {
                        phonePermissionLauncher.launch(android.Manifest.permission.CALL_PHONE);
                    } else {
                        alterPhonePermissionLauncher.launch(android.Manifest.permission.CALL_PHONE);
                    }
                } else {
                    callToPatient(telephone);
                }
            } else {
                final AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title, getString(R.string.cannotCall), R.id.dialogText,
                        getString(R.string.OK), R.id.acceptButton, true, true,
                        R.layout.info_dialog, false);
                if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity()))
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
            // Dismissed right after the permission request is launched; the call happens later in
            // the launcher callback.
            dialog.dismiss();
        });

        /*listener sms button*/
        contactWithPatientBinding.smsButton.setOnClickListener(v -> {
            PackageManager pm = requireActivity().getPackageManager();
            boolean canCallPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (canCallPhone) {
                sendSmsToPatient(telephone);
            } else {
                final AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title, getString(R.string.cannotSendSms), R.id.dialogText,
                        getString(R.string.OK), R.id.acceptButton, true, true,
                        R.layout.info_dialog, false);
                if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity()))
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            }
            dialog.dismiss();
        });
        dialog.setCancelable(true);
        dialog.show();
        // The window exists only after show, so the transparent background is set after it,
        // letting the layout's own background show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /*Start presentation of sending mail form for patient*/
    private void sendMailToPatient(final String email) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_EMAIL");
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Uri.fromParts encodes the address into a mailto URI, so only e-mail apps answer
        // ACTION_SENDTO; EXTRA_EMAIL also fills the recipient field.
        intent.setData(Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(Intent.createChooser(intent, getString(R.string.sendMailUsing)));
    }

    /**
     * Reads the device's last known location and, on success with a location, hands it to
     * showAddressOnMap together with addressToFind. A null last location ends the flow without a
     * dialog. A task failure or a SecurityException shows the no-permission dialog and reports the
     * error with the address.
     */
    private void showRoadToAddress() {
        try {
            final FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
            // getLastLocation returns a cached fix and can complete with null when the device has
            // none.
            final Task<Location> lastLocation = locationClient.getLastLocation();
            // Passing the activity scopes the success listener to it, so the listener is removed
            // when the activity stops.
            lastLocation.addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    showAddressOnMap(addressToFind, location);
                }
            });
            lastLocation.addOnFailureListener(e -> {
                final AlertDialog dialog = FragmentDialogUtil.showPermissionsInfoDialog(getActivity(), getString(R.string.noPermissionsToGetLocalization), null);
                if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                    dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                final HashMap<String, String> additionalData = new HashMap<>();
                if (addressToFind != null) {
                    additionalData.put("adres", addressToFind);
                }
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Trasa", "Błąd wyznaczania trasy", additionalData);
            });

        } catch (SecurityException exc) {
            // Handles the case where the location call is refused for lack of permission, with the
            // same dialog and report as a task failure.
            final AlertDialog dialog = FragmentDialogUtil.showPermissionsInfoDialog(getActivity(), getString(R.string.noPermissionsToGetLocalization), null);
            if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            final HashMap<String, String> additionalData = new HashMap<>();
            if (addressToFind != null) {
                additionalData.put("adres", addressToFind);
            }
            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), exc, "Trasa", "Błąd wyznaczania trasy", additionalData);
        }
    }

    /**
     * Builds the geocoder query as "city, street number", skipping null parts. Example: "Kraków",
     * "Długa", "5" gives "Kraków, Długa 5". Empty strings are not skipped, so an empty city gives
     * ", Długa 5".
     */
    private String prepareAddress(Address address) {
        String resultAddress = "";
        if (address.getCity() != null) {
            resultAddress = address.getCity();
        }
        if (address.getStreet() != null) {
            resultAddress = String.format("%s, %s", resultAddress, address.getStreet());
        }
        if (address.getStreetNumber() != null) {
            resultAddress = String.format("%s %s", resultAddress, address.getStreetNumber());
        }
        return resultAddress;
    }

    /**
     * Builds a one-line address as "ul. street number m. flat, city (postal code)", skipping null
     * or empty parts. Example: Długa, 5, 3, Kraków, 30-001 gives "ul. Długa 5 m. 3, Kraków
     * (30-001)". A null address gives "".
     */
    private String prepareAddressWithFlat(Address address) {
        String addressResult = "";
        if (address != null) {
            if (address.getStreet() != null && !address.getStreet().isEmpty())
                addressResult = String.format("ul. %s", address.getStreet());
            if (address.getStreetNumber() != null && !address.getStreetNumber().isEmpty())
                addressResult = String.format("%s %s", addressResult, address.getStreetNumber());
            if (address.getFlatNumber() != null && !address.getFlatNumber().isEmpty())
                addressResult = String.format("%s m. %s", addressResult, address.getFlatNumber());
            if (address.getCity() != null && !address.getCity().isEmpty())
                addressResult = String.format("%s, %s", addressResult, address.getCity());
            if (address.getPostalCode() != null && !address.getPostalCode().isEmpty())
                addressResult = String.format("%s (%s)", addressResult, address.getPostalCode());
        }
        return addressResult;
    }

    /**
     * Geocodes the patient address, then chooses between a full route and a pin. Without a geocode
     * result it shows an address-not-found dialog. With both GPS and network providers off it
     * offers only the pin. Otherwise it opens a route from the current location.
     */
    private void showAddressOnMap(String address, Location currentLocation) {
        android.location.Address fullAddress = getLocationFromAddress(address);
        if (fullAddress == null) {
            final AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.addressNotFound),
                    R.id.dialog_title, getString(R.string.probablyDataError),
                    R.id.dialogText, getString(R.string.OK), R.id.acceptButton, true, true,
                    R.layout.info_dialog, false);
            if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            return;
        }
        // Both flags start false, so a null LocationManager or a failed check is treated as
        // location being off.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (lm != null) {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            Log.e("ERROR", getString(R.string.errorCheckingLocalization));
            final HashMap<String, String> additionalData = new HashMap<>();
            if (addressToFind != null) {
                additionalData.put("adres", addressToFind);
            }
            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), ex, "Lokalizacja", "Błąd sprawdzania stanu usługi lokalizacji", additionalData);
        }
        // Coordinates are passed as "latitude,longitude", the form used for both the route
        // destination and the geo URI. Example: "50.06,19.94".
        final String addressPatient = String.format("%s,%s", fullAddress.getLatitude(), fullAddress.getLongitude());
        if (!gps_enabled && !network_enabled) {
            showOnlyPatientAddresNoLocalizationService(addressPatient);
            return;
        }
        // A NullPointerException while building the route turns into a dialog whose OK button
        // opens the pin-only view, and the error is reported.
        try {
            showRoadToPatient(currentLocation, addressPatient);
        } catch (NullPointerException exc) {
            //current localization is not available - offer showing only the patient address
            final View.OnClickListener listenerOfServiceOff = showOnlyPatientAddress2(addressPatient);
            final AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.tryInAMoment),
                    R.id.dialog_title, getString(R.string.waitForLocationService),
                    R.id.dialogText, getString(R.string.OK), R.id.acceptButton, listenerOfServiceOff, true,
                    R.layout.info_dialog);
            if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
            final HashMap<String, String> additionalData = new HashMap<>();
            if (addressToFind != null) {
                additionalData.put("adres", addressToFind);
            }
            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), exc, "Lokalizacja", "Błąd sprawdzania stanu usługi lokalizacji", additionalData);
        }
    }

    /**
     * Opens a route with saddr set to the current coordinates and daddr set to the patient's
     * coordinates, sent to the maps app's activity through setClassName.
     */
    private void showRoadToPatient(android.location.Location currentLocation, String addressPatient) {
        final String currentLocationToPassit = String.format("%s,%s", currentLocation.getLatitude(), currentLocation.getLongitude());
        final String myStringPin = String.format("http://maps.google.com/maps?saddr=%s&daddr=%s", currentLocationToPassit, addressPatient);
        final Uri pinUri = Uri.parse(myStringPin);
        Intent intent = new Intent(Intent.ACTION_VIEW, pinUri);
        intent.setClassName(MAP_PACKAGE, MAP_ACTIVITY);
        startActivity(intent);
    }

    /**
     * Shows the location-service-off dialog; its positive action opens the patient's pin.
     */
    private void showOnlyPatientAddresNoLocalizationService(String addressPatient) {
        final DialogInterface.OnClickListener listenerOfServiceOff = showOnlyPatientAddress(addressPatient);
        final AlertDialog dialog = FragmentDialogUtil.showPermissionsInfoDialog(getActivity(), getString(R.string.locationServiceOffr), listenerOfServiceOff);
        if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
    }

    /**
     * View-listener version of showOnlyPatientAddress for dialogs that take a
     * View.OnClickListener. The intent is built when this is called, so it uses the value
     * addressToFind holds at that moment.
     */
    private View.OnClickListener showOnlyPatientAddress2(String addressPatient) {
        final Uri url = Uri.parse(String.format("geo:%s?q=%s", addressPatient, Uri.encode(addressToFind)));
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        return v -> {
            intent.setClassName(MAP_PACKAGE, MAP_ACTIVITY);
            startActivity(intent);
        };
    }

    /**
     * Builds a geo URI centered on the coordinates, with the encoded text address as the q query
     * so the map searches for it and labels the pin. Example:
     * geo:50.06,19.94?q=Krak%C3%B3w%2C%20D%C5%82uga%205.
     */
    private DialogInterface.OnClickListener showOnlyPatientAddress(String addressPatient) {
        final Uri url = Uri.parse(String.format("geo:%s?q=%s", addressPatient, Uri.encode(addressToFind)));
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        return (dialog, which) -> {
            intent.setClassName(MAP_PACKAGE, MAP_ACTIVITY);
            startActivity(intent);
        };
    }

    /**
     * Fallback after location permission is refused: the address is still geocoded, and the
     * dialog's action opens only its pin. An address that cannot be geocoded gets a not-found
     * dialog instead.
     */
    private void showOnlyPatientAddressNoPermissions() {
        android.location.Address fullAddress = getLocationFromAddress(addressToFind);
        if (fullAddress == null) {
            final AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.addressNotFoundText),
                    R.id.dialog_title, getString(R.string.maybeBadData), R.id.dialogText,
                    getString(R.string.OK), R.id.acceptButton, true, true,
                    R.layout.info_dialog, false);
            if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        } else {
            final String addressPatient = String.format("%s,%s", fullAddress.getLatitude(), fullAddress.getLongitude());
            final DialogInterface.OnClickListener listenerForNoPermissions = showOnlyPatientAddress(addressPatient);
            final AlertDialog dialog = FragmentDialogUtil.showPermissionsInfoDialog(getActivity(), getString(R.string.noPermissionsToGetLocalization), listenerForNoPermissions);
            if (dialog.getWindow() != null && Utils.isTablet(requireActivity()))
                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

    /**
     * Asks the Geocoder for at most one match for the text. A null or empty result returns null,
     * and an IOException from the geocoding service is reported and also gives null.
     */
    private android.location.Address getLocationFromAddress(final String strAddress) {
        final Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
        final List<android.location.Address> address;
        android.location.Address location;
        try {
            // With the limit of 1 the list holds at most one entry, so element 0 is the only
            // candidate.
            address = coder.getFromLocationName(strAddress, 1);
            if (address == null) {
                return null;
            }
            if (address.isEmpty()) {
                return null;
            }
            location = address.get(0);
            location.getLatitude();
            location.getLongitude();
        } catch (IOException ex) {
            ex.printStackTrace();
            location = null;
            final HashMap<String, String> additionalData = new HashMap<>();
            if (addressToFind != null) {
                additionalData.put("adres", strAddress);
            }
            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), ex, "Lokalizacja", "Błąd sprawdzania stanu usługi lokalizacji", additionalData);
        }
        return location;
    }

    /**
     * Fetches addresses the patient does not hold yet from their URLs, only while a network is
     * available. Offline, the getters that run after this may still return null, and
     * prepareAddressFields then leaves those blocks unchanged.
     */
    private void preparePatientAddresses() {
        if (Utils.isNetworkAvailable(getActivity())) {
            if (patient != null) {
                if (patient.getRegistrationAddress(getActivity(), globals) == null) {
                    Address address = patient.preparePatientAddress(patient.getRegistrationAddressUrl(), getActivity(), globals, addressToFind);
                    patient.setRegistrationAddress(address);
                }
                if (patient.getResidenceAddress(getActivity(), globals) == null) {
                    Address address = patient.preparePatientAddress(patient.getResidenceAddressUrl(), getActivity(), globals, addressToFind);
                    patient.setResidenceAddress(address);
                }
            }
        }
    }

    /**
     * Looks up the Polish-locale label at the spinner's selected item id; ArrayAdapter uses the
     * position as the id, so id 3 reads element 3 of the array.
     */
    private String getTextFromSpinnerElement(final Spinner spinner, int stringArray) {
        final String[] stringArrayFromResources = TextUtils.getStringArray(requireActivity(), Utils.PL, stringArray);
        return stringArrayFromResources[(int) spinner.getSelectedItemId()];
    }

}
