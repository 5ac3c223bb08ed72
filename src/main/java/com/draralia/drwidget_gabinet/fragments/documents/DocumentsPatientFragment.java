/*
 * Shows and reloads one patient's documents by filling the hooks of DocumentsDoctorFragment with
 * the Patient from the arguments. The list stored on the Patient is shown as it is. When that list
 * is empty or the reload flag in globals is set, the list is cleared and fetched again from the
 * patient documents URL through GetPatientDocuments.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.adapters.documents.DocumentPatientAdapter;
import com.draralia.drwidget_gabinet.model.documents.GetPatientDocuments;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Urls;

/**
 * One patient's documents (patient card, argument "patient"): the doctor's documents screen with
 * the patient's list; documents added here go to the patient.
 */
public class DocumentsPatientFragment extends DocumentsDoctorFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the hooks below, which all read patient, find it assigned
        // if the base class calls them while it is created.
        patient = requireArguments().getParcelable("patient");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new DocumentPatientAdapter((NavigateActivity) getActivity(), globals, patient);
    }

    @Override
    protected void setEmptyListView(View empty) {
        ((DocumentPatientAdapter) adapter).setEmptyListView(empty);
    }

    @Override
    protected boolean shouldLoad() {
        // Stored documents are reused unless nothing is stored yet or a reload was asked for in
        // globals.
        return patient.getPatientDocuments().isEmpty() || globals.isShouldReloadDocuments();
    }

    @Override
    protected void showStored() {
        ((DocumentPatientAdapter) adapter).setData(patient.getPatientDocuments(), binding.listViewDocuments);
    }

    @Override
    protected String firstUrl() {
        // The stored list is emptied before the first page's URL is handed back, so a reload does
        // not keep the old entries.
        patient.getPatientDocuments().clear();
        return Urls.PATIENT_DOCUMENTS.replace("##TOKEN##", globals.getToken())
                .replace("##PATIENT_ID##", String.valueOf(patient.getId()));
    }

    @Override
    protected String loadPage(String url, int positionToScroll) {
        return new GetPatientDocuments(getActivity(), globals, binding.listViewDocuments, binding.swipeContainerDocuments,
                positionToScroll, binding.progressBar1, patient).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
    }
}
