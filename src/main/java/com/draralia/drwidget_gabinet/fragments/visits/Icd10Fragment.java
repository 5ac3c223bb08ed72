/*
 * Runs a searchable, multiple-choice ICD-10 picker backed by Icd10Adapter. Text typed into the
 * search field is passed to the adapter's filter, and a "no results" layout serves as the
 * adapter's empty view and, at first, as a list footer. On back, the entries gathered in the
 * shared selected map are merged into the current visit's recognitions, which the visit screen
 * then shows. That screen clears the selected map before opening this one. navController is
 * assigned in onResume, and onBackPressed depends on it.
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
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.Icd10Adapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.Icd10ListBinding;
import com.draralia.drwidget_gabinet.utils.Globals;

public class Icd10Fragment extends BaseFragment {

    private NavController navController;
    private Globals globals;
    private Icd10Adapter adapter;
    private Icd10ListBinding binding;

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Read again here as well as in onCreate, so the adapter built below gets the
            // Application's Globals.
            globals = (Globals) getActivity().getApplication();
        }
        binding = Icd10ListBinding.inflate(inflater, container, false);
        final LinearLayout view = binding.getRoot();
        binding.listViewIcd10.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        binding.searcherIcd.setOnEditorActionListener((v, actionId, event) -> {
            Utils.hideKeyboard(v, getActivity());
            // Returning false leaves the editor action to its default handling after the keyboard
            // is hidden.
            return false;
        });
        createIcd10Adapter();
        binding.searcherIcd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change re-runs the adapter's filter on the full search text.
                if (adapter.getFilter() != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        binding.listViewIcd10.setAdapter(adapter);
        // This local binding shadows the field, which is why the lines below use this.binding for
        // the list and search views.
        BrakLayoutBinding binding = BrakLayoutBinding.inflate(inflater, container, false);
        final LinearLayout linearLayout = binding.getRoot();
        linearLayout.setClickable(false);
        binding.title.setText(R.string.noAnswerForSearch);
        binding.subtitle.setVisibility(View.GONE);
        binding.arrowDown.setVisibility(View.GONE);
        // Padding values are in pixels, not dp.
        linearLayout.setPadding(50, 0, 50, 0);
        adapter.setEmptyListView(linearLayout);
        // The footer is added only while the list has none and the search is empty, and it cannot
        // be selected.
        if (this.binding.listViewIcd10.getFooterViewsCount() == 0 && this.binding.searcherIcd.getText().toString().isEmpty()) {
            this.binding.listViewIcd10.addFooterView(linearLayout, null, false);
        }
        this.binding.searcherIcd.requestFocus();
        Utils.showKeyboardWithDelay(this.binding.searcherIcd, getActivity());
        return view;
    }

    @Override
    public void onBackPressed() {
        // Keys already in the recognitions get the state from the selection. This requires the
        // current visit details and their recognitions map to be non-null.
        globals.getActualVisitDetails().getRecognitions().putAll(globals.getSelected());
        Utils.hideKeyboard(getView(), getActivity());
        navController.popBackStack();
    }

    private void createIcd10Adapter() {
        // The adapter is kept across view recreation, but it stays tied to the list view it was
        // first built with.
        if (adapter == null) {
            adapter = new Icd10Adapter(getActivity(), globals, binding.listViewIcd10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Options menu participation is switched on here, each time the fragment resumes.
        setHasOptionsMenu(true);
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.chooseIcd10).toUpperCase(), View.GONE,
                    Gravity.END, R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "WYSZUKAJ ICD10";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

}
