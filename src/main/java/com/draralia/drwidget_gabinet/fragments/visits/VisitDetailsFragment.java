/*
 * Shows one visit's details screen and runs the actions a user can take on it: starting work,
 * closing and validating, cancelling or recreating, editing the note, rescheduling, prescriptions
 * and forms. The Visit comes from saved state or the "visit" argument, and prepareVisitInfoForm
 * fills labels and wires click handlers whose behaviour depends on the visit state string and on
 * the logged user's type and rights. The onPostExecute hook refreshes the patient when email or
 * phone is missing, redraws the patient header and loads VisitDetails synchronously so
 * refreshVisitDetailsState can mark the filled-in sections. Handlers share the fields visit,
 * visitDetails, globals, navController and binding, reading them at click time. Server calls go
 * through task objects whose URLs are built from Urls templates by replacing ##TOKEN## and
 * ##VISIT_ID_VALUE## with values from globals and the visit.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.NoteDialogBinding;
import com.draralia.drwidget_gabinet.databinding.VisitDetailsBinding;
import com.draralia.drwidget_gabinet.entity.Department;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitDetails;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.patients.EditNote;
import com.draralia.drwidget_gabinet.model.patients.GetPatient;
import com.draralia.drwidget_gabinet.model.visits.ChangeVisitState;
import com.draralia.drwidget_gabinet.model.visits.GetVisitDetails;
import com.draralia.drwidget_gabinet.model.visits.ValidateVisit;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class VisitDetailsFragment extends BaseFragment {
    /**
     * View binding for the screen. It is created in onCreateView, and every method that touches
     * views needs that to have run first.
     */
    private VisitDetailsBinding binding;

    /**
     * Full details from the synchronous fetch in onPostExecute. It stays null until then, and also
     * when that fetch fails, so readers must check for null.
     */
    private VisitDetails visitDetails;
    /**
     * The visit on show. It is read by every handler when the click happens, not when the handler
     * is wired, so later changes to this field are seen by existing listeners.
     */
    private Visit visit;
    /**
     * Assigned in onResume and used by click handlers that navigate to other screens.
     */
    private NavController navController;
    /**
     * Application object cast to Globals, the source of the token, environment flag, logged user
     * and departments used throughout.
     */
    private Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set whatever the base onCreate
        // does with it.
        firebaseScreenName = "SZCZEGOLY WIZYTY";

        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            // Stays null when there is no activity yet, while later code dereferences it without a
            // check.
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // Base hook runs first, then this fragment's data loading.
        super.onPostExecute(o);
        // Falls back to the fragment argument only if onActivityCreated has not already set the
        // visit from saved state or arguments.
        if (visit == null) {
            if (getArguments() != null) {
                if (getArguments().containsKey("visit")) {
                    visit = getArguments().getParcelable("visit");
                }
            }
        }

        // A fetch happens only when the visit has a patient but that patient lacks an email or a
        // telephone. Every other case with a visit goes to the else branch, which only judges
        // completeness from the local copy.
        if (visit != null && visit.getPatient() != null && (visit.getPatient().getEmail() == null || visit.getPatient().getTelephone() == null)) {
            // Declared outside the try so the catch block can attach it to the error report, even
            // when building it is what failed.
            String url = "";
            try {
                // Joins the core base chosen by the prod flag, the visit's patient URI and the
                // AUTH suffix, then fills the ##TOKEN## and ##LIMIT## placeholders. ##LIMIT##
                // takes the value from PatientListFragment.getDefaultPatientsCount.
                url = String.format("%s%s%s", Urls.chooseProperlyCore(globals.isProd()), visit.getPatientUri(), Urls.AUTH)
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##LIMIT##", PatientListFragment.getDefaultPatientsCount(getActivity()));
                // Synchronous request bounded by GabinetValues.TIMEOUT_VALUE_IN_MILLIS. The result
                // is used directly on the next lines.
                Patient patient = new GetPatient(getActivity(), globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);

                // Only a fetched patient replaces the visit's patient. A null result keeps the
                // visit's copy, and the banner keeps whatever visibility it had.
                if (patient != null) {
                    visit.setPatient(patient);
                    // Completeness is judged on the fetched patient, so the banner reflects server
                    // data rather than the possibly partial copy carried in the visit.
                    if (notEnoughPatientData(visit.getPatient())) {
                        binding.noEnoughData.setVisibility(View.VISIBLE);
                        // Tapping the banner only shows a short toast explaining that data is
                        // incomplete.
                        binding.noEnoughData.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.dataIncomplete, Toast.LENGTH_SHORT).show());
                    } else {
                        binding.noEnoughData.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Failures are swallowed after logging and reporting. The screen continues with
                // the visit's own patient copy and the banner unchanged.
                e.printStackTrace();

                HashMap<String, String> data = new HashMap<>();
                data.put("url", url);
                // Reported through SentryUtilsGabinet with the URL, so the patient URI and limit
                // are visible in the report.
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Pacjenci", "Błąd pobierania pacjenta", data);
            }
        } else if (visit != null) {
            // No network call on this path: the banner is decided from the patient already carried
            // by the visit.
            Patient patient = visit.getPatient();
            // A missing patient counts as incomplete data, the same as missing fields, so the
            // banner shows in both cases.
            if (patient == null || notEnoughPatientData(patient)) {
                binding.noEnoughData.setVisibility(View.VISIBLE);
                binding.noEnoughData.setOnClickListener(v -> Toast.makeText(getActivity(), R.string.dataIncomplete, Toast.LENGTH_SHORT).show());
            } else {
                binding.noEnoughData.setVisibility(View.GONE);
            }
        }

        // Runs after the optional patient refresh so the header shows the fetched name, PESEL and
        // age rather than the older copy.
        createPatientData();

        // Loaded here synchronously, and the result is applied right away by the next call. On
        // failure the field becomes null and the refresh below does nothing.
        visitDetails = getVisitDetailsFromServer(globals);
        refreshVisitDetailsState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resolved on every resume. Click handlers that navigate rely on this having run, which
        // holds once the screen is visible and clickable.
        navController = NavHostFragment.findNavController(this);

        setHasOptionsMenu(true);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);

            // Visit kind may arrive as a real null or as the literal text "null", and both are
            // shown as nothing.
            String visitKind = visit.getVisitKind();

            // Example: a kind of "null" gives a title made of the visit label followed by a
            // trailing space, all upper case.
            if (visitKind == null || visitKind.equals("null")) {
                visitKind = "";
            }

            ((NavigateActivity) getActivity()).changeLogoToText(String.format("%s %s", getString(R.string.vissit), visitKind).toUpperCase(),
                    View.GONE, Gravity.END, R.color.white);

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Swaps the toolbar arrow icon on each menu preparation, matching the arrow navigation
        // turned on in onResume.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        menu.findItem(R.id.searchPatients).setVisible(false); // nie chcemy wyszukiwac pacjenta na tej karcie
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the patient card, but only when the network is available, otherwise it shows a
     * no-connection toast and stays.
     */
    private void goToPatient() {
        if (Utils.isNetworkAvailable(getActivity())) {
            Patient patient = visit.getPatient();
            Bundle bundle = new Bundle();
            if (patient != null) {
                // An id of zero is taken as unset and is filled from the visit's patient id. This
                // changes the patient object held by the visit itself, not a copy.
                if (patient.getId() == 0) {
                    patient.setId(visit.getPatientId());
                }
                // When the visit has no patient the bundle is sent empty, without a "patient"
                // entry.
                bundle.putParcelable("patient", patient);
            }

            // Registration users get their own patient-details destination, and all others,
            // including users with no type, get the standard one.
            if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null
                    && globals.getLoggedUser().getUserType().isRegistration()) {
                navController.navigate(R.id.navPatientDetailsRecepcja, bundle);
            } else {
                navController.navigate(R.id.navPatientDetails, bundle);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToParent false, as the fragment framework attaches the returned root
        // itself.
        binding = VisitDetailsBinding.inflate(inflater, container, false);
        ScrollView view = binding.getRoot();
        // At first creation the visit is usually still null here, so only the details toggle and
        // note button get wired and the visit-dependent block is skipped until onActivityCreated
        // calls this again.
        prepareVisitInfoForm();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated fragment keeps the visit
        // as it was when saved rather than the one it was opened with.
        if (savedInstanceState != null) {
            visit = savedInstanceState.getParcelable("visit");
        }

        if (visit == null && getArguments() != null && getArguments().containsKey("visit")) {
            visit = getArguments().getParcelable("visit");
        }
        // Second binding pass, now with the visit available, which fills labels and wires every
        // visit-dependent handler.
        prepareVisitInfoForm();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visit as it is now, including any patient replaced by the fetch in
        // onPostExecute, so onActivityCreated can restore it.
        outState.putParcelable("visit", visit);
    }

    private void prepareVisitInfoForm() {
        // Toggles the expanded details. Collapsing hides the note section only when the visit has
        // no note, and expanding always shows it.
        binding.detailsView.setOnClickListener(v -> {
            if (binding.detailsToSee.getVisibility() == View.VISIBLE) {
                binding.detailsToSee.setVisibility(View.GONE);
                binding.seeDetails.setText(R.string.seeDetails);
                if (StringUtils.isEmpty(visit.getVisitNote())) {
                    binding.noteLayout.setVisibility(View.GONE);
                }
            } else {
                binding.detailsToSee.setVisibility(View.VISIBLE);
                binding.seeDetails.setText(R.string.hideDetails);
                binding.noteLayout.setVisibility(View.VISIBLE);
            }
        });

        // Passes the note TextView so the note task receives the view showing the note.
        binding.editNoteButton.setOnClickListener(v -> editNote(binding.visitNote));

        if (visit != null) {
            // Recreatable states are tested first, so a state that is both recreatable and
            // cancelable gets the reschedule label, and the cancel handler later picks the
            // matching new state.
            if (VisitStates.isCanBeRecreated(getActivity(), visit.getState())) {
                binding.cancelVisit.setText(getString(R.string.rescheduleVisit));
            } else
                // Tylko możliwe do odwołania statusy
                if (VisitStates.canBeCanceled(getActivity(), visit.getState())) {
                    binding.cancelVisit.setText(getString(R.string.cancelVisit));
                } else {
                    // Neither recreatable nor cancelable: the button is only restyled grey with a
                    // grey trash icon, but it stays clickable and its handler shows a
                    // cannot-cancel toast.
                    binding.cancelVisit.setBackgroundResource(R.drawable.square_white_border_gray_radius_10);
                    binding.cancelVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));

                    binding.cancelVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trash_gray_45_50, 0, 0);
                    // Padding is set again because changing the background resource can replace
                    // the view's padding with that of the drawable.
                    binding.cancelVisit.setPadding(GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10));
                }

            // data
            String date = visit.getDate();
            // Converts the standard date string into a day, month name and year form for display.
            date = DateUtils.stringStandardDateToDayWithMonthNameAndYear(date);
            binding.visitDate.setText(date);

            // Dane pacjenta
            if (visit.getPatient() != null) {
                Patient patient = visit.getPatient();
                String patientInfo = String.format("%s %s", patient.getSurname(), patient.getName());
                binding.patientNameForVisit.setText(patientInfo);
                binding.patientPeselForVisit.setText(patient.getPesel());
            }

            // Two states get dedicated two-line upper-case labels. Any other state string is shown
            // exactly as stored.
            if (visit.getState().equals(VisitStates.VISIT_STATE_APPROVED_AND_PAID.getState(requireActivity()))) {
                binding.visitState.setText(getString(R.string.visitStateApprovedAndPaidTwoLines).toUpperCase());
            } else if (visit.getState().equals(VisitStates.VISIT_STATE_TO_CONFIRMATION.getState(requireActivity()))) {
                binding.visitState.setText(getString(R.string.visitStateToConfirmationTwoLines).toUpperCase());
            } else {
                binding.visitState.setText(visit.getState());
            }


            if (StringUtils.isNotEmpty(visit.getVisitNote())) {
                binding.visitNote.setText(visit.getVisitNote());
                // Only a non-empty note forces the note section visible. With no note the text
                // becomes "-" and the section keeps the visibility set elsewhere, for example by
                // the details toggle.
                binding.noteLayout.setVisibility(View.VISIBLE);
            } else {
                binding.visitNote.setText("-");
            }
            // kolorowe tło koloru tła zależne od statusu wizyty

            int color = VisitStates.getTextColorForState(getActivity(), visit.getState());
            // Background tint of the state label comes from the colour VisitStates maps to this
            // state.
            GraphicUtils.changeDrawableBackgroundColor(binding.visitState, color, getActivity());


            // Czas rozmowy od
            {
                String visitTracerTimeFrom = visit.getTimeFrom();
                // Example: "09:15:00" has 8 characters and becomes "09:15", while "09:15" is left
                // as it is.
                if (visitTracerTimeFrom.length() > 5) { // ponieważ czas jest jeszcze z sekundami to wycinam sekundy
                    visitTracerTimeFrom = visitTracerTimeFrom.substring(0, 5); // 0-from (included), 5 - to (not included)
                }
                binding.visitTimeFromDet.setText(visitTracerTimeFrom);

                String visitTracerTimeTo = visit.getTimeTo();

                if (visitTracerTimeTo.length() > 5) { // ponieważ czas jest jeszcze z sekundami to wycinam sekundy
                    visitTracerTimeTo = visitTracerTimeTo.substring(0, 5); // 0-from (included), 5 - to (not included)
                }
                // The end time is prefixed with "- " so that the start and end labels together
                // read as a range, for example "09:15" and "- 09:45".
                binding.visitTimeTo.setText(String.format("- %s", visitTracerTimeTo));
            }

            // nazwa kliniki
            binding.office.setText(visit.getOfficeName());

            // nazwa departamentu
            binding.department.setText(R.string.unknown);
            // The label defaults to unknown and is replaced only when the departments collection
            // exists and holds an entry for the visit's department id.
            if (globals.getDepartments() != null) {
                Department department = (Department) globals.getDepartments().get(visit.getDepartmentId());
                if (department != null) {
                    binding.department.setText(department.getName());
                }
            }

            // typ
            String typeNames = "";
            // Example of the join: types "A" and "B" give ", A" and then ", A, B", and cutting the
            // first two characters leaves "A, B".
            if (visit != null && visit.getVisitTypes() != null) {
                for (VisitType type : visit.getVisitTypes()) {
                    typeNames = String.format("%s, %s", typeNames, type.getName());
                }
                if (typeNames.startsWith(",")) {
                    typeNames = typeNames.substring(2);
                }
            }
            // An empty result, meaning no types or a null list, hides the whole type row instead
            // of showing a blank value.
            if (typeNames.length() > 0) {
                binding.type.setText(typeNames);
                binding.typeLayout.setVisibility(View.VISIBLE);
            } else {
                binding.typeLayout.setVisibility(View.GONE);
            }

            // na kartę pacjenta
            binding.gotoPatientCard.setOnClickListener(v -> goToPatient());

            // rejestratorka nie może zobaczyć wizyt
            if (globals.getLoggedUser().getUserType() != null && globals.getLoggedUser().getUserType().isRegistration()) {
                // Registration users never get the start-visit row or its separator.
                binding.startVisit.setVisibility(View.GONE);
                binding.startVisitSep.setVisibility(View.GONE);

                // zakoncz
                binding.endAndSendVisit.setBackgroundResource(R.drawable.square_white_border_gray_radius_10);
                // The close button is only restyled grey and stays clickable. Its handler below
                // shows a no-permission toast.
                binding.endAndSendVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));
                binding.endAndSendVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_checkbox_checked_gray, 0, 0);
                binding.endAndSendVisit.setPadding(GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10));

                // With the take-visit permission a registration user can still open the forms
                // screen for this visit, and without it the forms row is hidden.
                if (globals.getLoggedUser().isHasTakeVisitPerm()) {
                    // formularze
                    binding.formsField.setOnClickListener(view1 -> {
                        binding.formsField.setVisibility(View.VISIBLE);
                        binding.formsFieldSep.setVisibility(View.VISIBLE);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("visit", visit);

                        navController.navigate(R.id.navForms, bundle);

                    });
                } else { // nie widzi wizyt
                    // Both the row and its separator are hidden so no empty gap remains.
                    binding.formsField.setVisibility(View.GONE);
                    binding.formsFieldSep.setVisibility(View.GONE);
                }
                binding.endAndSendVisit.setOnClickListener(v -> Toast.makeText(getActivity(),
                        getString(R.string.noPermissionsToCloseVisits), Toast.LENGTH_SHORT).show());
            }

            else {
                // For other users the close button looks active only while the visit is in
                // progress, although the click handler below runs its own state checks either way.
                if (!visit.getState().equals(VisitStates.VISIT_STATE_PROGRESS.getState(requireActivity()))) {
                    binding.endAndSendVisit.setBackgroundResource(R.drawable.square_white_border_gray_radius_10);
                    binding.endAndSendVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));
                    binding.endAndSendVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_checkbox_checked_gray, 0, 0);
                    binding.endAndSendVisit.setPadding(GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10));
                }

                // Shared handler for the start row and every section row. Reserved, cancelled and
                // archived visits get an information dialog, and any other state starts work on
                // the visit.
                View.OnClickListener onClickListener = v -> {
                    // zarezerwowana
                    if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(requireActivity()))) {
                        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                R.id.dialog_title,
                                getString(R.string.cannotStartERecipeReserv), R.id.dialogText, getString(R.string.ok),
                                R.id.acceptButton, true, true, R.layout.info_dialog, false);
                        // On tablets the dialog window is fixed at 400 by 400 dp, and on phones
                        // the layout's own size is kept.
                        if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                        }
                    } else
                        // anulowana
                        if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(requireActivity()))) {
                            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                    R.id.dialog_title,
                                    getString(R.string.cannotStartERecipeCancel), R.id.dialogText, getString(R.string.ok),
                                    R.id.acceptButton, true, true, R.layout.info_dialog, false);
                            if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                            }
                        } else
                            // zarchiwizowana
                            if (visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(requireActivity()))) {
                                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                        R.id.dialog_title,
                                        getString(R.string.cannotStartERecipeArchiev), R.id.dialogText, getString(R.string.ok),
                                        R.id.acceptButton, true, true, R.layout.info_dialog, false);
                                if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                                }
                            } else {
                                // This local shadows the field with the object taken from the
                                // application, the same source used in onCreate.
                                Globals globals = (Globals) requireActivity().getApplication();

                                // Both tasks below are started asynchronously one after the other,
                                // and this method does not wait for either of them.
                                getVisitDetailsFromServerAndGoToDetails(globals);

                                VisitStates newState = VisitStates.VISIT_STATE_PROGRESS;

                                // Moves the visit to the in-progress state on the server. The last
                                // argument is false here, while the cancel path passes true.
                                ChangeVisitState changeVisitStateTask = new ChangeVisitState((NavigateActivity) getActivity(), globals, visit, newState, false);
                                changeVisitStateTask.startAsync(String.format("%s%s",
                                        Urls.chooseProperlyCore(globals.isProd()),
                                        Urls.CHANGE_VISIT_STATE.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
                            }
                };

                // rozpocznij
                if (visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(requireActivity()))
                        || visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(requireActivity()))) {
                    binding.startVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));

                    // The icons are themed using the e-prescription view's context, while they are
                    // placed on the start row.
                    VectorDrawableCompat startDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_doctor_soft_gray, binding.eRecipe.getContext().getTheme());
                    VectorDrawableCompat endDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_next_gray, binding.eRecipe.getContext().getTheme());
                    binding.startVisit.setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, null, endDrawable, null);

                    binding.startVisit.setOnClickListener(onClickListener);
                } else {
                    // In other states the start row only expands or collapses the start options
                    // and swaps colours and icons. It starts nothing by itself.
                    binding.startVisit.setOnClickListener(v -> {
                        if (binding.startDataLayout.getVisibility() == View.VISIBLE) {
                            binding.startDataLayout.setVisibility(View.GONE);
                            binding.startVisit.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white));
                            binding.startVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));

                            binding.startVisit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doctor_dark_blue, 0, R.drawable.ic_arrow_next_gray, 0);
                        } else {
                            binding.startDataLayout.setVisibility(View.VISIBLE);
                            binding.startVisit.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                            binding.startVisit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
                            binding.startVisit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doctor_white, 0, R.drawable.ic_arrow_next_gray, 0);
                        }
                    });
                }

                // terapia
                binding.therapy.setOnClickListener(onClickListener);

                // badanie
                binding.examination.setOnClickListener(onClickListener);

                // wywiad lekarski
                binding.interview.setOnClickListener(onClickListener);

                // zalecenie
                binding.recommendation.setOnClickListener(onClickListener);

                // Rozpoznanie opis
                binding.recognitions.setOnClickListener(onClickListener);

                // Rozpoznanie kod ICD10
                binding.recognitionsIcd10.setOnClickListener(onClickListener);

                // The section rows are marked again here, but before the fetch in onPostExecute
                // finishes visitDetails is null and this call has no effect.
                refreshVisitDetailsState();

                // zakoncz
                binding.endAndSendVisit.setOnClickListener(v -> {
                    // Reserved, cancelled, closed, to-settle and archived visits are refused with
                    // a toast in this order, and only the later checks can reach validation.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(requireActivity()))) {
                        Toast.makeText(requireActivity(), getString(R.string.cannotEndtERecipeReserv),
                                Toast.LENGTH_SHORT).show();
                    } else
                        if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(requireActivity()))) {
                            Toast.makeText(requireActivity(), getString(R.string.cannotEndERecipeCancel),
                                    Toast.LENGTH_SHORT).show();
                        } else if (visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(requireActivity()))) {
                            Toast.makeText(requireActivity(), getString(R.string.cannotEndERecipeDeleted),
                                    Toast.LENGTH_SHORT).show();
                        } else if (visit.getState().equals(VisitStates.VISIT_STATE_TO_SETTLE.getState(requireActivity()))) {
                            Toast.makeText(requireActivity(), getString(R.string.cannotEndERecipeToSettle),
                                    Toast.LENGTH_SHORT).show();
                        } else if (visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(requireActivity()))) {
                            Toast.makeText(requireActivity(), getString(R.string.cannotEndERecipeArchieved),
                                    Toast.LENGTH_SHORT).show();
                        } else
                            if (notEnoughPatientData(visit.getPatient())) {
                                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                        R.id.dialog_title,
                                        getString(R.string.notEnouhtData), R.id.dialogText, getString(R.string.ok),
                                        R.id.acceptButton, true, true, R.layout.info_dialog, false);
                                if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                                }
                            } else
                                if (visit.getState().equals(VisitStates.VISIT_STATE_PROGRESS.getState(requireActivity()))) {
                                    // Only a user allowed to change the visit's doctor may
                                    // validate, and others see a toast saying the visit belongs to
                                    // another user.
                                    if (globals.getLoggedUser().canChange(visit.getDoctor().getId())) {
                                        // Built outside the try so the error report below can
                                        // include it.
                                        String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.VALIDATE_VISIT.replace("##TOKEN##", globals.getToken()));
                                        try {
                                            Globals globals = (Globals) requireActivity().getApplication();
                                            // Passes the current visitDetails field, which is
                                            // whatever the last synchronous fetch stored.
                                            ValidateVisit validateVisit = new ValidateVisit((NavigateActivity) getActivity(), globals, visit, visitDetails);
                                            validateVisit.startAsync(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            HashMap<String, String> data = new HashMap<>();
                                            data.put("url", url);
                                            if (visit.getPatient() != null) {
                                                SentryUtilsGabinet.createPatientSentryInfo(data, visit.getPatient());
                                            }
                                            SentryUtilsGabinet.createVisitSentryInfo(data, visit);
                                            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Weryfikacja wizyty", "Błąd weryfikacji wizyty", data);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.otherUserVisit, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Any remaining state is reported by appending the raw state
                                    // string to the message.
                                    Toast.makeText(requireActivity(), getString(R.string.cannotEndERecipe) + " " + visit.getState(),
                                            Toast.LENGTH_SHORT).show();
                                }
                });

                // formularze
                binding.formsField.setOnClickListener(view1 -> {
                    // For non-registration users the forms row always opens the forms screen with
                    // this visit.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("visit", visit);
                    navController.navigate(R.id.navForms, bundle);
                });

            }

            // usunięcie wizyty
            binding.cancelVisit.setOnClickListener(v -> {
                // State is checked again at click time, since the button stays clickable even when
                // it was styled as inactive.
                if (!VisitStates.canBeCanceled(getActivity(), visit.getState())) {
                    Toast.makeText(getActivity(), R.string.cannotCancel, Toast.LENGTH_SHORT).show();
                } else {
                    // Cancelling or recreating needs the same doctor-based change right as
                    // validation.
                    if (globals.getLoggedUser().canChange(visit.getDoctor().getId())) {
                        Globals globals = (Globals) requireActivity().getApplication();
                        View.OnClickListener yesClickListener = v1 -> {
                            // Recreatable states go back to approved and every other cancelable
                            // state goes to cancelled, in line with the button label chosen
                            // earlier.
                            VisitStates newState = VisitStates.isCanBeRecreated(getActivity(), visit.getState()) ? VisitStates.VISIT_STATE_APPROVED : VisitStates.VISIT_STATE_CANCELED;

                            ChangeVisitState changeVisitStateTask = new ChangeVisitState((NavigateActivity) getActivity(), globals, visit, newState,
                                    true);

                            changeVisitStateTask.startAsync(String.format("%s%s",
                                    Urls.chooseProperlyCore(globals.isProd()),
                                    Urls.CHANGE_VISIT_STATE.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
                        };

                        // The confirmation text names the action, the patient, and the visit date
                        // and time.
                        String message = createTextForCancelDialog();

                        AlertDialog alertDialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(com.weldanor.utils.R.string.lookOut),
                                R.id.dialog_title,
                                message, R.id.dialogText, getString(R.string.yes),
                                R.id.acceptButton, yesClickListener, getString(R.string.no),
                                R.id.noButton, null,
                                true, R.layout.yes_no_info, true);
                        // This check also requires an attached activity, unlike the other dialog
                        // size checks, which use requireActivity and throw when detached.
                        if (getActivity() != null && alertDialog.getWindow() != null && Utils.isTablet(getActivity())) {
                            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.otherUserVisit, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // rejestratorka nie może dać recepty
            if (globals.getLoggedUser().getUserType().isRegistration()) {
                // Registration users never see the e-prescription row.
                binding.eRecipe.setVisibility(View.GONE);
                binding.eRecipeSep.setVisibility(View.GONE);
            } else {

                // terapeuta lub wizyta zarchiwizowana lub odwołana nie może dać recepty
                if (globals.getLoggedUser().getUserType().isTherapist()
                        || visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(requireActivity()))
                        || visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(requireActivity()))) {
                    // Therapists and archived or cancelled visits get a greyed row, which stays
                    // clickable so its handler can explain why no prescription is possible.
                    binding.eRecipe.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));

                    VectorDrawableCompat startDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_drug_gray, binding.eRecipe.getContext().getTheme());
                    VectorDrawableCompat endDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_next_gray, binding.eRecipe.getContext().getTheme());
                    binding.eRecipe.setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, null, endDrawable, null);
                }
                binding.eRecipe.setOnClickListener(v -> {

                    // Checks run in this order: cancelled, reserved, archived, then therapist. A
                    // therapist with an archived visit therefore sees the archived dialog, not the
                    // permission toast.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(requireActivity()))) {
                        AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                R.id.dialog_title,
                                getString(R.string.cannotERecipe), R.id.dialogText, getString(R.string.ok),
                                R.id.acceptButton, true, true, R.layout.info_dialog, false);
                        if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                        }
                    } else
                        // zarezerwowana
                        if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(requireActivity()))) {
                            AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                    R.id.dialog_title,
                                    getString(R.string.cannotERecipeReserv), R.id.dialogText, getString(R.string.ok),
                                    R.id.acceptButton, true, true, R.layout.info_dialog, false);
                            if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                            }
                        } else
                            // zarchiwizowana
                            if (visit.getState().equals(VisitStates.VISIT_STATE_ARCHIVED.getState(requireActivity()))) {
                                AlertDialog alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.lookOutWithoutComma),
                                        R.id.dialog_title,
                                        getString(R.string.cannotERecipeArchieved), R.id.dialogText, getString(R.string.ok),
                                        R.id.acceptButton, true, true, R.layout.info_dialog, false);
                                if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
                                }
                            } else
                                // terapeuta nie mo|e tworzyc recept
                                if (globals.getLoggedUser().getUserType().isTherapist()) {
                                    Toast.makeText(getActivity(), R.string.noErecipeCreatePermissions, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Stays true when the visit is already in progress, so
                                    // navigation then happens without a server call.
                                    boolean ok = true;
                                    // sprawdz czy uzytkownik pracuje nad wizyta
                                    if (!visit.getState().equals(VisitStates.VISIT_STATE_PROGRESS.getState(requireActivity()))) {
                                        // zarejestruj ze jestesmy w realizacji
                                        Boolean result;

                                        VisitStates newState = VisitStates.VISIT_STATE_PROGRESS;
                                        ChangeVisitState changeVisitStateTask = new ChangeVisitState((NavigateActivity) getActivity(), globals, visit, newState,
                                                false);

                                        // Unlike the start handler this call is synchronous,
                                        // because navigation must wait until the server has
                                        // accepted the in-progress state.
                                        result = changeVisitStateTask.startSync(String.format("%s%s",
                                                Urls.chooseProperlyCore(globals.isProd()),
                                                Urls.CHANGE_VISIT_STATE.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);


                                        // A false result keeps the user on this screen with no
                                        // message shown by this code.
                                        if (!result) {
                                            ok = false;
                                        }
                                    }

                                    if (ok) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("visit", visit);
                                        // Opens the prescriptions screen with the same visit
                                        // passed as the argument.
                                        navController.navigate(R.id.navRecipes, bundle);

                                    }
                                }
                });
            }

            // zmien termin wizyty
            if (visit.getState().equals(VisitStates.VISIT_STATE_APPROVED.getState(requireActivity()))) {
                // Rescheduling is offered only for approved visits, and every other state gets a
                // greyed button that answers with a cannot-edit toast.
                binding.changeVisitButt.setOnClickListener(view1 -> {
                    if (globals.getLoggedUser().canChange(visit.getDoctor().getId())) {
                        // Both calendar values held in globals are cleared before the edit screen
                        // opens.
                        globals.setNewVisitEndCalendar(null);
                        globals.setNewVisitStartCalendar(null);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("visit", visit);
                        navController.navigate(R.id.navEditVisit, bundle);
                    } else {
                        Toast.makeText(getActivity(), R.string.otherUserVisit, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                binding.changeVisitButt.setBackgroundResource(R.drawable.square_white_border_gray_radius_10);
                binding.changeVisitButt.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_for_separators));
                binding.changeVisitButt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_calendar_gray, 0, 0);
                binding.changeVisitButt.setPadding(GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10), GraphicUtils.dpToPxInt(10));

                binding.changeVisitButt.setOnClickListener(v -> {
                    Toast.makeText(getActivity(), R.string.cannotEdit, Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    private void editNote(TextView visitNote) {
        // Builds a custom note dialog from NoteDialogBinding. This local binding shadows the
        // fragment's screen binding inside the method.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        NoteDialogBinding binding = NoteDialogBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        binding.dialogTitle.setText(getString(R.string.noteDwukropek));

        if (visit.getVisitNote() != null && !visit.getVisitNote().isEmpty()) {
            // Prefills only a non-empty note, so an empty or null note leaves the field blank.
            binding.dialogText.setText(visit.getVisitNote());
        }

        // Created before the listeners are set because both button lambdas close this same dialog.
        AlertDialog alertDialog = builder.create();

        binding.acceptButton.setOnClickListener(v -> {
            Utils.hideKeyboard(binding.dialogText, getActivity());
            // The dialog is closed before the save, so a failed or slow request happens after it
            // is gone.
            alertDialog.dismiss();

            String noteText = binding.dialogText.getText().toString();

            try {
                EditNote editNote = new EditNote((NavigateActivity) getActivity(), globals, visit, visitNote, noteText);
                // Synchronous save bounded by GabinetValues.TIMEOUT_VALUE_IN_MILLIS, with the
                // visit id and token put into the edit-note URL template.
                editNote.startSync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.EDIT_NOTE.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            } catch (Exception e) {
                // A failure is logged and reported together with the typed note text, and the user
                // gets no message from this code.
                Log.e("TAG", "Ignored czekanie na wyslanie pliku do serwera pewnie za dlugo trwalo: ", e);

                HashMap<String, String> data = new HashMap<>();
                data.put("notatka", noteText);
                SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Notatka", "Błąd edycji notatki do wizyty", data);
            }
        });

        binding.noButton.setOnClickListener(v -> {
            Utils.hideKeyboard(binding.dialogText, getActivity());
            alertDialog.dismiss();
        });

        alertDialog.show();

        // Window size is set after show(), since layout values set on a dialog window before it is
        // shown can be replaced when it appears.
        if (alertDialog.getWindow() != null && Utils.isTablet(requireActivity())) {
            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400),GraphicUtils.dpToPxInt(400));
        }

        if (binding.dialogText.getText().length() > 0) {
            // Puts the cursor after any prefilled note so typing continues at its end.
            binding.dialogText.setSelection(binding.dialogText.getText().length());
        }

        Utils.showKeyboardWithDelay(binding.dialogText, getActivity());

        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the rounded shape of the custom layout show
            // instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    private void createPatientData() {
        // Without a patient the header fields keep whatever text they already had.
        if (visit.getPatient() != null) {
            // Dane pacjenta
            Patient patient = visit.getPatient();
            binding.patientNameForVisit.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            binding.patientPeselForVisit.setText(patient.getPesel());

            // An age that is null or empty clears the label, and otherwise it is wrapped in
            // parentheses after the name.
            String age = patient.getAgeWithYearsText(getActivity());
            if (age == null || age.isEmpty()) {
                binding.age.setText("");
            } else {
                binding.age.setText(String.format("(%s)", age));
            }
        }
    }

    private void refreshVisitDetailsState() {
        // Without fetched details nothing here changes, so the markers and therapy row keep their
        // layout defaults.
        if (visitDetails != null) {
            if (visitDetails.isPregnancy()) { // ciaża
                // Week and day are added only when both are non-empty. For example week "12" and
                // day "3" give the pregnancy label followed by "12t 3d".
                if (!visitDetails.getPregnancyWeek().isEmpty() && !visitDetails.getPregnancyDay().isEmpty()) {
                    binding.pregnancy.setText(String.format("%s %st %sd", getString(R.string.pregnancy), visitDetails.getPregnancyWeek(), visitDetails.getPregnancyDay())); // "ciąża 1t 4d"
                } else {
                    binding.pregnancy.setText(getString(R.string.pregnancy));
                }

                // The pregnancy label is only ever made visible here and never hidden again, even
                // when a later refresh reports no pregnancy.
                binding.pregnancy.setVisibility(View.VISIBLE);
            }

            // tylko gdy nie jest rejestracja
            if (!globals.getLoggedUser().getUserType().isRegistration()) {
                // terapia
                if (visitDetails.isHasTherapy()
                        && visitDetails.getTherapy() != null
                        && !visitDetails.getTherapy().isEmpty()) { // terapia uzupełniona
                    // A green marker replaces the start icon of each filled-in section. Nothing
                    // resets the icon, so a marker stays even if a later refresh finds the section
                    // empty.
                    binding.therapy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }


                // badanie
                if (visitDetails.getExamination() != null && !visitDetails.getExamination().isEmpty()) {
                    binding.examination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }

                // wywiad lekarski
                if (visitDetails.getInterview() != null && !visitDetails.getInterview().isEmpty()) {
                    binding.interview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }

                // zalecenie lekarskie
                if (visitDetails.getRecommendation() != null && !visitDetails.getRecommendation().isEmpty()) {
                    binding.recommendation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }

                // Rozpoznanie opis
                if (visitDetails.getRecognitionDescription() != null && !visitDetails.getRecognitionDescription().isEmpty()) {
                    binding.recognitions.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }

                // Rozpoznanie kod ICD10
                if (visitDetails.getRecognitions() != null && !visitDetails.getRecognitions().isEmpty()) {
                    binding.recognitionsIcd10.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_green_stroke_black, 0, R.drawable.ic_arrow_next_gray, 0);
                }
            }

            // Therapy row visibility follows the flag for every user type, including registration,
            // where the markers above are skipped.
            if (visitDetails.isHasTherapy()) {
                binding.therapy.setVisibility(View.VISIBLE);
                binding.therapySep.setVisibility(View.VISIBLE);
            } else {
                binding.therapy.setVisibility(View.GONE);
                binding.therapySep.setVisibility(View.GONE);
            }
        }
    }

    private boolean notEnoughPatientData(Patient patient) {
        // Since && binds tighter than ||, the last term needs both PESEL and identity number
        // missing. A patient with an empty PESEL but an identity number and the other fields
        // filled counts as complete.
        return patient == null || patient.getName() == null || patient.getName().isEmpty()
                || patient.getSurname() == null || patient.getSurname().isEmpty()
                || patient.getDateOfBirth() == null || patient.getDateOfBirth().isEmpty()
                || (patient.getPesel() == null || patient.getPesel().isEmpty()) && (patient.getIdentityNum() == null || patient.getIdentityNum().isEmpty());
    }

    /* Jeżeli nowy stan to wizyta przyszła (czyli zatwierdzona) to wiadomość o odtworzeniu wizyty
    a dla pozostałych stanów o anulowaniu */
    private String createTextForCancelDialog() {
        // The same recreatable test as the click handler, so the wording matches the state that
        // will be sent.
        String cancelCreation = VisitStates.isCanBeRecreated(getActivity(), visit.getState()) ? getString(R.string.recreate) : getString(R.string.cancelling);
        String patientName = "";
        String patientSurname = "";
        String visitTime;

        Patient patient = visit.getPatient();
        // With no patient, name and surname stay empty strings in the message.
        if (patient != null) {
            patientName = patient.getName();
            patientSurname = patient.getSurname();
        }

        visitTime = visit.getTimeFrom();
        if (visitTime.length() > 5) { // skraca czas bez potrzeby informowania o sekundach
            visitTime = visitTime.substring(0, 5);
        }

        String visitDateStr = visit.getDate();
        // Converts from the standard date format to a short form with day, shortened month and
        // year.
        visitDateStr = DateUtils.changeDateFormat(DateUtils.STANDARD_DATE_FORMAT, DateUtils.DAY_SHORTER_MONTH_WITH_YEAR, visitDateStr);
        // Arguments go in this order: action word, name, surname, date, time. The
        // reallyChangeVisitState resource must take five placeholders in that order.
        return String.format(getString(R.string.reallyChangeVisitState), cancelCreation, patientName, patientSurname, visitDateStr, visitTime);
    }

    private void getVisitDetailsFromServerAndGoToDetails(Globals globals) {
        // Asynchronous fetch with the flag set to true, used when starting work from the shared
        // handler. The synchronous fetch below passes false.
        GetVisitDetails visitDetailsTask = new GetVisitDetails((NavigateActivity) getActivity(), globals, visit, true, null);
        visitDetailsTask.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_VISIT_DETAILS.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
    }

    /**
     * Waits up to 10000 ms. On any failure it logs the URL, without the token, and returns null.
     */
    private VisitDetails getVisitDetailsFromServer(Globals globals) {
        VisitDetails fullVisitDetails = null;
        // Built before the try, with the token and visit id filled in, so both branches use the
        // same visit id.
        String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_VISIT_DETAILS.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId())));
        try {
            GetVisitDetails visitDetailsTask = new GetVisitDetails((NavigateActivity) getActivity(), globals, visit, false, null);
            // The returned details, or null on any exception, are what onPostExecute stores in the
            // visitDetails field.
            fullVisitDetails = visitDetailsTask.startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();

            HashMap<String, String> data = new HashMap<>();
            data.put("url", String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PATIENT_VISIT_DETAILS.replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
            SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Wizyta", "Błąd pobierania szczegółów wizyty", data);
        }
        return fullVisitDetails;
    }
}
