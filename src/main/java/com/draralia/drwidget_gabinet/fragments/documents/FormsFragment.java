/*
 * Lists the filled forms of a visit, reloading them on every resume and on pull-to-refresh, and
 * stores a safe-mode switch in shared preferences. onCreateView builds the adapter once from the
 * "visit" argument, together with an empty-state view. It binds the adapter to the list with the
 * fragment's own forms list and wires the refresh gesture and the switch. updateFormsIfIsNetwork
 * gates getForms on connectivity; getForms builds the visit-specific URL and hands the list,
 * refresh container and adapter to GetForms. A missing token logs the user off instead of loading.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.documents.FormsAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.FormsListBinding;
import com.draralia.drwidget_gabinet.entity.Form;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.documents.GetForms;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;

/**
 * List of all filled forms of patient
 */

public class FormsFragment extends BaseFragment {

    /**
     * One list instance for the fragment's lifetime, handed to the adapter through setData on each
     * view creation.
     */
    private final ArrayList<Form> forms = new ArrayList<>();
    private FormsListBinding binding;
    /**
     * Kept across view recreation, so it is built only once per fragment instance.
     */
    private FormsAdapter adapter;
    private Globals globals;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA FORMULARZY";
        super.onCreate(savedInstanceState);
        // The fragment is attached during onCreate, so requireActivity does not throw here.
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The arrow icon is set again every time the menu is prepared.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FormsListBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        // The pull gesture takes the same path as onResume: a connectivity check, then getForms.
        binding.swipeContainerForms.setOnRefreshListener(this::updateFormsIfIsNetwork);
        // Four identical colours give a single-colour refresh spinner.
        binding.swipeContainerForms.setColorSchemeResources(R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);

        // Inflated without attaching to the container; the adapter uses it as the empty-list
        // placeholder.
        com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding bindingBrakList = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout emptyList = bindingBrakList.getRoot();
        // Not clickable, so the placeholder does not consume taps.
        emptyList.setClickable(false);
        bindingBrakList.title.setText(R.string.noFilledForms);
        bindingBrakList.subtitle.setText(R.string.toRefreshPullDown);
        // Padding is given in raw pixels, not dp.
        emptyList.setPadding(50, 0, 50, 0);

        // Set up the user interface
        if (adapter == null && getArguments() != null && getArguments().containsKey("visit")) {
            adapter = new FormsAdapter(globals, (NavigateActivity) getActivity(), getArguments().getParcelable("visit"));
            adapter.setEmptyListView(emptyList);
        }
        binding.listViewForms.setAdapter(adapter);
        adapter.setData(forms, binding.listViewForms);

        boolean isSafeMode = false;
        if (getActivity() != null) {
            // Private "GABINET" preferences; IS_SAFE_MODE defaults to false when never written.
            SharedPreferences globalStorage = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            isSafeMode = globalStorage.getBoolean("IS_SAFE_MODE", false);
        }
        binding.safeSettings.setChecked(isSafeMode);

        // The click fires after the switch toggles, so isChecked already holds the new state;
        // apply writes asynchronously.
        binding.safeSettings.setOnClickListener(v -> {
            SharedPreferences globalStorage = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = globalStorage.edit();
            editor.putBoolean("IS_SAFE_MODE", binding.safeSettings.isChecked());
            editor.apply();
        });
        return rootView;
    }

    private void updateFormsIfIsNetwork() {
        if (Utils.isNetworkAvailable(getActivity())) {
            getForms();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.formsTitle).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
        // Enabled in onResume rather than onCreate, so the menu callbacks start only once the
        // fragment is resumed.
        setHasOptionsMenu(true);

        // Forms are reloaded on every resume, including the first.
        updateFormsIfIsNetwork();
    }

    /**
     * Get list of filled forms based on visitId.
     * Results are shown in @binding.listViewForms
     */
    private void getForms() {
        // All three conditions must hold; otherwise a null token logs off, and any other failure,
        // including missing arguments while online, shows the no_connection toast.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null && getArguments() != null) {
            try {
                Visit visit = getArguments().getParcelable("visit");

                if (visit != null) {
                    // For visit id 15, ##VISIT_ID_VALUE## becomes "15" and ##TOKEN## is replaced
                    // by the current token, appended to the core base.
                    new GetForms(getActivity(), globals, binding.listViewForms, binding.swipeContainerForms, adapter).
                            startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_FORMS
                                    .replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))
                                    .replace("##TOKEN##", globals.getToken())), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                }

            } catch (Exception e) {
                // Failures are only printed; the list keeps its previous contents.
                e.printStackTrace();
            }
        } else {
            if (globals.getToken() == null) {
                // A missing token ends the session instead of loading.
                MainActivity.logOff(getActivity(), globals, true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates; the fragment saves no state of its own.
        super.onSaveInstanceState(outState);
    }
}
