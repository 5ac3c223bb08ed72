/*
 * Shows one authorized person, passed under "authorized_people" with the patient under "patient",
 * in a read-only form that the user can switch to editing and save to the server. onCreateView
 * fills the fields from the person and wires the edit and save buttons. When the patient has a
 * supervisor, a button copies the supervisor's name, phone, identity number and address into the
 * form. enableFields, together with swapping the edit and save buttons, moves between the two
 * modes. Saving checks the form, writes the values back into the same AuthorizedPerson object and
 * starts AddAuthorized with the patient and person. The binding is cleared in onDestroyView.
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

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.EditAuthorizedBinding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.AddAuthorized;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.HashMap;

public class EditAuthorizedFragment extends BaseFragment {

    private NavController navController;
    private EditAuthorizedBinding binding;
    private Globals globals;
    /**
     * Holds the person read from the arguments; the save handler writes the edits into this same
     * object before sending it.
     */
    AuthorizedPerson authorizedPerson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "EDYTUJ OSOBĘ ICE";
        super.onCreate(savedInstanceState);
        // Requests the options menu so onPrepareOptionsMenu runs and can hide search and the
        // toolbar arrow action.
        setHasOptionsMenu(true);
        if (getActivity() != null)
            globals = (Globals) getActivity().getApplication();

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
        if (getActivity() != null)
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);

        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view and created again in the next onCreateView.
        binding = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = EditAuthorizedBinding.inflate(inflater, container, false);

        // Cancel goes through the activity's back handling; the person object is changed only by
        // save.
        binding.addCancelAuthorizedButton.setOnClickListener(v -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        });

        // requireArguments throws when the fragment has no arguments; the patient itself may still
        // be null.
        Patient selectedPatient = requireArguments().getParcelable("patient");

        if (getArguments() != null) {
            authorizedPerson = getArguments().getParcelable("authorized_people");

            // Without a person the fields stay empty and edit and save get no listeners; only the
            // supervisor controls below are set up.
            if (authorizedPerson != null) {

                binding.healthInfoCheckbox.setChecked(authorizedPerson.isConditions());
                binding.medicalDocCheckbox.setChecked(authorizedPerson.isDocuments());
                binding.recipeCheckbox.setChecked(authorizedPerson.isRecipesAndReferrals());

                // The form opens read-only until the edit button is pressed.
                enableFields(false);


                binding.nameField.setText(authorizedPerson.getName());
                binding.surnameField.setText(authorizedPerson.getSurname());
                binding.phoneField.setText(authorizedPerson.getPhone());
                binding.peselField.setText(authorizedPerson.getDocumentNumber());
                binding.relationField.setText(authorizedPerson.getAffinity());


                // Address fields keep their inflated content when the person has no address.
                if (authorizedPerson.getAddress() != null) {
                    binding.streetField.setText(authorizedPerson.getAddress().getStreet());
                    binding.homeNoField.setText(authorizedPerson.getAddress().getStreetNumber());
                    binding.flatField.setText(authorizedPerson.getAddress().getFlatNumber());
                    binding.postalCodeField.setText(authorizedPerson.getAddress().getPostalCode());
                    binding.cityField.setText(authorizedPerson.getAddress().getCity());
                    binding.countryField.setText(authorizedPerson.getAddress().getCountry());
                }

                // Edit unlocks every field and swaps the edit button for save; the copy button
                // appears only when the patient has a supervisor, and supImage's icon is removed
                // while it shows.
                binding.editAuthorizedButton.setOnClickListener(v -> {
                    enableFields(true);

                    binding.editAuthorizedButton.setVisibility(View.GONE);
                    binding.saveAuthorizedButton.setVisibility(View.VISIBLE);

                    if (selectedPatient != null && selectedPatient.getSupervisor() != null) {

                        binding.copySupervisorData.setVisibility(View.VISIBLE);
                        binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                });

                binding.saveAuthorizedButton.setOnClickListener(v -> {

                    Utils.hideKeyboard(v, getActivity());

                    // Name, surname and phone are required after trimming, so a name of only
                    // spaces fails and shows the fill-needed-data toast.
                    if (!binding.nameField.getText().toString().trim().isEmpty() && !binding.surnameField.getText().toString().trim().isEmpty()
                            && !binding.phoneField.getText().toString().trim().isEmpty()) {

                        // Postal code is optional, but a non-empty one must pass
                        // isPostalCodeValid; this check uses the untrimmed text, and on failure
                        // the handler returns with the fields still editable.
                        if (!binding.postalCodeField.getText().toString().isEmpty() && !ValidateUtils.isPostalCodeValid(binding.postalCodeField.getText().toString())) {
                            Toast.makeText(getActivity(), getString(R.string.badPostalCode), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // All values are trimmed and written into the existing AuthorizedPerson,
                        // along with the three checkbox permissions.
                        authorizedPerson.setName(binding.nameField.getText().toString().trim());
                        authorizedPerson.setSurname(binding.surnameField.getText().toString().trim());
                        authorizedPerson.setPhone(binding.phoneField.getText().toString().trim());
                        authorizedPerson.setDocumentNumber(binding.peselField.getText().toString().trim());
                        authorizedPerson.setAffinity(binding.relationField.getText().toString().trim());

                        authorizedPerson.setConditions(binding.healthInfoCheckbox.isChecked());
                        authorizedPerson.setDocuments(binding.medicalDocCheckbox.isChecked());
                        authorizedPerson.setRecipesAndReferrals(binding.recipeCheckbox.isChecked());

                        // A new Address replaces the previous one, so blank fields are stored as
                        // empty strings rather than kept from the old address.
                        Address address = new Address();
                        address.setStreet(binding.streetField.getText().toString().trim());
                        address.setStreetNumber(binding.homeNoField.getText().toString().trim());
                        address.setFlatNumber(binding.flatField.getText().toString().trim());
                        address.setPostalCode(binding.postalCodeField.getText().toString().trim());
                        address.setCity(binding.cityField.getText().toString().trim());
                        address.setCountry(binding.countryField.getText().toString().trim());

                        authorizedPerson.setAddress(address);


                        // Base URL for the environment plus the ADD_AUTHORIZED template with its
                        // token filled in; replaceAll then strips every space from that template
                        // part, not from the base.
                        String url = String.format("%s%s",
                                Urls.chooseProperlyCore(globals.isProd()),
                                Urls.ADD_AUTHORIZED
                                        .replace("##TOKEN##", globals.getToken())
                                        .replaceAll(" ", ""));

                        try {
                            // An edited person is saved with the same AddAuthorized request and
                            // endpoint used for adding, given the patient and the updated person.
                            new AddAuthorized((NavigateActivity) getActivity(), (Globals) requireActivity().getApplication(), selectedPatient, authorizedPerson).startAsync(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> extras = new HashMap<>();

                            // token nie trafia do raportu
                            String token = globals.getToken();
                            // The token is masked in the reported url; a null or empty token
                            // leaves it unchanged.
                            extras.put("url", token != null && !token.isEmpty() ? url.replace(token, "##TOKEN##") : url);
                            SentryUtilsGabinet.createPatientSentryInfo(extras, selectedPatient);
                            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Osoby upoważnione", "Błąd dodawania osób upoważnionych dla pacjenta", extras);
                        }


                        // Whether or not starting the request threw, the form goes back to
                        // read-only, edit replaces save, the copy button hides and supImage gets
                        // its icon back.
                        enableFields(false);

                        binding.saveAuthorizedButton.setVisibility(View.GONE);
                        binding.editAuthorizedButton.setVisibility(View.VISIBLE);


                        binding.copySupervisorData.setVisibility(View.GONE);
                        binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pacjent_dark_gray_45, 0);

                    } else Toast.makeText(getActivity(), getString(R.string.fillNeededDatas), Toast.LENGTH_SHORT).show();


                });
            }

            // Initial supervisor controls follow the save button's visibility, so the copy button
            // shows only if the layout starts in edit mode.
            if (selectedPatient != null && selectedPatient.getSupervisor() != null) {

                if (binding.saveAuthorizedButton.getVisibility() == View.VISIBLE) {
                    binding.copySupervisorData.setVisibility(View.VISIBLE);
                    binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    binding.copySupervisorData.setVisibility(View.GONE);
                    binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pacjent_dark_gray_45, 0);
                }

                // Captured for the copy listener below.
                Patient supervisor = selectedPatient.getSupervisor();

                binding.copySupervisorData.setOnClickListener(v -> {

                    binding.nameField.setText(supervisor.getName());
                    binding.surnameField.setText(supervisor.getSurname());
                    binding.phoneField.setText(supervisor.getTelephone());
                    binding.peselField.setText(supervisor.getIdentityNum());

                    // The supervisor's registration address comes first; if it is null and
                    // isSameAddress is set, the patient's residence address is used instead, and
                    // if that is also null the address fields stay as they are.
                    Address supAddress = supervisor.getRegistrationAddress(getActivity(), globals);
                    if (supAddress == null && supervisor.isSameAddress())
                        supAddress = selectedPatient.getResidenceAddress(getActivity(), globals);

                    if (supAddress != null) {
                        binding.streetField.setText(supAddress.getStreet());
                        binding.homeNoField.setText(supAddress.getStreetNumber());
                        binding.flatField.setText(supAddress.getFlatNumber());
                        binding.postalCodeField.setText(supAddress.getPostalCode());
                        binding.cityField.setText(supAddress.getCity());
                        binding.countryField.setText(supAddress.getCountry());
                    }
                });
            } else {
                binding.copySupervisorData.setVisibility(View.GONE);
                binding.supImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pacjent_dark_gray_45, 0);
            }
        }

        return binding.getRoot();
    }

    /**
     * Switches every checkbox and text field together, then requests a redraw of the root with
     * postInvalidate.
     */
    private void enableFields(boolean isEnabled) {
        binding.healthInfoCheckbox.setEnabled(isEnabled);
        binding.medicalDocCheckbox.setEnabled(isEnabled);
        binding.recipeCheckbox.setEnabled(isEnabled);

        binding.nameField.setEnabled(isEnabled);
        binding.surnameField.setEnabled(isEnabled);
        binding.phoneField.setEnabled(isEnabled);
        binding.peselField.setEnabled(isEnabled);
        binding.relationField.setEnabled(isEnabled);

        binding.streetField.setEnabled(isEnabled);
        binding.homeNoField.setEnabled(isEnabled);
        binding.flatField.setEnabled(isEnabled);
        binding.postalCodeField.setEnabled(isEnabled);
        binding.cityField.setEnabled(isEnabled);
        binding.countryField.setEnabled(isEnabled);


        binding.getRoot().postInvalidate();
    }

    @Override
    public void onBackPressed() {

        // Hides the keyboard before popping the back stack; navController comes from onResume.
        Utils.hideKeyboard(getView(), getActivity());

        navController.popBackStack();
    }

}
