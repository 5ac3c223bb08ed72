/*
 * Runs the fourth step of adding a patient: a form for an optional supervisor (name, surname,
 * birth date, identity document and an address that can match the patient's), plus a searchable
 * patient list backed by PatientAdapter. onCreateView wires every widget, fills the form from a
 * supervisor found in the "patient" argument, and hooks the add button. That button validates the
 * form, attaches or clears the supervisor on the shared Patient, and sends it with AddPatientFull
 * to a URL carrying the session token. Typing an 11-digit PESEL fills the birth date, sharing one
 * Calendar with the date picker. onBackPressed copies the form into the patient without checking
 * it and hands the patient to the previous navigation entry.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.CountrySpinnerAdapter;
import com.draralia.drwidget_gabinet.adapters.patients.PatientAdapter;
import com.draralia.drwidget_gabinet.databinding.AddPatientStep4Binding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.AddPatientFull;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The fields below outlive the view, so patient and patientAdapter are built once and reused when
 * onCreateView runs again.
 */
public class AddPatientStep4Fragment extends BaseFragment {

    /**
     * View binding, replaced on each onCreateView; every handler reads its widgets through it.
     */
    private AddPatientStep4Binding binding;
    /**
     * The patient being built across the add-patient steps. It comes from the "patient" argument,
     * or is a new Patient if there is none. The add button and onBackPressed set its supervisor.
     */
    private Patient patient;
    /**
     * Kept across view recreation; only its list view is swapped when the view is rebuilt.
     */
    private PatientAdapter patientAdapter;
    /**
     * Last text typed in the search field, passed to the adapter's filter.
     */
    private String toSearch;
    /**
     * Assigned in onResume; the cancel, add and back handlers use it, so they depend on onResume
     * having run first.
     */
    private NavController navController;
    /**
     * Application object cast to Globals; it stays null if onCreate runs with no activity
     * attached.
     */
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so the inherited screen name is already in place
        // during that call.
        firebaseScreenName = "DODAJ PACJENTA FULL 4";
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called, where the search item is hidden.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up here rather than in onCreateView, so it is refreshed each time the fragment
        // resumes.
        navController = NavHostFragment.findNavController(this);

