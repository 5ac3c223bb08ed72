/*
 * Collects a patient's residence and registration addresses as one step of a multi-step
 * add-patient flow, carrying a single Patient object forward and back through navigation.
 * onCreateView inflates the binding and takes the patient from the back-stack saved state, the
 * "patient" argument or a new instance. It fills the fields and spinners from that patient and
 * wires the two checkboxes that hide address sections. The forward button validates the visible
 * sections, writes Address objects into the patient and navigates to step 4, while onBackPressed
 * stores the unvalidated field contents on the previous back-stack entry before popping. globals
 * must be set in onCreate before onCreateView builds the country adapters and reads the patient's
 * addresses.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.CountrySpinnerAdapter;
import com.draralia.drwidget_gabinet.databinding.AddPatientStep3Binding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.util.ArrayList;
import java.util.Arrays;

public class AddPatientStep3Fragment extends BaseFragment {
  /**
   * Application object cast to Globals, passed to each CountrySpinnerAdapter and to the patient's
   * address getters; it stays null if no activity was attached during onCreate.
   */
  private Globals globals;
  /**
   * The patient being assembled across steps; this fragment mutates it in place and hands the same
   * object on, both forward in a Bundle and backward through saved state.
   */
  private Patient patient;
  private NavController navController;
  private AddPatientStep3Binding binding;

  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the value is already in place when the base class's
    // onCreate runs.
    this.firebaseScreenName = "DODAJ PACJENTA FULL 3";
    super.onCreate(savedInstanceState);
    // Without this flag the framework never calls onPrepareOptionsMenu for this fragment.
    this.setHasOptionsMenu(true);
    if (this.getActivity() != null) {
      this.globals = (Globals)this.getActivity().getApplication();
    }

  }

  public void onResume() {
    super.onResume();
    // Looked up again on every resume as well as in onCreateView, so the click handlers and
    // onBackPressed use the controller current for this fragment.
    this.navController = NavHostFragment.findNavController(this);
    if (this.getActivity() != null) {
      ((NavigateActivity)this.getActivity()).showNavigationAsArrow(true);
      ((NavigateActivity)this.getActivity()).changeLogoToText(this.getString(R.string.addPatient).toUpperCase(), View.GONE, Gravity.END, R.color.white);
    }

  }

  public void onPrepareOptionsMenu(Menu menu) {
    if (this.getActivity() != null) {
      ((NavigateActivity)this.getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
    }

    // The patient-search action is hidden while this form is shown.
    menu.findItem(R.id.searchPatients).setVisible(false);
    super.onPrepareOptionsMenu(menu);
  }


  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.binding = AddPatientStep3Binding.inflate(inflater, container, false);
    RelativeLayout root = this.binding.getRoot();
    this.navController = NavHostFragment.findNavController(this);
    if (this.navController.getCurrentBackStackEntry() != null) {
      // When a later step returns and sets "patient" on this entry's saved state, the observer
      // replaces the field with that object. It is tied to the view lifecycle, so it stops when
      // the view is destroyed.
      this.navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("patient").observe(this.getViewLifecycleOwner(), (o) -> {
        this.patient = (Patient)o;
      });
    }

    // The checked-change listener is attached further down, so this default does not toggle
    // supAddresLayout; its visibility comes from the layout until the user or patient data changes
    // the box.
    this.binding.theSameCheckbox.setChecked(true);
    // Street, house, flat and city fields allow 30 characters. Postal codes allow 6, which fits a
    // code such as 00-950 (two digits, dash, three digits).
    this.setMaxSignCount(this.binding.resStreetField, 30);
    this.setMaxSignCount(this.binding.resHouseNoField, 30);
    this.setMaxSignCount(this.binding.resFlatNoField, 30);
    this.setMaxSignCount(this.binding.resPostalCodeField, 6);
    this.setMaxSignCount(this.binding.resCityField, 30);
    this.setMaxSignCount(this.binding.regStreetField, 30);
    this.setMaxSignCount(this.binding.regHouseNoField, 30);
    this.setMaxSignCount(this.binding.regFlatNoField, 30);
    this.setMaxSignCount(this.binding.regPostalCodeField, 6);
    this.setMaxSignCount(this.binding.regCityField, 30);
    // Spinners get adapters only when an activity is attached; the population code below checks
    // for a missing or empty adapter before selecting.
    if (this.getActivity() != null) {
      // Province labels are loaded from the Polish resources via Utils.PL, so getPosition below
      // can match stored province strings whatever the UI language. Each province spinner gets its
      // own adapter instance.
      ArrayAdapter<String> adapter = new ArrayAdapter(this.requireActivity(), 17367048, Arrays.asList(TextUtils.getStringArray(this.getActivity(), Utils.PL,
              R.array.wojewodztwa)));
      adapter.setDropDownViewResource(17367049);
      this.binding.resProvinceSpinner.setAdapter(adapter);
      adapter = new ArrayAdapter(this.requireActivity(), 17367048, Arrays.asList(TextUtils.getStringArray(this.getActivity(), Utils.PL,
              R.array.wojewodztwa)));
      adapter.setDropDownViewResource(17367049);
      this.binding.regProvinceSpinner.setAdapter(adapter);
      // One list holding every Country value backs both country adapters.
      ArrayList<Country> countries = new ArrayList(Arrays.asList(Country.values()));
      ArrayAdapter<Country> spinnerAdapter = new CountrySpinnerAdapter(this.globals, this.getActivity(), countries);
      spinnerAdapter.setDropDownViewResource(17367049);
      this.binding.resCountrySpinner.setAdapter(spinnerAdapter);
      spinnerAdapter = new CountrySpinnerAdapter(this.globals, this.getActivity(), countries);
      spinnerAdapter.setDropDownViewResource(17367049);
      this.binding.regCountrySpinner.setAdapter(spinnerAdapter);
      // Both country spinners default to Poland; saved patient data may override this below.
      this.setPoland(this.binding.resCountrySpinner);
      this.setPoland(this.binding.regCountrySpinner);
    }

    // When the box is checked, both address sections are hidden and step4Button skips residence
    // validation.
    this.binding.homelessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        this.binding.residenceAddressLayout.setVisibility(View.GONE);
        this.binding.registrationAddressLayout.setVisibility(View.GONE);
      } else {
        this.binding.residenceAddressLayout.setVisibility(View.VISIBLE);
        this.binding.registrationAddressLayout.setVisibility(View.VISIBLE);
      }

    });
    this.binding.theSameCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        this.binding.supAddresLayout.setVisibility(View.GONE);
      } else {
        this.binding.supAddresLayout.setVisibility(View.VISIBLE);
      }

    });
    // The argument is read only while patient is still null. If the fragment instance already
    // holds a patient, for example after returning from a later step, neither branch runs and the
    // fields are not refilled here.
    if (this.patient == null && this.getArguments() != null && this.getArguments().containsKey("patient")) {
      this.patient = this.getArguments().getParcelable("patient");
      if (this.patient != null) {
        // The homeless listener is already attached, so this call immediately hides both sections
        // for a homeless patient.
        this.binding.homelessCheckbox.setChecked(this.patient.isHomeless());
        Address resAddr = this.patient.getResidenceAddress(this.getActivity(), this.globals);
        if (resAddr != null) {
          if (resAddr.getStreet() != null) {
            this.binding.resStreetField.setText(resAddr.getStreet());
          }

          if (resAddr.getStreetNumber() != null) {
            this.binding.resHouseNoField.setText(resAddr.getStreetNumber());
          }

          if (resAddr.getFlatNumber() != null) {
            this.binding.resFlatNoField.setText(resAddr.getFlatNumber());
          }

          if (resAddr.getPostalCode() != null) {
            this.binding.resPostalCodeField.setText(resAddr.getPostalCode());
          }

          if (resAddr.getCity() != null) {
            this.binding.resCityField.setText(resAddr.getCity());
          }

          if (resAddr.getProvince() != null && this.binding.resProvinceSpinner.getAdapter() != null && !this.binding.resProvinceSpinner.getAdapter().isEmpty()) {
            // ArrayAdapter.getPosition matches by equals against the Polish labels loaded above.
            int position = ((ArrayAdapter)this.binding.resProvinceSpinner.getAdapter()).getPosition(resAddr.getProvince());
            this.binding.resProvinceSpinner.setSelection(position);
          }

          if (this.binding.resCountrySpinner.getAdapter() != null && !this.binding.resCountrySpinner.getAdapter().isEmpty() && resAddr.getCountry() != null) {
            int position = ((CountrySpinnerAdapter)this.binding.resCountrySpinner.getAdapter()).getCountryPosition(resAddr.getCountry());
            // -1 means the stored country was not found, so the Poland default stays selected.
            if (position != -1) {
              this.binding.resCountrySpinner.setSelection(position);
            }
          }
        }

        // The theSame listener is attached by now, so a false value reveals supAddresLayout at
        // once.
        this.binding.theSameCheckbox.setChecked(this.patient.isSameAddress());
        Address regAddr = this.patient.getRegistrationAddress(this.getActivity(), this.globals);
        if (regAddr != null) {
          if (regAddr.getStreet() != null) {
            this.binding.regStreetField.setText(regAddr.getStreet());
          }

          if (regAddr.getStreetNumber() != null) {
            this.binding.regHouseNoField.setText(regAddr.getStreetNumber());
          }

          if (regAddr.getFlatNumber() != null) {
            this.binding.regFlatNoField.setText(regAddr.getFlatNumber());
          }

          if (regAddr.getPostalCode() != null) {
            this.binding.regPostalCodeField.setText(regAddr.getPostalCode());
          }

          if (regAddr.getCity() != null) {
            this.binding.regCityField.setText(regAddr.getCity());
          }

          if (regAddr.getProvince() != null && this.binding.regProvinceSpinner.getAdapter() != null && !this.binding.regProvinceSpinner.getAdapter().isEmpty()) {
            int position = ((ArrayAdapter)this.binding.regProvinceSpinner.getAdapter()).getPosition(regAddr.getProvince());
            this.binding.regProvinceSpinner.setSelection(position);
          }

          if (this.binding.regCountrySpinner.getAdapter() != null && !this.binding.regCountrySpinner.getAdapter().isEmpty() && regAddr.getCountry() != null) {
            int position = ((CountrySpinnerAdapter)this.binding.regCountrySpinner.getAdapter()).getCountryPosition(regAddr.getCountry());
            if (position != -1) {
              this.binding.regCountrySpinner.setSelection(position);
            }
          }
        }
      }
    } else if (this.patient == null) {
      // A fresh patient is used when neither saved state nor arguments supplied one.
      this.patient = new Patient();
    }

    this.binding.cancelAddPatientButton.setOnClickListener((v) -> {
      Utils.hideKeyboard(v, this.getActivity());
      // Pops back to the patient list; inclusive=false keeps the list itself and drops every entry
      // above it.
      this.navController.popBackStack(R.id.patientListFragment, false);
    });
    this.binding.step4Button.setOnClickListener((v) -> {
      Utils.hideKeyboard(v, this.getActivity());
      // Checks run in order: street, number, empty postal code, postal code format, city,
      // province. The first failure shows a toast and returns. Residence data is written to the
      // patient before registration is checked, so a registration failure leaves the residence
      // already updated.
      Address resAddress = new Address();
      if (!this.binding.homelessCheckbox.isChecked()) {
        String street = this.binding.resStreetField.getText().toString();
        if (this.createIsEmptyAlert(street, R.string.noStreet)) {
          return;
        }
        String streetNo = this.binding.resHouseNoField.getText().toString();
        if (this.createIsEmptyAlert(streetNo, R.string.noStreetNumber)) {
          return;
        }
        String postalCode = this.binding.resPostalCodeField.getText().toString();
        if (postalCode.isEmpty()) {
          Toast.makeText(this.getActivity(), this.getString(R.string.noPostalCode), Toast.LENGTH_SHORT).show();
          return;
        }
        if (!ValidateUtils.isPostalCodeValid(postalCode)) {
          Toast.makeText(this.getActivity(), this.getString(R.string.badPostalCode), Toast.LENGTH_SHORT).show();
          return;
        }
        String city = this.binding.resCityField.getText().toString();
        if (this.createIsEmptyAlert(city, R.string.noCity)) {
          return;
        }
        // The placeholder province is detected by comparing the label at the selected position
        // with the notChoosen string.
        if (this.getResources().getStringArray(R.array.wojewodztwa)[this.binding.resProvinceSpinner.getSelectedItemPosition()].equals(this.getString(R.string.notChoosen))) {
          Toast.makeText(this.getActivity(), this.getString(R.string.noProvince), Toast.LENGTH_SHORT).show();
          return;
        }
        resAddress.setStreet(street);
        resAddress.setStreetNumber(streetNo);
        // The flat number has no check and may be stored as an empty string.
        resAddress.setFlatNumber(this.binding.resFlatNoField.getText().toString());
        resAddress.setPostalCode(postalCode);
        resAddress.setCity(city);
        resAddress.setProvince(this.getTextFromSpinnerElement(this.binding.resProvinceSpinner, R.array.wojewodztwa));
        // The country is stored by its code, not by the enum value.
        resAddress.setCountry(((Country)this.binding.resCountrySpinner.getSelectedItem()).getCode());
        this.patient.setResidenceAddress(resAddress);
        this.patient.setHomeless(false);
      } else {
        this.patient.setHomeless(true);
      }

      // The same-address flag is saved before registration validation, so it is updated even if
      // that validation fails.
      this.patient.setSameAddress(this.binding.theSameCheckbox.isChecked());
      if (!this.binding.theSameCheckbox.isChecked()) {
        String street = this.binding.regStreetField.getText().toString();
        if (this.createIsEmptyAlert(street, R.string.noStreet)) {
          return;
        }
        String streetNo = this.binding.regHouseNoField.getText().toString();
        if (this.createIsEmptyAlert(streetNo, R.string.noStreetNumber)) {
          return;
        }
        String postalCode = this.binding.regPostalCodeField.getText().toString();
        if (postalCode.isEmpty()) {
          Toast.makeText(this.getActivity(), this.getString(R.string.noPostalCode), Toast.LENGTH_SHORT).show();
          return;
        }
        if (!ValidateUtils.isPostalCodeValid(postalCode)) {
          Toast.makeText(this.getActivity(), this.getString(R.string.badPostalCode), Toast.LENGTH_SHORT).show();
          return;
        }
        String city = this.binding.regCityField.getText().toString();
        if (this.createIsEmptyAlert(city, R.string.noCity)) {
          return;
        }
        if (this.getResources().getStringArray(R.array.wojewodztwa)[this.binding.regProvinceSpinner.getSelectedItemPosition()].equals(this.getString(R.string.notChoosen))) {
          Toast.makeText(this.getActivity(), this.getString(R.string.noProvince), Toast.LENGTH_SHORT).show();
          return;
        }
        Address regAddress = new Address();
        regAddress.setStreet(street);
        regAddress.setStreetNumber(streetNo);
        regAddress.setFlatNumber(this.binding.regFlatNoField.getText().toString());
        regAddress.setPostalCode(postalCode);
        regAddress.setCity(city);
        regAddress.setProvince(this.getTextFromSpinnerElement(this.binding.regProvinceSpinner, R.array.wojewodztwa));
        regAddress.setCountry(((Country)this.binding.regCountrySpinner.getSelectedItem()).getCode());
        this.patient.setRegistrationAddress(regAddress);
      } else if (!this.binding.homelessCheckbox.isChecked()) {
        this.patient.setRegistrationAddress(null);
      }

      Bundle data = new Bundle();
      // The patient travels to step 4 under the same "patient" key that this fragment reads from
      // its own arguments.
      data.putParcelable("patient", this.patient);
      this.navController.navigate(R.id.navAddPatientStep4, data);
    });
    return root;
  }

  private void setMaxSignCount(EditText field, int size) {
    // Replaces any filters already set on the field with a single length limit.
    field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});
  }

  private void setPoland(Spinner spinner) {
    // Selection is left unchanged if there is no adapter or if getPolandPosition reports -1.
    if (spinner.getAdapter() != null && !spinner.getAdapter().isEmpty()) {
      CountrySpinnerAdapter adapter = (CountrySpinnerAdapter)spinner.getAdapter();
      int position = adapter.getPolandPosition();
      if (position != -1) {
        spinner.setSelection(position);
      }
    }

  }

  // Always returns the Polish label of the selected item, independent of the UI language.
  private String getTextFromSpinnerElement(Spinner spinner, int arrayResource) {
    // ArrayAdapter.getItemId returns the position, so the selected id indexes directly into the
    // Polish array. For example, position 3 returns the fourth Polish label.
    long itemId = spinner.getSelectedItemId();
    return TextUtils.getStringArray(this.requireActivity(), Utils.PL, arrayResource)[(int)itemId];
  }

  private boolean createIsEmptyAlert(String value, int message) {
    // Only a zero-length string counts as empty; input containing only spaces passes.
    if (value.isEmpty()) {
      Toast.makeText(this.getActivity(), this.getString(message), Toast.LENGTH_SHORT).show();
      return true;
    } else {
      return false;
    }
  }

  public void onBackPressed() {
    // Saves the current inputs without validation, so empty fields and the placeholder province
    // are stored as they are. The residence address is written even when the homeless box is
    // checked.
    String street = this.binding.resStreetField.getText().toString();
    String streetNo = this.binding.resHouseNoField.getText().toString();
    String flatNo = this.binding.resFlatNoField.getText().toString();
    String postalCode = this.binding.resPostalCodeField.getText().toString();
    String city = this.binding.resCityField.getText().toString();
    Address resAddress = new Address();
    resAddress.setStreet(street);
    resAddress.setStreetNumber(streetNo);
    resAddress.setFlatNumber(flatNo);
    resAddress.setPostalCode(postalCode);
    resAddress.setCity(city);
    resAddress.setProvince(this.getTextFromSpinnerElement(this.binding.resProvinceSpinner, R.array.wojewodztwa));
    resAddress.setCountry(((Country)this.binding.resCountrySpinner.getSelectedItem()).getCode());
    this.patient.setResidenceAddress(resAddress);
    this.patient.setHomeless(this.binding.homelessCheckbox.isChecked());
    this.patient.setSameAddress(this.binding.theSameCheckbox.isChecked());
    if (!this.binding.theSameCheckbox.isChecked()) {
      street = this.binding.regStreetField.getText().toString();
      streetNo = this.binding.regHouseNoField.getText().toString();
      flatNo = this.binding.regFlatNoField.getText().toString();
      postalCode = this.binding.regPostalCodeField.getText().toString();
      city = this.binding.regCityField.getText().toString();
      String prov = this.getTextFromSpinnerElement(this.binding.regProvinceSpinner, R.array.wojewodztwa);
      Address regAddress = new Address();
      regAddress.setStreet(street);
      regAddress.setStreetNumber(streetNo);
      regAddress.setFlatNumber(flatNo);
      regAddress.setPostalCode(postalCode);
      regAddress.setCity(city);
      regAddress.setProvince(prov);
      regAddress.setCountry(((Country)this.binding.regCountrySpinner.getSelectedItem()).getCode());
      this.patient.setRegistrationAddress(regAddress);
    } else {
      // Unlike the forward path, this clears the registration address whenever the same-address
      // box is checked, whether or not the patient is homeless.
      this.patient.setRegistrationAddress(null);
    }

    // The patient is set under "patient" on the previous entry's saved state, the same key this
    // fragment observes on its own entry, and then this entry is popped.
    if (this.navController.getPreviousBackStackEntry() != null) {
      this.navController.getPreviousBackStackEntry().getSavedStateHandle().set("patient", this.patient);
    }
    this.navController.popBackStack();

  }
}
