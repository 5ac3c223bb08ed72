/*
 * Collects the first-step details for a new patient (name, surname, birth date, sex, identity
 * document type and number) and passes them on to the second step as a Parcelable "patient"
 * argument. The birth date lives in birthDateCalendar, which the date picker, the PESEL watcher,
 * saved instance state and onResume all read or write, and the date field is re-rendered from it.
 * Typing a complete PESEL fills in the birth date and sex and starts a GetPersonFromEwus lookup
 * that writes into the name, surname and status views. navController is assigned in onResume, and
 * both the step-2 button and onBackPressed rely on that.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AddPatientStep1Binding;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.GetPersonFromEwus;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

public class AddPatientStep1Fragment extends BaseFragment {
    /**
     * Assigned in onCreateView; the listeners and onResume dereference it, so they depend on the
     * view having been inflated.
     */
    private AddPatientStep1Binding binding;
    private Globals globals;
    private NavController navController;
    /**
     * Bundle key under which the birth date is stored as epoch milliseconds across configuration
     * changes.
     */
    private final String BIRTH = "BIRTH";
    /**
     * Stays null until onCreate restores it from state or onCreateView creates it, and is then
     * shared by the date listener, the PESEL watcher and onResume.
     */
    private Calendar birthDateCalendar = null;
    /**
     * Replaced by the "patient" value a later screen publishes through the back-stack
     * SavedStateHandle, or created empty in onCreateView, then filled when moving to step 2.
     */
    private Patient patient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {//wykonuje sie przed onCreateView
        // Set before super.onCreate so the base class sees the screen name when it runs.
        super.firebaseScreenName = "DODAJ PACJENTA FULL 1";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        if (patient != null) {
            binding.birthdateField.setText(patient.getDateOfBirth());
            birthDateCalendar.setTimeInMillis(DateUtils.changeDateStringToLong(DateUtils.STANDARD_DATE_FORMAT, patient.getDateOfBirth()));
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BIRTH)) {
                birthDateCalendar = Calendar.getInstance();
                birthDateCalendar.setTimeInMillis(savedInstanceState.getLong(BIRTH));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on every resume; the step-2 button and the back dialog use this field, not the
        // local variable in onCreateView.
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.addPatient).toUpperCase(),
                    View.GONE, Gravity.END, R.color.white);
        }
        // Re-renders the field from the calendar on each resume, so on a first visit it shows the
        // current date from Calendar.getInstance().
        binding.birthdateField.setText(DateUtils.STANDARD_DATE_FORMAT.format(birthDateCalendar.getTimeInMillis()));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {//kiedy zmieniana jest orientacja ekranu
        // The key is written only when a calendar exists, which is why readers check containsKey
        // before reading it.
        if (birthDateCalendar != null)
            savedInstanceState.putLong(BIRTH, birthDateCalendar.getTimeInMillis());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);
        }
        //gdy wracamy z jednego fragmentu na drugi, prepare ma ustawić widoczność
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddPatientStep1Binding.inflate(inflater, container, false);
        RelativeLayout relativeLayout = binding.getRoot();

        NavController navController = NavHostFragment.findNavController(this);
        // A patient published under "patient" on this entry's SavedStateHandle, for example by a
        // screen popped back to this one, replaces the field.
        if (navController.getCurrentBackStackEntry() != null) {
            Objects.requireNonNull(navController.getCurrentBackStackEntry()).getSavedStateHandle()
                    .<Patient>getLiveData("patient").observe(getViewLifecycleOwner(),
                            returnedPatient -> patient = returnedPatient);
        }

        setMaxSignCount(binding.nameField, 30);
        setMaxSignCount(binding.surnameField, 30);

        // The first branch gives a fresh fragment today's date, while a calendar kept from
        // onCreate is refreshed from the patient or from saved state.
        if (birthDateCalendar == null) {//obsluga obrotu ekranu
            birthDateCalendar = Calendar.getInstance();
        } else if (patient != null) {
            binding.birthdateField.setText(patient.getDateOfBirth());
            birthDateCalendar.setTimeInMillis(DateUtils.changeDateStringToLong(DateUtils.STANDARD_DATE_FORMAT, patient.getDateOfBirth()));
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BIRTH)) {
                birthDateCalendar.setTimeInMillis(savedInstanceState.getLong(BIRTH));
                binding.birthdateField.setText(DateUtils.STANDARD_DATE_FORMAT.format(birthDateCalendar.getTimeInMillis()));
            }
        }
        // Guarantees a non-null patient for the date listener, which writes the birth date string
        // straight into it.
        if (patient == null)
            patient = new Patient();
        // Month arrives zero-based as Calendar expects, so it is set without adjustment.
        CalendarDatePickerDialogFragment.OnDateSetListener dateListener = (dialog, year, monthOfYear, dayOfMonth) -> {
            birthDateCalendar.set(Calendar.YEAR, year);
            birthDateCalendar.set(Calendar.MONTH, monthOfYear);
            birthDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            binding.birthdateField.setText(DateUtils.STANDARD_DATE_FORMAT.format(birthDateCalendar.getTimeInMillis()));
            patient.setDateOfBirth(binding.birthdateField.getText().toString());
        };

        binding.birthdateField.setOnClickListener(v -> {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            Utils.hideKeyboard(v, getActivity());
            CalendarDatePickerDialogFragment dialogFragment = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(dateListener)
                    .setFirstDayOfWeek(Calendar.MONDAY);

            // Only minDay is built from a computed Calendar; maxDay is a default CalendarDay
            // passed as the upper bound.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR, -18);
            MonthAdapter.CalendarDay maxDay = new MonthAdapter.CalendarDay();

            // Opens the picker on the currently held birth date, so after a PESEL fill it shows
            // the decoded date.
            if (birthDateCalendar != null) {
                dialogFragment.setPreselectedDate(birthDateCalendar.get(Calendar.YEAR),
                        birthDateCalendar.get(Calendar.MONTH), birthDateCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                Calendar birthCalendar = Calendar.getInstance();
                dialogFragment.setPreselectedDate(birthCalendar.get(Calendar.YEAR),
                        birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.DAY_OF_MONTH));
            }

            // The lower bound is 150 years before today.
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -150);
            MonthAdapter.CalendarDay minDay = new MonthAdapter.CalendarDay(minDate);
            dialogFragment.setDateRange(minDay, maxDay);

            dialogFragment.show(fragmentManager, "CAL");
        });
        if (getActivity() != null) {
            // The sex labels come from the Polish string array, and validation later compares
            // against R.array.sex by position, so both arrays must keep the same order.
            ArrayAdapter<String> sexAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item,
                    Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.sex)));
            sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.sexField.setAdapter(sexAdapter);
        }
        // An 11-character limit matching a PESEL; the document-type listener replaces it when the
        // type changes.
        setMaxSignCount(binding.peselField, 11);
        ArrayAdapter<String> docTypeAdapter = new ArrayAdapter<>(requireActivity(), R.layout.doc_type_row,
                Arrays.asList(TextUtils.getStringArray(getActivity(), Utils.PL, R.array.document_array)));
        docTypeAdapter.setDropDownViewResource(R.layout.doc_type_row);
        binding.docType.setAdapter(docTypeAdapter);


        binding.docType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                InputFilter[] arrayOfFilter = new InputFilter[1];
                // Position 0 is treated as PESEL with an 11-character limit, position 7 hides the
                // number field, and every other position accepts a document number of up to 30
                // characters.
                switch (position) {
                    case 0: {
                        binding.peselTitle.setVisibility(View.VISIBLE);
                        binding.peselField.setVisibility(View.VISIBLE);
                        binding.peselTitle.setText(R.string.peselStar);
                        arrayOfFilter[0] = new InputFilter.LengthFilter(11);
                        binding.peselField.setFilters(arrayOfFilter);
                        break;
                    }
                    case 7: {
                        binding.peselTitle.setVisibility(View.GONE);
                        binding.peselField.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        binding.peselTitle.setVisibility(View.VISIBLE);
                        binding.peselField.setVisibility(View.VISIBLE);
                        binding.peselTitle.setText(R.string.documentNumberStar);
                        arrayOfFilter[0] = new InputFilter.LengthFilter(30);
                        binding.peselField.setFilters(arrayOfFilter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Attaches the PESEL watcher to the number field; it writes into birthDateCalendar and the
        // passed views rather than reading the binding.
        createDateAndSexListener(birthDateCalendar, binding.birthdateField, binding.sexField,
                binding.docType, binding.peselField, binding.nameField, binding.surnameField,
                binding.nfzState, binding.quarantinneState, binding.vaccinationState);
        binding.cancelAddPatientButton.setOnClickListener(view -> {
            Utils.hideKeyboard(view, getActivity());
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        binding.step2Button.setOnClickListener(v -> {
            Utils.hideKeyboard(v, getActivity());
            // The selected position indexes the document_array resource, and its label is turned
            // into an IdentityDocumentType.
            IdentityDocumentType identityDocumentType = IdentityDocumentType.getDocumentType(getActivity(), getResources().getStringArray(R.array.document_array)[binding.docType.getSelectedItemPosition()]);
            // Checks run in order and stop at the first failure: missing number (unless
            // BRAK_NIEMOWLE), invalid PESEL, empty name, surname or date, then unknown sex.
            if (identityDocumentType != IdentityDocumentType.BRAK_NIEMOWLE && binding.peselField.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.peselNoWrite), Toast.LENGTH_SHORT).show();
            } else if (identityDocumentType == IdentityDocumentType.PESEL && !ValidateUtils.isPeselValid(binding.peselField.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.badPesel), Toast.LENGTH_SHORT).show();
            } else if (binding.nameField.getText().toString().isEmpty() || binding.surnameField.getText().toString().isEmpty()
                    || binding.birthdateField.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
            } else if (getResources().getStringArray(R.array.sex)[binding.sexField.getSelectedItemPosition()].equals(getString(R.string.unknownSex))) {
                Toast.makeText(getActivity(), getString(R.string.noSex), Toast.LENGTH_SHORT).show();
            } else {
                if (patient == null) {
                    patient = new Patient();
                }

                patient.setName(binding.nameField.getText().toString());
                patient.setSurname(binding.surnameField.getText().toString());
                patient.setDateOfBirth(binding.birthdateField.getText().toString());
                patient.setSex(getTextFromSpinnerElement(binding.sexField, R.array.sex));
                patient.setIdentityType(identityDocumentType);
                // For BRAK_NIEMOWLE both the identity number and PESEL are cleared; otherwise the
                // number is stored, and it is copied to pesel only for the PESEL type.
                if (identityDocumentType != IdentityDocumentType.BRAK_NIEMOWLE) {
                    patient.setIdentityNum(binding.peselField.getText().toString());
                    if (patient.getIdentityType() == IdentityDocumentType.PESEL) {
                        patient.setPesel(binding.peselField.getText().toString());
                    } else {
                        patient.setPesel("");
                    }
                } else {
                    patient.setIdentityNum("");
                    patient.setPesel("");
                }

                // The patient goes to step 2 as a Parcelable under the same "patient" key this
                // screen observes on return.
                Bundle bundle = new Bundle();
                bundle.putParcelable("patient", patient);
                navController.navigate(R.id.navAddPatientStep2, bundle);
            }
        });
        return relativeLayout;
    }

    /**
     * Replaces every existing filter on the field with a single length limit.
     */
    private void setMaxSignCount(EditText field, int maxSign) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSign)});
    }

    private void createDateAndSexListener(Calendar birthCalendar, TextView birthDateElement, Spinner sexElement,
                                          Spinner documentTypeElement, EditText documentNumberElement,
                                          EditText name, EditText surname, TextView nfzStateTextView,
                                          TextView quarantineStateTextView, TextView vaccinationStateTextView) {
        documentNumberElement.addTextChangedListener(new TextWatcher() {
            // Records whether the field was empty just before the edit, so when text appears in
            // one step from empty (such as a restore or paste) the birth date already held is
            // kept.
            boolean afterScreenOrientationChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                afterScreenOrientationChange = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The chosen type is compared by its label, so only the PESEL entry activates
                // decoding.
                String chosenType = AddPatientStep1Fragment.this.getTextFromSpinnerElement(documentTypeElement, R.array.document_array);
                String pesel = s.toString();
                boolean isPeselValid = ValidateUtils.isPeselValid(pesel);
                // Decoding starts only once the text reaches at least 11 characters and the type
                // is PESEL; any other text hides the three status views.
                if (chosenType.equals(getString(R.string.peselBigNoComma)) && pesel.length() > 10) {
                    if (isPeselValid) {
                        if (!afterScreenOrientationChange) {
                            // Digits 1–2 give the year within the century, 3–4 the month plus a
                            // century offset, and 5–6 the day; a number starting 022708 yields
                            // month 27, which is over 20, so Calendar month 6 (July), year 2002,
                            // day 8.
                            int year = Integer.parseInt(pesel.substring(0, 2));
                            int month = Integer.parseInt(pesel.substring(2, 4));
                            int day = Integer.parseInt(pesel.substring(4, 6));

                            // the month field of a PESEL encodes the century
                            Calendar calendar = Calendar.getInstance();
                            // The day is set before month and year, on a calendar that still holds
                            // today's time of day.
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            if (month > 80) {
                                calendar.set(Calendar.MONTH, month - 81);
                                calendar.set(Calendar.YEAR, 1800 + year);
                            } else if (month > 60) {
                                calendar.set(Calendar.MONTH, month - 61);
                                calendar.set(Calendar.YEAR, 2200 + year);
                            } else if (month > 40) {
                                calendar.set(Calendar.MONTH, month - 41);
                                calendar.set(Calendar.YEAR, 2100 + year);
                            } else if (month > 20) {
                                calendar.set(Calendar.MONTH, month - 21);
                                calendar.set(Calendar.YEAR, 2000 + year);
                            } else {
                                calendar.set(Calendar.MONTH, month - 1);
                                calendar.set(Calendar.YEAR, 1900 + year);
                            }
                            // Copies the decoded instant into the shared calendar so later picker
                            // and onResume renders use it.
                            birthCalendar.setTimeInMillis(calendar.getTimeInMillis());
                            birthDateElement.setText(DateUtils.STANDARD_DATE_FORMAT.format(birthCalendar.getTimeInMillis()));
                        }
                        // The tenth digit's parity picks the spinner position: even selects
                        // position 1, odd selects position 2.
                        if (Integer.parseInt(pesel.substring(9, 10)) % 2 == 0) {
                            sexElement.setSelection(1);
                        } else {
                            sexElement.setSelection(2);
                        }
                        // Fills the URL template with the facility id, the PESEL and the token,
                        // then starts the lookup that writes its results into the passed name,
                        // surname and status views; any exception is printed and ignored.
                        try {
                            GetPersonFromEwus getPersonFromEwus = new GetPersonFromEwus((NavigateActivity) AddPatientStep1Fragment.this.getActivity(),
                                    AddPatientStep1Fragment.this.globals, name, surname,
                                    nfzStateTextView, quarantineStateTextView, vaccinationStateTextView);
                            String urlToNDT = String.format("%s%s",
                                    Urls.chooseProperlyCore(AddPatientStep1Fragment.this.globals.isProd()),
                                    Urls.GET_NAME_FROM_EWUS.replace("##FACILITY_ID##", String.valueOf(AddPatientStep1Fragment.this.globals.getFacility().getId()))
                                            .replace("##PESEL_VALUE##", pesel).replace("##TOKEN##", AddPatientStep1Fragment.this.globals.getToken()));
                            getPersonFromEwus.startAsync(urlToNDT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AddPatientStep1Fragment.this.getActivity(), getString(R.string.badPesel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Clears the status views whenever the text is not a complete PESEL for the
                    // PESEL type.
                    quarantineStateTextView.setVisibility(View.GONE);
                    nfzStateTextView.setVisibility(View.GONE);
                    vaccinationStateTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * For an ArrayAdapter the selected item id equals its position, so this returns the Polish
     * label at that index of the given array.
     */
    private String getTextFromSpinnerElement(Spinner element, int arrayResId) {
        return TextUtils.getStringArray(requireActivity(), Utils.PL, arrayResId)[(int) element.getSelectedItemId()];
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation; only the yes answer pops the back stack.
        View.OnClickListener answearYesListener = (view) -> navController.popBackStack();
        AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(),
                getString(R.string.lookOutWithoutComma).toUpperCase(), R.id.dialog_title,
                getString(R.string.areYouSure), R.id.dialogText,
                getString(R.string.yes), R.id.acceptButton, answearYesListener,
                getString(R.string.no), R.id.noButton, null, true, R.layout.yes_no_info, true);
        // On tablets the dialog window is resized to 400 by 400 dp.
        if (getActivity() != null && dialog.getWindow() != null && Utils.isTablet(getActivity())) {
            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }
}
