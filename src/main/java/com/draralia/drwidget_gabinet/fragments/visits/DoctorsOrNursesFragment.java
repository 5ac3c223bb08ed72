/*
 * Shows the workers a doctor or nurse is picked from and reloads them on every resume and on
 * swipe-to-refresh. Both paths go through updateDoctorsIfIsNetwork, which checks connectivity
 * before getDoctors builds the tokenised URL and starts GetWorkers with the list view and refresh
 * container. The DoctorAdapter is created once and reused across view recreations, and the toolbar
 * search view filters it only when a query is submitted.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.DoctorAdapter;
import com.draralia.drwidget_gabinet.databinding.DoctorsListBinding;
import com.draralia.drwidget_gabinet.model.GetWorkers;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class DoctorsOrNursesFragment extends BaseFragment
{
    private DoctorsListBinding binding;
    private DoctorAdapter workerAdapter;
    /**
     * Last submitted query; it is passed to the adapter filter but never written to the
     * saved-state bundle.
     */
    private String toSearch;
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the screen name is already set while the base class's
        // onCreate runs.
        firebaseScreenName = "WYBIERZ LEKARZA/PIELEGNIARKE";
        super.onCreate(savedInstanceState);
        this.globals = (Globals)requireActivity().getApplication();
    }

    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.searchPatients);
        item.setVisible(false);
        SearchView searchView = (SearchView)item.getActionView();
        if(searchView != null)
        {
            searchView.setQueryHint(getString(R.string.workerListSearchHint));
            item.setOnMenuItemClickListener(item1 -> false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                public boolean onQueryTextSubmit(String search)
                {
                    toSearch = search;
                    // Creates the adapter if onCreateView has not done so yet, so the filter call
                    // never runs on null.
                    if(workerAdapter == null)
                        workerAdapter = new DoctorAdapter(getActivity(), globals);
                    workerAdapter.getFilter().filter(toSearch);
                    return true;
                }

                public boolean onQueryTextChange(String newText)
                {
                    // Typing alone does not filter the list; only onQueryTextSubmit applies the
                    // query.
                    return true;
                }
            });
            // Clears any old text without submitting it, expands the view and drops focus so the
            // keyboard does not open.
            searchView.setQuery("", false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
        super.onPrepareOptionsMenu(menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.binding = DoctorsListBinding.inflate(inflater, container, false);
        this.binding.swipeContainerDoctors.setOnRefreshListener(this::updateDoctorsIfIsNetwork);
        this.binding.swipeContainerDoctors.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);
        // Only created when null, so a recreated view gets the same adapter instance.
        if(this.workerAdapter == null)
            this.workerAdapter = new DoctorAdapter(getActivity(), globals);
        this.binding.listViewDoctors.setAdapter(this.workerAdapter);
        return binding.getRoot();
    }

    /**
     * Shared by swipe-to-refresh and onResume; when offline it stops the swipe spinner and shows a
     * no-connection toast instead of calling getDoctors.
     */
    private void updateDoctorsIfIsNetwork()
    {
        if(Utils.isNetworkAvailable(getActivity()))
            getDoctors();
        else
        {
            this.binding.swipeContainerDoctors.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        NavigateActivity activity = (NavigateActivity) getActivity();
        if(activity != null)
        {
            activity.showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.doctor).toUpperCase(), View.GONE, Gravity.END, R.drawable.patient_text);
        }
        // Runs on every resume, so coming back to this screen refetches the workers when online.
        updateDoctorsIfIsNetwork();
    }

    private void getDoctors()
    {
        // The network is checked again here. A missing token leads to logOff whether or not the
        // device is online, and only an online call with a token reaches the request.
        if(Utils.isNetworkAvailable(getActivity()) && (this.globals.getToken() != null))
        {
            GetWorkers orderedVisitsFragment = new GetWorkers(getActivity(), this.globals, this.binding.listViewDoctors, this.binding.swipeContainerDoctors, null, true);
            // The core base chosen by isProd is followed by GET_WORKERS with its ##TOKEN## marker
            // replaced by the session token.
            String calledUrl = String.format("%s%s", Urls.chooseProperlyCore(this.globals.isProd()), Urls.GET_WORKERS.replace("##TOKEN##", this.globals.getToken()));
            orderedVisitsFragment.startAsync(calledUrl);
        }
        else if((this.globals.getToken() == null))
            MainActivity.logOff(getActivity(), this.globals, true);
        else
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
