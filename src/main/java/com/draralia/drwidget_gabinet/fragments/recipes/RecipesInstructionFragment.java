/*
 * Displays a static information screen about prescriptions from its layout, with a back arrow, an
 * upper-case title and the patient search menu item hidden.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.RecipesInstructionBinding;

public class RecipesInstructionFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super so the value is already set while the base class's onCreate runs.
        firebaseScreenName = "TEKSTY INFORMACYJNE";
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again so the search item is hidden
        // here; the arrow is switched off in this block and back on below, so it ends up shown.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.recipeInfoTitle).toUpperCase(), View.GONE,
                    Gravity.END, R.color.white);
        }

        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecipesInstructionBinding recipesInstructionBinding = RecipesInstructionBinding.inflate(inflater, container, false);

        return recipesInstructionBinding.getRoot();
    }
}
