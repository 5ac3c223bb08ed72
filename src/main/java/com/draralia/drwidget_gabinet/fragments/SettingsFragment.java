/*
 * Builds the settings screen for the logged-in user. It shows the user's name, role and portrait,
 * then binds switches, spinners and work-hour pickers to values read from the "GABINET" shared
 * preferences. Each change is written back through InternalDBHelper.saveSettingsForUser under the
 * logged-in user's id, and most changes also set reload flags on the shared Globals object. The
 * NavController is fetched in onResume and used later by click listeners and by onBackPressed,
 * which picks a visit screen only when the list-layout switch was flipped an odd number of times.
 */
package com.draralia.drwidget_gabinet.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.weldanor.libdrwidgetseries.fragments.AboutSectionFragment;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.databinding.SettingsFragmentBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.model.profileImage.GetProfileImage;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends AboutSectionFragment {

    /**
     * Preference keys used here and by other classes. Visit length and row height are stored as
     * spinner labels such as "15 min", patient count as "10", "20", "50" or "100", and work hours
     * as "HH:MM" text.
     */
    public static final String DEFAULT_VISIT_TIME = "default_visit_length";
    public static final String DEFAULT_VISIT_TYPE = "default_visit_type";
    public static final String GABINET = "GABINET";
    public static final String DEFAULT_PATIENT_COUNT = "loaded_patients_count";
    public static final String DEFAULT_ROW_HEIGHT = "default_row_height";
    public static final String WORK_FROM = "work_start_hour";
    public static final String WORK_TO = "work_end_hour";

    /**
     * Inverted on each click of the list-layout switch, so two clicks cancel out and back
     * navigation falls back to a plain pop.
     */
    private boolean visitFragmentChanged = false;

    /**
     * Application object cast in onCreate; it stays null if the fragment has no activity at that
     * moment, and nearly every method below dereferences it.
     */
    private Globals globals;
    private SettingsFragmentBinding binding;
    private NavController navController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the superclass's
        // onCreate runs.
        firebaseScreenName = "USTAWIENIA";

        super.onCreate(savedInstanceState);

        // Registers this fragment for clicks the superclass does not handle itself; the onClick
        // override below is that handler.
        setOnUnknownButtonListener(this);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetched here rather than in onCreateView; the listeners that use it dereference it only
        // when clicked, which happens after onResume.
        navController = NavHostFragment.findNavController(this);

        // Needed so onPrepareOptionsMenu is called to hide the search item and show the logoff
        // button.
        setHasOptionsMenu(true);
        if(getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(
                getString(R.string.settingsText).toUpperCase()
                , 8
                , Gravity.END
                , R.color.drwCorporateTextColor
            );

            ((MainActivity) getActivity()).enableAllMenuPositions(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search action makes no sense on this screen, so it is hidden each time the menu is
        // prepared.
        menu.findItem(R.id.searchPatients).setVisible(false);
        // The logoff button lives in the activity toolbar rather than in the menu, so it is looked
        // up and rewired on every menu preparation.
        final Button logoffButton = ((NavigateActivity) requireActivity()).getToolbar().findViewById(R.id.logoffButton);
        logoffButton.setVisibility(View.VISIBLE);
        logoffButton.setOnClickListener(view -> MainActivity.logOff(getActivity(), globals, true));

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View binding; the views used by onClick and the listeners below are reached through this
        // field.
        binding = SettingsFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        try {
            // First portrait load, driven by the profile-image endpoint. Any exception while
            // building the URL or starting the task is only printed, which leaves the portrait to
            // the second path below.
            GetProfileImage getProfileImage = new GetProfileImage((NavigateActivity) getActivity(), globals, binding.doctorPortret);
            // The endpoint template carries two placeholders, replaced by the user id and the
            // session token; the host part depends on globals.isProd().
            getProfileImage.startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_PROFILE_IMAGE
                .replace("##PERSON_ID_VALUE##", String.valueOf(globals.getLoggedUser().getId()))
                .replace("##TOKEN##", globals.getToken())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second portrait load from the user's own image link; it runs only when that link is
        // non-null and non-empty, otherwise the vector placeholder is shown at once.
        if (globals.getLoggedUser().getImageLink() != null && !globals.getLoggedUser().getImageLink().isEmpty()) {
            Log.d("LEKARZ_OBR", globals.getLoggedUser().getImageLink());

            // URL.openStream blocks on the network, so the download runs on a separate thread and
            // only the view update is posted back to the UI thread.
            new Thread(() -> {
                try {
                    final Bitmap bitmap;
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream in = new URL(globals.getLoggedUser().getImageLink()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }

                    // If the fragment has been detached by the time the download finishes, the
                    // result is dropped.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // BitmapFactory.decodeStream returns null when the bytes are not a
                            // decodable image; in that case the vector placeholder is used, as in
                            // the no-link branch.
                            if (bitmap != null) {
                                binding.doctorPortret.setImageBitmap(bitmap);
                            } else {
                                binding.doctorPortret.setVectorDrawableId(R.drawable.ic_doc_circ);
                                if (getContext() != null) {
                                    Drawable d = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_doc_circ, null);
                                    binding.doctorPortret.setImageDrawable(d);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network failures are printed and otherwise ignored, so the portrait keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }).start();
        } else {
            // No image link: show the generic doctor icon.
            binding.doctorPortret.setVectorDrawableId(R.drawable.ic_doc_circ);
            if (getContext() != null) {
                Drawable d = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_doc_circ, null);
                binding.doctorPortret.setImageDrawable(d);
            }
        }
        binding.doctorName.setText(String.format("%s %s", globals.getLoggedUser().getName(), globals.getLoggedUser().getSurname()));
        if (getActivity() != null) {
            // The user-type label needs a Context for its localized name; without an activity it
            // is left empty.
            binding.userType.setText(globals.getLoggedUser().getUserType().getName(getActivity()));
        } else {
            binding.userType.setText("");
        }
        binding.changeImage.setOnClickListener(view -> navController.navigate(R.id.navEditProfileImage));

        // Tries the activity first, then the context. If neither is available, the whole settings
        // block below is skipped and only the header is filled.
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        } else if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        }

        if (sharedPreferences != null) {
            // Each switch is set from its stored value and routed to onClick. Defaults: this one
            // and "should_logoff" false, ended and canceled visits true, archived false, both
            // schedule switches true.
            binding.ewusSettings.setChecked(sharedPreferences.getBoolean("ewus_import", false));
            binding.ewusSettings.setOnClickListener(this);

            final boolean asList = sharedPreferences.getBoolean(MenuListener.VISIT_AS_LIST, false);
            binding.visitsAsList.setChecked(asList);
            binding.visitsAsList.setOnClickListener(this);

            final boolean isInactive = sharedPreferences.getBoolean(MenuListener.SHOW_INACTIVE, false);
            binding.inactivePatientsVisible.setChecked(isInactive);
            binding.inactivePatientsVisible.setOnClickListener(this);

            final boolean shouldLogoff = sharedPreferences.getBoolean("should_logoff", false);
            binding.logoffUserOnClose.setChecked(shouldLogoff);
            binding.logoffUserOnClose.setOnClickListener(this);

            // The list-layout row is always hidden, although its switch is still initialised and
            // wired.
            binding.visitsAsListLayout.setVisibility(View.GONE);

            final boolean closedVisitsVisible = sharedPreferences.getBoolean("ended_visit_visible", true);
            binding.closedVisitsSettings.setChecked(closedVisitsVisible);
            binding.closedVisitsSettings.setOnClickListener(this);

            final boolean canceledVisitsVisible = sharedPreferences.getBoolean("canceled_visit_visible", true);
            binding.canceledVisitsSettings.setChecked(canceledVisitsVisible);
            binding.canceledVisitsSettings.setOnClickListener(this);

            final boolean showArchivized = sharedPreferences.getBoolean("archieved_visit_visible", false);
            binding.archivedVisitsSettings.setChecked(showArchivized);
            binding.archivedVisitsSettings.setOnClickListener(this);

            final boolean showGrafik = sharedPreferences.getBoolean("SHOW_GRAFIK", true);
            binding.grafikVisibilitySettings.setChecked(showGrafik);
            binding.grafikVisibilitySettings.setOnClickListener(this);

            final boolean showGrafikDescr = sharedPreferences.getBoolean("SHOW_GRAFIK_DESCR", true);
            binding.grafikDescrVisibilitySettings.setChecked(showGrafikDescr);
            binding.grafikDescrVisibilitySettings.setOnClickListener(this);

            // Defaults are unpadded, such as "8:00"; values saved by the picker are padded, such
            // as "08:00". Both parse the same way in createTimeListener.
            binding.fromWorkCalendar.setText(sharedPreferences.getString(WORK_FROM, "8:00"));
            binding.toWorkCalendar.setText(sharedPreferences.getString(WORK_TO, "20:00"));
            binding.fromWorkCalendar.setOnClickListener(createTimeListener(binding.fromWorkCalendar, WORK_FROM));
            binding.toWorkCalendar.setOnClickListener(createTimeListener(binding.toWorkCalendar, WORK_TO));

            // Twelve labels, "5 min" through "60 min". The label at index i means (i + 1) * 5
            // minutes.
            final List<String> times = new ArrayList<>();
            int digit = 5;
            while (digit < 61) {
                times.add(String.format("%s min", String.valueOf(digit)));
                digit += 5;
            }

            final ArrayAdapter<String> timesAdapter = new ArrayAdapter<>(getActivity(), R.layout.length_list_element, times);
            timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.defaultLength.setAdapter(timesAdapter);

            // Fallback used only if the stored string is null.
            int selection = 15;

            // The stored value may be a label such as "45 min" or a bare number such as "45". Both
            // paths parse the leading number, here 45.
            final String defaultVisitTime = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE).getString(DEFAULT_VISIT_TIME, "15");
            if (defaultVisitTime != null) {
                if (defaultVisitTime.contains(" ")) {
                    selection = Integer.parseInt(defaultVisitTime.substring(0, defaultVisitTime.indexOf(" ")));
                } else {
                    selection = Integer.parseInt(defaultVisitTime);
                }
            }

            // Maps minutes to the spinner index: 45 / 5 = 9, minus one gives 8, which is "45 min".
            // The default 15 gives index 2, and a value that is not a multiple of 5, such as 17,
            // rounds down to index 2.
            selection /= 5;
            selection--;
            binding.defaultLength.setSelection(selection);

            binding.defaultLength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TrackingApplication.trackerEvent("ZMIANA_DŁUGOŚCI_WIZYTY");
                    // The label string, such as "30 min", is saved, not the number, which is why
                    // the reading code above strips the " min" suffix.
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_VISIT_TIME, times.get(i), globals.getLoggedUser().getId().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    TrackingApplication.trackerEvent("ZMIANA_DŁUGOŚCI_WIZYTY");
                    // Index 2 is "15 min", the same as the default.
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_VISIT_TIME, times.get(2), globals.getLoggedUser().getId().intValue());
                }

            });

            // Row heights are 5, 10, 15 and 20 minutes plus a separate 30; there is no 25, so the
            // list has five entries.
            final List<String> mins = new ArrayList<>();
            digit = 5;
            while (digit < 21) {
                mins.add(String.format("%s min", String.valueOf(digit)));
                digit += 5;
            }
            mins.add("30 min");

            final ArrayAdapter<String> minsAdapter = new ArrayAdapter<>(getActivity(), R.layout.length_list_element, mins);
            minsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.rowHeightSpinner.setAdapter(minsAdapter);

            selection = 15;

            final String defaultMins = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE).getString(DEFAULT_ROW_HEIGHT, "15");
            if (defaultMins != null) {
                if (defaultMins.contains(" ")) {
                    selection = Integer.parseInt(defaultMins.substring(0, defaultMins.indexOf(" ")));
                } else {
                    selection = Integer.parseInt(defaultMins);
                }
            }

            // 30 sits at index 4, not at 30 / 5 - 1 = 5, which would be out of range. Other values
            // use the same formula as the visit length, for example 20 gives index 3.
            if (selection == 30) {
                selection = 4;
            } else {
                selection /= 5;
                selection--;
            }
            binding.rowHeightSpinner.setSelection(selection);

            binding.rowHeightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TrackingApplication.trackerEvent("ZMIANA_WYSOKOŚCI_W_GRAFIKU");
                    // Only this listener checks for a logged-in user with an id. Without one it
                    // logs off instead of saving.
                    if (globals.getLoggedUser() != null && globals.getLoggedUser().getId() != null) {
                        InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_ROW_HEIGHT, mins.get(i), globals.getLoggedUser().getId().intValue());
                    } else {
                        MainActivity.logOff(getActivity(), globals, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    TrackingApplication.trackerEvent("ZMIANA_WYSOKOŚCI_W_GRAFIKU");
                    // Falls back to index 2, "15 min".
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_ROW_HEIGHT, mins.get(2), globals.getLoggedUser().getId().intValue());
                }

            });

            // Fixed choices for how many patients are loaded; stored as these exact strings.
            final List<String> counts = new ArrayList<>();
            counts.add("10");
            counts.add("20");
            counts.add("50");
            counts.add("100");

            final ArrayAdapter<String> countsAdapter = new ArrayAdapter<>(getActivity(), R.layout.length_list_element, counts);
            countsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.patientCount.setAdapter(countsAdapter);

            String defaultNumber = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE).getString(DEFAULT_PATIENT_COUNT, "50");
            if (defaultNumber != null) {
                // Exact string match against the four choices. Anything else, or a null value,
                // selects index 2, "50".
                switch (defaultNumber) {
                    case "10":
                        binding.patientCount.setSelection(0);
                        break;
                    case "20":
                        binding.patientCount.setSelection(1);
                        break;
                    case "50":
                        binding.patientCount.setSelection(2);
                        break;
                    case "100":
                        binding.patientCount.setSelection(3);
                        break;
                    default:
                        binding.patientCount.setSelection(2);
                        break;
                }
            } else {
                binding.patientCount.setSelection(2);
            }

            binding.patientCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TrackingApplication.trackerEvent("ZMIANA_LICZBY_POBRANYCH_PACJ");
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_PATIENT_COUNT, counts.get(i), globals.getLoggedUser().getId().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    TrackingApplication.trackerEvent("ZMIANA_LICZBY_POBRANYCH_PACJ");
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_PATIENT_COUNT, counts.get(2), globals.getLoggedUser().getId().intValue());
                }

            });

            // The two visit types are stored by their localized label, not by an index.
            final List<String> types = new ArrayList<>();
            types.add(getString(R.string.nfz_kind));
            types.add(getString(R.string.privateKid));

            final ArrayAdapter<String> typesAdapter = new ArrayAdapter<>(getActivity(), R.layout.length_list_element, types);
            typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.defVisitType.setAdapter(typesAdapter);

            final String defaultType = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE).getString(DEFAULT_VISIT_TYPE, getString(R.string.nfz_kind));

            // Only an exact match with the current privateKid label selects index 1; any other
            // stored value, including the default, selects index 0.
            if (defaultType != null && defaultType.equals(getString(R.string.privateKid))) {
                binding.defVisitType.setSelection(1);
            } else {
                binding.defVisitType.setSelection(0);
            }

            binding.defVisitType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TrackingApplication.trackerEvent("ZMIANA_TYPU_WIZYTY");
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_VISIT_TYPE, types.get(i), globals.getLoggedUser().getId().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    TrackingApplication.trackerEvent("ZMIANA_TYPU_WIZYTY");
                    InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), DEFAULT_VISIT_TYPE, types.get(0), globals.getLoggedUser().getId().intValue());
                }

            });

            // Opens the licence screen, passing the layout to show and its title through the
            // bundle.
            binding.bLicense.setOnClickListener(v -> {
                final Bundle bundle = new Bundle();
                bundle.putInt("VIEW_KEY", R.layout.l_licence_drwidget);
                bundle.putString("title", getString(com.weldanor.utils.R.string.licence));
                navController.navigate(R.id.navLicenseFragment, bundle);
            });

            // Same pattern for the information screen, with its own layout and title.
            binding.bInfo.setOnClickListener(v -> {
                final Bundle bundle = new Bundle();
                bundle.putInt("VIEW_KEY", R.layout.l_information_drwidget);
                bundle.putString("title", getString(com.weldanor.utils.R.string.information));
                navController.navigate(R.id.navAuthorFragment, bundle);
            });

            // bHelp is handled in this class's onClick, while bRate has no branch there and falls
            // through to super.onClick.
            binding.bHelp.setOnClickListener(this);
            binding.bRate.setOnClickListener(this);

            // Registration users never see the import switch; the layout is hidden but its switch
            // is still wired above.
            if (globals.getLoggedUser().getUserType().isRegistration()) {
                binding.ewusSettingsLayout.setVisibility(View.GONE);
            }
        }

        return root;
    }

    /**
     * Returns a click listener that opens a 24-hour TimePickerDialog seeded from the view's
     * current text. The chosen time is shown in the view, tracked, and saved under preferenceName
     * for the logged-in user.
     */
    private View.OnClickListener createTimeListener(final TextView view, final String preferenceName) {
        return view1 -> {
            // The reload flag is set as soon as the picker opens, even if the dialog is then
            // dismissed without choosing a time.
            globals.setShouldLoadVisits(true);
            final TimePickerDialog.OnTimeSetListener onTimeSetListener = (timePicker, hour, minute) -> {
                final String timeToSave = createHourToSave(hour, minute);
                view.setText(timeToSave);
                TrackingApplication.trackerEvent("ZMIANA_GODZIN_PRACY", preferenceName);
                InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), preferenceName, timeToSave, globals.getLoggedUser().getId().intValue());
            };

            // Expects "H:MM" or "HH:MM"; for example "8:00" gives hour 8 and minute 0. The text
            // always comes from the stored preference or from createHourToSave.
            final String[] currentHour = view.getText().toString().split(":");
            final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener, Integer.parseInt(currentHour[0]), Integer.parseInt(currentHour[1]), true);
            timePickerDialog.show();
        };
    }

    /**
     * Zero-pads hour and minute to two digits. For example, (9, 5) gives "09:05" and (14, 30)
     * stays "14:30".
     */
    private String createHourToSave(int hour, int minute) {
        String hourToSave = String.valueOf(hour);
        if (hourToSave.length() == 1) {
            hourToSave = String.format("0%s", hourToSave);
        }
        String minuteToSave = String.valueOf(minute);
        if (minuteToSave.length() == 1) {
            minuteToSave = String.format("0%s", minuteToSave);
        }

        return String.format("%s:%s", hourToSave, minuteToSave);
    }
    
    /**
     * Dispatches clicks by view id. Each switch saves its new checked state for the logged-in
     * user; all but the import and logoff switches also mark visits for reload.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ewusSettings) {
            // The import switch is saved without setting any reload flag.
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "ewus_import", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
        } else if (view.getId() == R.id.closedVisitsSettings) { // wizyty zakończone
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "ended_visit_visible", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);
        } else if (view.getId() == R.id.canceledVisitsSettings) {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "canceled_visit_visible", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);
        } else if (view.getId() == R.id.archivedVisitsSettings) {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "archieved_visit_visible", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);
        } else if (view.getId() == R.id.grafikVisibilitySettings) {
            // The schedule switch also shows or hides the row that holds the schedule-description
            // switch. On screen creation that row keeps its layout default.
            boolean showGrafik = ((SwitchCompat) view).isChecked();

            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "SHOW_GRAFIK", showGrafik, globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);

            if (!showGrafik) {
                binding.grafikDescrLayout.setVisibility(View.GONE);
            } else {
                binding.grafikDescrLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.grafikDescrVisibilitySettings) {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "SHOW_GRAFIK_DESCR", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);
        } else if (view.getId() == R.id.visitsAsList) { // wyswietlic jako liste (KAFELKI)
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), MenuListener.VISIT_AS_LIST, ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            globals.setShouldLoadVisits(true);
            // Each click inverts the flag, so switching the layout and switching it back counts as
            // no change for onBackPressed.
            visitFragmentChanged = !visitFragmentChanged;
        } else if (view.getId() == R.id.inactivePatientsVisible) {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), MenuListener.SHOW_INACTIVE, ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            // Besides the per-user save, the value is also written straight into the GABINET
            // preferences, and patients are marked for reload.
            createShowInactiveSettings((SwitchCompat) view);
            globals.setShouldLoadVisits(true);
        } else if (view.getId() == R.id.logoffUserOnClose) {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), "should_logoff", ((SwitchCompat) view).isChecked(), globals.getLoggedUser().getId().intValue());
            // Same double write as the inactive-patients switch, without any reload flag.
            createLogoffSettings((SwitchCompat) view);
        } else if (view.getId() == R.id.bHelp) {
            this.sendMailToWeldanor();
        } else {
            // bRate and any other id not matched above are handled by the superclass.
            super.onClick(view);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI is offered only to apps that handle email. The chooser lets
     * the user pick one and fills in the recipient and subject.
     */
    private void sendMailToWeldanor() {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailSubject));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });

        startActivity(Intent.createChooser(emailIntent, getString(R.string.sendMailUsing)));
    }

    /**
     * Writes SHOW_INACTIVE into the GABINET preferences. apply() updates the in-memory copy at
     * once and saves to disk in the background.
     */
    private void createShowInactiveSettings(SwitchCompat view) {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        } else if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        }

        if (sharedPreferences != null) {
            final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putBoolean(MenuListener.SHOW_INACTIVE, view.isChecked());
            prefsEditor.apply();

            // Only set when preferences were available; otherwise nothing is written and no reload
            // is requested.
            globals.setShouldLoadPatients(true);
        }
    }

    /**
     * Same direct preference write as above for "should_logoff", with no reload flag since it does
     * not affect loaded data.
     */
    private void createLogoffSettings(SwitchCompat view) {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        } else if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences(GABINET, Context.MODE_PRIVATE);
        }

        if (sharedPreferences != null) {
            final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putBoolean("should_logoff", view.isChecked());
            prefsEditor.apply();
        }
    }

    /**
     * If the list-layout switch ended up changed, opens the visit screen that matches the stored
     * layout instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        boolean asList = false;
        if (getActivity() != null) {
            // Read from the GABINET preferences; false, which means tiles, when there is no
            // activity or no stored value.
            asList = getActivity().getSharedPreferences(GABINET, Context.MODE_PRIVATE).getBoolean(MenuListener.VISIT_AS_LIST, false);
        }
        if (visitFragmentChanged) {
            if (asList) {
                navController.navigate(R.id.visitListFragment);
            } else {
                navController.navigate(R.id.visitTilesFragment);
            }
        } else {
            // Layout unchanged: plain back navigation.
            navController.popBackStack();
        }
    }
}
