/*
 * Final-free second step of the e-recipe flow: it edits the recipe passed in the arguments by
 * listing its drugs, letting the user pick a recipe type and add drugs, then hands the recipe on
 * to step three. The arguments carry the recipe plus a visit or a patient, and an optional
 * from_history flag, which are copied into each outgoing bundle so later steps and the way back
 * keep the same context. Psychotropes constrain the choices: the type is pushed to rpw from the
 * spinner listener and again on each resume, and a psychotrope as first drug blocks further
 * additions. Before moving on, createRefundAlertIfNeeded fills missing drug version ids and
 * warnings from ExternalDB.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.recipes.RecipeDrugAdapter;
import com.draralia.drwidget_gabinet.databinding.ERecipe2Binding;
import com.draralia.drwidget_gabinet.db.ExternalDB;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;

/**
 * Holds one Recipe as shared state: the click handlers, the spinner listener and onResume all read
 * and change the same instance, which is then passed on in bundles.
 */
public class ERecipe2Fragment extends BaseFragment {

    /**
     * Looked up in onResume rather than in onCreateView, so the click handlers and onBackPressed
     * rely on the fragment having resumed before they run.
     */
    private NavController navController;
    private Recipe recipe;
    private ERecipe2Binding binding;
    /**
     * Index of the rpw entry in the recipe-type spinner; ArrayAdapter.getPosition gives -1 when
     * the rpw string is not in the array.
     */
    private int rpwPosition;

    public ERecipe2Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.firebaseScreenName = "WYSTAW E-RECEPTĘ 2";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The cast assumes the host activity is a NavigateActivity; the patient search action is
        // hidden on this screen.
        if(getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipe2Binding.inflate(inflater, container, false);
        View view = binding.getRoot();
        Visit visit = null;
        Patient patient = null;
        // A patient argument wins; without one the patient comes from the visit, so either key is
        // enough to give the screen a patient.
        if (getArguments() != null && getArguments().containsKey("visit")) {
            visit = getArguments().getParcelable("visit");
        }
        if (getArguments() != null && getArguments().containsKey("patient")) {
            patient = getArguments().getParcelable("patient");
        } else {
            if (visit != null) {
                patient = visit.getPatient();
            }
        }
        // Precondition: arguments exist and hold a recipe, because the handlers below call its
        // methods directly.
        recipe = getArguments().getParcelable("recipe");
        // Effectively final copies so the lambdas below can capture them.
        final Visit finalVisit = visit;
        final Patient finalPatient = patient;

        // Cancel returns to where the flow started: the history list when from_history is present,
        // the recipes screen for a visit, otherwise the patient details; popBackStack with false
        // keeps that destination on top.
        binding.cancelButton.setOnClickListener(v -> {
            if (getArguments().containsKey("from_history")) {
                navController.popBackStack(R.id.recipesHistoryFragment, false);
            } else {
                if (finalVisit != null) {
                    navController.popBackStack(R.id.recipesFragment, false);
                } else {
                    navController.popBackStack(R.id.patientDetailsFragment, false);
                }
            }
        });
        // Checks run in order: an empty drug list first, then the visible NFZ info block, which
        // marks data that must be corrected before continuing.
        binding.nextButton.setOnClickListener(v -> {
            if (recipe.getDrugs().size() == 0) {
                Toast.makeText(getActivity(), R.string.chooseDrug, Toast.LENGTH_SHORT).show();
            } else if(binding.nfzInfo.getVisibility() == View.VISIBLE) {
                Toast.makeText(getActivity(), R.string.repairData, Toast.LENGTH_SHORT).show();
            } else {
                // Fills missing version ids and warnings on each drug before the recipe is packed
                // into the bundle, so step three receives them.
                createRefundAlertIfNeeded(binding.recipeType, rpwPosition);
                Bundle bundle = new Bundle();
                // Only one of visit or patient is passed on, the visit taking priority.
                if (finalVisit != null) {
                    bundle.putParcelable("visit", finalVisit);
                } else {
                    bundle.putParcelable("patient", finalPatient);
                }

                // The spinner's current item replaces any type set just above, including the rp
                // default from createRefundAlertIfNeeded.
                recipe.setRecipeType(binding.recipeType.getSelectedItem().toString());
                bundle.putParcelable("recipe", recipe);
                if (getArguments().containsKey("from_history")) {
                    bundle.putBoolean("from_history", getArguments().getBoolean("from_history"));
                }
                navController.navigate(R.id.navErecipe3, bundle);
            }
        });
        // Spinner entries come from the recipes string array, and rpwPosition is computed from
        // this same adapter so it indexes the same list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(),
                R.layout.simple_spinner_item, getResources().getStringArray(R.array.recipes));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        binding.recipeType.setAdapter(adapter);
        rpwPosition = adapter.getPosition(getString(R.string.rpw));
        // Spinner callback. With a psychotrope on the list, picking a non-rpw type shows a warning,
        // puts the spinner back to rpw and stores rpw on the recipe.
        binding.recipeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (DrugVersion drug : recipe.getDrugs()) {
                    if (drug.isPsychotrope()) {
                        if (position != rpwPosition) {
                            Toast.makeText(getActivity(), R.string.psychotropeRpw, Toast.LENGTH_SHORT).show();
                            binding.recipeType.setSelection(rpwPosition);
                            recipe.setRecipeType(binding.recipeType.getSelectedItem().toString());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        binding.addDrugButton.setOnClickListener(v -> {
            // Size above 4 means five drugs are already listed, so a sixth is refused; with 5
            // drugs the toast shows and nothing opens.
            if (recipe.getDrugs().size() > 4) {
                Toast.makeText(getActivity(), R.string.max5drugs, Toast.LENGTH_SHORT).show();
            } else if (recipe.getDrugs().size() > 0 && recipe.getDrugs().get(0).isPsychotrope()) {
                android.view.View.OnClickListener onClickListener = v1 -> {
                };

                AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(),
                        getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.noMorePsychotropes),
                        R.id.dialogText, getString(R.string.ok), R.id.acceptButton, onClickListener,
                        true, R.layout.info_dialog);
                // On tablets the dialog is resized to 400 by 400 dp converted to pixels; getWindow
                // can be null, hence the check.
                if (dialog.getWindow() != null) {
                    if (Utils.isTablet(requireActivity())) {
                        int width = GraphicUtils.dpToPxInt(400);
                        int height = GraphicUtils.dpToPxInt(400);
                        dialog.getWindow().setLayout(width, height);
                    }
                }
            } else {
                // Opens drug selection with the same context and the same recipe object, so a
                // chosen drug can be added to this recipe.
                Bundle bundle = new Bundle();
                if (finalVisit != null) {
                    bundle.putParcelable("visit", finalVisit);
                } else {
                    bundle.putParcelable("patient", finalPatient);
                }
                bundle.putParcelable("recipe", recipe);
                navController.navigate(R.id.navDrugListForSelect, bundle);
            }
        });
        RecipeDrugAdapter recipeDrugAdapter;
        // The adapter gets the visit when there is one, otherwise the patient, and shows the
        // recipe's own drug list.
        if (visit != null) {
            recipeDrugAdapter = new RecipeDrugAdapter((NavigateActivity) getActivity(), visit, recipe);
        } else {
            recipeDrugAdapter = new RecipeDrugAdapter((NavigateActivity) getActivity(), patient, recipe);
        }
        recipeDrugAdapter.setData(recipe.getDrugs());
        binding.drugList.setAdapter(recipeDrugAdapter);
        return view;
    }

