/*
 * Adds an authorized person to a patient. onCreateView builds the form and, when the patient has a
 * supervisor, lets the user copy the supervisor's name, phone, identity number and address into
 * it. On submit it checks the fields, packs them into an AuthorizedPerson with a nested Address,
 * and passes it, with the patient from the arguments, to AddAuthorized. The Globals object
 * captured in onCreate supplies the environment flag and token used to build the request URL.
 * onResume sets up the host NavigateActivity's toolbar and stores the NavController that
 * onBackPressed later pops.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AddAuthorizedBinding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.AddAuthorized;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.HashMap;

public class AddAuthorizedFragment extends BaseFragment {
    private AddAuthorizedBinding binding;
    /**
     * Assigned in onResume, not at creation, so onBackPressed depends on onResume having run at
     * least once.
     */
    private NavController navController;
    /**
     * The Application cast to Globals, set in onCreate only when an activity is attached; the copy
     * and submit handlers read address lookups, the token and the prod flag from it.
     */
    private Globals globals;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        firebaseScreenName = "DODAJ OSOBĘ ICE";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText("", View.GONE, Gravity.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        // Hides the patient search action on this screen before the base method runs.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddAuthorizedBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        binding.addCancelAuthorizedButton.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // All three permission checkboxes start checked, so a person saved without touching them
        // gets health info, medical documents and prescriptions/referrals access.
        binding.healthInfoCheckbox.setChecked(true);
        binding.medicalDocCheckbox.setChecked(true);
        binding.recipeCheckbox.setChecked(true);

        // The patient is expected under the "patient" key; requireArguments throws if the fragment
        // has no arguments at all.
        Patient patient = requireArguments().getParcelable("patient");
        if (patient != null && patient.getSupervisor() != null) {
            binding.copySupervisorData.setVisibility(View.VISIBLE);
            // The copy link and the placeholder icon alternate: with a supervisor the icon is
            // cleared and the link shown, otherwise the link is hidden and the gray patient icon
            // is drawn at the end of supImage.
            binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            Patient supervisor = patient.getSupervisor();
            binding.copySupervisorData.setOnClickListener(view -> {
                binding.nameField.setText(supervisor.getName());
                binding.surnameField.setText(supervisor.getSurname());
                binding.phoneField.setText(supervisor.getTelephone());
                binding.peselField.setText(supervisor.getIdentityNum());

                // Address fallback: the supervisor's registration address is used when present. If
                // it is null and the supervisor is flagged as sharing an address, the patient's
                // residence address is used. If both fail, the address fields keep what the user
                // typed.
                Address adr = supervisor.getRegistrationAddress(getActivity(), globals);
                if (adr == null && supervisor.isSameAddress()) {
                    adr = patient.getResidenceAddress(getActivity(), globals);
                }
                if (adr != null) {
                    binding.streetField.setText(adr.getStreet());
                    binding.homeNoField.setText(adr.getStreetNumber());
                    binding.flatField.setText(adr.getFlatNumber());
                    binding.postalCodeField.setText(adr.getPostalCode());
                    binding.cityField.setText(adr.getCity());
                    binding.countryField.setText(adr.getCountry());
                }
            });
        }
        else {
            binding.copySupervisorData.setVisibility(View.GONE);
            binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pacjent_dark_gray_45, 0);
        }

        binding.addAuthorizedButton.setOnClickListener(view -> {
            Utils.hideKeyboard(view, getActivity());
            // Name, surname and phone are checked after trimming, so a value of only spaces counts
            // as empty and leads to the fillNeededDatas toast.
            if (!binding.nameField.getText().toString().trim().isEmpty() && !binding.surnameField.getText().toString().trim().isEmpty() &&
                    !binding.phoneField.getText().toString().trim().isEmpty()) {
                // Postal code is optional: an empty field skips validation, but any other text
                // must pass isPostalCodeValid or submit stops here with a toast. The check reads
                // the untrimmed text, while the stored value is trimmed.
                if (!binding.postalCodeField.getText().toString().isEmpty() && !ValidateUtils.isPostalCodeValid(binding.postalCodeField.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.badPostalCode), Toast.LENGTH_SHORT).show();
                    return;
                }
                AuthorizedPerson newAuthorized = new AuthorizedPerson();
                newAuthorized.setName(binding.nameField.getText().toString().trim());
                newAuthorized.setSurname(binding.surnameField.getText().toString().trim());
                newAuthorized.setPhone(binding.phoneField.getText().toString().trim());
                // The identity-number and relation fields are optional; they are stored trimmed as
                // document number and affinity, and empty input is stored as an empty string.
                newAuthorized.setDocumentNumber(binding.peselField.getText().toString().trim());
                newAuthorized.setAffinity(binding.relationField.getText().toString().trim());
                newAuthorized.setConditions(binding.healthInfoCheckbox.isChecked());
                newAuthorized.setDocuments(binding.medicalDocCheckbox.isChecked());
                newAuthorized.setRecipesAndReferrals(binding.recipeCheckbox.isChecked());

                // An Address is attached on every submit, even when all address fields are empty,
                // so the request carries empty strings rather than no address.
                Address address = new Address();
                address.setStreet(binding.streetField.getText().toString().trim());
                address.setStreetNumber(binding.homeNoField.getText().toString().trim());
                address.setFlatNumber(binding.flatField.getText().toString().trim());
                address.setPostalCode(binding.postalCodeField.getText().toString().trim());
                address.setCity(binding.cityField.getText().toString().trim());
                address.setCountry(binding.countryField.getText().toString().trim());

                newAuthorized.setAddress(address);

                // The URL is the base chosen by the prod flag followed by the endpoint template
                // with ##TOKEN## replaced by the session token and every space removed; for
                // example, a template a/##TOKEN##/b with token t1 becomes a/t1/b after the base.
                String url = String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.ADD_AUTHORIZED.replace("##TOKEN##", globals.getToken()).replaceAll(" ", ""));

                try {
                    // Any exception thrown while constructing AddAuthorized or calling startAsync
                    // is caught below and reported.
                    new AddAuthorized(
                            (NavigateActivity) getActivity(),
                            (Globals) requireActivity().getApplication(),
                            patient,
                            newAuthorized
                    ).startAsync(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error report carries the URL plus the patient details added by
                    // createPatientSentryInfo, sent under a fixed category and message.
                    HashMap<String, String> additional = new HashMap<>();
                    additional.put("url", url);
                    SentryUtilsGabinet.createPatientSentryInfo(additional, patient);
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Osoby upoważnione", "Błąd dodawania osób upoważnionych dla pacjenta", additional);
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.fillNeededDatas), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before popping, using the NavController stored in onResume.
        Utils.hideKeyboard(getView(), getActivity());
        navController.popBackStack();
    }
}
