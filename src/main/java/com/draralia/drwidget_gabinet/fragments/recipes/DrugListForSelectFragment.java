/*
 * Shows a searchable drug list for choosing a drug for a prescription, built from the fragment's
 * arguments. onCreateView builds the adapter from a visit or a patient, plus an optional recipe
 * and old drug, and adds a hint footer that asks the user to search. onResume turns on the options
 * menu, so onPrepareOptionsMenu then opens the search field, shows the keyboard and sends each
 * query change to the adapter's filter. The footer is shown only while the query is empty. The
 * binding, the footer binding and the adapter are the state these steps share.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipeDrugForSelectAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.ERecipeSelectListBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;

public class DrugListForSelectFragment extends BaseFragment {
    private ERecipeSelectListBinding binding;
    private RecipeDrugForSelectAdapter drugAdapter;
    /**
     * Hint footer binding, inflated in onCreateView; the query listener adds and removes this same
     * root view.
     */
    private BrakLayoutBinding brakBinding;

    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base fragment's
        // creation runs.
        this.firebaseScreenName = "WYSTAW E-RECEPTĘ - WYSZUKAJ LEK";
        super.onCreate(savedInstanceState);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        // The patient search item from the menu serves here as the drug search box.
        MenuItem searchForPatient = menu.findItem(R.id.searchPatients);
        searchForPatient.setVisible(true);
        SearchView searchView = (SearchView) searchForPatient.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.drugsearchPhrase));
            searchView.setFocusable(true);
            // Not iconified, and expanded below, so the field is open and ready for typing as soon
            // as the screen appears.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchForPatient.expandActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling, since
                    // filtering already happens on every change.
                    return false;
                }

                public boolean onQueryTextChange(String query) {
                    // Nothing is filtered while the adapter or its filter is missing, but the
                    // change is still reported as handled.
                    if (!(DrugListForSelectFragment.this.drugAdapter == null || DrugListForSelectFragment.this.drugAdapter.getFilter() == null)) {
                        DrugListForSelectFragment.this.drugAdapter.getFilter().filter(query);
                        if (query.length() == 0) {
                            // When the user deletes the last character, the empty query brings the
                            // hint back; the count check keeps it from being added twice.
                            if (DrugListForSelectFragment.this.binding.listWithDrugs.getFooterViewsCount() == 0) {
                                DrugListForSelectFragment.this.binding.listWithDrugs.addFooterView(DrugListForSelectFragment.this.brakBinding.getRoot(), null, false);
                            }
                            DrugListForSelectFragment.this.binding.listWithDrugs.refreshDrawableState();
                        } else {
                            // Any typed text hides the hint, so only filtered results are shown.
                            DrugListForSelectFragment.this.binding.listWithDrugs.removeFooterView(DrugListForSelectFragment.this.brakBinding.getRoot());
                        }
                        DrugListForSelectFragment.this.drugAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }
        if (searchView != null) {
            searchView.requestFocus();
            // The delay gives the search view time to take focus before the keyboard opens.
            Utils.showKeyboardWithDelay(searchView, getActivity());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ERecipeSelectListBinding.inflate(inflater, container, false);
        createDrugAdapter();
        this.binding.listWithDrugs.setAdapter(this.drugAdapter);
        // The old drug is optional and is passed only after createDrugAdapter has built the
        // adapter.
        if (getArguments() != null && getArguments().containsKey("oldDrug")) {
            this.drugAdapter.setOldDrug((DrugVersion) getArguments().getParcelable("oldDrug"));
        }

        brakBinding = BrakLayoutBinding.inflate(inflater,container,false);
        // Not clickable, and added below as not selectable, so taps on the hint do nothing.
        brakBinding.getRoot().setClickable(false);
        brakBinding.title.setText(R.string.useSearcherToFindDrug);
        brakBinding.subtitle.setVisibility(View.GONE);
        brakBinding.arrowDown.setVisibility(View.GONE);
        brakBinding.getRoot().setPadding(50, 0, 50, 0);

        // Same duplicate guard as in the query listener, because the footer is attached here
        // first.
        if (binding.listWithDrugs.getFooterViewsCount() == 0) {
            binding.listWithDrugs.addFooterView(brakBinding.getRoot(), null, false);
        }
        binding.listWithDrugs.refreshDrawableState();

        return this.binding.getRoot();
    }



    private void createDrugAdapter() {
        Recipe recipe = null;
        // The recipe stays null when the argument is absent, and the adapter receives null.
        if (getArguments() != null && getArguments().containsKey("recipe")) {
            recipe = (Recipe) getArguments().getParcelable("recipe");
        }
        // A visit argument takes precedence over a patient argument; with neither, drugAdapter is
        // not assigned here.
        if (getArguments().containsKey("visit")) {
            this.drugAdapter = new RecipeDrugForSelectAdapter((NavigateActivity) getActivity(), (Visit) getArguments().getParcelable("visit"), recipe);
        } else if (getArguments().containsKey("patient")) {
            this.drugAdapter = new RecipeDrugForSelectAdapter((NavigateActivity) getActivity(), (Patient) getArguments().getParcelable("patient"), recipe);
        }
    }

    public void onResume() {
        super.onResume();
        NavigateActivity baseActivity = (NavigateActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showNavigationAsArrow(true);
            baseActivity.changeLogoToText("", View.GONE, Gravity.END, R.color.white);
        }
        // Turning on the options menu here leads to onPrepareOptionsMenu, which opens the drug
        // search.
        setHasOptionsMenu(true);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
