/*
 * Shows a patient's e-prescription history as a paged list with pull-to-refresh. Each resume
 * reloads the first page through getRecipes, which empties the adapter and stores the next-page
 * URL returned by GetRecipesHistory in nextUrl. Scrolling to the bottom while nextUrl holds a
 * usable value calls getNextRecipes. That method rewrites the page size in the URL, fetches the
 * page and replaces nextUrl with the URL returned for the page after it. nextUrl is the only
 * paging state, and it is saved with the instance state.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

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
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipesHistoryAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.ERecipeListForHistoryBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.model.recipes.GetRecipesHistory;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class RecipesHistoryFragment extends BaseFragment {

    /**
     * Page size written into every next-page URL by getNextRecipes; since it is public, static and
     * non-final, changing it affects later page requests of every instance.
     */
    public static int DEFAULT_RECIPES_COUNT = 10;

    private static final String NEXT_URL = "nextUrl";

    private final ArrayList<Recipe> recipes = new ArrayList<>();

    private Globals globals;
    private RecipesHistoryAdapter adapter;

    private NavController navController;

    private ERecipeListForHistoryBinding binding;

    /**
     * URL of the next page, or null before the first load; the scroll listener treats null, an
     * empty string and the literal text "null" alike as no further page.
     */
    private String nextUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA E-RECEPT";
        super.onCreate(savedInstanceState);

        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.closeErecipes).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipeListForHistoryBinding.inflate(inflater, container, false);

        // Pull-to-refresh goes through the same network check as onResume, so an offline pull
        // shows a toast and stops the spinner.
        binding.swipeContainerRecipes.setOnRefreshListener(this::updateRecipesIfIsNetwork);
        binding.swipeContainerRecipes.setColorSchemeResources(R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);

        BrakLayoutBinding brakLayoutBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout masterEmptyView = brakLayoutBinding.getRoot();
        masterEmptyView.setClickable(false);
        brakLayoutBinding.title.setText(R.string.noRecipes);
        brakLayoutBinding.subtitle.setText(R.string.toRefreshPullDown);
        masterEmptyView.setPadding(50, 0, 50, 0);

        Patient patient;
        if (getArguments() != null) {
            patient = getArguments().getParcelable("patient");
        } else {
            patient = new Patient();
        }
        adapter = new RecipesHistoryAdapter(globals, (NavigateActivity) requireActivity(), patient);
        binding.recipeList.setAdapter(adapter);
        adapter.setEmptyListView(masterEmptyView);
        adapter.setData(recipes, binding.recipeList);

        // Paging trigger: both callbacks act only when nextUrl names another page, and
        // canScrollList with a positive direction tests whether the list can still move downward.
        binding.recipeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (nextUrl != null && !nextUrl.isEmpty() && !nextUrl.equals("null")) {
                    // A page is requested once scrolling stops at the bottom, or otherwise when
                    // the last adapter row is visible; with 10 rows, that is when
                    // getLastVisiblePosition returns 9.
                    if (!absListView.canScrollList(2) && scrollState == SCROLL_STATE_IDLE) {
                        getNextRecipes(binding.progressBar1);
                    } else if (binding.recipeList.getLastVisiblePosition() ==
                            adapter.getCount() - 1) {
                        getNextRecipes(binding.progressBar1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (nextUrl != null && !nextUrl.isEmpty() && !nextUrl.equals("null")) {
                    // While scrolling, this only shows the spinner early, at the bottom and when
                    // the adapter count equals the size of a non-empty doctor documents list; the
                    // fetch itself waits for onScrollStateChanged.
                    if (!absListView.canScrollList(2) || binding.recipeList.getLastVisiblePosition() ==
                            adapter.getCount() - 1) {
                        if (!globals.getDoctorDocuments().isEmpty() &&
                                adapter.getCount() == globals.getDoctorDocuments().size()) {
                            binding.progressBar1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        binding.progressBar1.setVisibility(View.GONE);

        return binding.getRoot();
    }

    /**
     * Single entry point for refreshes from onResume and pull-to-refresh; when offline it stops
     * the spinner itself, because getRecipes is never reached.
     */
    private void updateRecipesIfIsNetwork() {
        if (Utils.isNetworkAvailable(getActivity())) {
            getRecipes();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT)
                    .show();
            binding.swipeContainerRecipes.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
            activity.changeLogoToText(getString(R.string.eRecipesHistory).toUpperCase(),
                    View.GONE, Gravity.END, R.color.white);
        }
        setHasOptionsMenu(true);

        updateRecipesIfIsNetwork();
    }

    /**
     * Loads the first page. A missing token logs the user off whether or not the network is up.
     * The URL is the core address chosen by isProd followed by the history path with its
     * placeholders filled; for example, patient id 42 turns ##PATIENT_ID## into 42.
     */
    private void getRecipes() {
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            Patient patient = requireArguments().getParcelable("patient");

            if (patient != null) {
                try {
                    // Empties the list before the first page arrives, so a reload never appends to
                    // earlier results.
                    adapter.setData(new ArrayList<>(), binding.recipeList);
                    // startSync returns the next-page URL, which becomes the paging state; if it
                    // throws, nextUrl keeps its old value and the error is only printed.
                    nextUrl = new GetRecipesHistory(getActivity(), globals, binding.recipeList,
                            binding.swipeContainerRecipes, adapter, 0, binding.progressBar1)
                            .startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                            Urls.GET_E_RECIPES_HISTORY.replace("##PATIENT_ID##",
                                                    String.valueOf(patient.getId()))
                                                    .replace("##TOKEN##",
                                                            globals.getToken())),
                                    GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (globals.getToken() == null) {
                MainActivity.logOff(getActivity(), globals, true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                binding.swipeContainerRecipes.setRefreshing(false);
            }
        }
    }

    private void getNextRecipes(ProgressBar progressBar) {
        // Skips the request while globals reports isGettingPatients, so repeated scroll callbacks
        // do not start another load during one already running.
        if (!globals.isGettingPatients()) {
            progressBar.setVisibility(View.VISIBLE);

            try {
                // Everything from "page_size=" to the end of the URL is replaced, so any parameter
                // after it is dropped: "...?page=2&page_size=20" becomes
                // "...?page=2&page_size=10". Without the marker, indexOf gives -1, substring
                // throws and the catch branch reports it.
                int startIndex = nextUrl.indexOf("page_size=");
                int endIndex = nextUrl.length();
                final String replacement = "page_size=" + DEFAULT_RECIPES_COUNT;
                String before = nextUrl.substring(startIndex, endIndex);
                nextUrl = nextUrl.replace(before, replacement);
                Log.d("NEXT_URL", nextUrl);

                // The index argument is the first visible position plus two, where the first load
                // passes 0; the returned URL replaces nextUrl for the following page.
                nextUrl = new GetRecipesHistory(getActivity(), globals, binding.recipeList,
                        binding.swipeContainerRecipes, adapter,
                        binding.recipeList.getFirstVisiblePosition() + 2, progressBar)
                        .startSync(nextUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();

                HashMap<String, String> extra = new HashMap<>();
                // nextUrl holds the rewritten URL if startSync failed, or the original one if the
                // rewrite itself threw.
                if (nextUrl != null) {
                    extra.put("url", nextUrl);
                }
                SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), e, "Dokumenty",
                        "Błąd pobierania informacji o dokumentach lekarza", extra);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved so paging can continue after recreation; onActivityCreated restores it, though a
        // successful first-page load in onResume replaces it again.
        bundle.putString(NEXT_URL, nextUrl);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            nextUrl = savedInstanceState.getString(NEXT_URL);
        }
    }

    public RecipesHistoryAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBackPressed() {
        // Pops back to eRecipe1Fragment while keeping it, then pops once more so that screen
        // leaves too; if eRecipe1Fragment is not on the stack, the first call changes nothing and
        // only one screen is popped.
        navController.popBackStack(R.id.eRecipe1Fragment, false);
        navController.popBackStack();
    }
}
