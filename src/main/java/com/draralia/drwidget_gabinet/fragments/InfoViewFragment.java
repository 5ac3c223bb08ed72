package com.draralia.drwidget_gabinet.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;

/**
 * The licence and about screens (navLicenseFragment, navAuthorFragment): shows the layout passed
 * as "VIEW_KEY", with the app's name and version in its appInfo, under the toolbar title passed
 * as "title".
 */
public class InfoViewFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(requireArguments().getInt("VIEW_KEY"), container, false);
        // both layouts hold appInfo: the app's name and its version from the package
        try {
            String version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.appInfo)).setText(getString(R.string.app_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigateActivity) requireActivity()).showNavigationAsArrow(true);
        ((NavigateActivity) requireActivity()).changeLogoToText(requireArguments().getString("title", "").toUpperCase(), View.GONE, Gravity.END, R.color.drwCorporateTextColor);
    }
}
