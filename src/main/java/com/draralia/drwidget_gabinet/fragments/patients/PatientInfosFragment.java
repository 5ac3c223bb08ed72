/*
 * Shows a patient's header and two notification switches, and reports every switch click to the
 * server. The Patient comes from the arguments, and the switches start from its stored flags. One
 * listener sends both current states through PatientInfos.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.databinding.PatientInfoLayoutBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.logging.PatientInfos;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

/**
 * The patient's notification settings: the SMS and e-mail switches of the patient passed under
 * "patient", each change sent at once with PatientInfos.
 */
public class PatientInfosFragment extends BaseFragment {
    private PatientInfoLayoutBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PatientInfoLayoutBinding.inflate(inflater, container, false);
        Patient patient = requireArguments().getParcelable("patient");
        Globals globals = (Globals) requireActivity().getApplication();
        patient.createPatientTitleLayout(getContext(), binding.patientTitleLayout, binding.patientName, binding.pesel, binding.age);
        // The switches are set before any click listener exists, and setChecked does not trigger a
        // click listener in any case, so showing the stored values sends nothing.
        binding.powiadomieniaBySmsSwitch.setChecked(patient.isNotificationSms());
        binding.powiadomieniaByEmailSwitch.setChecked(patient.isNotificationEmail());
        // Both switches' states go out on either click. A click listener runs after the switch has
        // toggled, so isChecked already gives the new value. The URL is the core address picked by
        // the prod flag, followed by the agreement path with the token and patient id filled in.
        View.OnClickListener send = v -> new PatientInfos((NavigateActivity) requireActivity(), globals,
                binding.powiadomieniaBySmsSwitch.isChecked(), binding.powiadomieniaByEmailSwitch.isChecked(), patient)
                .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                        Urls.AGREEMENT_ACCEPTATION.replace("##TOKEN##", globals.getToken())
                                .replace("##PATIENT_ID##", String.valueOf(patient.getId()))));
        binding.powiadomieniaBySmsSwitch.setOnClickListener(send);
        binding.powiadomieniaByEmailSwitch.setOnClickListener(send);
        return binding.getRoot();
    }
}
