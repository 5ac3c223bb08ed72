package com.weldanor.libdrwidgetseries.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldanor.libdrwidgetseries.R;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

/**
 * The about part of a settings screen: its rate button opens this app's store page. Clicks on
 * other buttons go to the listener set with setOnUnknownButtonListener.
 */
public class AboutSectionFragment extends BaseFragment implements View.OnClickListener {

    private View.OnClickListener unknownButtonListener;

    public void setOnUnknownButtonListener(View.OnClickListener listener) {
        unknownButtonListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bRate) {
            rateApp();
        } else if (unknownButtonListener != null && unknownButtonListener != this) {
            // a subclass that is its own listener has already seen the click
            unknownButtonListener.onClick(view);
        }
    }

    private void rateApp() {
        String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