    /**
     * Prepares the recipe for the next step: defaults a missing type to rp, reselects rpw in the
     * spinner for an already stored rpw recipe, and completes drug data from ExternalDB; no dialog
     * is shown.
     */
    private void createRefundAlertIfNeeded(Spinner typeOfRecipe, int rpwPosition) {
        if (recipe.getRecipeType() == null) {
            recipe.setRecipeType(getString(R.string.rp));
        }
        // Ids 0 and -1 are taken as a recipe not yet stored, so only a stored rpw recipe gets the
        // spinner reselected.
        if (recipe.getId() != 0L && recipe.getId() != -1L) {
            if (recipe.getRecipeType().equals(getString(R.string.rpw))) {
                typeOfRecipe.setSelection(rpwPosition);
            }
        }
        for (DrugVersion drug : recipe.getDrugs()) {
            // A missing or -1 vid is looked up by version name, box, kind and dose; the lookup may
            // leave it null.
            if (drug.getVid() == null || drug.getVid() == -1) {
                Integer vid = ExternalDB.getInstance(getActivity()).findVid(getActivity(),
                        drug.getVersionName(), drug.getBox(), drug.getKind(), drug.getDose());
                drug.setVid(vid);
            }
            // Warnings are loaded only once per drug and only when a vid exists, so a drug whose
            // vid lookup gave null keeps null warnings.
            if (drug.getWarns() == null && drug.getVid() != null) {
                Integer vid = drug.getVid();
                drug.setWarns(ExternalDB.getInstance(getActivity()).getWarnsForDrug(getActivity(), vid));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
            activity.changeLogoToText(getString(R.string.eRecipeTitle).toUpperCase(),
                    View.GONE, Gravity.END, R.color.white);
        }
        // Enables the options menu so onPrepareOptionsMenu runs and hides search.
        setHasOptionsMenu(true);
        // Same psychotrope rule as the spinner listener, applied again on each resume, for example
        // after returning from drug selection with a psychotrope added.
        for (DrugVersion drug : recipe.getDrugs()) {
            if (drug.isPsychotrope()) {
                if (binding.recipeType.getSelectedItemPosition() != rpwPosition) {
                    Toast.makeText(getActivity(), R.string.psychotropeRpw, Toast.LENGTH_SHORT).show();
                    binding.recipeType.setSelection(rpwPosition);
                    recipe.setRecipeType(binding.recipeType.getSelectedItem().toString());
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Rebuilds step one with the edited recipe instead of returning to its old back-stack
        // entry: that entry is popped inclusively, then step one is opened again with visit or
        // patient, the recipe and the from_history flag.
        Bundle bundle = new Bundle();
        if(getArguments() != null) {
            if (getArguments().containsKey("visit")) {
                bundle.putParcelable("visit", getArguments().getParcelable("visit"));
            } else if (getArguments().containsKey("patient")) {
                bundle.putParcelable("patient", getArguments().getParcelable("patient"));
            }
            bundle.putParcelable("recipe", recipe);
            if (getArguments().containsKey("from_history")) {
                bundle.putBoolean("from_history", getArguments().getBoolean("from_history"));
            }
        }
        navController.popBackStack(R.id.eRecipe1Fragment, true);
        navController.navigate(R.id.navErecipe1, bundle);
    }
}
