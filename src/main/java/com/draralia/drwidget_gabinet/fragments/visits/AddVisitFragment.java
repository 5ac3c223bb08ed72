/*
 * Runs the screen for booking a new visit: the user picks a patient, office, specialty, doctor or
 * nurse, visit types, date, start and end time, and NFZ or private, and can write a note. Every
 * choice is kept on the application's Globals object, so the form rebuilds itself after the user
 * goes to a picker screen and comes back. onCreate takes Globals, onCreateView fills the form and
 * sets the listeners, and onResume reloads the picked values and calendars. The add button builds
 * an office-availability URL and passes the gathered data to CheckVisitCollisions, while getTypes
 * starts a GetTypes request that fills the types field.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.AddVisitBinding;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Specialty;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.model.visits.CheckVisitCollisions;
import com.draralia.drwidget_gabinet.model.visits.GetTypes;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddVisitFragment extends BaseFragment {

    /**
     * Formats a day as yyyy-MM-dd for the date button and for the date placeholder in the
     * availability URL.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);

    /**
     * Gives 24-hour HH:mm text for the time buttons and for both time placeholders in the
     * availability URL.
     */
    public static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Utils.PL);

    private AddVisitBinding binding;

    /**
     * Application object that carries the new-visit draft between this fragment and the picker
     * screens it opens.
     */
    private Globals globals;

    /**
     * Start of the visit, holding both date and time. After onCreateView it is often the same
     * object Globals holds, so changing it also changes the stored draft.
     */
    private Calendar startCalendar;

    /**
     * End of the visit, kept on the start's day; by default it is the start plus visitLength
     * minutes.
     */
    private Calendar endCalendar;

    private Office office;

    private Patient patient;

    private ArrayList<VisitType> types;

    /**
     * Used only to receive the start, end and date strings written by the setXOnButton helpers.
     */
    private Visit visit;

    private Worker doctor;

    private Specialty spec;

    /**
     * Default visit length in minutes, read from preferences by getDefaultVisitLength; it falls
     * back to 15.
     */
    private int visitLength;

    /**
     * Looked up in onResume and used only inside click listeners, which run after the fragment has
     * resumed.
     */
    private NavController navController;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        firebaseScreenName = "UMOW WIZYTE";
        super.onCreate(savedInstanceState);

        // Needed so that onPrepareOptionsMenu is called and can hide the toolbar items that do not
        // belong on this form.
        setHasOptionsMenu(true);
        visit = new Visit();

        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        navController = NavHostFragment.findNavController(this);

        if (globals == null && getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }

        // Picker screens save their choice in Globals, so on return the patient, office and
        // specialty are copied back into the fields.
        if (globals.getPatientToAddVisit() != null) {
            patient = globals.getPatientToAddVisit();
        }

        if (globals.getOfficeToNewVisit() != null) {
            office = globals.getOfficeToNewVisit();
        }

        if (globals.getSpecToNewVisit() != null) {
            spec = globals.getSpecToNewVisit();
        }

        // Read again on each resume so that a changed preference applies to the default end time
        // computed below.
        getDefaultVisitLength();

        if (globals.getNewVisitStartCalendar() != null) {
            // Takes a copy, so from here on startCalendar no longer shares its instance with
            // Globals until a listener stores it back.
            startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(globals.getNewVisitStartCalendar().getTimeInMillis());
        } else {
            startCalendar.setTimeInMillis(globals.getSelectedDate());
            globals.setNewVisitStartCalendar(startCalendar);
        }

        if (globals.getNewVisitEndCalendar() != null) {
            endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(globals.getNewVisitEndCalendar().getTimeInMillis());
        } else {
            // With no end stored, the end is the start plus the default length, for example 10:15
            // + 15 = 10:30, and it is saved in Globals.
            endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.MINUTE, visitLength);
            globals.setNewVisitEndCalendar(endCalendar);
        }

        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.visit_not_from_grafic).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }

        // These toolbar items belong to other screens and are hidden here.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.emptyMenu).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = AddVisitBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        getDefaultVisitLength();

        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null) {

            // The argument keys are checked as written. They tell whether the form was opened from
            // the recipes flow or from a patient card, and that changes who is filled in as
            // doctor.
            boolean fromRecipes = getArguments() != null && getArguments().containsKey("from_recipes") && getArguments().getBoolean("from_recipes");
            boolean fromPatientCard = getArguments() != null && getArguments().containsKey("form_pat_card") && getArguments().getBoolean("form_pat_card");

            // A doctor or therapist can only book for themselves, so the field is locked and
            // filled with their own name.
            if (globals.getLoggedUser().getUserType().isDoctor() || globals.getLoggedUser().getUserType().isTherapist()) {
                binding.doctorOrNurseFiled.setEnabled(false);

                // jesli zalogowany uzytkownik to lekarz to wpisujemy jego dane do pola
                String doctorName = String.format("%s %s", globals.getLoggedUser().getSurname(), globals.getLoggedUser().getName());
                binding.doctorOrNurseFiled.setText(doctorName);
                binding.doctorOrNurseFiled.setBackgroundResource(R.drawable.square_blue_radius_5);

            } else {
                // A nurse is filled in as the performer except when coming from recipes.
                // Registration takes the worker picked earlier, but only if that worker exists,
                // its id is not -1, and the form did not come from a patient card or recipes.
                boolean nurseForNurse = globals.getLoggedUser().getUserType().isNurse() && !fromRecipes;
                boolean registrationAndNoNurse = globals.getLoggedUser().getUserType().isRegistration()
                        && !fromPatientCard
                        && !fromRecipes
                        && globals.getSelectedWorker() != null
                        && globals.getSelectedWorker().getId() != -1;

                if (nurseForNurse || registrationAndNoNurse) {

                    binding.doctorOrNurseFiled.setEnabled(true);

                    // A doctor is filled in only when none is chosen yet, so a choice made on the
                    // doctor list is not overwritten when the view is created again.
                    if (globals.getDoctorToNewVisit() == null) {
                        // jesli zalogowany uzytkownik to pielegniarka to wpisujemy jego dane do pola
                        if (nurseForNurse) {
                            // Builds a Worker from the logged-in nurse with an empty degree, so
                            // the name line at 350 starts with a space and not with stray text.
                            Worker nurse = new Worker();
                            nurse.setId(globals.getLoggedUser().getId());
                            nurse.setAcademicDegree("");
                            nurse.setName(globals.getLoggedUser().getName());
                            nurse.setSurname(globals.getLoggedUser().getSurname());
                            nurse.setPwz(globals.getLoggedUser().getPwz());
                            nurse.setTherapist(false);

                            globals.setDoctorToNewVisit(nurse);
                        } else {
                            //lekarz zostal wczesniej kliknijety z listy więc bierzemy tego co jest zapisany w globals
                            globals.setDoctorToNewVisit(globals.getSelectedWorker());
                        }
                    }
                }
            }
        }

        if (globals.getNoteForNewVisit() != null) {
            binding.addVisitNoteField.setText(globals.getNoteForNewVisit());
        }
        binding.specField.setText(R.string.emptySpec);
        binding.specField.setBackgroundResource(R.drawable.square_blue_radius_5);


        // With no logged user the session is ended and the view is returned with no listeners
        // attached.
        if (globals.getLoggedUser() == null) {
            MainActivity.logOff(getActivity(), globals , true);
            return root;
        }

        // Registration users do not choose a specialty, so its row is hidden.
        if (globals.getLoggedUser().getUserType().isRegistration()) {
            binding.specLeayout.setVisibility(View.GONE);
        }

        // First creation: starts from the date selected in the app, with the minutes rounded up to
        // the next quarter hour by calculateMinutes.
        if (startCalendar == null) {
            startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(globals.getSelectedDate());
            calculateMinutes(startCalendar);
        }

        // A start already stored in Globals wins over the rounded default.
        if (globals.getNewVisitStartCalendar() != null) {
            startCalendar.setTimeInMillis(globals.getNewVisitStartCalendar().getTimeInMillis());
        }

        if (endCalendar == null) {
            endCalendar = Calendar.getInstance();
        }

        if (globals.getNewVisitEndCalendar() != null) {
            endCalendar.setTimeInMillis(globals.getNewVisitEndCalendar().getTimeInMillis());
        } else {
            // With no stored end, the end is set to start + visitLength and both time buttons are
            // filled.
            calculateVisitTime(binding.visitEndFieldHour, binding.visitStartFieldHour);
        }

        // Writes the date into visit's timeFrom and timeToCompare. setStartTimeOnButton at 325
        // writes those same fields again, so the value left in them is from whichever call ran
        // last.
        setDateOnButton(binding.visitStartField);

        if (globals.getNewVisitEndCalendar() != null) {
            endCalendar.setTimeInMillis(globals.getNewVisitEndCalendar().getTimeInMillis());
        }

        // Stores the calendars so that the pickers, onResume and the add button all read the same
        // draft.
        globals.setNewVisitStartCalendar(startCalendar);
        globals.setNewVisitEndCalendar(endCalendar);

        binding.addPatient.setOnClickListener(view -> {
            navController.navigate(R.id.navAddPatient);
        });

        binding.addVisitNoteField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // no implement
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // no implement
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Saves the note on every change so it survives going to a picker screen and
                // coming back.
                globals.setNoteForNewVisit(binding.addVisitNoteField.getText().toString());
            }
        });

        // A missing NFZ choice takes its value from the saved default visit type. Because that
        // default equals the NFZ text itself, a missing preference means NFZ.
        if (globals.isNfzForNewVisit() == null) {
            SharedPreferences sp = requireActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            String defaultVisitType = sp.getString("default_visit_type", getString(R.string.nfz_kind));
            boolean isNFZ = defaultVisitType != null && defaultVisitType.equals(getString(R.string.nfz_kind));
            globals.setNfzForNewVisit(isNFZ);
        }

        //ustalamy czy wizyta ma być NFZ czy prywatna
        binding.nfzYesButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                globals.setNfzForNewVisit(true);
                binding.nfzYesButton.setChecked(true);
                binding.nfzNoButton.setChecked(false);
                if (getActivity() != null) {
                    binding.nfzNoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.patient_text_color));
                    binding.nfzYesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    binding.nfzNoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                    binding.nfzYesButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.square_blue_radius_5));
                }
            }
        });
        binding.nfzNoButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                globals.setNfzForNewVisit(false);
                binding.nfzYesButton.setChecked(false);
                binding.nfzNoButton.setChecked(true);
                if (getActivity() != null) {
                    binding.nfzNoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    binding.nfzYesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.patient_text_color));
                    binding.nfzYesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                    binding.nfzNoButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.square_blue_radius_5));
                }
            }
        });
        // The listeners are set before this first check so that the starting state also gets its
        // colours.
        if (globals.isNfzForNewVisit() != null) {
            if (globals.isNfzForNewVisit()) {
                binding.nfzYesButton.setChecked(true);
            } else {
                binding.nfzNoButton.setChecked(true);
            }
        }

        if (globals.getPatientToAddVisit() != null) {
            patient = globals.getPatientToAddVisit();
        }

        if (patient != null) {
            binding.patientField.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            binding.patientField.setBackgroundResource(R.drawable.square_blue_radius_5);

        }

        if (globals.getNewVisitStartCalendar() != null) {
            startCalendar = globals.getNewVisitStartCalendar();
            setStartTimeOnButton(binding.visitStartFieldHour);
        }

        if (globals.getNewVisitEndCalendar() != null) {
            endCalendar = globals.getNewVisitEndCalendar();
            setEndTimeOnButton(binding.visitEndFieldHour);
        } else {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.MINUTE, visitLength);
            calculateEndVisitTime(binding.visitEndFieldHour);
        }

        // Types are taken from Globals only when the list there is not empty; otherwise the field
        // keeps its previous list or an empty one.
        if (globals.getTypesToNewVisit() != null && !globals.getTypesToNewVisit().isEmpty()) {
            types = globals.getTypesToNewVisit();
        }

        if (types == null) {
            types = new ArrayList<>();
        }

        if (globals.getDoctorToNewVisit() != null) {
            doctor = globals.getDoctorToNewVisit();
        }

        if (doctor != null) {
            String doctorName = String.format("%s %s %s", doctor.getAcademicDegree(), doctor.getSurname(), doctor.getName());
            binding.doctorOrNurseFiled.setText(doctorName);
            binding.doctorOrNurseFiled.setBackgroundResource(R.drawable.square_blue_radius_5);
        }

        // jesli lekarz przez Rejestrację wybrał specjalizację 0 to czyszczę stare typy
        //pobiera typy dla lekarza wybranego w komórce lub dla siebie
        boolean shouldLoadType;
        // A missing specialty or one with id 0 drops all chosen types, both in Globals and here,
        // and no types are loaded.
        if (globals.getSpecToNewVisit() == null || globals.getSpecToNewVisit().getId() == 0) {
            globals.getTypesToNewVisit().clear();
            types.clear();
            shouldLoadType = false;
        } else {
            // This is worked out before spec and office are refreshed from Globals below, so it
            // compares the fragment's last values with the new global ones. Types are reloaded
            // only when the specialty or office changed or was not set yet.
            shouldLoadType = spec == null || !spec.equals(globals.getSpecToNewVisit()) || office == null || !office.equals(globals.getOfficeToNewVisit());
        }

        if (globals.getOfficeToNewVisit() != null) {
            office = globals.getOfficeToNewVisit();
        }

        // When exactly one office exists it is chosen and saved, so the user does not have to pick
        // it.
        if (office == null && globals.getAllOffices().size() == 1) {
            office = globals.getAllOffices().get(0);
            globals.setOfficeToNewVisit(office);
        }

        if (office != null) {
            binding.officeField.setText(office.getOfficeName());
            binding.officeField.setBackgroundResource(R.drawable.square_blue_radius_5);
        }

        if (globals.getSpecToNewVisit() != null) {
            spec = globals.getSpecToNewVisit();
        }

        // When the specialty list holds exactly two entries, the second one is chosen and saved.
        if (spec == null && globals.getSpecialties() != null && globals.getSpecialties().size() == 2) {
            spec = globals.getSpecialties().get(1);
            globals.setSpecToNewVisit(spec);
        }
        if (spec != null) {
            binding.specField.setText(spec.getName());
            binding.specField.setBackgroundResource(R.drawable.square_blue_radius_5);
            if (shouldLoadType && spec.getId() > 0) {
                if (globals.getOfficeToNewVisit() != null) {
                    //dla ROLI Rejestracji i doctor != null lub jesli rola inna
                    if (globals.getLoggedUser().getUserType().isRegistration() && doctor != null || !globals.getLoggedUser().getUserType().isRegistration()) {
                        getTypes(globals.getSpecToNewVisit().getId());
                    }
                }
            }
        }

        // Joins the type names with ", " and then cuts the last separator. For types A and B the
        // text grows to "A, B, " and is cut to "A, B".
        if (types != null && !types.isEmpty()) {
            String typesName = "";
            for (VisitType typeFromGlobals : types) {
                typesName = String.format("%s%s, ", typesName, typeFromGlobals.getName());
            }

            if (typesName.endsWith(", ")) {
                typesName = typesName.substring(0, typesName.length() - 2);
            }

            binding.typeField.setText(typesName);
            binding.typeField.setBackgroundResource(R.drawable.square_blue_radius_5);
        } else {
            binding.typeField.setBackgroundResource(R.drawable.square_white_stroke_blue_radius_5);
        }

        binding.patientField.setOnClickListener(view -> navController.navigate(R.id.navPatientListForAddVisit));

        binding.cancelAddVisitButton.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });


        binding.addVisitButton.setOnClickListener(view -> {
            // A visit needs an office, a patient and a start; anything missing gives the
            // fill-all-data message.
            if (office != null && patient != null && startCalendar != null) {

                //Zabezpieczenie dla rejestracji aby nie zapisywana wizyta dla lekarza jesli pole rejestcji lekarz nie jest wybrane
                if (globals.getLoggedUser().getUserType().isRegistration() && doctor == null) {
                    Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The times are read again from Globals so the request uses the latest picker
                // values. With no stored start, the current time is used.
                if (globals.getNewVisitStartCalendar() == null) {
                    startCalendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                } else {
                    startCalendar.setTimeInMillis(globals.getNewVisitStartCalendar().getTimeInMillis());
                }

                if (endCalendar == null) {
                    endCalendar = Calendar.getInstance();
                }
                if (globals.getNewVisitEndCalendar() == null) {
                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    endCalendar.add(Calendar.MINUTE, visitLength);
                } else {
                    endCalendar.setTimeInMillis(globals.getNewVisitEndCalendar().getTimeInMillis());
                }

                // Start and end must fall on the same day of the year. For example, 23:50 plus 15
                // minutes gives 00:05 on the next day, which is rejected. Only the day of the year
                // is compared, not the year.
                if (startCalendar.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR)) {
                    Toast.makeText(getActivity(), getString(R.string.badTime), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (globals.isNfzForNewVisit()) {
                    globals.setVisitKind(getString(R.string.nfzVisit));
                } else {
                    globals.setVisitKind(getString(R.string.privateVisit));
                }

                Utils.hideKeyboard(view, getActivity());
                StringBuilder urlBuilder = new StringBuilder();
                // Fills the availability template with the start's date, the start and end times,
                // the office id and the token, behind the base address that isProd selects.
                urlBuilder.append(Urls.chooseProperlyCore(globals.isProd())).append(Urls.CHECK_IS_OFFICE_FREE
                        .replace("##DATE_TO_VALUE##", DATE_FORMAT.format(startCalendar.getTimeInMillis()))
                        .replace("##TIME_TO_VALUE##", AddVisitFragment.HOUR_FORMAT.format(endCalendar.getTimeInMillis()))
                        .replace("##TIME_FROM_VALUE##", AddVisitFragment.HOUR_FORMAT.format(startCalendar.getTimeInMillis()))
                        .replace("##OFFICE_ID_VALUE##", String.valueOf(office.getId()))
                        .replace("##TOKEN##", globals.getToken()));
                String url = urlBuilder.toString();

                //Przydzielenie url (z ID lekarza) wyłącznie dla roli rejestracji
                if (globals.getLoggedUser().getUserType().isRegistration()) {
                    // Adds the chosen doctor's id for registration users only, for example
                    // "...&doctor_id=42".
                    url = String.format(Utils.PL, "%s&doctor_id=%d", url, doctor.getId());
                }

                boolean isFromRecipes = getArguments() != null && getArguments().containsKey("from_recipes") && getArguments().getBoolean("from_recipes");
                // Passes every form value, including the referral check box and whether the form
                // came from recipes, to the async collision check, which takes over from here.
                new CheckVisitCollisions((NavigateActivity) getActivity(), startCalendar, endCalendar, patient, office, binding.addVisitNoteField.getText().toString(), binding.skierField.isChecked(), doctor, globals, isFromRecipes).startAsync(url);


            } else {
                Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
            }
        });

        binding.officeField.setOnClickListener(view -> navController.navigate(R.id.navOfficesFragment));

        // The types screen needs an office, and for registration a doctor. It gets the chosen
        // doctor's id, or the logged user's own id for other roles, together with the office id.
        binding.typeField.setOnClickListener(view -> {
            if (office == null) {
                Toast.makeText(getActivity(), getString(R.string.chooseOffice), Toast.LENGTH_SHORT).show();
            } else if (globals.getLoggedUser().getUserType().isRegistration() && doctor == null) {
                Toast.makeText(getActivity(), getString(R.string.chooseDoctorOrNurse), Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                if (globals.getLoggedUser().getUserType().isRegistration()) {
                    bundle.putInt("DOCTOR_ID", doctor.getId());
                } else {
                    bundle.putInt("DOCTOR_ID", globals.getLoggedUser().getId());
                }
                bundle.putInt("office", office.getId());

                navController.navigate(R.id.navTypes, bundle);
            }

        });

        binding.doctorOrNurseFiled.setOnClickListener(view -> navController.navigate(R.id.navDoctorOrNursesFragment));

        binding.specField.setOnClickListener(view -> navController.navigate(R.id.navSpecsFragment));

        // Puts the picked day on both calendars but keeps their hours. The month is zero-based, as
        // both DatePickerDialog and Calendar use it. setDateOnButton runs after
        // setDateOnTwoCalendars, so the button shows the new date.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            setDateOnTwoCalendars(year, monthOfYear, dayOfMonth);
            setDateOnButton(binding.visitStartField);

            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Saves the updated calendars so the add button and onResume see the new day.
            globals.setNewVisitStartCalendar(startCalendar);
            globals.setNewVisitEndCalendar(endCalendar);
        };

        binding.visitStartField.setOnClickListener(view -> {

            Utils.hideKeyboard(view, getActivity());

            if (startCalendar == null) {
                startCalendar = Calendar.getInstance();
            }
            // The dialog opens on the current start day; a null start is replaced by today first.
            new DatePickerDialog(requireActivity(), date, startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });


        binding.visitStartFieldHour.setOnClickListener(view -> {

            // A new start time always puts the end back to start + visitLength, so any end the
            // user set by hand is lost.
            TimePickerDialog.OnTimeSetListener listener = (view1, hourOfDay, minute) -> {
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minute);
                setStartTimeOnButton(binding.visitStartFieldHour);
                globals.setNewVisitStartCalendar(startCalendar);

                calculateVisitTime(binding.visitEndFieldHour, binding.visitStartFieldHour);
                globals.setNewVisitEndCalendar(endCalendar);
            };

            // The last argument true makes the picker use 24-hour time, matching HOUR_FORMAT.
            TimePickerDialog picker = new TimePickerDialog(getActivity(), listener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
            picker.show();

        });

        binding.visitEndFieldHour.setOnClickListener(view -> {

            TimePickerDialog.OnTimeSetListener listener = (view1, hourOfDay, minute) -> {
                // An end at or before the start is refused. For a 10:30 start, picking 10:30 shows
                // the correction dialog and the end is reset to the start plus the default length.
                if (isEarlier(hourOfDay, minute)) {
                    AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(getActivity(), getString(R.string.timeCorrection),
                            R.id.dialog_title, getString(R.string.tooEarlyEndTime),
                            R.id.dialogText, getString(R.string.accept), R.id.acceptButton, true, true,
                            R.layout.info_dialog, false);

                    // On tablets the dialog is given a fixed 400 dp by 400 dp size.
                    if (dialog.getWindow() != null && Utils.isTablet(requireActivity())) {
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0f), GraphicUtils.dpToPxInt(400.0f));
                    }
                    calculateVisitTime(binding.visitEndFieldHour, binding.visitStartFieldHour);
                } else {
                    // The end is moved to the start's day before its hour is set. For example, an
                    // end that had rolled over to 00:05 the next day comes back to the start's day
                    // when 23:55 is picked.
                    setEndCalendarToStartCalendarDay();
                    endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endCalendar.set(Calendar.MINUTE, minute);
                    setEndTimeOnButton(binding.visitEndFieldHour);
                    globals.setNewVisitEndCalendar(endCalendar);

                    calculateEndVisitTime(binding.visitEndFieldHour);
                }

            };
            TimePickerDialog picker = new TimePickerDialog(getActivity(), listener, endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE), true);
            picker.show();
        });

        return root;
    }

    /**
     * Takes the text before the first space of the stored length, so "45 xyz" gives 45. A missing
     * preference gives "15", and if there is no activity the value is 15. If the text before the
     * space is not a number, Integer.parseInt throws.
     */
    private void getDefaultVisitLength() {
        //Pobiera podstawową długość wizyty
        if (getActivity() != null) {
            if (getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE) != null) {
                String visitLengthString = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getString("default_visit_length", "15");
                if (visitLengthString != null && visitLengthString.contains(" ")) {
                    visitLengthString = visitLengthString.substring(0, visitLengthString.indexOf(" ")).trim();

                }
                if (visitLengthString != null) {
                    visitLength = Integer.parseInt(visitLengthString);
                } else {
                    visitLength = 15;
                }
            } else {
                visitLength = 15;
            }
        } else {
            visitLength = 15;
        }
    }

    /**
     * Compares only hour and minute against the start and ignores the date. An equal time counts
     * as earlier, so an end must be at least one minute after the start.
     */
    private boolean isEarlier(final int hourOfDay, final int minute) {
        if (hourOfDay < startCalendar.get(Calendar.HOUR_OF_DAY)) {
            return true;
        } else if (hourOfDay == startCalendar.get(Calendar.HOUR_OF_DAY) && minute <= startCalendar.get(Calendar.MINUTE)) {
            return true;
        }

        return false;
    }

    /**
     * Sets the end to start + visitLength, for example 09:45 + 30 = 10:15, and shows both times. A
     * null end is created first.
     */
    private void calculateVisitTime(final Button endTimeButton, final Button startTimeButton) {
        if (endCalendar == null) {
            endCalendar = Calendar.getInstance();
        }

        endCalendar.setTime(startCalendar.getTime());
        endCalendar.add(Calendar.MINUTE, visitLength);

        setStartTimeOnButton(startTimeButton);
        setEndTimeOnButton(endTimeButton);
    }

    /**
     * Rounds the minutes of the given calendar up to the next quarter hour, leaving 0, 15, 30 and
     * 45 unchanged. For example, 10:07 becomes 10:15, and 10:50 gives 60, which adds an hour and
     * sets the minutes to 0, so it becomes 11:00, rolling over to the next day if needed.
     */
    private void calculateMinutes(Calendar startCalendar) {
        byte minutes = (byte) startCalendar.get(Calendar.MINUTE);
        if (minutes > 0 && minutes < 15) {
            minutes = 15;
        } else if (minutes > 15 && minutes < 30) {
            minutes = 30;
        } else if (minutes > 30 && minutes < 45) {
            minutes = 45;
        } else if (minutes > 45) {
            minutes = 60;
        }
        if (minutes == 60) {
            startCalendar.add(Calendar.HOUR, 1);
            startCalendar.set(Calendar.MINUTE, 0);
        } else {
            startCalendar.set(Calendar.MINUTE, minutes);
        }
    }

    private void calculateEndVisitTime(final Button endTimeButton) {
        setEndTimeOnButton(endTimeButton);
    }

    /**
     * Copies the start's year, month and day of the year onto the end, leaving the end's hour and
     * minute as they were.
     */
    private void setEndCalendarToStartCalendarDay() {
        endCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
        endCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH));
        endCalendar.set(Calendar.DAY_OF_YEAR, startCalendar.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Sets the day on the start, and on the end only if it exists. The time of day is kept on
     * both.
     */
    private void setDateOnTwoCalendars(final int year, final int monthOfYear, final int dayOfMonth) {
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, monthOfYear);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (endCalendar != null) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    }

    /**
     * Shows the start time and stores the same HH:mm text in visit's timeFrom and timeToCompare.
     */
    private void setStartTimeOnButton(final Button button) {
        String timeString = HOUR_FORMAT.format(startCalendar.getTime());
        visit.setTimeFrom(timeString);
        visit.setTimeToCompare(timeString);
        button.setText(timeString);
    }

    private void setEndTimeOnButton(final Button button) {
        String timeString = HOUR_FORMAT.format(endCalendar.getTime());
        visit.setTimeTo(timeString);
        button.setText(timeString);
    }

    /**
     * Shows the start's date and stores that date text in the same visit fields that
     * setStartTimeOnButton writes.
     */
    private void setDateOnButton(final Button button) {
        String dateString = DATE_FORMAT.format(startCalendar.getTime());
        visit.setTimeFrom(dateString);
        visit.setTimeToCompare(dateString);
        button.setText(dateString);
    }

    /**
     * Loads visit types only when there is a network and a token. A missing token ends the
     * session, and no network shows a message. GetTypes gets the type field to show its result,
     * and any exception while the URL is built is printed.
     */
    private void getTypes(final int specId) {
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            try {
                LoggedUser loggedUser = globals.getLoggedUser();
                int doctorOrNurseId;
                // Registration asks for the chosen doctor's types; every other role asks for its
                // own.
                if (globals.getLoggedUser().getUserType().isRegistration()) {
                    doctorOrNurseId = globals.getDoctorToNewVisit().getId();
                } else {
                    doctorOrNurseId = loggedUser.getId();
                }

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(Urls.chooseProperlyCore(globals.isProd())).append(Urls.GET_VISIT_TYPES
                        .replace("##DOCTOR_ID##", String.valueOf(doctorOrNurseId))
                        .replace("##OFFICE_ID_VALUE##", String.valueOf(globals.getOfficeToNewVisit().getId()))
                        .replace("##TOKEN##", globals.getToken()));

                String url = urlBuilder.toString();
                // The specialty filter is added only while a specialty is stored in Globals, for
                // example "...&specialty_id=3".
                if (globals.getSpecToNewVisit() != null) {
                    url += "&specialty_id=" + specId;
                }
                new GetTypes(getActivity(), globals, binding.typeField).startAsync(url);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals , true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
