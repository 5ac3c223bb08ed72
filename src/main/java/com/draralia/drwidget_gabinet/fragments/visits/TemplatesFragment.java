/*
 * Shows visit templates with a text filter and pull-to-refresh. onCreateView keeps one
 * TemplatesAdapter across view recreation and connects the search field to the adapter's filter.
 * Every resume and every pull go through updateTemplatesIfIsNetwork. When online, getTemplates
 * starts a GetTemplates request that receives the list view and swipe container rather than the
 * adapter. A failure to start the request is reported through the error-logging helper, and a
 * missing token logs the user off.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.TemplatesAdapter;
import com.draralia.drwidget_gabinet.databinding.TemplateListBinding;
import com.draralia.drwidget_gabinet.model.visits.GetTemplates;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class TemplatesFragment extends BaseFragment {
    private TemplatesAdapter adapter;
    private Globals globals;
    private TemplateListBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "SZABLON WIZYTY";
        super.onCreate(savedInstanceState);
        // onCreateView passes globals into the adapter, so it relies on this assignment having
        // run.
        if (getActivity() != null) globals = (Globals) getActivity().getApplication();

    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Swaps the toolbar arrow for a clear icon and hides the search and empty menu items on
        // this screen.
        if (getActivity() != null) ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.ic_baseline_clear_24);
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.emptyMenu);
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TemplateListBinding.inflate(inflater, container, false);
        LinearLayout rootView = binding.getRoot();
        binding.swipeContainerTemplates.setOnRefreshListener(this::updateTemplatesIfIsNetwork);

        // Colors of refresh indicator
        binding.swipeContainerTemplates.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);

        // Created once per fragment instance; a recreated view rebinds the same adapter, which
        // keeps its data and filter.
        if (adapter == null) {
            adapter = new TemplatesAdapter((NavigateActivity) getActivity(), globals);
        }
        binding.listViewTemplate.setAdapter(adapter);
        // The editor action only hides the keyboard; returning false leaves the default action
        // handling in place.
        binding.searcherTemp.setOnEditorActionListener((v, actionId, event) -> {
            Utils.hideKeyboard(binding.searcherTemp, getActivity());
            return false;

        });
        binding.searcherTemp.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters with the whole current text on every change; typing "ab" filters first
                // with "a", then with "ab".
                if(adapter != null && adapter.getFilter() != null) adapter.getFilter().filter(s);
            }
        });
        return rootView;
    }

    /**
     * When offline, a toast is shown and the refresh indicator is stopped.
     */
    private void updateTemplatesIfIsNetwork() {
        // When offline, the refresh indicator is stopped so a pull does not leave it spinning.
        if (Utils.isNetworkAvailable(getActivity())) {
            getTemplates();
        } else {
            binding.swipeContainerTemplates.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is call when activity and fragment are resume. Updates templates.
     */
    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            //show back arrow
            activity.showNavigationAsArrow(true);
            activity.changeLogoToText(getString(R.string.chooseTemplate).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
        // Refetches on every resume when online, even if templates are already shown.
        updateTemplatesIfIsNetwork();
    }

    private void getTemplates() {
        // A missing token logs the user off whatever the network state. The final toast branch
        // runs only when the connection is lost between this check and the one in
        // updateTemplatesIfIsNetwork.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            try {
                // The URL is the core base chosen by isProd plus the templates path with ##TOKEN##
                // replaced by the stored token.
                new GetTemplates(getActivity(), globals, binding.listViewTemplate, binding.swipeContainerTemplates)
                        .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_TEMPLATES.replace("##TOKEN##", globals.getToken())));
            } catch (Exception e) {
                e.printStackTrace();
                // The report carries no extra fields; the two strings label the screen and the
                // message for the error logger.
                HashMap<String, String> additionalFields = new HashMap<>();
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Szablony", "Błąd pobierania szablonów",
                        additionalFields);
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else { 
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
