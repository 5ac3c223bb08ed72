/*
 * First screen of the e-prescription flow: it shows the patient's identity, address and the
 * prescribing department, and lets the user pick the NFZ branch, the entitlement and, for nurses,
 * the prescription type. `onPreExecute` fetches the department description into `departmentTexts`,
 * and `onResume` renders it as HTML. `onCreateView` reads the "visit", "patient", "recipe" and
 * "from_history" arguments and binds the spinners so that they write into one `Recipe` object. It
 * also records the first missing-data problem in `firstError`/`firstErrorTitle`. The next button
 * passes that recipe, with the visit or the patient, to `navErecipe2`, and every navigation uses
 * the `navController` that is set in `onResume`.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipe1Binding;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.KeyValueHelper;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.logging.GetActualLoggedUserPartTwo;
import com.draralia.drwidget_gabinet.model.recipes.GetErecipePlaceDescription;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.NurseRecipeType;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ERecipe1Fragment extends BaseFragment {

    private Globals globals;
    private ERecipe1Binding binding;
    /**
     * Holds the first validation problem found in `onCreateView`. Each later check writes only
     * while this is still empty, so the earliest problem wins and is logged once.
     * `firstErrorTitle` holds its matching title.
     */
    private String firstError = "";
    private String firstErrorTitle = "";

    /**
     * Set from the "visit" argument in `onCreateView`. When it is non-null it picks the recipes
     * list as the back target and the visit overload of `logSentryError`.
     */
    private Visit visit = null;
    /**
     * Assigned only in `onResume`. The button listeners and `onBackPressed` dereference it, so
     * they depend on `onResume` having run first.
     */
    private NavController navController;
    /**
     * Filled by `onPreExecute` and turned into HTML in `onResume`. It stays null when the request
     * throws, and the department text then renders empty.
     */
    private ArrayList<KeyValueHelper> departmentTexts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "WYSTAW E-RECEPTĘ 1";
        super.onCreate(savedInstanceState);
        // The Application instance supplies the token, the prod flag and the logged user that
        // every request and check here reads.
        globals = ((Globals) requireActivity().getApplication());
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        // The patient search action is hidden while this screen is shown.
        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoggedUser loggedUser = globals.getLoggedUser();

        // Refresh the logged user data when no default department is known
        if (getArguments() != null && !getArguments().containsKey("visit") && (loggedUser == null || loggedUser.getDefaultDepartmentId() <= 0)) {
            // The URL is the core base chosen by the prod flag, followed by the path with
            // `##TOKEN##` replaced by the session token.
            String loggedUserUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ACTUAL_LOGGED_USER_TWO.replace("##TOKEN##", globals.getToken()));
            try {
                // This is a blocking request bounded by the shared timeout, and its result is read
                // back from globals below.
                new GetActualLoggedUserPartTwo(getActivity(), globals).startSync(loggedUserUrl, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception ex) {
                ex.printStackTrace();
                HashMap<String, String> params = new HashMap<>();
                params.put("url", loggedUserUrl);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), ex, "Użytkownik", "Błąd aktualizacji danych zalogowanego usera", params);
            }
        }

        // The user is re-read because the refresh above may have replaced it. It must be non-null
        // here, since the next line dereferences it.
        loggedUser = globals.getLoggedUser();
        // The user's default department applies when no visit was passed; the visit branch
        // overrides it.
        int departmentId = loggedUser.getDefaultDepartmentId();

        try {
            if (getArguments() != null && getArguments().containsKey("visit") && getArguments().getParcelable("visit") != null) {
                // With a visit, the department comes from the visit instead of the user's default.
                departmentId = ((Visit) Objects.requireNonNull(requireArguments().getParcelable("visit"))).getDepartmentId();
                GetErecipePlaceDescription getErecipePlaceDescription = new GetErecipePlaceDescription((NavigateActivity) getActivity(), globals, loggedUser, (Visit) getArguments().getParcelable("visit"), firstError, firstErrorTitle);
                // Three placeholders are filled in and then every space is stripped from the whole
                // URL. Example: person id 7 and department 12 give a path ending in the values 7
                // and 12 with no spaces.
                departmentTexts = (ArrayList<KeyValueHelper>) getErecipePlaceDescription.startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ERECIPE_DEPARTMENT.replace("##TOKEN##", globals.getToken()).replace("##PERSON_ID_VALUE##", String.valueOf(loggedUser.getId())).replace("##DEPARTMENT_ID##", String.valueOf(departmentId)).replaceAll(" ", "")), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } else {
                // The patient variant of the same request, built with the user's default
                // department.
                GetErecipePlaceDescription getErecipePlaceDescription = new GetErecipePlaceDescription((NavigateActivity) getActivity(), globals, loggedUser, (Patient) getArguments().getParcelable("patient"), firstError, firstErrorTitle);
                departmentTexts = (ArrayList<KeyValueHelper>) getErecipePlaceDescription.startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_ERECIPE_DEPARTMENT.replace("##TOKEN##", globals.getToken()).replace("##PERSON_ID_VALUE##", String.valueOf(loggedUser.getId())).replace("##DEPARTMENT_ID##", String.valueOf(departmentId)).replaceAll(" ", "")), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ERecipe1Binding.inflate(inflater, container, false);
        View review = binding.getRoot();

        // A "visit" argument may carry its own patient, which is used only when no "patient"
        // argument exists.
        if (getArguments() != null && getArguments().containsKey("visit")) {
            visit = getArguments().getParcelable("visit");
        }
        Patient patient = null;
        if (getArguments() != null && getArguments().containsKey("patient")) {
            patient = getArguments().getParcelable("patient");
        } else if (visit != null && visit.getPatient() != null) {
            patient = visit.getPatient();
        }

        Recipe recipe;
        // A passed recipe is reused so that earlier choices are restored. Otherwise a new `Recipe`
        // is created. The spinner listeners write into this object, so the next screen receives
        // the edits.
        if (getArguments() != null && getArguments().getParcelable("recipe") != null) {
            recipe = getArguments().getParcelable("recipe");
        } else {
            recipe = new Recipe();
        }


        // Back targets are checked in order. A "from_history" key goes back to the history list, a
        // visit to the recipes list, and anything else to patient details. With inclusive false,
        // the target destination stays on the stack.
        binding.cancelButton.setOnClickListener(v -> {
            if (getArguments().containsKey("from_history")) {
                navController.popBackStack(R.id.recipesHistoryFragment, false);
            } else if (visit != null) {
                navController.popBackStack(R.id.recipesFragment, false);
            } else {
                navController.popBackStack(R.id.patientDetailsFragment, false);
            }
        });

        // These are effectively-final copies, so the lambdas and listeners can capture the current
        // values.
        final Patient finalPatient = patient;
        final Visit finalVisit = visit;
        final Recipe finalRecipe = recipe;
        binding.nextButton.setOnClickListener(v -> {

            Bundle bundle2 = new Bundle();
            // Only one of visit or patient is forwarded, with the visit preferred. The
            // "from_history" flag is copied so that the next screen can make the same
            // back-navigation choice.
            if (finalVisit != null) {
                bundle2.putParcelable("visit", finalVisit);
            } else if (finalPatient != null) {
                bundle2.putParcelable("patient", finalPatient);
            }
            bundle2.putParcelable("recipe", finalRecipe);
            if (getArguments().containsKey("from_history")) {
                bundle2.putBoolean("from_history", getArguments().getBoolean("from_history"));
            }
            navController.navigate(R.id.navErecipe2, bundle2);
        });

        if (patient != null) {
            binding.patientName.setText(String.format("%s %s", patient.getName(), patient.getSurname()));

            Address residenceAddress = patient.getResidenceAddress(getActivity(), globals);
            if (residenceAddress != null) {
                // Example: street "Main", number "5" and flat "3" give "Main 5 m. 3". An empty or
                // null flat leaves "Main 5".
                String street = String.format("%s %s", residenceAddress.getStreet(), residenceAddress.getStreetNumber());
                if (residenceAddress.getFlatNumber() != null && !residenceAddress.getFlatNumber().isEmpty()) {
                    street = String.format("%s m. %s", street, residenceAddress.getFlatNumber());
                }
                binding.patientAddress1.setText(street);

                String address2 = String.format("%s %s", residenceAddress.getPostalCode(), residenceAddress.getCity());

                // The country is appended only when it is set and is not "PL", for example "00-001
                // City, DE".
                if (residenceAddress.getCountry() != null && !residenceAddress.getCountry().equals("PL")) {
                    address2 = String.format("%s, %s", address2, residenceAddress.getCountry());
                }
                binding.patientAddress2.setText(address2);
            } else {
                binding.patientAddress1.setText("");
                binding.patientAddress2.setText("");
            }

            // The identifier is chosen in order: PESEL first, then a passport number (prefixed
            // with the residence country when one is known). If neither exists, the field is left
            // blank and an error is recorded.
            if (patient.getPesel() != null && !patient.getPesel().isEmpty()) {
                binding.patientId.setText(String.format("%s %s", getString(R.string.pesel), patient.getPesel()));
            } else if (patient.getIdentityType() != null && patient.getIdentityType().equals(IdentityDocumentType.PASZPORT) && patient.getIdentityNum() != null && !patient.getIdentityNum().isEmpty()) {
                if (residenceAddress != null && residenceAddress.getCountry() != null && !residenceAddress.getCountry().isEmpty()) {
                    binding.patientId.setText(String.format("%s (%s) %s", patient.getIdentityType(), residenceAddress.getCountry(), patient.getIdentityNum()));
                } else {
                    binding.patientId.setText(String.format("%s %s", patient.getIdentityType(), patient.getIdentityNum()));
                }

            } else {
                binding.patientId.setText("");

                // The missing-identifier error is stored and reported only when no earlier error
                // exists.
                if (firstError.isEmpty()) {
                    firstError = getString(R.string.noPeselAndPassport);
                    firstErrorTitle = getString(R.string.noPatientIdErrorTitle);
                    if (visit != null) {
                        logSentryError(visit);
                    } else {
                        logSentryError(patient);
                    }
                }
            }

            // Date of birth is checked before sex, and each check runs only while no error is
            // stored. Sex must match the localized woman or man string after lowercasing.
            if (firstError.isEmpty() && (patient.getDateOfBirth() == null || patient.getDateOfBirth().isEmpty())) {
                firstError = getString(R.string.onlyForBirthDataPatients);
                firstErrorTitle = getString(R.string.fillData);

            } else if (firstError.isEmpty() && (patient.getSex() == null || patient.getSex().isEmpty() || (!patient.getSex().toLowerCase().equals(getString(R.string.woman)) && !patient.getSex().toLowerCase().equals(getString(R.string.man))))) {
                firstError = getString(R.string.onlyForSexPatients);
                firstErrorTitle = getString(R.string.fillData);
            }

            // When the patient has rights-document text, the approval panel shows it and the rows
            // switch to top-rounded backgrounds.
            if (patient.getRightsDocumentInfo() != null && !patient.getRightsDocumentInfo().isEmpty()) {
                binding.permissionsApprovalLayout.setVisibility(View.VISIBLE);
                binding.permissionsApproval.setText(patient.getRightsDocumentInfo());
                binding.patientIdLayout.setBackgroundResource(R.drawable.square_white_stroke_gray_radius_top_left_10);
                binding.emptyLayout.setBackgroundResource(R.drawable.square_white_stroke_gray_radius_top_10);
            } else {
                // If the recipe has no permissions yet, they default to the patient's rights
                // before the visibility check.
                if (finalRecipe != null && finalRecipe.getPermissions() == null) {
                    finalRecipe.setPermissions(patient.getRights());
                }
                // Without document text, the panel shows the "no rights document" message only for
                // a saved recipe (id neither 0 nor -1) whose permissions are not "X". Otherwise
                // the panel is hidden and the row rounds its bottom corner.
                if (finalRecipe != null && finalRecipe.getId() != 0 && finalRecipe.getId() != -1 && !"X".equals(finalRecipe.getPermissions())) {
                    binding.permissionsApprovalLayout.setVisibility(View.VISIBLE);
                    binding.permissionsApproval.setText(R.string.noRightsDocumentInfo);
                    binding.patientIdLayout.setBackgroundResource(R.drawable.square_white_stroke_gray_radius_top_left_10);
                    binding.emptyLayout.setBackgroundResource(R.drawable.square_white_stroke_gray_radius_top_10);
                } else {
                    binding.permissionsApprovalLayout.setVisibility(View.GONE);
                    binding.patientIdLayout.setBackgroundResource(R.drawable.square_white_stroke_gray_radius_bottom_left_10);
                    binding.emptyLayout.setBackgroundResource(0);
                }
            }

            ArrayAdapter<String> nfzAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.nfz));
            binding.nfzDepartment.setAdapter(nfzAdapter);

            int i;
            if (finalRecipe != null && finalRecipe.getNfz() != null && !finalRecipe.getNfz().isEmpty()) {
                // `ArrayAdapter.getPosition` returns -1 for a value that is not in the array. Only
                // the recipe's stored value is trimmed before the lookup; the patient's value is
                // used as is.
                i = nfzAdapter.getPosition(finalRecipe.getNfz().trim());
                binding.nfzDepartment.setSelection(i);
            } else if (patient.getNfz() != null && !patient.getNfz().isEmpty()) {
                i = nfzAdapter.getPosition(patient.getNfz());
                binding.nfzDepartment.setSelection(i);
            }

            // A Spinner also reports its initial selection after layout, so the recipe receives
            // the shown branch even when the user never touches it.
            binding.nfzDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (finalRecipe != null) {
                        finalRecipe.setNfz(binding.nfzDepartment.getSelectedItem().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });


            // The permissions spinner is filled the same way. The recipe's value takes precedence
            // over the patient's rights.
            ArrayAdapter<String> permissionsAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.permissions));
            binding.permissions.setAdapter(permissionsAdapter);

            int permissionPosition;
            if (finalRecipe != null && finalRecipe.getPermissions() != null && !finalRecipe.getPermissions().isEmpty()) {
                permissionPosition = permissionsAdapter.getPosition(finalRecipe.getPermissions());
                binding.permissions.setSelection(permissionPosition);
            } else if (patient.getRights() != null && !patient.getRights().isEmpty()) {
                permissionPosition = permissionsAdapter.getPosition(patient.getRights());
                binding.permissions.setSelection(permissionPosition);
            }

            binding.permissions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (finalRecipe != null) {
                        finalRecipe.setPermissions(binding.permissions.getSelectedItem().toString());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

            // The prescription-type spinner is shown and bound only for nurse accounts and is
            // hidden for every other user type.
            if (globals.getLoggedUser().getUserType().isNurse()) {
                binding.nurseLayout.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.nurse_recipe_type));
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
                binding.nurseRecipeType.setAdapter(adapter);
                if (finalRecipe != null && finalRecipe.getNurseRecipeType() != null) {
                    if (finalRecipe.getNurseRecipeType().equals(NurseRecipeType.ORDYNOWANA)) {
                        binding.nurseRecipeType.setSelection(0);
                    } else if (finalRecipe.getNurseRecipeType().equals(NurseRecipeType.OTHER)) {
                        binding.nurseRecipeType.setSelection(0);
                    } else {
                        binding.nurseRecipeType.setSelection(1);
                    }

                }

                binding.nurseRecipeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        if (finalRecipe != null) {
                            // The displayed label is mapped back to a `NurseRecipeType` through
                            // the activity's resources before it is stored on the recipe.
                            finalRecipe.setNurseRecipeType(NurseRecipeType.getRecipeTypeByName(getActivity(), binding.nurseRecipeType.getSelectedItem().toString()));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            } else {
                binding.nurseLayout.setVisibility(View.GONE);
            }

            // The professional licence number is checked last, so its error is recorded only when
            // no patient-data error came first.
            if (globals.getLoggedUser() != null && globals.getLoggedUser().getPwz() != null && !globals.getLoggedUser().getPwz().isEmpty()) {
                //ok
            } else {
                if (firstError.isEmpty()) {
                    firstError = getString(R.string.pwz);
                    firstErrorTitle = getString(R.string.noPWZNumber);
                    if (visit != null) {
                        logSentryError(visit);
                    } else {
                        logSentryError(patient);
                    }
                }
            }

        }

        return review;
    }

    /**
     * Reports the current `firstError` as both message and title, along with the visit id and the
     * user's id and name. Callers invoke it right after setting `firstError`.
     */
    private void logSentryError(Visit visit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id wizyty", String.valueOf(visit.getVisitId()));
        params.put("id usera", String.valueOf(globals.getLoggedUser().getId()));
        params.put("user", globals.getLoggedUser().getName() + " " + globals.getLoggedUser().getSurname());
        params.put("blad", firstError);
        SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), firstError, "E-recepta", firstError, params);
    }

    /**
     * Same report, keyed by the patient's id and name, for the case where no visit exists.
     */
    private void logSentryError(Patient patient) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id pacjenta", String.valueOf(patient.getId()));
        params.put("pacjent", patient.getName() + " " + patient.getSurname());
        params.put("id usera", String.valueOf(globals.getLoggedUser().getId()));
        params.put("user", globals.getLoggedUser().getName() + " " + globals.getLoggedUser().getSurname());
        params.put("blad", firstError);
        SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), firstError, "E-recepta", firstError, params);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Obtained here rather than in `onCreateView`, so navigation works only once the fragment
        // has resumed.
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.eRecipeTitle).toUpperCase(), View.GONE, GravityCompat.END, R.color.brandedDefaultDark);
        }
        // Enables the options menu, which leads to `onPrepareOptionsMenu` hiding the search item.
        setHasOptionsMenu(true);
        boolean isChecked;
        StringBuilder dataValue = new StringBuilder();
        // Each entry is prefixed with a line break tag, and checked entries are wrapped in bold
        // tags.
        if (departmentTexts != null) {
            for (KeyValueHelper keyValueHelper : departmentTexts) {
                String name = keyValueHelper.getName();
                isChecked = keyValueHelper.isChecked();
                dataValue.append("<br>");
                if (isChecked) dataValue.append("<b>");
                dataValue.append(name);
                if (isChecked) dataValue.append("</b>");
            }
        }

        String placeText;
        // The leading 4-character break tag is dropped, and newlines inside names become break
        // tags. Example: checked "A" and unchecked "B" produce "<b>A</b><br>B".
        if (dataValue.toString().length() > 4) {
            placeText = dataValue.substring(4).replaceAll("\n", "<br>");
        } else {
            placeText = dataValue.toString();
        }

        // Renders the built markup, so that the checked department lines appear bold.
        binding.departmentData.setText(Html.fromHtml(placeText));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Unlike the cancel button, this ignores "from_history" and chooses only between the
        // recipes list and patient details.
        if (visit != null) {
            navController.popBackStack(R.id.recipesFragment, false);
        } else {
            navController.popBackStack(R.id.patientDetailsFragment, false);
        }
    }


}
