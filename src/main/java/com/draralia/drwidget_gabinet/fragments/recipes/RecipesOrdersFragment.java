/*
 * Lists e-prescription orders with pull-to-refresh and a link to the instruction screen.
 * getRecipeOrders loads the orders when the view is built, on each pull, and whenever the shared
 * RefreshModel's shouldRefreshRecipes value turns true. The RefreshModel comes from the activity's
 * ViewModelProvider and is cached in Globals. Other screens of the same activity can therefore ask
 * this list to reload through it.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipeOrderAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.ERecipeListBinding;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.model.recipes.GetRecipeOrders;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;

public class RecipesOrdersFragment extends BaseFragment {

    private Globals globals;
    private RecipeOrderAdapter adapter;

    private ERecipeListBinding binding;

    private NavController navController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "ZAMÓWIENIA RECEPT";
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }

        // The observer uses binding and adapter from onCreateView; it is registered with the
        // fragment as lifecycle owner, so it receives values only once the fragment is started,
        // after the view exists.
        Observer<Boolean> refreshObserver = shouldRefresh -> {
            if (shouldRefresh) {
                getRecipeOrders(binding.swipeContainerRecipes, binding.recipeList, adapter);
            }
        };

        // Reuses a RefreshModel already stored in Globals so fragments observe the same instance;
        // the second check only guards the observe call.
        if (globals.getRefreshModel() == null) {
            globals.setRefreshModel(new ViewModelProvider(requireActivity()).get(RefreshModel.class));
        }
        if (globals.getRefreshModel() != null) {
            globals.getRefreshModel().shouldRefreshRecipes().observe(this, refreshObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);

            getActivity().closeOptionsMenu();
            // Tablets get the e_recipe_orders title and other devices the orders title, both
            // upper-cased.
            if (Utils.isTablet(getActivity())) {
                ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.e_recipe_orders).toUpperCase(),
                        View.GONE, Gravity.END, R.color.white);
            } else {
                ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.orders).toUpperCase(),
                        View.GONE, Gravity.END, R.color.white);
            }

            ((MainActivity) getActivity()).enableAllMenuPositions(true);
        }
        // Looked up on each resume; the instruction link's click handler relies on it, and clicks
        // arrive only after onResume.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipeListBinding.inflate(inflater, container, false);

        adapter = new RecipeOrderAdapter(getActivity());
        BrakLayoutBinding brakLayoutBinding = BrakLayoutBinding.inflate(inflater, container, false);

        LinearLayout masterEmptyView = brakLayoutBinding.getRoot();
        masterEmptyView.setClickable(false);

        brakLayoutBinding.title.setText(R.string.noRecipeOrders);
        brakLayoutBinding.subtitle.setText(R.string.toRefreshPullDown);

        masterEmptyView.setPadding(50, 0, 50, 0);

        binding.howItWorks.setOnClickListener(click ->
                navController.navigate(R.id.navRecipeInstruction, new Bundle()));

        binding.recipeList.setAdapter(adapter);
        adapter.setEmptyListView(masterEmptyView);

        // Loads straight away when the adapter has no rows; getRecipeOrders then hands the result
        // to the adapter.
        if (adapter.getCount() == 0) {
            getRecipeOrders(binding.swipeContainerRecipes, binding.recipeList, adapter);
        }

        binding.swipeContainerRecipes.setOnRefreshListener(() -> {
            getRecipeOrders(binding.swipeContainerRecipes, binding.recipeList, adapter);
        });

        return binding.getRoot();
    }

    /**
     * Fetches the order list and hands the result to the adapter. Any failure, including a null
     * token throwing in replace, is printed and stops the refresh indicator, and the list keeps its previous contents.
     */
    private void getRecipeOrders(SwipeRefreshLayout swipeRefreshLayout, ListView recipeList, RecipeOrderAdapter adapter) {
        try {
            // The URL is the core address chosen by isProd plus the orders path with ##TOKEN##
            // filled in; startSync's result is cast to a raw ArrayList, so a result of another
            // type throws and ends in the catch.
            ArrayList orders = (ArrayList)
                    new GetRecipeOrders(getActivity(), globals, adapter, recipeList,
                            swipeRefreshLayout)
                            .startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                    Urls.GET_RECIPE_ORDERS.replace("##TOKEN##", globals.getToken())), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            adapter.setData(orders, recipeList);
        } catch (Exception e) {
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
