/*
 * Shows one prescription order handed in through the "recipe" argument: its creation date, the
 * patient's name, the requested drugs and the patient's note. It also offers three actions.
 * Rejecting opens a dialog that requires a reason and sends it with an asynchronous
 * RemoveRecipeOrder request. Creating a visit fetches the patient synchronously, resets the
 * new-visit fields kept in the application-wide Globals and navigates to the add-visit screen.
 * Contacting the patient goes through a call/SMS choice dialog; on Android M and later a call
 * first passes through the CALL_PHONE permission launcher, whose callback reads the number from
 * the recipe field set in onCreateView.
 */
package com.draralia.drwidget_gabinet.fragments.recipes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ContactWithPatientBinding;
import com.draralia.drwidget_gabinet.databinding.RecipeOrderDetDrugBinding;
import com.draralia.drwidget_gabinet.databinding.RecipeOrderDetailsBinding;
import com.draralia.drwidget_gabinet.databinding.RemoveRecipeOrderBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.RecipeOrder;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.model.recipes.RemoveRecipeOrder;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class RecipeOrderDetailsFragment extends BaseFragment {

    /**
     * Application object shared across screens, set in onCreate; both the visit-creation and
     * removal handlers build their URLs from its token and isProd flag.
     */
    private Globals globals;
    /**
     * Looked up again on every onResume; the create-visit click handler relies on it, so that
     * button works only after the fragment has resumed.
     */
    private NavController navController;
    /**
     * Order taken from the arguments in onCreateView; the permission callback reads the phone
     * number from here, not from the number passed to createChooseContactForm.
     */
    private RecipeOrder recipe;

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires it to happen before the fragment is
     * started; launching it later from a click is then allowed.
     */
    private final ActivityResultLauncher<String> phonePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if(isGranted) {
                    // The granted path and the pre-M path both end in callToPatient, which uses
                    // ACTION_CALL and therefore needs this permission on M and later.
                    callToPatient(recipe.getTelephone());
                } else {
                    AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(),
                        getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.noPermissionToCall),
                        R.id.dialogText, getString(com.weldanor.utils.R.string.close),
                        R.id.acceptButton, true, true, R.layout.info_dialog,
                        false);
                    // On tablets the refusal dialog is forced to a 400 dp square; on phones the
                    // layout keeps its own size.
                    if (dialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                    }
                }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        firebaseScreenName = "SZCZEGÓŁY ZAMÓWIENIA RECEPT";
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the patient search item.
        setHasOptionsMenu(true);
        if(getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.order).toUpperCase(), View.GONE,
                    Gravity.END, R.color.general_text_and_icons);
        }
        if(getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search action is part of the shared menu but is hidden on this screen.
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecipeOrderDetailsBinding binding = RecipeOrderDetailsBinding.inflate(inflater, container, false);
        View v = binding.getRoot();

        // With no parcelable under "recipe", the whole binding block is skipped and the returned
        // view keeps the layout defaults, with no listeners attached.
        recipe = requireArguments().getParcelable("recipe");
        if(recipe != null) {
            // The create date is normalised to yyyy-MM-dd HH:mm:ss before reformatting. A value
            // shaped like yyyy-MM-ddTHH:mm:ss.SSS first loses everything from the last dot, then
            // has its T replaced by a space, and is finally rendered as day, full month name and
            // year with the Utils.PL locale.
            String dateWithoutMillis = recipe.getCreateDate();
            if(dateWithoutMillis.contains(".")) {
                dateWithoutMillis = dateWithoutMillis.substring(0, dateWithoutMillis.lastIndexOf("."));
            }
            if (dateWithoutMillis.contains("T")) {
                dateWithoutMillis = dateWithoutMillis.replace("T", " ");
            }
            String dateOfRecipe = DateUtils.changeDateFormat(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL),
                    new SimpleDateFormat("dd MMMM yyyy", Utils.PL),
                    dateWithoutMillis);
            binding.erecipeDate.setText(dateOfRecipe);

            // The surname comes first, separated from the first name by a single space.
            String patientInfo = String.format("%s %s",
                    recipe.getPatientSurname(),
                    recipe.getPatientName());
            binding.patientName.setText(patientInfo);

            // A null or empty number gets the gray button style, and a click only shows a toast;
            // otherwise the black style is used, and a click opens the call/SMS chooser.
            if (recipe.getTelephone() != null && !recipe.getTelephone().isEmpty()) {
                binding.phoneButton.setOnClickListener(v1 ->
                        createChooseContactForm(recipe.getTelephone()));
                binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(),
                        com.draralia.drwidget_gabinet.R.drawable.square_white_stroke_black_radius_5));
                binding.phoneButton.setImageResource(com.draralia.drwidget_gabinet.R.drawable.ic_phone_black);
            } else {
                binding.phoneButton.setOnClickListener(v1 -> Toast.makeText(getActivity(),
                        R.string.noPatientPhone, Toast.LENGTH_SHORT).show());
                binding.phoneButton.setBackground(ContextCompat.getDrawable(requireActivity(),
                        com.draralia.drwidget_gabinet.R.drawable.square_white_stroke_gray_radius_5));
                binding.phoneButton.setImageResource(com.draralia.drwidget_gabinet.R.drawable.ic_phone_gray);
            }

            // Each drug gets its own inflated row, appended to drugLayout in list order, showing
            // the version name, the kind and dose, and the doctor.
            for(DrugVersion drugVersion: recipe.getDrugs()) {
                RecipeOrderDetDrugBinding recipeDrugBinding = RecipeOrderDetDrugBinding.inflate(inflater);
                View drugView = recipeDrugBinding.getRoot();
                recipeDrugBinding.drugName.setText(drugVersion.getVersionName());
                binding.drugLayout.addView(drugView);
                recipeDrugBinding.drugType.setText(drugVersion.getKindAndDose(getActivity()));
                recipeDrugBinding.doctorName.setText(drugVersion.getDoctor());
            }

            binding.patientInfo.setText(recipe.getPatientNote());

            // The same inflater is passed on so the removal dialog layout is inflated the same way
            // as this view.
            binding.rejectRecipeOrder.setOnClickListener(v1 ->
                sendRemoveInfo(inflater, recipe));

            binding.createVisit.setOnClickListener(v1 -> {
                // The patient URL is PATIENT_API_FRAGMENT with the order's patient id, prefixed by
                // the core address chosen by isProd and followed by AUTH; the token and the
                // default patient count as the limit are then filled in.
                String url = "";
                String completedPatientFragment = Urls.PATIENT_API_FRAGMENT;
                completedPatientFragment = completedPatientFragment.replace(
                        "##PATIENT_ID##", String.valueOf(recipe.getPatientId()));

                Patient patient;
                try {
                    url = String.format("%s%s%s", Urls.chooseProperlyCore(globals.isProd()),
                            completedPatientFragment, Urls.AUTH);
                    url = url.replace("##TOKEN##", globals.getToken());
                    url = url.replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(getActivity()));
                    // startSync waits up to TIMEOUT_VALUE_IN_MILLIS inside the click handler, so
                    // the navigation below happens only after the request ends or fails.
                    patient = new GetPatient(getActivity(), globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                } catch (Exception e) {
                    e.printStackTrace();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", url);
                    SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjenci",
                            "Błąd pobierania pacjenta", data);
                    patient = null;
                }

                // Resets the new-visit fields kept in Globals so values from an earlier visit
                // creation are not carried over; only the patient just fetched is kept.
                globals.setPatientToAddVisit(patient);
                globals.setOfficeToNewVisit(null);
                globals.getTypesToNewVisit().clear();
                globals.setVisitKind(null);
                globals.setSpecToNewVisit(null);
                globals.setNewVisitStartCalendar(Calendar.getInstance());
                globals.setNewVisitEndCalendar(Calendar.getInstance());
                globals.setNewVisitEndCalendar(null);
                globals.setFromVisitList(false);
                globals.setDoctorToNewVisit(null);
                globals.setNfzForNewVisit(null);

                // Links the new visit to this order through its recipe id and presets a fixed
                // note; the from_recipes argument marks that navigation started from a
                // prescription order.
                globals.setRecipeIdForVisit(recipe.getRecipeId());
                globals.setNoteForNewVisit(getString(R.string.eRecipeVisitNote));
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_recipes", true);
                navController.navigate(R.id.navAddVisit, bundle);
            });
        }
        return v;
    }

    /**
     * Asks for a rejection reason. The order is sent for removal only once a non-empty reason is
     * accepted; after an empty attempt a toast is shown and the dialog stays open.
     */
    private void sendRemoveInfo(LayoutInflater inflater, RecipeOrder order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        RemoveRecipeOrderBinding removeBinding = RemoveRecipeOrderBinding.inflate(inflater);
        View removeLayout = removeBinding.getRoot();
        builder.setView(removeLayout);
        removeBinding.longText.setVisibility(View.VISIBLE);

        // The keyboard is requested for the reason field before the dialog exists; after show()
        // the soft input is also toggled with SHOW_FORCED.
        Utils.showKeyboard(removeBinding.dialogText, getActivity());

        final AlertDialog dialog = builder.create();

        View.OnClickListener clickListener = v -> {
            if(removeBinding.dialogText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.writeRemovePowod), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The reason text goes to RemoveRecipeOrder, and the URL is
                    // REMOVE_RECIPE_ORDER with the order's recipe id and the token filled in. The
                    // request runs asynchronously, so the dialog closes without waiting for its
                    // result.
                    new RemoveRecipeOrder((NavigateActivity) getActivity(), globals, removeBinding.dialogText.getText().toString())
                            .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.REMOVE_RECIPE_ORDER
                                    .replace("##E_RECIPE_ID_VALUE##", String.valueOf(order.getRecipeId()))
                                    .replace("##TOKEN##", globals.getToken()))
                            );
                } catch (Exception e) {
                    // A failure to start the request is only printed; the keyboard is still hidden
                    // and the dialog still closed.
                    e.printStackTrace();
                }
                Utils.hideKeyboard(v, getActivity());
                dialog.cancel();
            }
        };
        removeBinding.acceptButton.setOnClickListener(clickListener);
        // Cancelling closes the dialog without sending anything.
        removeBinding.noButton.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            dialog.cancel();
        });

        dialog.show();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the inflated layout's own shape
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Offers a call or an SMS to the given number. The dialog cannot be dismissed with back or an
     * outside touch, so one of the two buttons must be pressed, and each closes it after acting.
     */
    private void createChooseContactForm(final String telephoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ContactWithPatientBinding formBinding = ContactWithPatientBinding.inflate(requireActivity().getLayoutInflater());
        View v = formBinding.getRoot();
        builder.setView(v);

        final AlertDialog dialog = builder.create();

        formBinding.phoneButton.setOnClickListener(v1 -> {
            // Devices without telephony get an info dialog instead of a call. On M and later the
            // permission request is launched and the call is placed from the launcher's callback;
            // older versions call straight away because the permission is granted at install time.
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) {
                    phonePermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                } else {
                    callToPatient(telephoneNumber);
                }
            } else {
                AlertDialog cannotCallDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(),
                        getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotCall),
                        R.id.dialogText, getString(com.weldanor.utils.R.string.close),
                        R.id.acceptButton, true, true, R.layout.info_dialog,
                        false);
                if (cannotCallDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                    cannotCallDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
            dialog.dismiss();
        });

        formBinding.smsButton.setOnClickListener(v1 -> {
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                // No runtime permission is requested here because the SMS is handed to another app
                // through a chooser.
                sendSmsToPatient(telephoneNumber);
            } else {
                AlertDialog cannotSmsDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(),
                        getString(com.weldanor.utils.R.string.lookOut), R.id.dialog_title, getString(R.string.cannotSendSms),
                        R.id.dialogText, getString(com.weldanor.utils.R.string.close),
                        R.id.acceptButton, true, true, R.layout.info_dialog,
                        false);
                if (cannotSmsDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                    cannotSmsDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                }
            }
            dialog.dismiss();
        });

        dialog.setCancelable(false);

        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Opens an app chooser for an SMS addressed to the number with a preset body; a null number
     * leaves the recipient empty.
     */
    private void sendSmsToPatient(String telephoneNumber) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_SMS");
        Intent smsIntent;
        if (telephoneNumber != null) {
            smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", telephoneNumber)));
        } else {
            smsIntent = new Intent(Intent.ACTION_SENDTO);
        }
        smsIntent.putExtra("sms_body", getString(R.string.smsText));
        startActivity(Intent.createChooser(smsIntent, getString(R.string.sendSmsWith)));
    }

    /**
     * Places the call directly with ACTION_CALL when a number is present; for a null or empty
     * number it falls back to ACTION_DIAL, which opens the dialer with no number.
     */
    private void callToPatient(String telephoneNumber) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_TELEFON");
        Intent callIntent;
        if (telephoneNumber != null && !telephoneNumber.isEmpty()) {
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", telephoneNumber)));
        } else {
            callIntent = new Intent(Intent.ACTION_DIAL);
        }
        startActivity(callIntent);
    }
}
