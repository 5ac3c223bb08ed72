package com.draralia.drwidget_gabinet.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;

/**
 * The licence and about screens (navLicenseFragment, navAuthorFragment): shows the layout passed
 * as "VIEW_KEY" under the toolbar title passed as "title".
 */
public class InfoViewFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt("VIEW_KEY"), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigateActivity) requireActivity()).showNavigationAsArrow(true);
        ((NavigateActivity) requireActivity()).changeLogoToText(requireArguments().getString("title", "").toUpperCase(), 8, Gravity.END, R.color.drwCorporateTextColor);
    }
}
