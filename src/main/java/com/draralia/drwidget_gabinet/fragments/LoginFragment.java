/*
 * Shows a login form and hands the credentials to the hosting MainActivity, which runs the login;
 * nothing is sent while either field is empty. While the screen is resumed, the toolbar shows a
 * title instead of the up arrow, every menu position is disabled and every options-menu item is
 * hidden. The register button only opens the registration site through an ACTION_VIEW intent. The
 * view binding lives from onCreateView to onDestroyView and is the fragment's only state, read by
 * logIn when the button is tapped.
 */
package com.draralia.drwidget_gabinet.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.LoginFragmentBinding;
import com.draralia.drwidget_gabinet.firebase.FirebaseScreens;
import com.draralia.drwidget_gabinet.model.logging.LoginOnServer;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

/**
 * The login screen: login and password, then MainActivity logs in and opens the visits home.
 */
public class LoginFragment extends BaseFragment {

    private LoginFragmentBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen name is already in place while the base class's
        // onCreate runs.
        firebaseScreenName = FirebaseScreens.LOGOWANIE;
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment and can hide the menu
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LoginFragmentBinding.inflate(inflater, container, false);
        binding.loginButtonM.setOnClickListener(v -> logIn());
        binding.registerButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.REGISTER_SITE_URL))));
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) requireActivity();
        activity.showNavigationAsArrow(false);
        activity.changeLogoToText(getString(R.string.logging).toUpperCase(), View.VISIBLE, Gravity.END, R.color.white);
        activity.enableAllMenuPositions(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Every item is hidden, whatever the activity put in the menu, so no menu action can be
        // reached before logging in.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not keep the destroyed view; logIn runs only from the
        // button, so it never sees a null binding.
        binding = null;
    }

    private void logIn() {
        // The login is trimmed, but the password keeps any leading or trailing spaces.
        String login = binding.loginField.getText().toString().trim();
        // A null text counts as an empty password, which the check below rejects.
        String password = binding.passwordField.getText() != null ? binding.passwordField.getText().toString() : "";
        if (login.isEmpty() || password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.no_login_or_password, Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.hideKeyboard(binding.getRoot(), requireContext());
        MainActivity activity = (MainActivity) requireActivity();
        activity.logIn(new LoginOnServer(activity, (Globals) activity.getApplication(), login, password, false));
    }
}
