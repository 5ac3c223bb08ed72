/*
 * Shows the clinic's patients in a ListView backed by a PatientAdapter whose rows come from the
 * list cached in the Globals application object, and a text field filters that adapter as the user
 * types. getPatients fetches the first page on view creation, on resume when Globals asks for a
 * reload, or on pull-to-refresh. Each fetch returns the next-page URL, which the scroll callbacks
 * pass to getNextPatients while no filter narrows the list. Both fetch paths skip their request
 * while Globals reports a fetch in progress, and nextUrl is kept in the saved instance state. On
 * resume, a PATIENT_TO_SEARCH argument fills the filter and, after a delay, opens a single
 * matching patient with the requested call, SMS or mail action.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.patients.PatientAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.PatientsListBinding;
import com.draralia.drwidget_gabinet.model.patients.GetPatients;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.HashMap;
import java.util.Map;

public class PatientListFragment extends BaseFragment {

    /**
     * Argument keys read in onResume: PATIENT_TO_SEARCH holds the filter text, and the mere
     * presence of PATIENT_TO_CALL, PATIENT_TO_SMS or PATIENT_TO_MAIL picks the action name handed
     * to clickPatient.
     */
    public static final String PATIENT_TO_CALL = "toCall";
    public static final String PATIENT_TO_MAIL = "toMail";
    public static final String PATIENT_TO_SMS = "toSms";
    public static final String PATIENT_TO_SEARCH = "toSearch";
    /**
     * Bundle key under which nextUrl is saved and restored, so paging can continue after the
     * fragment is recreated.
     */
    private static final String NEXT_URL = "nextUrl";
    private PatientsListBinding binding;
    private NavController navController;
    private PatientAdapter patientAdapter;
    private Globals globals;
    /**
     * URL of the next page as returned by the last GetPatients call; null, empty or the literal
     * text "null" all mean there is no further page, and both scroll callbacks test all three.
     */
    private String nextUrl;
    private String toSearch;
    /**
     * Pending messages on this handler are dropped on every filter edit.
     */
    private final Handler handler = new Handler();
    /**
     * Placeholder view the adapter shows when it has no rows; its title is hidden while the search
     * text is non-empty.
     */
    private BrakLayoutBinding brakBinding;

    /**
     * Page size for patient requests, read as a string from the "GABINET" preferences key
     * "loaded_patients_count". "50" is returned when the context is null or the key is absent, so
     * callers can splice the result into a URL without further checks.
     */
    public static String getDefaultPatientsCount(Context context) {
        if (context == null || context.getSharedPreferences("GABINET", Context.MODE_PRIVATE) == null
                || !context.getSharedPreferences("GABINET", Context.MODE_PRIVATE).contains("loaded_patients_count")) {
            return "50";
        }
        return context.getSharedPreferences("GABINET", Context.MODE_PRIVATE).getString("loaded_patients_count", "50");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the paging position before the base class saves its own state; it is read back in
        // onActivityCreated.
        outState.putString(NEXT_URL, nextUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // onActivityCreated runs after onCreateView, so a saved URL replaces any value
            // onCreateView assigned.
            nextUrl = savedInstanceState.getString(NEXT_URL);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.searchPatients);
        // The activity's patient-search menu item is hidden because this screen has its own search
        // field.
        item.setVisible(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // globals is also set in onCreate; it must be present before the count text and
            // adapter below read it.
            globals = (Globals) getActivity().getApplication();
        }
        binding = PatientsListBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();
        binding.patientCount.setText(String.valueOf(globals.getPatientCount()));
        binding.searcherPat.setOnEditorActionListener((v, actionId, event) -> {
            Utils.hideKeyboard(binding.searcherPat, getActivity());
            // Returning false lets the editor still run its default action after the keyboard is
            // hidden.
            return false;
        });
        binding.patientCountLayout.setVisibility(View.VISIBLE);
        binding.searcherPat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the adapter filter on the full text. Empty text restores the
                // "use the searcher" hint title. Otherwise the title is hidden, so an empty result
                // shows a blank placeholder. The placeholder is attached again after each edit.
                toSearch = s.toString();
                handler.removeCallbacksAndMessages(null);
                if (patientAdapter.getFilter() != null) {
                    patientAdapter.getFilter().filter(toSearch);
                    if (brakBinding != null) {
                        if (s.toString().isEmpty()) {
                            brakBinding.title.setText(R.string.useSearcherToFindPatient);
                            brakBinding.title.setVisibility(View.VISIBLE);
                        } else {
                            brakBinding.title.setVisibility(View.GONE);
                        }
                        patientAdapter.setEmptyListView(brakBinding.getRoot());
                    }
                }
            }
        });
        // The adapter lives on the fragment instance, so when only the view is recreated the new
        // ListView is attached to the existing adapter and its rows are kept. A new adapter starts
        // from the patients already cached in Globals.
        if (patientAdapter == null) {
            patientAdapter = new PatientAdapter((NavigateActivity) getActivity(), globals, false, binding.listViewPatients);
            patientAdapter.setData(globals.getAllPatients());
        } else {
            patientAdapter.setListView(binding.listViewPatients);
        }
        binding.listViewPatients.setAdapter(patientAdapter);
        binding.swipeContainerPatients.setOnRefreshListener(() -> {
            // A refresh gesture does nothing while a fetch is running. Without a token, the user
            // is logged off and the error is reported instead of fetching.
            if (!globals.isGettingPatients()) {
                if (globals.getToken() != null) {
                    getPatients();
                } else {
                    MainActivity.logOff(getActivity(), globals, true);
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), "błąd", "Pacjent", "Błąd odświeżania listy pacjentów - token == null");
                }
            }
        });
        binding.swipeContainerPatients.setColorSchemeResources(
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color);
        binding.listViewPatients.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Paging is considered only when a next page exists and no filter narrows the
                // list, because a filtered row count does not match the loaded list.
                if (nextUrl != null && !nextUrl.isEmpty()
                        && !nextUrl.equals("null")) {
                    if (searcherNotUsed()) {
                        // A positive direction asks whether the list can scroll further down. When
                        // it can't and the scroll state is 0 (idle), the next page is requested.
                        // Otherwise a request is also made if the last visible row is the
                        // adapter's last row.
                        if (!view.canScrollList(2) && scrollState == 0) { //scroll na dół ekranu
                            getNextPatients(binding.progressBar1);
                        } else {
                            if (binding.listViewPatients.getLastVisiblePosition() == patientAdapter.getCount() - 1) {
                                getNextPatients(binding.progressBar1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (nextUrl != null && !nextUrl.isEmpty()
                        && !nextUrl.equals("null")) {
                    if (searcherNotUsed()) {
                        // The spinner is only shown, not a fetch started, when the bottom is
                        // reached and the adapter holds every cached patient. This gives feedback
                        // during the scroll before the idle-state callback requests the page.
                        if ((!view.canScrollList(2) || binding.listViewPatients.getLastVisiblePosition() == patientAdapter.getCount() - 1)
                                && (!globals.getAllPatients().isEmpty() && patientAdapter.getCount() == globals.getAllPatients().size())) {
                            binding.progressBar1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Initial load when the adapter has no rows or Globals flags a reload. Without a token,
        // the user is logged off instead.
        if (patientAdapter.getCount() <= 0 || globals.isShouldLoadPatients()) {
            if (globals.getToken() != null) {
                getPatients();
            } else if (getActivity() != null && globals.getToken() == null) {
                MainActivity.logOff(getActivity(), globals, true);
            }
        }

        // The spinner starts hidden; GetPatients receives this same view and controls it during a
        // fetch.
        binding.progressBar1.setVisibility(View.GONE);
        // navController is assigned in onResume, so the click handler reads it at click time
        // rather than here.
        binding.addPatientBut.setOnClickListener(v -> navController.navigate(R.id.navAddPatientStep1));
        // The placeholder is built after the adapter exists because it is handed to the adapter at
        // the end. Only its hint title stays visible.
        brakBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout brak = brakBinding.getRoot();
        brak.setClickable(false);
        brakBinding.title.setText(R.string.useSearcherToFindPatient);
        brakBinding.subtitle.setVisibility(View.GONE);
        brakBinding.arrowDown.setVisibility(View.GONE);
        brak.setPadding(50, 0, 50, 0);
        patientAdapter.setEmptyListView(brak);
        return root;
    }

    /**
     * Treats "adapter shows as many rows as Globals holds" as "no filter active". For example, 50
     * loaded and 50 shown gives true, while 3 shown after typing gives false.
     */
    private boolean searcherNotUsed() {
        return globals.getAllPatients().size() == patientAdapter.getCount();
    }

    /**
     * Rewrites the limit parameter of nextUrl to the current page size, then fetches that page
     * synchronously. The returned URL becomes the new nextUrl.
     */
    private void getNextPatients(ProgressBar progressBar) {
        if (!globals.isGettingPatients()) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // Example: with nextUrl "...limit=20&offset=20" and page size 50, _start finds
                // "limit=", _end finds the following "&", and "limit=20" becomes "limit=50". If
                // "limit=" is missing or has no "&" after it, substring throws; the catch below
                // reports it.
                int _start = nextUrl.indexOf("limit=");
                int _end = nextUrl.indexOf("&", _start);
                String limitAtRestApiUrl = "limit=" + getDefaultPatientsCount(getActivity());
                // The assignment inside the log call both stores and logs the rewritten URL.
                // String.replace changes every occurrence of the matched text.
                Log.d("NEXT_URL", nextUrl = nextUrl.replace(nextUrl.substring(_start, _end), limitAtRestApiUrl));
                nextUrl = new GetPatients(getActivity(), globals, binding.listViewPatients, patientAdapter,
                        binding.swipeContainerPatients, binding.listViewPatients.getFirstVisiblePosition() + 2, progressBar
                        , binding.patientCount, binding.patientCountLayout).startSync(nextUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
                // The error report carries the URL when one is known.
                Map<String, String> data = new HashMap<>();
                if (nextUrl != null) {
                    data.put("url", nextUrl);
                }
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjent", "Błąd pobierania pacjentów", data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation controller is looked up again on each resume; the add-patient button uses
        // it.
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.patients_list).toUpperCase(), View.GONE, Gravity.END, R.color.black);
        }

        // When a reload is pending, the patients are fetched and the menu is enabled only if a
        // token exists. With no pending reload, the menu is enabled directly.
        if (globals.isShouldLoadPatients()) {
            if (globals.getToken() != null) {
                getPatients();
                ((MainActivity) getActivity()).enableAllMenuPositions(true);
            }
        } else {
            ((MainActivity) getActivity()).enableAllMenuPositions(true);
        }
        // Setting the text fires afterTextChanged, which filters the list. Only the search key is
        // removed, so a later resume won't search again. After 1000 ms, if exactly one row is
        // left, clickPatient runs with the action whose key is present, or with no action.
        if (getArguments() != null && getArguments().containsKey(PATIENT_TO_SEARCH)) {
            String patientToCallOrSms = getArguments().getString(PATIENT_TO_SEARCH);
            binding.searcherPat.setText(patientToCallOrSms);
            getArguments().remove(PATIENT_TO_SEARCH);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (patientAdapter.getCount() == 1) {
                    if (getArguments().containsKey(PATIENT_TO_CALL)) {
                        patientAdapter.clickPatient(patientAdapter.getItem(0), PATIENT_TO_CALL);
                    } else if (getArguments().containsKey(PATIENT_TO_SMS)) {
                        patientAdapter.clickPatient(patientAdapter.getItem(0), PATIENT_TO_SMS);
                    } else if (getArguments().containsKey(PATIENT_TO_MAIL)) {
                        patientAdapter.clickPatient(patientAdapter.getItem(0), PATIENT_TO_MAIL);
                    } else {
                        patientAdapter.clickPatient(patientAdapter.getItem(0));
                    }
                } else if (patientAdapter.getCount() == 0) {
                    getString(R.string.noPatientFound);
                } else {
                    getString(R.string.moreThanOnePatient);
                }
            }, 1000);
        }
    }

    /**
     * Marks a fetch as running and clears the reload flag before requesting. The URL is built from
     * the PATIENTS_LIST template with the token and page size, and "&active=true" is added unless
     * SHOW_INACTIVE is set. The result is prefixed with the core address chosen by isProd.
     */
    private void getPatients() {
        if (!globals.isGettingPatients()) {
            globals.setGettingPatients(true);
            globals.setShouldLoadPatients(false);
            try {
                // Emptying the shared list also resets the count that searcherNotUsed compares
                // against.
                globals.getAllPatients().clear();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjent", "Błąd czyszczenia listy pacjentów");
            }
            String patientsUrl = Urls.PATIENTS_LIST.replace("##TOKEN##", globals.getToken()).replace("##LIMIT##", getDefaultPatientsCount(getActivity()));
            SharedPreferences preferences = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            try {
                if (!preferences.getBoolean(MenuListener.SHOW_INACTIVE, false)) {
                    patientsUrl = String.format("%s&active=true", patientsUrl);
                }
                String urlToGet = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), patientsUrl);
                nextUrl = new GetPatients(getActivity(), globals, binding.listViewPatients, patientAdapter,
                        binding.swipeContainerPatients, 0, binding.progressBar1
                        , binding.patientCount, binding.patientCountLayout).startSync(urlToGet, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> data = new HashMap<>();
                data.put("url", patientsUrl);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjent", "Błąd pobierania pacjentów", data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        firebaseScreenName = "LISTA PACJENTOW";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. "Yes" sets a cancelled result and finishes every activity in
        // the task affinity, and "No" only dismisses the dialog. The dialog is wrapped in a
        // DialogFragment and shown through the activity's fragment manager.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DatePickerTheme);
        dialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finishAffinity();
            }
        });
        dialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        dialogBuilder.setMessage(getString(R.string.exitFromApplication)).setTitle(getString(R.string.app_name)).setIcon(R.drawable.ic_launcher);
        DialogFragment dialogFragment = FragmentDialogUtil.convertAlertDialog(dialogBuilder);
        if (getActivity() != null) {
            dialogFragment.show(getActivity().getSupportFragmentManager(), FragmentDialogUtil.class.getName());
        }
    }
}
