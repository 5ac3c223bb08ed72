/*
 * Registers a new patient with a name, surname, phone and optional email. A TextWatcher caps the
 * phone field at 20 characters while it has focus. The submit handler checks the required fields
 * and the email format, builds a Patient, and hands it to AddPatient with a URL built from the
 * prod flag and session token held in Globals. Globals is taken from the Application in onCreate.
 * No NavController is kept here, so cancel goes through the activity's back handling.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AddPatientBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.AddPatient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class AddPatientFragment extends BaseFragment {
    /**
     * The Application cast to Globals in onCreate; submit reads the prod flag and token from it.
     */
    private Globals globals;
    private AddPatientBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set while the base class's onCreate
        // runs.
        firebaseScreenName = "DODAJ PACJENTA";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.addPatient).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddPatientBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        binding.addPatientPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made while the field has focus are limited; text set while the field
                // is unfocused is left as it is.
                if (binding.addPatientPhone.isFocused()) {
                    if (binding.addPatientPhone.getText().length() > 20) {
                        Toast.makeText(getActivity(), R.string.max20digits, Toast.LENGTH_SHORT).show();
                        // Drops the last character. Because setText fires this watcher again while
                        // focus stays, pasting 23 characters is trimmed 23→22→21→20 through nested
                        // calls, each showing the toast, and stops at 20.
                        binding.addPatientPhone.setText(binding.addPatientPhone.getText().toString().substring(0, s.length() - 1));
                        // Moves the cursor to the end after setText has replaced the text.
                        binding.addPatientPhone.setSelection(binding.addPatientPhone.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.cancelAddPatientButton.setOnClickListener(view -> {
            // Hides the keyboard first, then hands back navigation to the activity.
            Utils.hideKeyboard(view, getActivity());
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        binding.addPatientButton.setOnClickListener(view -> {
            Utils.hideKeyboard(view, getActivity());
            // Required fields are checked without trimming, so spaces alone count as filled; the
            // values are also stored untrimmed.
            if (!binding.addPatientName.getText().toString().isEmpty() && !binding.addPatientSurname.getText().toString().isEmpty() &&
                    !binding.addPatientPhone.getText().toString().isEmpty()) {
                String email = binding.addPatientEmail.getText().toString();
                // Email is optional: an empty field skips validation; otherwise it must pass
                // isEmailValid or submit stops with the badEmail toast.
                if (!email.isEmpty() && !ValidateUtils.isEmailValid(email)) {
                    Toast.makeText(getActivity(), getString(R.string.badEmail), Toast.LENGTH_SHORT).show();
                    return;
                }
                Patient toAdd = new Patient();
                toAdd.setName(binding.addPatientName.getText().toString());
                toAdd.setSurname(binding.addPatientSurname.getText().toString());
                toAdd.setTelephone(binding.addPatientPhone.getText().toString());
                // An empty email is left unset on the Patient rather than stored as an empty
                // string.
                if (!email.isEmpty()) {
                    toAdd.setEmail(email);
                }
                try {
                    new AddPatient(
                            (NavigateActivity) getActivity(),
                            (Globals) requireActivity().getApplication(),
                            toAdd
                    ).startAsync(String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()),
                            Urls.ADD_PATIENT.replace("##TOKEN##", globals.getToken()).replaceAll(" ", "")));
                } catch (Exception e) {
                    // Failures while starting the request are only printed; unlike the note and
                    // authorized-person screens, nothing goes to Sentry and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }
}
