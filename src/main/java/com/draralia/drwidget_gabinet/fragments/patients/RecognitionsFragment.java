/*
 * Lists the recognitions of the Patient passed in the "patient" argument. On every resume and
 * every pull-to-refresh, a network check leads to getRecognitions. That method fills the
 * GET_RECOGNITIONS template with the patient id and token, prefixes the core address, and starts
 * an asynchronous GetRecognitions that fills the adapter. The adapter is kept across view
 * recreation. A missing token logs the user off, and no network shows a toast.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.patients.RecognitionsAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.RecognitionsListBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.GetRecognitions;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class RecognitionsFragment extends BaseFragment {
    private RecognitionsListBinding binding; // pozwala zastapić findViewById, czyli ułatwia pobranie odpowiedniego obiektu :)
    /**
     * Created once per fragment instance and reused when only the view is recreated.
     */
    private RecognitionsAdapter recognAdapter;
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA ROZPOZNAŃ PACJENTA";
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached, so globals is never left null
        // here.
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.ic_back_navigation);
        }
        // Both the patient-search and empty menu items are hidden on this screen, and the toolbar
        // arrow gets the back icon.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.emptyMenu).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = RecognitionsListBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        binding.swipeContainerRecogn.setOnRefreshListener(this::updateRecognitionsIfIsNetwork);
        binding.swipeContainerRecogn.setColorSchemeResources(
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color);
        // Placeholder shown when the adapter is empty: a "no recognitions" title with a
        // pull-down-to-refresh hint.
        BrakLayoutBinding brakBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout brak = brakBinding.getRoot();
        brak.setClickable(false);
        brakBinding.title.setText(R.string.noRecogn);
        brakBinding.subtitle.setText(R.string.toRefreshPullDown);
        brak.setPadding(50, 0, 50, 0);
        if (recognAdapter == null) {
            recognAdapter = new RecognitionsAdapter(getActivity());
        }
        recognAdapter.setEmptyListView(brak);
        binding.listViewRecogn.setAdapter(recognAdapter);
        return root;
    }

    private void updateRecognitionsIfIsNetwork() {
        if (Utils.isNetworkAvailable(getActivity())) {
            getRecognitions();
        } else {
            // Stops the refresh spinner the gesture started, since no request will end it.
            binding.swipeContainerRecogn.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.recognitions).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
        // The arrow is first set hidden above and then shown here, so the screen ends with the
        // back arrow visible.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
        // Recognitions are reloaded on every resume, not only on first display.
        updateRecognitionsIfIsNetwork();
        setHasOptionsMenu(true);
    }

    private void getRecognitions() {
        // A request is made only with network, a token and arguments. If any check fails, a null
        // token logs the user off; otherwise the no-connection toast is shown.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null && getArguments() != null) {
            Patient patient = getArguments().getParcelable("patient");
            // Without a patient in the arguments, nothing is requested.
            if (patient != null) {
                String recognitionUrl = Urls.GET_RECOGNITIONS.replace("##PATIENT_ID##", String.valueOf(patient.getId())).replace("##TOKEN##", globals.getToken());
                String ULR_TO_GET_RECOGNITIONS = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), recognitionUrl);
                new GetRecognitions(getActivity(), globals, recognAdapter, binding.listViewRecogn,
                        binding.swipeContainerRecogn, patient).startAsync(ULR_TO_GET_RECOGNITIONS);
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
