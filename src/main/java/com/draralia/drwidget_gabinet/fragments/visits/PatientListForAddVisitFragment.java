/*
 * Shows a patient search screen in which the list starts empty and fills only through the
 * adapter's filter as the user types. onCreateView inflates the list layout and a separate
 * placeholder layout. It hides the add-patient button and progress bar, and registers the
 * placeholder as the adapter's empty view with a hint to use the search field. Each text change
 * passes the whole query to PatientAdapter's filter. onResume resets the adapter to an empty list,
 * and back navigation hides the keyboard and pops the back stack through the controller captured
 * in onResume.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.patients.PatientAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.PatientsListBinding;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class PatientListForAddVisitFragment extends BaseFragment {

    /**
     * Last full text of the search field, captured in afterTextChanged and passed to the adapter's
     * filter.
     */
    private String toSearch;
    /**
     * Kept across view recreation: onCreateView reuses it and only points it at the newly inflated
     * ListView.
     */
    private PatientAdapter patientAdapter;
    private final Handler handler = new Handler();
    /**
     * Assigned in onResume, so onBackPressed depends on the fragment having been resumed at least
     * once.
     */
    private NavController navController;
    private Globals globals;
    private PatientsListBinding binding;
    /**
     * Placeholder layout that is not added to rootView here; it reaches the screen only as the
     * adapter's empty-list view.
     */
    private BrakLayoutBinding brakBinding;

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Swaps the toolbar arrow for a clear icon, and hides the search action because this
        // screen has its own search field.
        if (getActivity() != null) ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.ic_baseline_clear_24);
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        menuItem.setVisible(false);
    }

    /**
     * onCreateView with options of patient ListView.
     */
    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //load needed properties
        if (getActivity() != null) globals = (Globals) getActivity().getApplication();

        binding = PatientsListBinding.inflate(inflater, container, false);
        brakBinding = BrakLayoutBinding.inflate(inflater, container, false);
        binding.addPatientBut.setVisibility(View.GONE);
        RelativeLayout rootView = binding.getRoot();
        LinearLayout noPatientsView = brakBinding.getRoot();

        // On first creation the adapter gets an empty list, so nothing shows until the user types;
        // on a recreated view the existing adapter is rebound to the new ListView instead.
        if (patientAdapter == null) {
            patientAdapter = new PatientAdapter((NavigateActivity) getActivity(), globals, true, binding.listViewPatients);
            patientAdapter.setData(new ArrayList<>());
        } else {
            patientAdapter.setListView(binding.listViewPatients);
        }

        binding.listViewPatients.setAdapter(patientAdapter);
        // The editor action only hides the keyboard; returning false leaves the default action
        // handling in place.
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
                handler.removeCallbacksAndMessages(null);
                if (patientAdapter == null) {
                    patientAdapter = new PatientAdapter((NavigateActivity) getActivity(), globals, true, binding.listViewPatients);
                }
                if (patientAdapter.getFilter() != null) {
                    // An empty query brings back the hint on the placeholder, and any other query
                    // hides it, so a search with no matches shows the placeholder without the
                    // hint.
                    if (s.toString().isEmpty()) {
                        brakBinding.title.setText(R.string.useSearcherToFindPatient);
                        brakBinding.title.setVisibility(View.VISIBLE);
                    } else {
                        brakBinding.title.setVisibility(View.GONE);
                    }
                    patientAdapter.setEmptyListView(noPatientsView);
                    // The whole current text is filtered, not just the change: typing "K" then "o"
                    // filters first with "K" and then with "Ko".
                    patientAdapter.getFilter().filter(toSearch);
                }
            }
        });
        binding.progressBar1.setVisibility(View.GONE);
        noPatientsView.setClickable(false);
        brakBinding.title.setText(R.string.useSearcherToFindPatient);
        // Only the title line of the placeholder is used on this screen.
        brakBinding.subtitle.setVisibility(View.GONE);
        brakBinding.arrowDown.setVisibility(View.GONE);
        noPatientsView.setPadding(50, 0, 50, 0);
        patientAdapter.setEmptyListView(noPatientsView);
        // Focus goes to the search field and the keyboard opens after a delay, so the user can
        // type at once.
        binding.searcherPat.requestFocus();
        Utils.showKeyboardWithDelay(binding.searcherPat, getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.patients_list).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
        // Empties the list on every resume, so results from an earlier search are not shown on
        // return; this call does not touch the search field text.
        patientAdapter.setData(new ArrayList<>());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "WYSZUKIWANIE PACJENTA";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        // Needed for onPrepareOptionsMenu to run and hide the search menu item.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(getView(), getActivity());
        navController.popBackStack();
    }
}
