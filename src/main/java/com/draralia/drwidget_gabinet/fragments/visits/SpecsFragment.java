/*
 * Shows the specialties held on the shared Globals object through a SpecsAdapter. onCreate takes
 * globals from the application, and onCreateView binds the adapter and feeds it
 * globals.getSpecialties() each time the view is built. onResume sets the toolbar back arrow and
 * title. No request is made here; the swipe container is only given its colours.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.visits.SpecsAdapter;
import com.draralia.drwidget_gabinet.databinding.SpecsListBinding;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.jetbrains.annotations.NotNull;

public class SpecsFragment extends BaseFragment {
    private SpecsAdapter adapter;
    private Globals globals;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "WYBIERZ SPECJALIZACJE";
        super.onCreate(savedInstanceState);
        // onCreateView reads specialties from globals, so it relies on this assignment having run.
        if (getActivity() != null) globals = (Globals) getActivity().getApplication();

    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the search and empty menu items before the base class prepares the menu.
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.emptyMenu);
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpecsListBinding binding = SpecsListBinding.inflate(inflater, container, false);
        LinearLayout rootView = binding.getRoot();
        // Colors of refresh indicator
        binding.swipeContainerSpecs.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);

        // The adapter survives view recreation, but its data is reset from globals on every
        // onCreateView, so changes to the specialties show the next time the view is built.
        if (adapter == null) {
            adapter = new SpecsAdapter(getActivity(), globals);
        }
        binding.listViewSpecs.setAdapter(adapter);
        adapter.setData(globals.getSpecialties());

        return rootView;
    }

    /**
     * This method is call when activity and fragment are resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only touches the toolbar when attached to an activity, which is cast to NavigateActivity
        // for the arrow and title calls.
        if (getActivity() != null) {
            //show back arrow
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.specName).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
