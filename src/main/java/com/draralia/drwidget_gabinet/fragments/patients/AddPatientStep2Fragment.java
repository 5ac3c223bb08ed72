/*
 * Second step of an add-patient wizard: it collects second name, maiden name, birth place, phone,
 * email, country and a foreigner flag into a Patient. The Patient comes from this back stack
 * entry's saved state, from the fragment arguments, or is created new. The country spinner and the
 * foreigner checkbox steer each other. Leaving forward validates the email and hands the Patient
 * to step 3 in a bundle; leaving back stores it unvalidated on the previous entry's saved state.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.CountrySpinnerAdapter;
import com.draralia.drwidget_gabinet.databinding.AddPatientStep2Binding;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.util.ArrayList;
import java.util.Arrays;

public class AddPatientStep2Fragment extends BaseFragment {

    private AddPatientStep2Binding binding;
    private NavController navController;
    private Globals globals;
    /**
     * Assigned in onCreateView (by the observer, from the arguments, or as a new Patient); the
     * spinner listener and onBackPressed read it assuming that has already happened.
     */
    private Patient patient = null;
    /**
     * Bundle key for the checkbox state, shared by onSaveInstanceState and the spinner listener.
     */
    private static final String FOREIGNER = "FOREIGNER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "DODAJ PACJENTA FULL 2";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Application object is cast to Globals and later handed to CountrySpinnerAdapter.
        if (getActivity() != null)
            globals = (Globals) getActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume, so the click handlers and onBackPressed always use the
        // current controller.
        navController = NavHostFragment.findNavController(AddPatientStep2Fragment.this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.addPatient).toUpperCase(), View.GONE, GravityCompat.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        if (getActivity() != null)
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        // Assumes the activity's menu contains searchPatients; it is hidden on this screen.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved because each spinner selection otherwise overwrites the checkbox; the listener
        // reapplies this value once after recreation.
        outState.putBoolean(FOREIGNER, binding.foreginerCheckbox.isChecked());
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        binding = AddPatientStep2Binding.inflate(inflater, container, false);
        View root = binding.getRoot();

        navController = NavHostFragment.findNavController(this);
        // A value stored under "patient" on this entry's saved state, the way onBackPressed stores
        // one on the entry beneath, replaces the field. Because of the patient == null check
        // below, arguments never overwrite an object this instance already holds.
        if (navController.getCurrentBackStackEntry() != null)
            navController.getCurrentBackStackEntry().getSavedStateHandle().<Patient>getLiveData("patient")
                    .observe(getViewLifecycleOwner(), patient -> this.patient = patient);

        // Each of the five text fields is limited to 30 characters.
        setMaxSignCount(binding.secondNameField, 30);
        setMaxSignCount(binding.maidenNameField, 30);
        setMaxSignCount(binding.birthPlaceField, 30);
        setMaxSignCount(binding.phoneField, 30);
        setMaxSignCount(binding.emailField, 30);

        // Every Country constant, in enum declaration order, becomes a spinner item.
        final ArrayList<Country> countries = new ArrayList<>(Arrays.asList(Country.values()));
        final ArrayAdapter<Country> countryAdapter = new CountrySpinnerAdapter(globals, getActivity(), countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.countrySpinner.setAdapter(countryAdapter);
        // Poland is the default selection until the patient's own country is applied below.
        setPoland(binding.countrySpinner);

        // Unchecking resets the country to Poland; checking leaves the selection as it is.
        binding.foreginerCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (!checked)
                setPoland(binding.countrySpinner);
        });

        binding.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Three cases: Poland for a patient already marked foreigner only logs and leaves
                // the checkbox alone; a saved FOREIGNER=true is restored once; otherwise the
                // checkbox mirrors the country, e.g. choosing Germany checks it and choosing
                // Poland unchecks it.
                if (binding.countrySpinner.getSelectedItem() == Country.POLSKA && patient.isForeigner())
                    Log.d("COUNTRY", "obcokrajowiec z Polski");
                else if (savedInstanceState != null && savedInstanceState.getBoolean(FOREIGNER)) {
                    binding.foreginerCheckbox.setChecked(savedInstanceState.getBoolean(FOREIGNER));
                    // Removing the key makes the restored value apply only to the first selection
                    // after recreation.
                    savedInstanceState.remove(FOREIGNER);
                } else
                    binding.foreginerCheckbox.setChecked(binding.countrySpinner.getSelectedItem() != Country.POLSKA);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Arguments are read only when no Patient is held yet; null fields leave the inputs empty.
        if(patient == null && getArguments() != null && getArguments().containsKey("patient")) {
            patient = getArguments().getParcelable("patient");
            if (patient != null) {
                if (patient.getSecondName() != null) binding.secondNameField.setText(patient.getSecondName());
                if (patient.getMaidenName() != null) binding.maidenNameField.setText(patient.getMaidenName());
                if (patient.getBirthPlace() != null) binding.birthPlaceField.setText(patient.getBirthPlace());
                if (patient.getTelephone() != null) binding.phoneField.setText(patient.getTelephone());
                if (patient.getEmail() != null) binding.emailField.setText(patient.getEmail());

                if(binding.countrySpinner.getAdapter() != null && !binding.countrySpinner.getAdapter().isEmpty() && patient.getCountry() != null) {
                    // Matched by country code; -1 means no match and keeps the Poland default.
                    final int pos = ((CountrySpinnerAdapter) binding.countrySpinner.getAdapter()).getCountryPosition(patient.getCountry().getCode());
                    if (pos != -1)
                        binding.countrySpinner.setSelection(pos);
                }
                // The checkbox is set from the patient directly; the first branch of the spinner
                // listener keeps a foreigner from Poland checked.
                binding.foreginerCheckbox.setChecked(patient.isForeigner());
            }
        } else if (patient == null)
            patient = new Patient();

        // active buttons
        binding.cancelAddPatientButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            // Pops back to the patient list (which stays on the stack), dropping every wizard step
            // above it.
            navController.popBackStack(R.id.patientListFragment, false);
        });

        binding.step3Button.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());

            String email = binding.emailField.getText().toString();
            // An empty email is accepted; a non-empty one must pass ValidateUtils.isEmailValid,
            // otherwise a toast is shown and nothing is saved.
            if(email.isEmpty() || (!email.isEmpty() && ValidateUtils.isEmailValid(email))) {

                patient.setSecondName(binding.secondNameField.getText().toString());
                patient.setMaidenName(binding.maidenNameField.getText().toString());
                patient.setBirthPlace(binding.birthPlaceField.getText().toString());
                patient.setTelephone(binding.phoneField.getText().toString());
                patient.setEmail(email);
                // The selected item is stored as the Country enum itself.
                patient.setCountry((Country) binding.countrySpinner.getSelectedItem());
                patient.setForeigner(binding.foreginerCheckbox.isChecked());

                final Bundle bundle = new Bundle();
                bundle.putParcelable("patient", patient);

                // Step 3 receives the same Patient as a Parcelable under "patient".
                navController.navigate(R.id.navAddPatientStep3, bundle);
            } else
                Toast.makeText(getActivity(), getString(R.string.badEmail), Toast.LENGTH_SHORT).show();
        });

        return root;
    }

    private void setMaxSignCount(final EditText editText, final int signCount) {
        // Replaces any existing filters on the field with only this length filter.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(signCount)});
    }

    private void setPoland(final Spinner spinner) {
        if(spinner.getAdapter() != null && !spinner.getAdapter().isEmpty()) {
            // getPolandPosition returns -1 when Poland is absent, in which case the selection is
            // left unchanged.
            final int pos = ((CountrySpinnerAdapter) spinner.getAdapter()).getPolandPosition();
            if (pos != -1)
                spinner.setSelection(pos);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the forward button, the form is copied without email validation, so what the user
        // typed survives going back.
        patient.setSecondName(binding.secondNameField.getText().toString());
        patient.setMaidenName(binding.maidenNameField.getText().toString());
        patient.setBirthPlace(binding.birthPlaceField.getText().toString());
        patient.setTelephone(binding.phoneField.getText().toString());
        patient.setEmail(binding.emailField.getText().toString());
        patient.setCountry((Country) binding.countrySpinner.getSelectedItem());
        patient.setForeigner(binding.foreginerCheckbox.isChecked());

        // The previous step can pick the Patient up from its own saved state, the same way this
        // fragment observes "patient" on its entry.
        if (navController.getPreviousBackStackEntry() != null)
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("patient", patient);

        navController.popBackStack();
    }
}
