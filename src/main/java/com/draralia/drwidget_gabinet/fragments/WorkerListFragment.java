/*
 * Lists workers in a swipe-to-refresh list view backed by a WorkerAdapter, and reloads them from
 * the server on every resume and every pull to refresh. Both triggers go through
 * updateWorkersIfIsNetwork, which checks connectivity and then calls getWorkers. getWorkers builds
 * the GET_WORKERS URL from the token in the shared Globals and hands a GetWorkers task the list
 * view and refresh container from the binding; a missing token logs the user off instead. The
 * adapter is created by whichever of onCreateView or a search submit runs first, and submitted
 * search text goes to its filter.
 */
package com.draralia.drwidget_gabinet.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.WorkerAdapter;
import com.draralia.drwidget_gabinet.databinding.WorkersListBinding;
import com.draralia.drwidget_gabinet.model.GetWorkers;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class WorkerListFragment extends BaseFragment {

    private Globals globals;
    private String toSearch;

    private WorkerAdapter workerAdapter;
    private WorkersListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the screen name is already set when the base class's
        // onCreate runs.
        firebaseScreenName = "WYBIERZ LEKARZA DO KALENDARZA";

        super.onCreate(savedInstanceState);

        // Globals holds the token and environment flag that getWorkers reads, and it is passed to
        // the adapter, so it must be set here before onCreateView builds that adapter.
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        //Wyłączamy używanie elementu menu związanego z wyszukiwaniem pacjentów
        MenuItem menuItem = menu.findItem(R.id.searchPatients);
        // The item is hidden, yet its SearchView is still configured below, so the hint and query
        // listener are in place if the item is ever shown.
        menuItem.setVisible(false);

        //Inicjalizacja widżetu wyboru lekarza
        SearchView searchPatient = (SearchView) menuItem.getActionView();

        if(searchPatient != null){

            //Inicjalizacja hintu pomocniczego
            searchPatient.setQueryHint(getString(R.string.workerListSearchHint));

            //Akcja wywoływana po kliknięciu elementu menu, samo kliknięcie nie jest tu obsługiwane
            menuItem.setOnMenuItemClickListener(item -> false);

            //Akcja wywoływana po wpisaniu czegos w searchboxa
            searchPatient.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // The submitted text is kept in the field and then passed on to the adapter's
                    // filter.
                    toSearch = query;

                    //Jeśli nie mamy utworzonego obiektu szukającego, to go tworzymy
                    if(workerAdapter == null){

                        // The null check reuses the adapter made in onCreateView, which is the
                        // instance attached to the list view; filtering a new instance would not
                        // change what the list shows.
                        workerAdapter = new WorkerAdapter((NavigateActivity) getActivity() , globals);
                    }

                    //Uruchamiamy wyszukiwanie
                    workerAdapter.getFilter().filter(toSearch);

                    return true;

                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone filters nothing; filtering runs only on submit, and returning
                    // true marks the text change as handled.
                    return true;
                }
            });

            //Czyszczenie zapytania i rozwinięcie searchboxa bez fokusu
            searchPatient.setQuery("", false);
            searchPatient.setIconified(false);
            searchPatient.clearFocus();

        }

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inicjalizacje potrzebne do ustawienia widoku na ekranie
        binding = WorkersListBinding.inflate(inflater, container, false);
        LinearLayout rootView = binding.getRoot();

        // The fragment instance can outlive its view, so the null check keeps one adapter across
        // view recreation instead of replacing it each time.
        if(workerAdapter == null) workerAdapter = new WorkerAdapter((NavigateActivity) getActivity(), globals);

        //Inicjalizacka odświeżenia
        binding.swipeContainerWorkers.setOnRefreshListener(this::updateWorkersIfIsNetwork);
        // The same colour is given four times, so the refresh indicator shows a single colour.
        binding.swipeContainerWorkers.setColorSchemeResources(R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color);

        binding.listViewWorkers.setAdapter(workerAdapter);

        return rootView;
    }

    private void updateWorkersIfIsNetwork(){

        //Pobieramy lekarzy, jeśli mamy network
        if (Utils.isNetworkAvailable(getActivity())) {

            getWorkers();
        }
        else {

            // Without a connection only a short toast appears; the list keeps whatever it already
            // shows.
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The workers are fetched again on every resume, so coming back to this screen always reloads
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null){

            //Pilująć buttony na ToolBarze
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText("", View.GONE, Gravity.END, R.color.white);
        }

        //Pobieranie lekarzy
        updateWorkersIfIsNetwork();

    }

    /**
     * Connectivity is checked again here. The branch order means a null token logs the user off
     * even when offline, and the no-connection toast is shown only when a token exists.
     */
    private void getWorkers(){

        //Pobieramy lekarzy, jeśli mamy network
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {

            // binding must already be set; this holds for both callers, since onResume follows
            // onCreateView and the refresh listener is attached inside onCreateView.
            GetWorkers workers = new GetWorkers(getActivity(), globals, binding.listViewWorkers, binding.swipeContainerWorkers, null, false);
            // The base address from Urls.chooseProperlyCore depends on globals.isProd(), and
            // ##TOKEN## in GET_WORKERS is replaced by the current token. With token "t1", the
            // result is the base followed by the path with "t1" in place of the marker.
            workers.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_WORKERS.replace("##TOKEN##", globals.getToken())));
        }
        else if(globals.getToken() == null){

            MainActivity.logOff(getActivity(), globals, true);
        }
        else {

            Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only delegates to the base class; no list or search state is saved, so after recreation the
     * list is filled by the next fetch in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
