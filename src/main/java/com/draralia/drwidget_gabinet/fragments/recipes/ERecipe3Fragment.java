/*
 * Final step of the e-recipe flow: it shows the issue date and the logged-in user's name and PWZ,
 * collects the signing password and options, and submits the recipe through server working copies.
 * Accepting creates a working copy with a blocking call whose id is kept in workingCopyId, deletes
 * the recipe's older stored copy once when there is one, and then sends the new copy
 * asynchronously with the password. The save action in the menu runs the same create-and-delete
 * logic without sending, then returns to history, the recipes screen or the patient details. The
 * fromMenu flag must be set before each create, since it goes into the create request.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipe3Binding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.recipes.CreateErecipeWorkingCopy;
import com.draralia.drwidget_gabinet.model.recipes.DeleteErecipeWorkingCopy;
import com.draralia.drwidget_gabinet.model.recipes.SendErecipeWorkingCopy;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.Calendar;

public class ERecipe3Fragment extends BaseFragment {

    private Visit visit;
    private Patient patient;
    private Recipe recipe;
    private NavController navController;
    /**
     * Created lazily on the first date-picker open and keeps the last picked date.
     */
    private Calendar startCalendar;
    /**
     * Server id of the working copy made by this fragment instance; null until a create call
     * returns one, and a non-null value stops later creates.
     */
    private Integer workingCopyId = null;
    private ERecipe3Binding binding;
    private Globals globals;
    /**
     * Passed into the create request; the menu save sets it true and the accept button sets it
     * false just before createWorkingCopy.
     */
    private boolean fromMenu = false;
    /**
     * Limits the deletion of the recipe's earlier stored copy to once per fragment instance.
     */
    private boolean oldWorkingCopyDeleted = false;

    public ERecipe3Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.firebaseScreenName = "WYSTAW E-RECEPTĘ 3";
        super.onCreate(savedInstanceState);
        // The application cast to Globals supplies the logged user, token and environment flag
        // used by every request below.
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if(getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        MenuItem saveVisit = menu.findItem(R.id.saveVisitMenu);
        saveVisit.setVisible(true);
        // Menu save creates a copy without sending it. When an older stored copy exists and the
        // flow did not come from history with the flag true, that copy is deleted and the screen
        // stays; otherwise the handler pops back to the starting screen.
        saveVisit.getActionView().setOnClickListener(v -> {
            Utils.hideKeyboard(binding.passwordField, getActivity());
            fromMenu = true;
            Long id = createWorkingCopy();
            // Here the mere presence of from_history picks the back target, while the deletion
            // test also reads its boolean value.
            boolean fromHistory = getArguments() != null && getArguments().containsKey("from_history");
            if (workingCopyId != null) {
                if (!oldWorkingCopyDeleted && id != 0L && id != -1L && (!fromHistory || !getArguments().getBoolean("from_history"))) {
                    deleteWorkingCopy(id);
                    oldWorkingCopyDeleted = true;
                } else if (fromHistory) {
                    backToRecipeHistory();
                } else if (visit != null) {
                    backToVisitDetails();
                } else if (patient != null) {
                    backToPatient();
                }
            } else if (fromHistory) {
                backToRecipeHistory();
            } else if (visit != null) {
                backToVisitDetails();
            } else if (patient != null) {
                backToPatient();
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    private void backToPatient() {
        navController.popBackStack(R.id.patientDetailsFragment, false);
    }

    private void backToVisitDetails() {
        navController.popBackStack(R.id.recipesFragment, false);
    }

    private void backToRecipeHistory() {
        navController.popBackStack(R.id.recipesHistoryFragment, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipe3Binding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // The date shown is the device's current time in the standard format, not a value from the
        // recipe.
        binding.createDate.setText(DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT,
                System.currentTimeMillis()));
        binding.setterName.setText(String.format("%s %s", globals.getLoggedUser().getName(),
                globals.getLoggedUser().getSurname()));
        binding.setterPWZ.setText(globals.getLoggedUser().getPwz());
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
        recipe = getArguments().getParcelable("recipe");
        // Debug builds prefill the password field from a string resource.
        if (AppUtils.isDebug()) {
            binding.passwordField.setText(R.string.recipePasswordTest);
        }
        if (recipe != null) {
            // The checkbox is set before its listener is attached, so restoring the saved value
            // does not trigger a write back.
            if (recipe.isExpiration365()) {
                binding.recipe365.setChecked(true);
            }
        }
        binding.recipe365.setOnCheckedChangeListener((buttonView, isChecked) -> recipe.setExpiration365(binding.recipe365.isChecked()));
        // Both branches hide the realise-date layout; only the non-rpw branch wires up its date
        // picker.
        if (recipe != null && recipe.getRecipeType() != null && recipe.getRecipeType().equals(getString(R.string.rpw))) {
            binding.realiseDataLayout.setVisibility(View.GONE);
        } else {
            binding.realiseDataLayout.setVisibility(View.GONE);
            binding.realiseDate.setOnClickListener(v -> {
                Utils.hideKeyboard(v, getActivity());
                if (startCalendar == null) {
                    startCalendar = Calendar.getInstance();
                }
                // Months from the picker are zero-based like Calendar.MONTH, so they are stored
                // unchanged.
                DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, month, dayOfMonth) -> {
                    startCalendar.set(Calendar.YEAR, year);
                    startCalendar.set(Calendar.MONTH, month);
                    startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    setDateOnButton(binding.realiseDate);
                };
                new DatePickerDialog(requireActivity(), dateSetListener, startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
            });
        }
        binding.cancelButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            if (getArguments().containsKey("from_history")) {
                navController.popBackStack(R.id.recipesHistoryFragment, false);
            } else {
                if (visit != null) {
                    navController.popBackStack(R.id.recipesFragment, false);
                } else {
                    navController.popBackStack(R.id.patientDetailsFragment, false);
                }
            }
        });
        // The progress bar is made visible first and the work is posted to a later main-thread
        // message, since the create and delete requests below block.
        binding.acceptButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            binding.progressBarLoaderTen.setVisibility(View.VISIBLE);
            binding.progressBarLoaderTen.post(() -> {
                // Only a present but empty password is rejected; a null text falls through to the
                // submit path and is sent as an empty string.
                if(binding.passwordField.getText() != null &&  binding.passwordField.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.dontHavePassword), Toast.LENGTH_SHORT).show();
                    binding.progressBarLoaderTen.setVisibility(View.GONE);
                } else {
                    fromMenu = false;
                    // Example: for a recipe with stored id 42 the first tap returns 42, creates a
                    // copy and deletes 42; a second tap returns 0, so no delete runs and the
                    // existing copy is sent again.
                    Long id = createWorkingCopy();
                    if (workingCopyId != null) {
                        if (!oldWorkingCopyDeleted && id != 0L && id != -1L && (!getArguments().containsKey("from_history") || !getArguments().getBoolean("from_history"))) {
                            deleteWorkingCopy(id);
                            oldWorkingCopyDeleted = true;
                        } else {
                            binding.progressBarLoaderTen.setVisibility(View.GONE);
                        }
                        if (visit != null) {
                            sendWorkingCopy();
                        } else {
                            sendWorkingCopyFromPatient();
                        }
                    } else {
                        // A null workingCopyId means the create threw or returned nothing, so
                        // there is no copy to send.
                        Toast.makeText(getActivity(), getString(R.string.erecipeUnknownError), Toast.LENGTH_SHORT).show();
                        binding.progressBarLoaderTen.setVisibility(View.GONE);
                    }
                }
            });
        });
        return view;
    }

    private Long createWorkingCopy() {
        // The id is read before the first create. Callers treat it as the older stored copy to
        // delete, with 0 and -1 meaning there is none; once a copy is made, the recipe carries the
        // new copy's id, which is not an older one.
        Long id = workingCopyId == null ? recipe.getId() : 0L;
        if (workingCopyId == null) {
            if (visit != null) {
                createWorkingCopyFromVisit();
            } else {
                createWorkingCopyFromPatient();
            }
        }
        return id;
    }

    /**
     * The URL is the core base for prod or test plus the delete template with token and id
     * substituted and spaces stripped; it runs synchronously with the shared timeout. Exceptions
     * are printed and not rethrown, and the caller marks the old copy deleted either way.
     */
    private void deleteWorkingCopy(long id) {
        NavigateActivity activity = (NavigateActivity) getActivity();
        Globals globals = (Globals) requireActivity().getApplication();
        try {
            DeleteErecipeWorkingCopy deleteErecipeWorkingCopy = new DeleteErecipeWorkingCopy(activity, globals,
                    true, recipe);
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.DELETE_RECIPE_WORKING_COPY.replace("##TOKEN##", globals.getToken())
                            .replace("##E_RECIPE_ID_VALUE##", String.valueOf(id)).replaceAll(" ", ""));
            deleteErecipeWorkingCopy.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the copy named by workingCopyId with the entered password; the request is
     * asynchronous, so this method returns before any answer arrives.
     */
    private void sendWorkingCopy() {
        String password = binding.passwordField.getText() != null ? binding.passwordField.getText().toString() : "";
        try {
            SendErecipeWorkingCopy sendErecipeWorkingCopy = new SendErecipeWorkingCopy((NavigateActivity) getActivity(), globals,
                    password, visit, recipe);
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.SEND_E_RECIPE_WORKING_COPY.replace("##TOKEN##", globals.getToken())
                            .replace("##E_RECIPE_ID_VALUE##", String.valueOf(workingCopyId)).replaceAll(" ", ""));
            sendErecipeWorkingCopy.startAsync(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWorkingCopyFromPatient() {
        String password = binding.passwordField.getText() != null ? binding.passwordField.getText().toString() : "";
        try {
            // from_history counts only when the key is present and true.
            boolean fromHistory = getArguments() != null && getArguments().containsKey("from_history")
                    && getArguments().getBoolean("from_history");
            SendErecipeWorkingCopy sendErecipeWorkingCopy = new SendErecipeWorkingCopy((NavigateActivity) getActivity(), globals,
                    password, patient, recipe, fromHistory);
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.SEND_E_RECIPE_WORKING_COPY.replace("##TOKEN##", globals.getToken())
                            .replace("##E_RECIPE_ID_VALUE##", String.valueOf(workingCopyId)).replaceAll(" ", ""));
            sendErecipeWorkingCopy.startAsync(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until the server answers or the timeout elapses, and the returned id becomes
     * workingCopyId; on an exception the id stays null and this method leaves the progress bar
     * visible.
     */
    private void createWorkingCopyFromVisit() {
        try {
            CreateErecipeWorkingCopy createErecipeWorkingCopy = new CreateErecipeWorkingCopy((NavigateActivity) getActivity(),
                    globals, visit, recipe, fromMenu);
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.CREATE_E_RECIPE_WORKING_COPY.replace("##TOKEN##", globals.getToken()).replaceAll(" ", ""));
            workingCopyId = createErecipeWorkingCopy.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            binding.progressBarLoaderTen.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Patient variant of the create: a different endpoint, plus the from_history value that is
     * true only when the key is present and true.
     */
    private void createWorkingCopyFromPatient() {
        try {
            boolean fromHistory = getArguments() != null && getArguments().containsKey("from_history")
                    && getArguments().getBoolean("from_history");
            CreateErecipeWorkingCopy createErecipeWorkingCopy = new CreateErecipeWorkingCopy((NavigateActivity) getActivity(),
                    globals, patient, recipe, fromMenu, fromHistory);
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                    Urls.CREATE_E_RECIPE_WORKING_COPY_FROM_PATIENT.replace("##TOKEN##", globals.getToken()).replaceAll(" ", ""));
            workingCopyId = createErecipeWorkingCopy.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            binding.progressBarLoaderTen.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires startCalendar, which the date click handler creates before opening the picker.
     */
    private void setDateOnButton(Button dateToSet) {
        String format = DateUtils.STANDARD_DATE_FORMAT.format(startCalendar.getTime());
        dateToSet.setText(format);
    }

    @Override
    public void onResume() {
        super.onResume();
        // navController is set only here, so every handler assumes the fragment has resumed; the
        // toolbar text is cleared.
        navController = NavHostFragment.findNavController(this);
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
            activity.changeLogoToText("",
                    View.GONE, Gravity.END, R.color.white);
        }
        // Enables onPrepareOptionsMenu, which shows the save action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Rebuilds step two with the current recipe, popping its old entry inclusively first;
        // from_history is not copied into this bundle.
        Bundle bundle = new Bundle();
        if(getArguments() != null) {
            if (getArguments().containsKey("visit")) {
                bundle.putParcelable("visit", getArguments().getParcelable("visit"));
            } else if (getArguments().containsKey("patient")) {
                bundle.putParcelable("patient", getArguments().getParcelable("patient"));
            }
        }
        bundle.putParcelable("recipe", recipe);
        navController.popBackStack(R.id.eRecipe2Fragment, true);
        navController.navigate(R.id.navErecipe2, bundle);
    }
}
