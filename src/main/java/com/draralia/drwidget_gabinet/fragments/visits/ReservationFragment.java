/*
 * Lists visit reservations held on the shared Globals object and refreshes them from the server.
 * onCreate subscribes to a RefreshModel flag, so posting true there from elsewhere in the activity
 * triggers getReservations. onCreateView builds a ReservationAdapter seeded with
 * globals.getReservations() and a placeholder for an empty list. Pull-to-refresh, and any resume
 * while the adapter is empty, go through updateReservationsIfIsNetwork. When online,
 * getReservations starts a GetReservations request with the token in the URL, or logs off when no
 * token is stored. onBackPressed rebuilds the visits screen in list or tiles form according to a
 * stored preference.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.ReservationAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.ReservationListBinding;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.model.visits.GetReservations;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import org.jetbrains.annotations.NotNull;

public class ReservationFragment extends BaseFragment {
    private ReservationAdapter adapter;
    private Globals globals;
    private NavController navController;
    private ReservationListBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        firebaseScreenName = "REZERWACJE WIZYT";
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplication();
        // Fetches only on a true value; false emissions are ignored.
        Observer<Boolean> observer = isShouldRefresh -> {
            if (isShouldRefresh) {
                getReservations();
            }
        };
        // The RefreshModel is scoped to the activity and cached on the application object, so it
        // is created only when none is cached yet and is then shared.
        if (globals.getRefreshModel() == null) globals.setRefreshModel(new ViewModelProvider(requireActivity()).get(RefreshModel.class));
        // Registered with this fragment as the lifecycle owner.
        if (globals.getRefreshModel() != null) globals.getRefreshModel().shouldRefreshVisitReservations().observe(this, observer);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides two actions that do not apply to this list before the base class prepares the
        // menu.
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.closeErecipes);
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ReservationListBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        // Pulling down goes through the network check first, so an offline pull ends with a toast
        // instead of a request.
        binding.swipeContainerReservation.setOnRefreshListener(this::updateReservationsIfIsNetwork);

        // Colors of refresh indicator
        binding.swipeContainerReservation.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);

        // Placeholder shown by the adapter when there are no reservations, with a hint to pull
        // down to refresh.
        BrakLayoutBinding brakLayoutBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout noReservation = brakLayoutBinding.getRoot();
        noReservation.setClickable(false);
        brakLayoutBinding.title.setText(R.string.noReservations);
        brakLayoutBinding.subtitle.setText(R.string.toRefreshPullDown);
        noReservation.setPadding(50, 0, 50, 0);

        // A new adapter is built for each view and seeded from the cached reservations, so the
        // list shows at once without waiting for the network.
        adapter = new ReservationAdapter(getActivity());
        binding.reservationList.setAdapter(adapter);
        adapter.setEmptyListView(noReservation);
        adapter.setData(globals.getReservations(), binding.reservationList);

        return rootView;
    }

    private void updateReservationsIfIsNetwork() {
        // When offline, the spinner is stopped as well as showing the toast, because the pull
        // gesture started it.
        if (Utils.isNetworkAvailable(getActivity())) {
            getReservations();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            binding.swipeContainerReservation.setRefreshing(false);
        }
    }

    /**
     * This method is call when activity and fragment are resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stored here for onBackPressed, which needs a controller bound to this fragment.
        navController = NavHostFragment.findNavController(this);
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            //show back arrow
            activity.showNavigationAsArrow(true);
            activity.changeLogoToText(getString(R.string.reservations).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }
        setHasOptionsMenu(true);
        // Fetches only when nothing is shown: with 3 cached reservations, resuming makes no
        // request and the user must pull to refresh, while with 0 a request starts if online.
        if (adapter.getCount() == 0) updateReservationsIfIsNetwork();
    }

    //get reservations
    private void getReservations() {
        // A missing token sends the user to log off whatever the network state; only when a token
        // exists and the network is down does the toast branch run.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            try {
                // The URL is the core base chosen by isProd plus the reservations path with
                // ##TOKEN## replaced; the swipe container, adapter and list view are handed to
                // GetReservations along with it.
                new GetReservations((NavigateActivity) getActivity(), globals, binding.swipeContainerReservation,
                        null, adapter, binding.reservationList)
                        .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_RESERVATIONS.replace("##TOKEN##", globals.getToken())));
            } catch (Exception e) {
                // Exceptions from building or starting the request are only printed.
                e.printStackTrace();
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            binding.swipeContainerReservation.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the adapter created in onCreateView, so it is null until the view has been created
     * once.
     */
    public ReservationAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBackPressed() {
        // The back target depends on VISIT_AS_LIST in the "GABINET" preferences, which defaults to
        // false. True goes to visitListFragment; false goes to visitTilesFragment.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        boolean asList = sharedPreferences.getBoolean(MenuListener.VISIT_AS_LIST, false);
        if (asList) {
            // Popping the target inclusively and then navigating to it puts a fresh instance of
            // the visits screen above whatever was below the old one.
            navController.popBackStack(R.id.visitListFragment, true);
            navController.navigate(R.id.visitListFragment);
        } else {
            navController.popBackStack(R.id.visitTilesFragment, true);
            navController.navigate(R.id.visitTilesFragment);
        }
    }
}