        // The activity is cast to NavigateActivity to show a back arrow and put the upper-cased
        // add-patient title in place of the logo.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity())
                    .changeLogoToText(getString(R.string.addPatient).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        // The menu is shared with other screens; the patient search item is hidden on this step
        // because the list below has its own search field.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddPatientStep4Binding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Checked before its listener is attached further down, so this first check does not
        // change the address layout's visibility.
        binding.theSameCheckbox.setChecked(true);
        // Reused for two spinners: after the block below it holds the document-type adapter, which
        // the supervisor restore uses to find the saved document's position. If there is no
        // activity it stays null and that position stays 0.
        ArrayAdapter<CharSequence> adapter = null;
        // Each limit is an InputFilter.LengthFilter; it replaces any filters already set on the
        // field.
        setMaxSignCount(binding.supStreetField, 30);
        setMaxSignCount(binding.supHouseNoField, 30);
        setMaxSignCount(binding.supFlatNoField, 30);
        setMaxSignCount(binding.supPostalCodeField, 6);
        setMaxSignCount(binding.supCityField, 30);
        setMaxSignCount(binding.nameField, 30);
        setMaxSignCount(binding.surnameField, 30);

        if (getActivity() != null) {
            // Province entries come from TextUtils.getStringArray with Utils.PL. The checks in the
            // add handler read getResources() arrays at the same position, so both arrays must
            // keep the same order and length.
            adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item,
                    Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.wojewodztwa)));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.supProvinceSpinner.setAdapter(adapter);

            ArrayList<Country> countryArray = new ArrayList<>(Arrays.asList(Country.values()));
            CountrySpinnerAdapter countryAdapter = new CountrySpinnerAdapter(globals, getActivity(), countryArray);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.supCountrySpinner.setAdapter(countryAdapter);
            // Preselects the country spinner from the adapter's Poland position. This must come
            // after setAdapter, because setPoland does nothing while the adapter is missing or
            // empty.
            setPoland(binding.supCountrySpinner);

            // Starts at 11, the PESEL length; the document-type listener resets it whenever a
            // document is chosen.
            setMaxSignCount(binding.peselField, 11);

            adapter = new ArrayAdapter<>(requireActivity(), R.layout.doc_type_row,
                    Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.document_array)));
            adapter.setDropDownViewResource(R.layout.doc_type_row);
            binding.docType.setAdapter(adapter);
        }

        // Shows or hides the whole supervisor section to match the supervisor checkbox.
        binding.supervisorCheckbox.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            if (aBoolean) {
                binding.supervisorLayout.setVisibility(View.VISIBLE);
            } else {
                binding.supervisorLayout.setVisibility(View.GONE);
            }
        });

        // These two checkboxes keep each other opposite. Unchecking one checks the other. Because
        // CompoundButton only notifies when its state actually changes, the echoed setChecked with
        // the same value stops the back-and-forth after one round.
        binding.supervisorNotFromFacilityCheckbox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                binding.supervisorNotFromFacilityLayout.setVisibility(View.VISIBLE);
                // The address block belongs to the not-from-facility case, so it is hidden
                // together with that layout.
                binding.supervisorAddressLayout.setVisibility(View.VISIBLE);
            } else {
                binding.supervisorNotFromFacilityLayout.setVisibility(View.GONE);
                binding.supervisorAddressLayout.setVisibility(View.GONE);
            }
            binding.supervisorFromFacilityCheckbox.setChecked(!isChecked);
        });

        binding.supervisorFromFacilityCheckbox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                binding.supervisorFromFacilityLayout.setVisibility(View.VISIBLE);
            } else {
                binding.supervisorFromFacilityLayout.setVisibility(View.GONE);
            }
            binding.supervisorNotFromFacilityCheckbox.setChecked(!isChecked);
        });

        // Starts in the from-facility mode. This fires the listener above, which shows the
        // from-facility layout and unchecks the other box.
        binding.supervisorFromFacilityCheckbox.setChecked(true);

        // Checked means the supervisor uses the patient's address, so the separate address fields
        // are hidden.
        binding.theSameCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                binding.supAddresLayout.setVisibility(View.GONE);
            } else {
                binding.supAddresLayout.setVisibility(View.VISIBLE);
            }
        });

        // Adapts the identity-number row to the chosen document. Position 0 is titled PESEL and
        // limited to 11 characters. Position 7 hides the row. Every other position is titled as a
        // document number and limited to 30 characters.
        binding.docType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // A fresh one-element filter array replaces the field's filters, so the previous
                // limit does not stay in force.
                InputFilter[] filterArray = new InputFilter[1];
                switch (position) {
                    case 7:
                        binding.peselTitle.setVisibility(View.GONE);
                        binding.peselField.setVisibility(View.GONE);
                        break;
                    case 0:
                        binding.peselTitle.setVisibility(View.VISIBLE);
                        binding.peselField.setVisibility(View.VISIBLE);
                        binding.peselTitle.setText(R.string.peselStar);
                        filterArray[0] = new InputFilter.LengthFilter(11);
                        binding.peselField.setFilters(filterArray);
                        break;
                    default:
                        binding.peselTitle.setVisibility(View.VISIBLE);
                        binding.peselField.setVisibility(View.VISIBLE);
                        binding.peselTitle.setText(R.string.documentNumberStar);
                        filterArray[0] = new InputFilter.LengthFilter(30);
                        binding.peselField.setFilters(filterArray);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads the argument only while patient is still null, so a recreated view keeps the
        // patient already held instead of reloading it.
        if (patient == null && getArguments() != null && getArguments().containsKey("patient")) {
            patient = getArguments().getParcelable("patient");
            if (patient != null) {
                Patient supervisor = patient.getSupervisor();
                boolean isSupervisor = supervisor != null;
                // Fires the supervisor checkbox listener, so the supervisor section becomes
                // visible only when a saved supervisor exists.
                binding.supervisorCheckbox.setChecked(isSupervisor);

                if (supervisor != null) {
                    int position = 0;
                    if (supervisor.getIdentityType() != null) {
                        if (adapter != null) {
                            // Finds the adapter entry whose text equals the saved document type's
                            // display text. If nothing is found, getPosition returns -1.
                            position = adapter.getPosition(supervisor.getIdentityType().getDocumentTypeText(getActivity()));
                        }
                        // Changing the selection also runs the document-type listener, which sets
                        // the row's title and length limit.
                        binding.docType.setSelection(position);
                    }
                    if (supervisor.getIdentityNum() != null) {
                        binding.peselField.setText(supervisor.getIdentityNum());
                    }

                    if (supervisor.getName() != null) {
                        binding.nameField.setText(supervisor.getName());
                    }
                    if (supervisor.getSurname() != null) {
                        binding.surnameField.setText(supervisor.getSurname());
                    }
                    if (supervisor.getDateOfBirth() != null) {
                        binding.birthdateField.setText(supervisor.getDateOfBirth());
                    }
                    // Unlike the initial check, this runs after the listener is attached, so it
                    // also shows or hides the separate address fields.
                    binding.theSameCheckbox.setChecked(supervisor.isSameAddress());
                    Address address = supervisor.getResidenceAddress(getActivity(), globals);
                    if (address != null) {
                        if (address.getStreet() != null) {
                            binding.supStreetField.setText(address.getStreet());
                        }
                        if (address.getStreetNumber() != null) {
                            binding.supHouseNoField.setText(address.getStreetNumber());
                        }
                        if (address.getFlatNumber() != null) {
                            binding.supFlatNoField.setText(address.getFlatNumber());
                        }
                        if (address.getPostalCode() != null) {
                            binding.supPostalCodeField.setText(address.getPostalCode());
                        }
                        if (address.getCity() != null) {
                            binding.supCityField.setText(address.getCity());
                        }

                        if (address.getProvince() != null &&
                                binding.supProvinceSpinner.getAdapter() != null &&
                                !binding.supProvinceSpinner.getAdapter().isEmpty()) {
                            // The cast holds because the province spinner was given a plain
                            // ArrayAdapter above. The saved province is matched by its text
                            // against the spinner's entries.
                            int provincePosition = ((ArrayAdapter<CharSequence>) binding.supProvinceSpinner.getAdapter())
                                    .getPosition(address.getProvince());
                            binding.supProvinceSpinner.setSelection(provincePosition);
                        }
                        if (binding.supCountrySpinner.getAdapter() != null &&
                                !binding.supCountrySpinner.getAdapter().isEmpty() &&
                                address.getCountry() != null) {
                            int countryPosition = ((CountrySpinnerAdapter) binding.supCountrySpinner.getAdapter()).getCountryPosition(address.getCountry());
                            // -1 means the country code is not in the adapter; the spinner then
                            // keeps its Poland preselection.
                            if (countryPosition != -1) {
                                binding.supCountrySpinner.setSelection(countryPosition);
                            }
                        }
                    }
                }
            }
        } else if (patient == null) {
            patient = new Patient();
        }

        // Shared birth-date state: the picker preselects it, the picker callback sets it, and the
        // PESEL watcher overwrites it. It starts at the current moment.
        Calendar supBirthCalendar = Calendar.getInstance();

        // The picker reports the month zero-based, the same as Calendar.MONTH, so it is stored
        // without adjustment before the field is reformatted.
        CalendarDatePickerDialogFragment.OnDateSetListener mDateSetListener = (dialog, year, month, day) -> {
            supBirthCalendar.set(Calendar.YEAR, year);
            supBirthCalendar.set(Calendar.MONTH, month);
            supBirthCalendar.set(Calendar.DAY_OF_MONTH, day);
            binding.birthdateField.setText(DateUtils.STANDARD_DATE_FORMAT.format(supBirthCalendar.getTimeInMillis()));
        };

        binding.birthdateField.setOnClickListener(v -> {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            // The keyboard is hidden first so it does not cover the dialog.
            Utils.hideKeyboard(v, getActivity());

            CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(mDateSetListener)
                    .setFirstDayOfWeek(Calendar.MONDAY);

            Calendar eighteenYears = Calendar.getInstance();
            eighteenYears.add(Calendar.YEAR, -18);
            // Opens on the date last set through the picker or the PESEL, or on today if neither
            // has run.
            calendarDatePickerDialogFragment.setPreselectedDate(supBirthCalendar.get(Calendar.YEAR), supBirthCalendar.get(Calendar.MONTH), supBirthCalendar.get(Calendar.DAY_OF_MONTH));

            Calendar hundradFiftYears = Calendar.getInstance();
            hundradFiftYears.add(Calendar.YEAR, -150);

            // Allowed range runs from 150 years ago up to the current day, taken from the
            // no-argument CalendarDay.
            MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay(hundradFiftYears);
            MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay();

            calendarDatePickerDialogFragment.setDateRange(minDate, maxDate);
            calendarDatePickerDialogFragment.show(fm, "CAL");
        });
        // Attaches the PESEL watcher that fills the birth date; it shares supBirthCalendar with
        // the picker above.
        createDateListener(supBirthCalendar, binding.birthdateField, binding.docType, binding.peselField);

        binding.cancelAddPatientButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            // Returns to the patient list and drops every add-patient step above it. The false
            // flag keeps the list itself on the stack.
            navController.popBackStack(R.id.patientListFragment, false);
        });

        binding.addPatientButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());

            // Supervisor fields are validated and attached only when both the supervisor and the
            // not-from-facility boxes are checked. Otherwise the patient is sent as it already is,
            // without a supervisor when the supervisor box is unchecked.
            if (binding.supervisorCheckbox.isChecked() && binding.supervisorNotFromFacilityCheckbox.isChecked()) {
                // The first checks are name, surname and birth date; the first empty one stops the
                // save with a toast.
                if (binding.nameField.getText().toString().isEmpty() ||
                        binding.surnameField.getText().toString().isEmpty() ||
                        binding.birthdateField.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The document type is looked up from the resource array at the spinner's
                // position. This assumes that array matches the spinner's entries entry for entry.
                IdentityDocumentType identityDocumentType = IdentityDocumentType.getDocumentType(getActivity(),
                        getResources().getStringArray(R.array.document_array)[binding.docType.getSelectedItemPosition()]);

                // An identity number is required for every document type except BRAK_NIEMOWLE.
                if (identityDocumentType != IdentityDocumentType.BRAK_NIEMOWLE && binding.peselField.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.peselNoWrite), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (binding.supervisorCheckbox.isChecked()) {
                    Patient newSupervisor = new Patient();
                    // When the separate address is used, the fields are checked in order: street,
                    // house number, postal code (present and then valid), city and province. The
                    // first failure shows its toast and ends the click. The flat number is
                    // optional.
                    if (!binding.theSameCheckbox.isChecked()) {
                        String street = binding.supStreetField.getText().toString();
                        // createIsEmptyAlert returns true after showing its toast, so the return
                        // here ends the whole click handler.
                        if (createIsEmptyAlert(street, R.string.noStreet)) return;
                        String homeNo = binding.supHouseNoField.getText().toString();
                        if (createIsEmptyAlert(homeNo, R.string.noStreetNumber)) return;
                        String postalCode = binding.supPostalCodeField.getText().toString();
                        if (postalCode.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.noPostalCode), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!ValidateUtils.isPostalCodeValid(postalCode)) {
                            Toast.makeText(getActivity(), getString(R.string.badPostalCode), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String city = binding.supCityField.getText().toString();
                        if (createIsEmptyAlert(city, R.string.noCity)) return;
                        // The selected province is compared in the app's language; the not-chosen
                        // entry counts as missing.
                        if (getResources().getStringArray(R.array.wojewodztwa)[binding.supProvinceSpinner.getSelectedItemPosition()].equals(getString(R.string.notChoosen))) {
                            Toast.makeText(getActivity(), getString(R.string.noProvince), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Address supAddress = new Address();
                        supAddress.setStreet(street);
                        supAddress.setStreetNumber(homeNo);
                        supAddress.setFlatNumber(binding.supFlatNoField.getText().toString());
                        supAddress.setPostalCode(postalCode);
                        supAddress.setCity(city);
                        // Stores the Utils.PL text of the chosen province, not the text shown in
                        // the app's language.
                        supAddress.setProvince(getTextFromSpinnerElement(binding.supProvinceSpinner, R.array.wojewodztwa));
                        supAddress.setCountry(((Country) binding.supCountrySpinner.getSelectedItem()).getCode());
                        newSupervisor.setResidenceAddress(supAddress);
                        // The one address entered is used as both residence and registration
                        // address.
                        newSupervisor.setRegistrationAddress(supAddress);
                    } else {
                        // With the same-address box checked, the supervisor copies the patient's
                        // homeless flag and both of the patient's addresses.
                        newSupervisor.setHomeless(patient.isHomeless());
                        newSupervisor.setRegistrationAddress(patient.getRegistrationAddress(getActivity(), globals));
                        newSupervisor.setResidenceAddress(patient.getResidenceAddress(getActivity(), globals));
                    }
                    newSupervisor.setName(binding.nameField.getText().toString());
                    newSupervisor.setSurname(binding.surnameField.getText().toString());
                    newSupervisor.setDateOfBirth(binding.birthdateField.getText().toString());
                    newSupervisor.setIdentityType(identityDocumentType);
                    // BRAK_NIEMOWLE stores an empty identity number. Other types store the typed
                    // number, and PESEL also fills the pesel field.
                    if (newSupervisor.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
                        newSupervisor.setIdentityNum(binding.peselField.getText().toString());
                        if (newSupervisor.getIdentityType() == IdentityDocumentType.PESEL) {
                            newSupervisor.setPesel(binding.peselField.getText().toString());
                        }
                    } else {
                        newSupervisor.setIdentityNum("");
                    }
                    patient.setSupervisor(newSupervisor);
                }
            } else if (!binding.supervisorCheckbox.isChecked()) {
                // Unchecking the supervisor box removes any supervisor already on the patient
                // before sending.
                patient.setSupervisor(null);
            }
            try {
                // Builds the endpoint from the prod or non-prod base chosen by globals.isProd().
                // The token replaces ##TOKEN## and every space is removed from the path. Any
                // exception from building or starting the request is printed and the click ends
                // without feedback.
                new AddPatientFull((NavigateActivity) getActivity(), (Globals) requireActivity().getApplication(),
                        patient).startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                        Urls.ADD_PATIENT_FULL.replace("##TOKEN##", globals.getToken()).replaceAll(" ", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Created once per fragment instance. On a rebuilt view only the new ListView is handed
        // over, so the adapter's data survives.
        if (patientAdapter == null) {
            patientAdapter = new PatientAdapter((NavigateActivity) getActivity(), globals, patient, binding.listViewPatients, binding);
            patientAdapter.setData(new ArrayList<>());
        } else {
            patientAdapter.setListView(binding.listViewPatients);
        }
        binding.listViewPatients.setAdapter(patientAdapter);
        // Returning false leaves the editor action to its default handling after the keyboard is
        // hidden.
        binding.searcherPat.setOnEditorActionListener((v, actionId, event) -> {
            Utils.hideKeyboard(binding.searcherPat, getActivity());
            return false;
        });
        binding.searcherPat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change filters the list by the full current text; the adapter is created
                // here if it is still missing.
                toSearch = s.toString();
                if (patientAdapter == null) {
                    patientAdapter = new PatientAdapter((NavigateActivity) getActivity(), globals, patient, binding.listViewPatients, binding);
                }
                if (patientAdapter.getFilter() != null) {
                    patientAdapter.getFilter().filter(toSearch);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        binding.progressBar1.setVisibility(View.GONE);
        // The search field gets focus and the keyboard so the user can start typing at once.
        binding.searcherPat.requestFocus();
        Utils.showKeyboardWithDelay(binding.searcherPat, getActivity());
        return root;
    }

    private void setMaxSignCount(EditText editText, int maxSignCount) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSignCount)});
    }

    private void setPoland(Spinner spinner) {
        if (spinner.getAdapter() != null && !spinner.getAdapter().isEmpty()) {
            int polandPosition = ((CountrySpinnerAdapter) spinner.getAdapter()).getPolandPosition();
            if (polandPosition != -1) {
                spinner.setSelection(polandPosition);
            }
        }
    }

    /**
     * Returns the Utils.PL entry at the selected item's id. For an ArrayAdapter that id equals the
     * position, so the spinner and the array must list their entries in the same order.
     */
    private String getTextFromSpinnerElement(Spinner spinner, int spinnerArrayId) {
        String[] arrayNames = TextUtils.getStringArray(requireActivity(), Utils.PL, spinnerArrayId);
        return arrayNames[(int) spinner.getSelectedItemId()];
    }

    /**
     * Returns true and shows the given message when the text is empty, so a caller can write "if
     * (...) return;".
     */
    private boolean createIsEmptyAlert(String address, int messageId) {
        if (address.isEmpty()) {
            Toast.makeText(getActivity(), getString(messageId), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Attaches a watcher that fills the birth date from an 11-digit PESEL typed while the PESEL
     * document type is selected. A number that fails ValidateUtils.isPeselValid shows a bad-PESEL
     * toast instead.
     */
    private void createDateListener(Calendar supBirthCalendar, TextView addBirthDateElement, Spinner documentTypeElement, EditText identityNumberElement) {
        identityNumberElement.addTextChangedListener(new TextWatcher() {
            // True when the field was empty just before the current change. The birth date is then
            // left alone, so a whole number arriving at once into an empty field, as with setText
            // when restoring a view, does not overwrite a stored date.
            boolean afterScreenOrientationChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before every edit, so the flag always describes the current change.
                afterScreenOrientationChange = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String documentTypeAsString = getTextFromSpinnerElement(documentTypeElement, R.array.document_array);
                String identityNumber = s.toString();
                boolean correctPesel = ValidateUtils.isPeselValid(identityNumber);
                // With the 11-character filter, length above 10 means exactly 11. The spinner's
                // document type is compared using its Utils.PL text.
                if ((documentTypeAsString.equals(getString(R.string.peselBigNoComma)) && identityNumber.length() > 10)) {
                    if (correctPesel) {
                        if (!afterScreenOrientationChange) {
                            // The first six digits are YYMMDD; for example "052310" gives year 5,
                            // month 23 and day 10.
                            int year = Integer.parseInt(identityNumber.substring(0, 2));
                            int month = Integer.parseInt(identityNumber.substring(2, 4));
                            int day = Integer.parseInt(identityNumber.substring(4, 6));
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            // PESEL encodes the century as an offset added to the month
                            if (month > 80) {
                                calendar.set(Calendar.MONTH, month - 81);
                                calendar.set(Calendar.YEAR, year + 1800);
                            } else if (month > 60) {
                                calendar.set(Calendar.MONTH, month - 61);
                                calendar.set(Calendar.YEAR, year + 2200);
                            } else if (month > 40) {
                                calendar.set(Calendar.MONTH, month - 41);
                                calendar.set(Calendar.YEAR, year + 2100);
                            } else if (month > 20) {
                                calendar.set(Calendar.MONTH, month - 21);
                                calendar.set(Calendar.YEAR, year + 2000);
                            } else {
                                calendar.set(Calendar.MONTH, month - 1);
                                calendar.set(Calendar.YEAR, year + 1900);
                            }
                            // Copies the result into the shared calendar so the date picker later
                            // opens on this date.
                            supBirthCalendar.setTimeInMillis(calendar.getTimeInMillis());
                            addBirthDateElement.setText(DateUtils.STANDARD_DATE_FORMAT.format(supBirthCalendar.getTimeInMillis()));
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.badPesel), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Saves the form into the patient without validating it and passes the patient back before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        Patient newSupervisor = new Patient();
        // The same-address flag is stored so onCreateView can restore the checkbox when the
        // supervisor is read back.
        newSupervisor.setSameAddress(binding.theSameCheckbox.isChecked());
        if (!binding.theSameCheckbox.isChecked()) {
            String street = binding.supStreetField.getText().toString();
            String homeNo = binding.supHouseNoField.getText().toString();
            String postalCode = binding.supPostalCodeField.getText().toString();
            String city = binding.supCityField.getText().toString();

            Address supAddress = new Address();
            supAddress.setStreet(street);
            supAddress.setStreetNumber(homeNo);
            supAddress.setFlatNumber(binding.supFlatNoField.getText().toString());
            supAddress.setPostalCode(postalCode);
            supAddress.setCity(city);
            supAddress.setProvince(getTextFromSpinnerElement(binding.supProvinceSpinner, R.array.wojewodztwa));
            supAddress.setCountry(((Country) binding.supCountrySpinner.getSelectedItem()).getCode());
            newSupervisor.setResidenceAddress(supAddress);
            newSupervisor.setRegistrationAddress(supAddress);
        } else {
            newSupervisor.setHomeless(patient.isHomeless());
            newSupervisor.setRegistrationAddress(patient.getRegistrationAddress(getActivity(), globals));
            newSupervisor.setResidenceAddress(patient.getResidenceAddress(getActivity(), globals));
        }
        newSupervisor.setName(binding.nameField.getText().toString());
        newSupervisor.setSurname(binding.surnameField.getText().toString());
        newSupervisor.setDateOfBirth(binding.birthdateField.getText().toString());
        // Same document lookup and identity-number rules as the add button: BRAK_NIEMOWLE stores
        // an empty number, and PESEL also fills the pesel field.
        newSupervisor.setIdentityType(IdentityDocumentType.getDocumentType(getActivity(),
                getResources().getStringArray(R.array.document_array)[binding.docType.getSelectedItemPosition()]));
        if (newSupervisor.getIdentityType() != IdentityDocumentType.BRAK_NIEMOWLE) {
            newSupervisor.setIdentityNum(binding.peselField.getText().toString());
            if (newSupervisor.getIdentityType() == IdentityDocumentType.PESEL) {
                newSupervisor.setPesel(binding.peselField.getText().toString());
            }
        } else {
            newSupervisor.setIdentityNum("");
        }
        // A supervisor is attached here even when the supervisor checkbox is unchecked.
        patient.setSupervisor(newSupervisor);
        if (navController.getPreviousBackStackEntry() != null) {
            // Writes the patient under "patient" into the previous entry's saved state before
            // popping, so the previous step can read it once it is shown again.
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("patient", patient);
        }
        navController.popBackStack();
    }
}
