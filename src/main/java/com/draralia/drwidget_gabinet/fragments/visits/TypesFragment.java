/*
 * Lets the user pick visit types for a new visit from a list loaded from the server. The adapter's
 * data is the fragment's own types list, which nothing in this class adds to, while GetTypes
 * receives the adapter and is started on each resume and on each pull when online. The request URL
 * takes doctor and office ids from the fragment arguments. The confirm button only navigates back,
 * whereas cancel first clears globals.getTypesToNewVisit(), so only confirming keeps whatever that
 * shared list holds.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.TypesAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.VisitTypesListBinding;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.model.visits.GetTypes;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class TypesFragment extends BaseFragment {
    private TypesAdapter adapter;
    private Globals globals;
    /**
     * Passed to the adapter on each onCreateView; final, and not filled anywhere in this class.
     */
    private final ArrayList<VisitType> types = new ArrayList<>();
    private VisitTypesListBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "WYBIERZ TYP WIZYTY";
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = VisitTypesListBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();
        binding.swipeContainerTypes.setOnRefreshListener(this::updateTypesIfIsNetwork);
        binding.swipeContainerTypes.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);
        // Confirming just goes back; the shared selection list is left as it is.
        binding.addType.setOnClickListener(view -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        BrakLayoutBinding brakLayoutBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout noTypesView = brakLayoutBinding.getRoot();
        noTypesView.setClickable(false);
        brakLayoutBinding.title.setText(R.string.noTypes);
        brakLayoutBinding.subtitle.setText(R.string.toRefreshPullDown);
        noTypesView.setPadding(50, 0, 50, 0);

        // The empty view is set only when the adapter is first created, so later views reuse the
        // placeholder from the first inflation.
        if (adapter == null) {
            adapter = new TypesAdapter(getActivity(), globals);
            adapter.setEmptyListView(noTypesView);
        }
        binding.listViewType.setAdapter(adapter);
        adapter.setData(types, binding.listViewType);
        // Clears the shared selections before going back, so a cancelled pick leaves no types for
        // the new visit.
        binding.cancelAddTypes.setOnClickListener(view -> {
            globals.getTypesToNewVisit().clear();
            if (getActivity() != null) getActivity().onBackPressed();
        });
        return rootView;
    }

    private void updateTypesIfIsNetwork() {
        if (Utils.isNetworkAvailable(getActivity())) {
            getTypes();
        } else {
            binding.swipeContainerTypes.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is call when activity and fragment are resume. Updates visit types.
     */
    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            //show back arrow
            activity.showNavigationAsArrow(true);
        }
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.chooseType).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
        // Enabling the options menu here makes onPrepareOptionsMenu run and hide the search item
        // for this screen.
        setHasOptionsMenu(true);
        // Types are refetched on every resume when online.
        updateTypesIfIsNetwork();
    }

    private void getTypes() {
        // All three conditions must hold to send a request. With a token but no arguments, control
        // reaches the toast branch.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null && getArguments() != null) {
            try {
                // Bundle.getInt returns 0 for a missing key, so arguments holding DOCTOR_ID 12 but
                // no office key produce a URL with doctor 12 and office 0.
                String url = String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.GET_VISIT_TYPES.
                                replace("##DOCTOR_ID##", String.valueOf(getArguments().getInt("DOCTOR_ID"))).
                                replace("##OFFICE_ID_VALUE##", String.valueOf(getArguments().getInt("office"))).
                                replace("##TOKEN##", globals.getToken()));
                new GetTypes(getActivity(), globals, binding.listViewType, binding.swipeContainerTypes, adapter)
                        .startAsync(url);
            } catch (Exception e) {
                // Exceptions from building or starting the request are only printed.
                e.printStackTrace();
            }
        } else if (globals.getToken() == null) {
            // A missing token logs the user off whatever the network state.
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
