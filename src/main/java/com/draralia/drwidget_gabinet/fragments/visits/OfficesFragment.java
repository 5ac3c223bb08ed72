/*
 * Shows a filterable list of offices from globals.getAllOffices() in an OfficeAdapter, with
 * pull-to-refresh. The search field's text goes to the adapter's filter on every change. A refresh
 * starts fetching the logged user when a network and a token are available. Without a token it
 * logs off, and with a token but no network it shows a toast. Back hides the keyboard and pops the
 * navigation stack using the controller assigned in onResume.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.OfficeAdapter;
import com.draralia.drwidget_gabinet.databinding.OfficesListBinding;
import com.draralia.drwidget_gabinet.model.logging.GetActualLoggedUser;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class OfficesFragment extends BaseFragment {

    private OfficeAdapter adapter;
    private Globals globals;
    /**
     * Holds the latest search text, set in the watcher and passed straight to the adapter's
     * filter.
     */
    private String toSearch;
    private NavController navController;
    private OfficesListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "WYBIERZ GABINET";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.emptyMenu).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OfficesListBinding.inflate(inflater, container, false);
        final LinearLayout view = binding.getRoot();
        // Each pull-to-refresh runs updateOfficesIfIsNetwork, which also stops the spinner when
        // done.
        binding.swipeContainerOffices.setOnRefreshListener(this::updateOfficesIfIsNetwork);
        binding.swipeContainerOffices.setColorSchemeResources(
                R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);
        // The adapter outlives view recreation, so it is built once; its data is reset from
        // globals on every new view.
        if (adapter == null) {
            adapter = new OfficeAdapter(getActivity(), globals);
        }
        binding.listViewOffices.setAdapter(adapter);
        adapter.setData(globals.getAllOffices());
        binding.searcherPat.setOnEditorActionListener((v, actionId, event) -> {
            Utils.hideKeyboard(binding.searcherPat, getActivity());
            return false;
        });
        binding.searcherPat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                toSearch = s.toString();
                if (adapter.getFilter() != null) {
                    adapter.getFilter().filter(toSearch);
                }
            }
        });
        return view;
    }

    private void updateOfficesIfIsNetwork() {
        // The branches are checked in order. With both a network and a token, a request is made; a
        // null token logs off whether or not a network exists; only a missing network with a token
        // present shows the toast.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.GET_ACTUAL_LOGGED_USER_ID.replace("##TOKEN##", globals.getToken()));
            GetActualLoggedUser actualLoggedUser = new GetActualLoggedUser(getActivity(), globals);
            actualLoggedUser.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
        // The refresh spinner is stopped after whichever branch ran.
        binding.swipeContainerOffices.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
        }
        // Assigned on every resume; onBackPressed depends on it being set.
        navController = NavHostFragment.findNavController(OfficesFragment.this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.office).toUpperCase(), View.GONE,
                    Gravity.END, R.color.white);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(getView(), getActivity());
        navController.popBackStack();
    }

}
