/*
 * Lists the e-prescriptions and prescription orders of the visit passed as the "visit" argument,
 * reloading both from the server on every resume and on pull-to-refresh. Two asynchronous loaders,
 * GetRecipes and GetRecipeOrders, share the same adapter, list view and swipe container, so each
 * refresh starts two independent requests that feed one list. The add button opens the
 * prescription wizard only when the logged-in user may change visits of the visit's doctor. Back
 * navigation returns to the screen beneath the wizard's first step.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipesAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.ERecipeListForVisitBinding;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.recipes.GetRecipeOrders;
import com.draralia.drwidget_gabinet.model.recipes.GetRecipes;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;

public class RecipesFragment extends BaseFragment {

    private Globals globals;
    /**
     * Created in onCreateView and handed to both loaders; getAdapter also returns it to callers.
     */
    private RecipesAdapter adapter;
    /**
     * Passed to the adapter as initial data, together with a fresh empty list; nothing in this
     * class adds to it.
     */
    private final ArrayList<Recipe> recipes = new ArrayList<>();
    /**
     * Looked up in onResume; the add button and onBackPressed both depend on it.
     */
    private NavController navController;

    private ERecipeListForVisitBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA E-RECEPT";
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Replaces the toolbar's navigation icon with the back arrow each time the menu is
        // prepared.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(com.weldanor.utils.R.drawable.ic_arrow_back);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.closeErecipes).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipeListForVisitBinding.inflate(inflater, container, false);
        View v = binding.getRoot();

        // Pull-to-refresh and onResume both go through the same network check before loading.
        binding.swipeContainerRecipes.setOnRefreshListener(this::updateRecipesIfIsNetwork);
        binding.swipeContainerRecipes.setColorSchemeResources(
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color
        );

        // Empty-state view handed to the adapter; the padding of 50 is in raw pixels, since
        // setPadding takes pixels.
        BrakLayoutBinding emptyBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout emptyView = emptyBinding.getRoot();
        emptyView.setClickable(false);
        emptyBinding.title.setText(com.draralia.drwidget_gabinet.R.string.noRecipes);
        emptyBinding.subtitle.setText(com.draralia.drwidget_gabinet.R.string.toRefreshPullDown);
        emptyView.setPadding(50, 0, 50, 0);

        // A null visit is allowed: the adapter receives it unchanged, the add button then shows
        // only a toast, and getRecipes skips loading.
        Visit visit = requireArguments().getParcelable("visit");

        adapter = new RecipesAdapter((NavigateActivity) requireActivity(), visit);
        binding.recipeList.setAdapter(adapter);
        adapter.setEmptyListView(emptyView);
        adapter.setData(new ArrayList<>(), recipes, binding.recipeList);

        binding.addRecipeButton.setOnClickListener(v1 -> {
            // Adding is allowed only when canChange accepts the visit doctor's id; otherwise the
            // otherUserVisit message is shown.
            if (visit != null && globals.getLoggedUser().canChange(visit.getDoctor().getId())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("visit", visit);
                navController.navigate(R.id.navErecipe1, bundle);
            } else {
                Toast.makeText(getActivity(), R.string.otherUserVisit, Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    /**
     * When offline the spinner is stopped here, because no loader runs that could stop it.
     */
    private void updateRecipesIfIsNetwork() {
        if(Utils.isNetworkAvailable(getActivity())) {
            getRecipes();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            binding.swipeContainerRecipes.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.eRecipes).toUpperCase(), View.GONE,
                    Gravity.END, R.color.general_text_and_icons);
        }
        // Menu callbacks are enabled on every resume so onPrepareOptionsMenu can hide the two
        // items.
        setHasOptionsMenu(true);

        updateRecipesIfIsNetwork();
    }

    private void getRecipes() {
        // A missing token logs the user off instead of loading; with a token but no network, a
        // toast is shown and the spinner is stopped.
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            Visit visit = requireArguments().getParcelable("visit");
            if (visit != null) {
                // Each request is started in its own try block so a failure to start the first
                // does not prevent the second; both URLs take the visit id and the token in place
                // of their placeholders.
                try {
                    new GetRecipes(getActivity(), globals, binding.recipeList, binding.swipeContainerRecipes, adapter)
                            .startAsync(String.format("%s%s", Urls.chooseProperlyCore(
                                    globals.isProd()), Urls.GET_E_RECIPES
                                    .replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))
                                    .replace("##TOKEN##", globals.getToken())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    new GetRecipeOrders(getActivity(), globals, adapter, binding.recipeList, binding.swipeContainerRecipes).
                            startAsync(String.format("%s%s", Urls.chooseProperlyCore(
                                    globals.isProd()), Urls.GET_RECIPE_ORDERS_FOR_VISIT.
                                    replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId())).
                                    replace("##TOKEN##", globals.getToken())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a visit nothing is loaded, so the spinner started by the pull gesture is
                // stopped here.
                binding.swipeContainerRecipes.setRefreshing(false);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public RecipesAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBackPressed() {
        // Pops back to eRecipe1Fragment, keeping it, then pops once more, so the user lands on the
        // screen beneath it. If that destination is not on the stack, the first call does nothing
        // and the second pops only this screen.
        navController.popBackStack(R.id.eRecipe1Fragment, false);
        navController.popBackStack();
    }
}
