/*
 * Shows a patient's visit history as a paged list and lets the user start a new visit for that
 * patient. Pages are loaded through GetVisitHistory. The first request is built from the core URL,
 * the visit-history path with the patient id and token filled in, and a page size of
 * DEFAULT_VISIT_COUNT. The string each startSync call returns is stored in nextUrl and used to
 * load the next page when the list reaches its end. Pull-to-refresh clears the adapter and nextUrl
 * and starts again from the first page. nextUrl is kept across recreation through the saved state,
 * and navController is assigned in onResume, which createVisit depends on.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.VisitHistoryAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.HistoryVisitListBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.visits.GetVisitHistory;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class VisitHistoryFragment extends BaseFragment {
    /**
     * Appended as page_size to the first request only; later pages use whatever URL nextUrl holds.
     */
    public static int DEFAULT_VISIT_COUNT = 10;
    //gui
    private HistoryVisitListBinding binding;

    //globals
    private Globals globals;
    private NavController navController;

    //state keys
    private static final String NEXT_URL = "nextUrl";
    /**
     * URL of the next page to fetch. Null, an empty string or the literal text "null" all mean
     * there is no further page, and every check below tests all three.
     */
    private String nextUrl = null;

    /**
     * Kept across view rebuilds, because onCreateView creates an adapter only while this field is
     * null, so rows already loaded stay when the view is inflated again.
     */
    private VisitHistoryAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA WIZYT PACJENTA";
        super.onCreate(savedInstanceState);
        // The Application object is used as Globals; it holds the token, the environment flag and
        // the new-visit draft fields that createVisit resets.
        globals = (Globals) requireActivity().getApplication();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem's result is used without a null check, so the searchPatients item must exist in
        // the menu this fragment receives.
        if(getActivity() != null) ((NavigateActivity)getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the paging position is saved; the rows themselves are not in the bundle.
        outState.putString(NEXT_URL, nextUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            nextUrl = savedInstanceState.getString(NEXT_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        binding = HistoryVisitListBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        // Refresh resets paging. Clearing the rows and nextUrl makes the next load fetch the first
        // page instead of appending to the old list.
        binding.swipeContainerVisitHistory.setOnRefreshListener(() -> {
            adapter.clearData();
            nextUrl = null;
            updateVisitHistoryIfIsNetwork(binding.progressBarZzz);
        });
        binding.swipeContainerVisitHistory.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color);

        // Placeholder that the adapter shows when it has no rows. It is made non-clickable and
        // padded 50 px on the left and right.
        BrakLayoutBinding noElementsBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout linearLayout = noElementsBinding.getRoot();
        linearLayout.setClickable(false);
        noElementsBinding.title.setText(R.string.noVisitHistory);
        noElementsBinding.subtitle.setText(R.string.toRefreshPullDown);
        linearLayout.setPadding(50,0,50,0);


        if (adapter == null) {
            adapter = new VisitHistoryAdapter((NavigateActivity) getActivity());
        }
        binding.listViewVisitHistory.setAdapter(adapter);
        // An adapter with no rows is given an empty list and the ListView before the empty
        // placeholder is attached.
        if (adapter.getCount() == 0) {
            adapter.setData(new ArrayList<>(), binding.listViewVisitHistory);
        }
        adapter.setEmptyListView(linearLayout);

        binding.addVisitButton.setOnClickListener(view -> createVisit());

        // onScrollStateChanged loads the next page on either of two triggers, and both require a
        // usable nextUrl. The first is that the list is idle and cannot scroll further down. The
        // second is that the last visible row is the adapter's last item; for example, with 10
        // rows loaded, position 9 being visible triggers a load. onScroll only shows the progress
        // bar under similar conditions and never fetches.
        binding.listViewVisitHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (nextUrl != null && !nextUrl.isEmpty() && !nextUrl.equals("null") &&
                        (!absListView.canScrollList(2) && scrollState == SCROLL_STATE_IDLE))
                    getNextVisits();
                else if (nextUrl != null && !nextUrl.isEmpty() && !nextUrl.equals("null") &&
                        binding.listViewVisitHistory.getLastVisiblePosition() == adapter.getCount() - 1)
                    getNextVisits();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (nextUrl != null && !nextUrl.isEmpty() && !nextUrl.equals("null") &&
                        (!absListView.canScrollList(2) ||
                                binding.listViewVisitHistory.getLastVisiblePosition() == adapter.getCount() - 1))
                    binding.progressBarZzz.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    /**
     * Resets every new-visit draft field in Globals, so nothing from an earlier draft carries
     * over. When arguments exist, the patient from them becomes the visit's patient. It then
     * navigates to the add-visit screen with form_pat_card set to true.
     */
    private void createVisit() {
        if(getArguments() != null)
            globals.setPatientToAddVisit(getArguments().getParcelable("patient"));
        globals.setOfficeToNewVisit(null);
        globals.getTypesToNewVisit().clear();
        globals.setNoteForNewVisit(null);
        globals.setVisitKind(null);
        globals.setSpecToNewVisit(null);
        globals.setNewVisitStartCalendar(Calendar.getInstance());
        globals.setNewVisitEndCalendar(Calendar.getInstance());
        globals.setNewVisitEndCalendar(null);
        globals.setFromVisitList(false);
        globals.setDoctorToNewVisit(null);

        globals.setNfzForNewVisit(null);
        globals.setNoteForNewVisit(null);
        globals.setRecipeIdForVisit(-1L);

        Bundle bundle = new Bundle();
        bundle.putBoolean("form_pat_card",true);
        navController.navigate(R.id.navAddVisit, bundle);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Requests the first page while the adapter is still empty; otherwise it only hides the
     * progress bar.
     */
    @Override
    protected void onPostExecute(final Object result) {
        if (adapter.getCount() == 0) {
            updateVisitHistoryIfIsNetwork(binding.progressBarZzz);
        } else binding.progressBarZzz.setVisibility(View.GONE);
    }

    /**
     * Without a network, no request is made and both the progress bar and the swipe spinner are
     * stopped, so the screen does not keep showing a loading state.
     */
    private void updateVisitHistoryIfIsNetwork(ProgressBar progressBar){
        if (Utils.isNetworkAvailable(getActivity())) {
            getVisitHistory();
        } else {
            Toast.makeText(getActivity(),getString(R.string.no_connection),Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            binding.swipeContainerVisitHistory.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if(navigateActivity != null){
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.visitHistory).toUpperCase(), View.GONE,Gravity.END,R.color.green);
        }
        // createVisit navigates through this controller, so the add button depends on this
        // assignment having run.
        navController = NavHostFragment.findNavController(this);
        setHasOptionsMenu(true);
    }

    /**
     * Needs a network, a token and arguments. With patient id 42 and a page size of 10, the URL is
     * the core URL, then the path with ##PATIENT_ID## replaced by 42 and ##TOKEN## by the token,
     * then "&page_size=10". A missing patient puts id 0 into the URL. The first page passes 0 as
     * the position argument.
     */
    private void getVisitHistory() {
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null && getArguments() != null) {
            Patient patient = getArguments().getParcelable("patient");
            int patientId = patient != null ? patient.getId() : 0;
            nextUrl = new GetVisitHistory((NavigateActivity) getActivity(), globals, binding.swipeContainerVisitHistory,
                    binding.listViewVisitHistory, adapter, patient, 0, binding.progressBarZzz)
                    .startSync(String.format("%s%s&page_size=%s",
                            Urls.chooseProperlyCore(globals.isProd()), Urls.GET_VISIT_HISTORY.replace("##PATIENT_ID##", String.valueOf(patientId)).replace("##TOKEN##", globals.getToken()), DEFAULT_VISIT_COUNT),
                            GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
        } else  {
            // A missing token logs the user off. Any other failed precondition, including missing
            // arguments, shows the no-connection toast.
            if (globals.getToken() == null) MainActivity.logOff(getActivity(), globals, true);
            else
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the page at nextUrl only when the arguments contain a patient. It passes the first
     * visible position plus 2 to GetVisitHistory and stores the returned string as the new
     * nextUrl. Any exception is printed and reported to Sentry, with the URL when one is known.
     */
    private void getNextVisits() {
        try {
            Log.d("NEXT_URL", nextUrl);
            if (getArguments() != null && getArguments().containsKey("patient")) {
                    Patient patient = getArguments().getParcelable("patient");
                    nextUrl = new GetVisitHistory((NavigateActivity) getActivity(), globals, binding.swipeContainerVisitHistory,
                            binding.listViewVisitHistory, adapter, patient, binding.listViewVisitHistory.getFirstVisiblePosition() + 2, binding.progressBarZzz)
                            .startSync(nextUrl,GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            if (nextUrl != null)
                params.put("url", nextUrl);
            SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), e, "Dokumenty", "Błąd pobierania informacji o dokumentach lekarza", params);
        }
    }
}
