/*
 * Shows one day's visits as a tall drawn tile view, with a month calendar and a Monday-to-Sunday
 * strip for picking the day. Taps on the drawing open an existing visit, offer to approve a
 * reserved one, or start a new visit at the tapped row. The selected day is kept in Globals as
 * epoch millis. Calendar taps, strip taps, the date-picker callback, pull-to-refresh and the
 * RELOAD_VISITS signal all update it and then ask UpdateVisitsHandler to load visits into the
 * shared visits list. onCreate must run first, since it sets globals and updateVisitsHandler;
 * onResume builds the tiles drawable and starts a redraw timer that onPause stops.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.UpdateVisitsHandler;
import com.draralia.drwidget_gabinet.databinding.VisitsTilesBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.Grafik;
import com.draralia.drwidget_gabinet.entity.GrafikWithAbsences;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.visits.ChangeVisitState;
import com.draralia.drwidget_gabinet.model.visits.GetVisitDays;
import com.draralia.drwidget_gabinet.utils.AnimateUtils;
import com.draralia.drwidget_gabinet.utils.CalendarUtils;
import com.draralia.drwidget_gabinet.utils.DialogUtil;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;
import com.draralia.drwidget_gabinet.views.VisitTilesView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalDate;

/**
 * Also acts as the date listener for a CalendarDatePickerDialogFragment. onResume reattaches it to
 * a picker found under FRAG_TAG_DATE_PICKER.
 */
public class VisitTilesFragment extends BaseFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Tag looked up in the child fragment manager in onResume, so a picker restored with the
     * fragment gets this listener again.
     */
    private static final String FRAG_TAG_DATE_PICKER = "FRAG_TAG_DATE_PICKER";

    /**
     * Created once in onCreate if absent. Every visit load in this class goes through it.
     */
    private UpdateVisitsHandler updateVisitsHandler;
    /**
     * Drag counter changed in steps of 40 by ACTION_MOVE and kept inside the open range (0,
     * maxScroll). It is reset to 20 in onResume and onDateSet.
     */
    private int starter = 20;
    /**
     * Row time label mapped to the Y pixel of that row's line. It is handed to the VisitTilesView
     * constructor in onResume, and goToClickedVisit walks it in the TreeMap's lexical key order to
     * find the tapped row.
     */
    private final TreeMap<String, Float> visitTilesLinesY = new TreeMap<>();
    /**
     * Drawable shown in binding.visitTiles. It is null until the first onResume and is rebuilt on
     * every resume.
     */
    private VisitTilesView tiles;
    private VisitsTilesBinding binding;
    /**
     * Same list instance passed to updateVisits and to the tiles drawable, so both work on the
     * same objects; the touch listener hit-tests against it.
     */
    private final ArrayList<Visit> visits = new ArrayList<>();
    /**
     * Holds only the per-day visit-count decorators from refreshCalendar, so the previous set can
     * be removed before a new one is added. The fixed decorators in onCreateView use a local list
     * and are not tracked here.
     */
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private Globals globals;
    private ImageButton reservations;
    /**
     * Day shown in the header and used by the date formatters. It must be non-null before
     * getSelectedDateDayOfWeek, getSelectedDateDbFormat or getSelectedDateViewFormat run.
     */
    private Date selectedDate;
    /**
     * Created together with timerRunnable in onResume; onPause removes the runnable from it.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    private NavController navController;
    /**
     * Schedule blocks and absences for the shown day. Each reload replaces it with a fresh empty
     * object, which is then handed to updateVisits.
     */
    private GrafikWithAbsences grafikWithAbsences;
    /**
     * Created lazily by createReservationsCount and then reused, so the button never gets a second
     * badge.
     */
    private BadgeDrawable badgeDrawable;
    /**
     * Calendar.DAY_OF_WEEK value (1 = Sunday through 7 = Saturday), or -1 before any day is set.
     * It is passed to every updateVisits call.
     */
    private int dayOfWeekNumber = -1;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SharedPreferences shared = requireActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        // The search item is hidden only when the tiles mode is active, that is, when the
        // VISIT_AS_LIST preference is false.
        if (!shared.getBoolean(MenuListener.VISIT_AS_LIST, false)) {
            if (getActivity() != null) {
                globals = (Globals) getActivity().getApplication();
            }
            MenuItem searchItem = menu.findItem(R.id.searchPatients);
            searchItem.setVisible(false);
        }
        // The reservation button lives in the activity's toolbar, not in this fragment's layout.
        // It is shown here and hidden again in onPause.
        reservations = ((NavigateActivity) requireActivity()).getToolbar().findViewById(R.id.reservationButton);
        reservations.setOnClickListener(v -> NavHostFragment.findNavController(VisitTilesFragment.this).navigate(R.id.navReservationFragment));
        reservations.setVisibility(View.VISIBLE);
        // Redraws the badge from the stored count each time the menu is prepared, so it matches
        // Globals after returning to this screen.
        createReservationsCount(globals.getReservationsCount());
    }

    @Override
    public void onPause() {
        // Hides the shared toolbar button so other screens do not show it.
        if (reservations != null) {
            reservations.setVisibility(View.GONE);
        }
        // Stops the redraw loop; without this the runnable would keep reposting itself. onResume
        // creates a new handler and runnable.
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    /**
     * A positive count creates the badge on first use, lowers it by 10 dp and attaches it to the
     * reservation button; later calls only update the number. A count of zero or less hides an
     * existing badge but keeps it for reuse.
     */
    private void createReservationsCount(int count) {
        if (count > 0) {
            if (badgeDrawable == null) {
                badgeDrawable = BadgeDrawable.create(requireContext());
                badgeDrawable.setNumber(count);
                badgeDrawable.setVisible(true);
                badgeDrawable.setVerticalOffset(badgeDrawable.getVerticalOffset() + GraphicUtils.dpToPxInt(10));
                BadgeUtils.attachBadgeDrawable(badgeDrawable, reservations);
            } else {
                badgeDrawable.setNumber(count);
                badgeDrawable.setVisible(true);
            }
        } else {
            if (badgeDrawable != null) {
                badgeDrawable.setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listens on the current back-stack entry's saved state for RELOAD_VISITS. Any value
        // posted there reloads the day, because the observed Boolean is not checked.
        NavController currentScreen = NavHostFragment.findNavController(VisitTilesFragment.this);
        if (currentScreen.getCurrentBackStackEntry() != null) {
            SavedStateHandle handler = currentScreen.getCurrentBackStackEntry().getSavedStateHandle();
            handler.getLiveData("RELOAD_VISITS").observe(getViewLifecycleOwner(), shouldReload -> refreshVisits());
        }
        // onCreate sets this flag to true, so the first view creation after onCreate always loads
        // visits.
        if (globals.isShouldLoadVisits()) {
            refreshVisits();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = VisitsTilesBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();
        // Pull-to-refresh stops the spinner at once and reloads the selected day, formatted as
        // yyyy-MM-dd from selectedDate.
        binding.swipeContainer.setOnRefreshListener(() -> {
            binding.swipeContainer.setRefreshing(false);
            globals.setShouldLoadVisits(true);
            if (grafikWithAbsences == null) {
                grafikWithAbsences = new GrafikWithAbsences();
            }
            updateVisitsHandler.updateVisits((NavigateActivity) getActivity(), globals, binding.visitTiles, getSelectedDateDbFormat(), binding.visitCount, visits, grafikWithAbsences, dayOfWeekNumber);
        });
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarAction();
        }
        // A stored date of 0 means no day has been chosen yet. In that case today is used:
        // getTodayDate sets selectedDate as a side effect, and the current time is stored in
        // Globals.
        if (globals.getSelectedDate() == 0) {
            binding.dayOfVisitsList.setText(getTodayDate());
            globals.setSelectedDate(Calendar.getInstance().getTimeInMillis());
            dayOfWeekNumber = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        } else {
            // Otherwise the stored millis rebuild selectedDate and the weekday number, so the
            // header matches the kept day after the view is recreated.
            selectedDate = new Date(globals.getSelectedDate());
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.setTimeInMillis(globals.getSelectedDate());
            dayOfWeekNumber = selectedCal.get(Calendar.DAY_OF_WEEK);
            binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        }
        // Runs after both branches, because the formatter needs selectedDate to be set.
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        int[] location = new int[2];
        binding.visitTiles.getLocationOnScreen(location);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // A drawable from an earlier onResume outlives view recreation, so it is given the current
        // list and schedule again.
        if (tiles != null) {
            tiles.setVisits(visits);
            tiles.setAbsences(grafikWithAbsences.getAbsences());
            tiles.setGrafik(grafikWithAbsences.getGrafik());
        }
        // Handles both dragging and taps on the drawing, and always returns true so it consumes
        // every event.
        binding.visitTiles.setOnTouchListener(new View.OnTouchListener() {
            float maxScroll = 10000;
            float clickX;
            float clickY = 0;
            float previousY;
            float curY;
            // Visits whose drawn rectangle contains the ACTION_DOWN point. It is cleared on every
            // new press.
            final ArrayList<Visit> visitsClicked = new ArrayList<>();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Scroll bound is the content height minus half the screen height. Example:
                // content 3000 px on a 2000 px screen gives 3000 − 1000 = 2000.
                maxScroll = (tiles != null ? tiles.getMaximumSize() : displayMetrics.heightPixels) - (displayMetrics.heightPixels / 2f);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        previousY = event.getY();
                        curY = event.getY();
                        clickX = event.getX();
                        clickY = event.getY();
                        visitsClicked.clear();
                        for (Visit visit : visits) {
                            // Only visits that already have a drawn dimension can be hit; a visit
                            // with no dimension is skipped.
                            if (visit.getDimension() != null && visit.getDimension().isPointInSquare(event.getX(), event.getY())) {
                                visitsClicked.add(visit);
                                tiles.setVisitClicked(true);
                            }
                        }
                        // Passes the press point to the drawable and redraws, so the pressed spot
                        // can be marked.
                        if (tiles != null) {
                            tiles.setClickedY(clickY);
                            tiles.setClickedX(clickX);
                            tiles.invalidateSelf();
                        }
                        break;
                    }
                    // Each move event shifts starter by a fixed 40, whatever the finger distance:
                    // a finger moving up (previousY greater than curY) adds 40 and a finger moving
                    // down subtracts 40. Example: starter 20 moving down gives −20, which is not
                    // above 0, so starter stays 20 and curY snaps back to previousY.
                    case MotionEvent.ACTION_MOVE: {
                        curY = event.getY();
                        if (previousY - curY > 0) {
                            if (starter + 40 > 0 && starter + 40 < maxScroll) {
                                starter += 40;
                            } else {
                                curY = previousY;
                            }
                        } else {
                            if (starter - 40 > 0 && starter - 40 < maxScroll) {
                                starter -= 40;
                            } else {
                                curY = previousY;
                            }
                        }
                        // previousY follows the finger only while starter is strictly inside the
                        // bounds.
                        if (starter > 0 && starter < maxScroll) {
                            previousY = curY;
                        }
                        // Clears the press marker 500 ms later on the main thread, so a drag does
                        // not leave the marker behind.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (tiles != null) {
                                tiles.setClickedY(-1);
                                tiles.invalidateSelf();
                            }
                        }, 500);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // At an in-bounds release, both tracking values are reset to the release
                        // point.
                        if (starter > 0 && starter < maxScroll) {
                            previousY = event.getY();
                            curY = event.getY();
                        }
                        // The press marker stays for 1000 ms after release before it is cleared.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (tiles != null) {
                                tiles.setClickedY(-1);
                                tiles.invalidateSelf();
                            }
                        }, 1000);
                        // Only a release close to the press point counts as a tap; longer
                        // movements were drags.
                        if (isOnlyClick(event)) {
                            goToClickedVisit(event);
                        }
                        break;
                    }
                }
                if (tiles != null) {
                    tiles.invalidateSelf();
                }
                return true;
            }

            // An empty hit list starts a new visit at the tapped row; otherwise the last matching
            // visit is opened, or offered for approval if it is reserved.
            private void goToClickedVisit(MotionEvent event) {
                if (navController == null) {
                    navController = NavHostFragment.findNavController(VisitTilesFragment.this);
                }
                if (visitsClicked.isEmpty()) {
                    // Empty slot tapped: start a new visit at the time of the row above the touch point
                    for (Map.Entry<String, Float> entry : visitTilesLinesY.entrySet()) {
                        // Takes the first row, in key order, whose line lies below the tap. The
                        // row's time minus one row length becomes the start. Example: a tap at y =
                        // 500 with "08:15" at 520 and the default "15" gives a start of 08:00.
                        if (event.getY() < entry.getValue()) {
                            String time = entry.getKey();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(globals.getSelectedDate());
                            DateUtils.setStringTimeOnCalendar(time, calendar);
                            SharedPreferences pref = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
                            // The row length preference may carry a "min" suffix, which is
                            // stripped and trimmed before parsing. Example: "15 min" becomes 15. A
                            // value that is not numeric makes parseInt throw.
                            String rowTime = pref.getString("default_row_height", "15");
                            rowTime = rowTime != null ? rowTime.replaceAll("min", "") : "";
                            rowTime = rowTime.trim();
                            int minutes = -Integer.parseInt(rowTime);
                            calendar.add(Calendar.MINUTE, minutes);
                            // Clears new-visit fields left in Globals by an earlier flow, so the
                            // add screen starts empty except for what is set below.
                            globals.setPatientToAddVisit(null);
                            globals.setOfficeToNewVisit(null);
                            globals.getTypesToNewVisit().clear();
                            // Finds the first schedule block that contains the start time (start
                            // inclusive, end exclusive), both compared on the same day. It takes
                            // the office from Globals by id, or else builds a bare Office with
                            // only the block's id and name.
                            for (Grafik grafik : grafikWithAbsences.getGrafik()) {
                                Calendar grafikStart = Calendar.getInstance();
                                grafikStart.setTimeInMillis(calendar.getTimeInMillis());
                                DateUtils.setStringTimeOnCalendar(grafik.getStart(), grafikStart);
                                Calendar grafikEnd = Calendar.getInstance();
                                grafikEnd.setTimeInMillis(calendar.getTimeInMillis());
                                DateUtils.setStringTimeOnCalendar(grafik.getEnd(), grafikEnd);
                                // Debug logs of the block bounds and the tapped time.
                                Log.d("GRAFIK_START", DateUtils.changeCalendarToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT, grafikStart));
                                Log.d("GRAFIK_END", DateUtils.changeCalendarToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT, grafikEnd));
                                Log.d("GRAFIK_CLICKED", DateUtils.changeCalendarToString(DateUtils.FULL_DATE_WITH_TIME_FORMAT, calendar));
                                if (grafikStart.getTimeInMillis() <= calendar.getTimeInMillis() && grafikEnd.getTimeInMillis() > calendar.getTimeInMillis()) {
                                    if (globals.getAllOffices().size() > 0) {
                                        for (Office office : globals.getAllOffices()) {
                                            if (office.getId() == grafik.getOfficeId()) {
                                                globals.setOfficeToNewVisit(office);
                                                break;
                                            }
                                        }
                                    }
                                    if (globals.getOfficeToNewVisit() == null) {
                                        Office office = new Office();
                                        office.setId(grafik.getOfficeId());
                                        office.setOfficeName(grafik.getOfficeName());
                                        globals.setOfficeToNewVisit(office);
                                    }
                                    break;
                                }
                            }
                            globals.setSpecToNewVisit(null);
                            globals.setRecipeIdForVisit(-1);
                            globals.setNewVisitStartCalendar(calendar);
                            globals.setNewVisitEndCalendar(null);
                            // Marks that the add screen was opened from this list.
                            globals.setFromVisitList(true);
                            globals.setNfzForNewVisit(null);
                            globals.setDoctorToNewVisit(null);
                            globals.setNoteForNewVisit(null);
                            if (getActivity() != null) {
                                navController.navigate(R.id.navAddVisit);
                            }
                            // Stops after the first matching row, so a single tap navigates only
                            // once.
                            break;
                        }
                    }
                } else {
                    // With overlapping rectangles, the visit that comes latest in the list wins.
                    Visit visit = visitsClicked.get(visitsClicked.size() - 1);
                    Bundle bundle = new Bundle();
                    // When neither id is set, the id is taken from the last path segment of the
                    // patient URI, ignoring one trailing slash. Example: "a/b/123/" gives 123. A
                    // segment that is not numeric makes parseInt throw.
                    if (visit.getPatientId() == 0 && visit.getPatient().getId() == 0 && !visit.getPatientUri().isEmpty()) {
                        String uriText = visit.getPatientUri();
                        if (uriText.endsWith("/")) {
                            uriText = uriText.substring(0, uriText.length() - 1);
                        }
                        String patId = uriText.substring(uriText.lastIndexOf("/") + 1);
                        int id = Integer.parseInt(patId);
                        visit.setPatientId(id);
                        visit.getPatient().setId(id);
                    }
                    bundle.putParcelable("visit", visit);
                    // The state is compared with the localized string from VisitStates. A reserved
                    // visit gets a yes/no dialog instead of the details screen.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(requireActivity()))) {
                        // Fills the question with the patient's name and surname, the date with
                        // its month name, and the first five characters of the start time, for
                        // example "09:30".
                        String answer = String.format(getString(R.string.acceptReservationQuestion), visit.getPatient().getName(), visit.getPatient()
                                .getSurname(), DateUtils.stringStandardDateToDayWithMonthNameAndYear(visit.getDate()), visit.getTimeFrom().substring(0, 5));
                        View.OnClickListener positiveButtonListener = view -> {
                            VisitStates finalState = VisitStates.VISIT_STATE_APPROVED;
                            // Without a token the user is logged off instead of sending the
                            // request.
                            if (globals.getToken() == null) {
                                MainActivity.logOff(getActivity(), globals, true);
                            } else {
                                // Sends the change to the approved state by filling the token and
                                // visit-id placeholders in the URL template; this fragment is
                                // passed along with the request.
                                new ChangeVisitState((NavigateActivity) getActivity(), globals, visit, finalState, false, VisitTilesFragment.this)
                                        .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.CHANGE_VISIT_STATE
                                                .replace("##TOKEN##", globals.getToken())
                                                .replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
                            }
                        };
                        AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(getActivity(),
                                getString(R.string.lookOutWithoutComma),
                                R.id.dialog_title,
                                answer,
                                R.id.dialogText,
                                getString(R.string.yes),
                                R.id.acceptButton,
                                positiveButtonListener,
                                getString(R.string.no),
                                R.id.noButton,
                                null,
                                true,
                                R.layout.yes_no_info,
                                true);
                        // On tablets the dialog gets a fixed 400 × 400 dp size.
                        if (dialog.getWindow() != null) {
                            boolean isTablet = Utils.isTablet(requireActivity());
                            if (isTablet) {
                                dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                            }
                        }
                    } else {
                        // A visit in any other state opens its details screen with the visit in
                        // the bundle.
                        navController.navigate(R.id.navVisitDetails, bundle);
                    }
                }
            }

            // A tap means the release lies strictly within 5 px of the press on both axes.
            // Example: a press at (100, 200) and release at (104, 203) is a tap; a release at
            // (105, 200) is not.
            private boolean isOnlyClick(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                return x > (clickX - 5) && x < (clickX + 5) && y > (clickY - 5) && y < (clickY + 5);
            }
        });

        // Starts a new visit at the selected day's stored time. Hour and minute are zero-padded,
        // for example 9:5 becomes "09:05", before being set back on the calendar. It needs
        // navController, which onResume sets.
        binding.addVisitButton.setOnClickListener(view -> {
            globals.setPatientToAddVisit(null);
            globals.setOfficeToNewVisit(null);
            globals.getTypesToNewVisit().clear();
            globals.setSpecToNewVisit(null);
            globals.setRecipeIdForVisit(-1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedDate.getTime());
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            hour = hour.length() == 1 ? "0" + hour : hour;
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            minute = minute.length() == 1 ? "0" + minute : minute;
            String completeTime = hour + ":" + minute;
            DateUtils.setStringTimeOnCalendar(completeTime, calendar);
            globals.setNewVisitStartCalendar(calendar);
            globals.setNewVisitEndCalendar(null);
            globals.setFromVisitList(true);
            globals.setNfzForNewVisit(null);
            globals.setDoctorToNewVisit(null);
            globals.setNoteForNewVisit(null);
            if (getActivity() != null) {
                if (navController != null) {
                    navController.navigate(R.id.navAddVisit);
                }
            }
        });
        // The switch starts unchecked. Any change saves VISIT_AS_LIST for the logged user and
        // moves to the list fragment.
        binding.changeView.setChecked(false);
        binding.changeView.setOnCheckedChangeListener((compoundButton, checked)
                -> {
            InternalDBHelper.getInstance(globals, getActivity()).saveSettingsForUser((NavigateActivity) getActivity(), MenuListener.VISIT_AS_LIST, checked,
                    globals.getLoggedUser().getId().intValue());
            navController.navigate(R.id.visitListFragment);
        });
        // Only registration-type users can pick a worker. A selected worker with id −1, or none at
        // all, is shown as all workers.
        if (globals.getLoggedUser() != null
                && globals.getLoggedUser().getUserType() != null
                && globals.getLoggedUser().getUserType().isRegistration()) {
            boolean isWorkerSelected = globals.getSelectedWorker() != null
                    && globals.getSelectedWorker().getId() != -1;
            if (isWorkerSelected) {
                binding.selectedWorker.setText(String.format("%s %s", globals.getSelectedWorker().getSurname(), globals.getSelectedWorker().getName()));
            } else {
                binding.selectedWorker.setText(getString(R.string.allWorkersBigLetter));
            }
            binding.changeWorkerRow.setVisibility(View.VISIBLE);
            // Changing the worker flags a reload and clears the drawn schedule before leaving, so
            // the old worker's blocks are not shown on return.
            binding.changeWorker.setOnClickListener(v -> {
                globals.setShouldLoadVisits(true);
                grafikWithAbsences = new GrafikWithAbsences();
                tiles.setGrafik(null);
                tiles.setAbsences(null);
                navController.navigate(R.id.navWorkerList);
            });
        } else {
            binding.changeWorkerRow.setVisibility(View.GONE);
        }
        // Draws the week strip, then binds each of its seven labels to its Calendar weekday
        // constant.
        refreshShortCalendar();
        shortDayClick(binding.mondayDay, binding.mondaySelect, Calendar.MONDAY);
        shortDayClick(binding.tuesdayDay, binding.tuesdaySelect, Calendar.TUESDAY);
        shortDayClick(binding.wednesdayDay, binding.wednesdaySelect, Calendar.WEDNESDAY);
        shortDayClick(binding.thursdayDay, binding.thursdaySelect, Calendar.THURSDAY);
        shortDayClick(binding.fridayDay, binding.fridaySelect, Calendar.FRIDAY);
        shortDayClick(binding.saturdayDay, binding.saturdaySelect, Calendar.SATURDAY);
        shortDayClick(binding.sundayDay, binding.sundaySelect, Calendar.SUNDAY);

        binding.calendar.setTitleMonths(CalendarUtils.getMonths());
        CalendarDay currentDay = CalendarUtils.getCalendarDayFromLong(globals.getSelectedDate());
        binding.calendar.setCurrentDate(currentDay);
        binding.calendar.setSelectedDate(currentDay);
        binding.calendar.setHeaderTextAppearance(R.style.MonthTextAppearance);
        binding.calendar.setWeekDayTextAppearance(R.style.WeekTextAppearance);
        binding.calendar.setDateTextAppearance(R.style.CustomTextAppearance);
        binding.calendar.setShowOtherDates(MaterialCalendarView.SHOW_OTHER_MONTHS);
        // Each month shown loads that whole month's visit days. The preference flags are inverted
        // into "True" meaning exclude. The range is built from the LocalDate text: the first 8
        // characters "yyyy-MM-" plus "01", up to the same prefix plus the month's actual length,
        // for example 30 or 31.
        binding.calendar.setOnMonthChangedListener((materialCalendarView, calendarDay) -> {
            String excludeArchievedValue = "False";
            if (!shouldShowArchieved()) {
                excludeArchievedValue = "True";
            }
            String excludeCanceledValue = "False";
            if (!shouldShowCanceled()) {
                excludeCanceledValue = "True";
            }
            Calendar newCal = Calendar.getInstance();
            newCal.setTimeInMillis(CalendarUtils.getLongFromCalendarDay(calendarDay));
            String dateRest = calendarDay.getDate().toString().substring(0, 8);
            String dateFromValue = dateRest + "01";
            int numberDays = newCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            String dateToValue = dateRest + numberDays;
            if (globals.getToken() == null) {
                MainActivity.logOff(getActivity(), globals, true);
            } else {
                String localUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_VISIT_DAYS
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##DATE_FROM_VALUE##", dateFromValue)
                        .replace("##DATE_TO_VALUE##", dateToValue)
                        .replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId()))
                        .replace("##EXCLUDE_ARCHIEVED_VALUE##", excludeArchievedValue)
                        .replace("##EXCLUDE_CANCELED_VALUE##", excludeCanceledValue));
                // Hiding closed visits adds an exclude_states filter to the query string.
                if (!shouldShowClosed()) {
                    localUrl += "&exclude_states=Zakończona";
                }
                // Started with a null callback here. refreshCalendar later draws counts from
                // globals.getDaysWithVisits().
                new GetVisitDays(globals, (NavigateActivity) getActivity(), null).startAsync(localUrl);
            }
        });
        int todayLineColor = ContextCompat.getColor(getActivity(), R.color.calendar_gray);
        // Colors the calendar's first child view with the calendar gray.
        binding.calendar.getChildAt(0).setBackgroundColor(todayLineColor);
        binding.calendar.setOnDateChangedListener((widget, date, selected) -> calDayClick(date));

        if (getActivity() != null) {
            int whiteColor = ContextCompat.getColor(getActivity(), R.color.patient_text_color);
            int todayColor = ContextCompat.getColor(getActivity(), R.color.gray_for_separators);
            int freeDaysColor = ContextCompat.getColor(getActivity(), R.color.orange_doctor);
            CalendarUtils.TodayDecorator todayDayDecorator = new CalendarUtils.TodayDecorator(todayColor, globals);
            CalendarUtils.DayPositionDecorator dayPositionDecorator = new CalendarUtils.DayPositionDecorator();
            CalendarUtils.ClickedDecorator clickedDayDecorator = new CalendarUtils.ClickedDecorator(whiteColor, globals);
            CalendarUtils.FreeDaysDecorator freeDaysDecorator = new CalendarUtils.FreeDaysDecorator(freeDaysColor);
            // A local list, separate from the field, that is installed once after all decorators
            // are removed. refreshCalendar does not remove these four.
            ArrayList<DayViewDecorator> decorators = new ArrayList<>();
            binding.calendar.removeDecorators();
            decorators.add(todayDayDecorator);
            decorators.add(dayPositionDecorator);
            decorators.add(clickedDayDecorator);
            decorators.add(freeDaysDecorator);
            binding.calendar.addDecorators(decorators);
        }
        // The calendar icon opens a year picker tied to the month calendar.
        binding.kalendarzIco.setOnClickListener(v -> DialogUtil.showYearDialog(getActivity(), binding.calendar));
        return root;
    }

    /**
     * Canceled visits are shown by default, and also when there is no activity to read preferences
     * from.
     */
    private boolean shouldShowCanceled() {
        if (getActivity() != null) {
            return getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("canceled_visit_visible", true);
        }
        return true;
    }

    /**
     * Archived visits are hidden by default, and also without an activity.
     */
    private boolean shouldShowArchieved() {
        if (getActivity() != null) {
            return getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("archieved_visit_visible", false);
        }
        return false;
    }

    /**
     * Closed visits are shown by default, and also without an activity.
     */
    private boolean shouldShowClosed() {
        if (getActivity() != null) {
            return getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("ended_visit_visible", true);
        }
        return true;
    }

    /**
     * Replaces the previous count decorators with one per day in globals.getDaysWithVisits(), each
     * labeled with that day's count. Nothing happens without an activity.
     */
    public void refreshCalendar() {
        if (getActivity() != null) {
            int markColor = ContextCompat.getColor(getActivity(), R.color.doctor_sign_color);
            int whiteColor = ContextCompat.getColor(getActivity(), R.color.patient_text_color);
            for (DayViewDecorator decorator : decorators) {
                binding.calendar.removeDecorator(decorator);
            }
            decorators.clear();
            for (Map.Entry<LocalDate, Integer> entry : globals.getDaysWithVisits().entrySet()) {
                CalendarUtils.VisitNrDecorator oneDecorator = new CalendarUtils.VisitNrDecorator(markColor, whiteColor, String.valueOf(entry.getValue()),
                        CalendarDay.from(entry.getKey()));
                decorators.add(oneDecorator);
            }
            binding.calendar.addDecorators(decorators);
        }
    }

    /**
     * Keeps the time of day from the stored millis and replaces only year, month and day.
     * CalendarDay months are 1-based and Calendar months 0-based, so month 3 maps to
     * Calendar.MARCH (2).
     */
    private void calDayClick(CalendarDay date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(globals.getSelectedDate());
        calendar.set(Calendar.YEAR, date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
        dayOfWeekNumber = calendar.get(Calendar.DAY_OF_WEEK);
        globals.setSelectedDate(calendar.getTimeInMillis());
        refreshShortCalendar();
        refreshVisits();
    }

    /**
     * Moves the selection to another day within the shown week, using the stored day as the base.
     * checkSelectedDay first clears all marks; refreshShortCalendar then redraws the strip for the
     * new day.
     */
    private void shortDayClick(TextView day, View selectView, final int neededDay) {
        day.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(globals.getSelectedDate());
            checkSelectedDay(calendar);
            // With Monday as the first day, setting DAY_OF_WEEK stays inside the strip's
            // Monday-to-Sunday week.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, neededDay);
            dayOfWeekNumber = neededDay;
            globals.setSelectedDate(calendar.getTimeInMillis());
            selectView.setVisibility(View.VISIBLE);
            // Weekday labels turn to the selected text color; Saturday and Sunday keep the weekend
            // gray.
            if (neededDay != Calendar.SUNDAY && neededDay != Calendar.SATURDAY) {
                day.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
            }
            refreshShortCalendar();
            // Converts Calendar's 0-based month to the 1-based month CalendarDay.from expects,
            // then moves the month calendar to match.
            int month = calendar.get(Calendar.MONTH) + 1;
            CalendarDay selectedDay = CalendarDay.from(calendar.get(Calendar.YEAR), month, calendar.get(Calendar.DAY_OF_MONTH));
            binding.calendar.setCurrentDate(selectedDay);
            binding.calendar.setSelectedDate(selectedDay);
            refreshVisits();
        });
    }

    /**
     * Labels the Monday-to-Sunday week of the stored day and marks days found in
     * globals.getSpecialDays() with a dot. Labels are day-of-month numbers, so a week across a
     * month end reads like 29, 30, 31, 1, 2, 3, 4.
     */
    public void refreshShortCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(globals.getSelectedDate());
        // Also marks the selected weekday before the calendar is moved to Monday.
        checkSelectedDay(calendar);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        binding.mondayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // Each day is captured right after its label is set, with Calendar's 0-based month, so
        // equals matches the special-day entries built the same way.
        MonthAdapter.CalendarDay monday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.tuesdayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay tuesday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.wednesdayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay wednesday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.thursdayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay thursday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.fridayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay friday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.saturdayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay saturday = getSpecialDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        binding.sundayDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay sunday = getSpecialDay(calendar);
        // All dots are hidden first, so dots from a previously shown week do not remain.
        binding.mondayDot.setVisibility(View.INVISIBLE);
        binding.tuesdayDot.setVisibility(View.INVISIBLE);
        binding.wednesdayDot.setVisibility(View.INVISIBLE);
        binding.thursdayDot.setVisibility(View.INVISIBLE);
        binding.fridayDot.setVisibility(View.INVISIBLE);
        binding.saturdayDot.setVisibility(View.INVISIBLE);
        binding.sundayDot.setVisibility(View.INVISIBLE);
        SparseArray<MonthAdapter.CalendarDay> special = globals.getSpecialDays();
        if (special != null) {
            for (int i = 0; i < special.size(); i++) {
                if (special.valueAt(i) != null) {
                    // The else-if chain lets each special entry light at most one dot; null
                    // entries are skipped.
                    if (special.valueAt(i).equals(monday)) {
                        binding.mondayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(tuesday)) {
                        binding.tuesdayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(wednesday)) {
                        binding.wednesdayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(thursday)) {
                        binding.thursdayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(friday)) {
                        binding.fridayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(saturday)) {
                        binding.saturdayDot.setVisibility(View.VISIBLE);
                    } else if (special.valueAt(i).equals(sunday)) {
                        binding.sundayDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Resets all seven markers and label colors, then marks the given day's weekday. Saturday and
     * Sunday get the marker but keep their weekend gray text.
     */
    private void checkSelectedDay(Calendar calendar) {
        binding.mondaySelect.setVisibility(View.GONE);
        binding.tuesdaySelect.setVisibility(View.GONE);
        binding.wednesdaySelect.setVisibility(View.GONE);
        binding.thursdaySelect.setVisibility(View.GONE);
        binding.fridaySelect.setVisibility(View.GONE);
        binding.saturdaySelect.setVisibility(View.GONE);
        binding.sundaySelect.setVisibility(View.GONE);
        binding.mondayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));
        binding.tuesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));
        binding.wednesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));
        binding.thursdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));
        binding.fridayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));
        binding.saturdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.weekend_gray));
        binding.sundayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.weekend_gray));
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY: {
                binding.mondaySelect.setVisibility(View.VISIBLE);
                binding.mondayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                break;
            }
            case Calendar.TUESDAY: {
                binding.tuesdaySelect.setVisibility(View.VISIBLE);
                binding.tuesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                break;
            }
            case Calendar.WEDNESDAY: {
                binding.wednesdaySelect.setVisibility(View.VISIBLE);
                binding.wednesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                break;
            }
            case Calendar.THURSDAY: {
                binding.thursdaySelect.setVisibility(View.VISIBLE);
                binding.thursdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                break;
            }
            case Calendar.FRIDAY: {
                binding.fridaySelect.setVisibility(View.VISIBLE);
                binding.fridayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.patient_text_color));
                break;
            }
            case Calendar.SATURDAY: {
                binding.saturdaySelect.setVisibility(View.VISIBLE);
                break;
            }
            case Calendar.SUNDAY: {
                binding.sundaySelect.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Builds the special-day key from the calendar's year, 0-based month and day of month.
     */
    private MonthAdapter.CalendarDay getSpecialDay(Calendar calendar) {
        return new MonthAdapter.CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Without a network only a toast is shown and nothing loads. A null or empty date uses the
     * updateVisits overload without a date argument.
     */
    private void updateVisitsIfIsNetwork(String selectedDate) {
        boolean isNetwork = Utils.isNetworkAvailable(getActivity());
        if (isNetwork) {
            // Ensures updateVisits always receives a schedule holder.
            if (grafikWithAbsences == null) {
                grafikWithAbsences = new GrafikWithAbsences();
            }
            if (selectedDate != null && !selectedDate.isEmpty()) {
                updateVisitsHandler.updateVisits((NavigateActivity) getActivity(), globals, binding.visitTiles, selectedDate, binding.visitCount, visits,
                        grafikWithAbsences, dayOfWeekNumber);
            } else {
                updateVisitsHandler.updateVisits((NavigateActivity) getActivity(), globals, binding.visitTiles, binding.visitCount, visits, grafikWithAbsences,
                        dayOfWeekNumber);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resolved here for each resume; the add-visit button and the view switch use this field.
        navController = NavHostFragment.findNavController(VisitTilesFragment.this);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // Closes the navigation drawer whenever this screen is resumed.
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.visits).toUpperCase(), View.GONE, Gravity.END, R.color.patient_text_color);
        }
        // A picker restored after recreation has lost its listener, so this fragment is set on it
        // again.
        CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = (CalendarDatePickerDialogFragment) getChildFragmentManager()
                .findFragmentByTag(FRAG_TAG_DATE_PICKER);
        if (calendarDatePickerDialogFragment != null) {
            calendarDatePickerDialogFragment.setOnDateSetListener(this);
        }
        SharedPreferences shared = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        boolean showGrafikDescr = shared.getBoolean("SHOW_GRAFIK_DESCR", true);
        // Whether schedule blocks and absences are drawn, and whether their descriptions show, are
        // fixed when the drawable is created; changing either takes effect on the next resume.
        boolean showGrafik = updateVisitsHandler.shouldShowGrafikAndAbsences(getActivity());
        tiles = new VisitTilesView(visitTilesLinesY, getActivity(), globals, showGrafik, showGrafikDescr);
        timerHandler = new Handler();
        // Redraws immediately. The next run is one minute away if the current second is 0,
        // otherwise one second. Example: started at second 37, it redraws every second until
        // second 0, then keeps a one-minute pace while each run still lands on second 0.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                tiles.invalidateSelf();
                Calendar cal = Calendar.getInstance();
                long delay;
                if (cal.get(Calendar.SECOND) == 0) {
                    delay = TimeUnit.MINUTES.toMillis(1);
                } else {
                    delay = TimeUnit.SECONDS.toMillis(1);
                }
                timerHandler.postDelayed(this, delay);
            }
        };
        timerHandler.post(timerRunnable);
        tiles.setVisits(visits);
        tiles.setAbsences(grafikWithAbsences.getAbsences());
        tiles.setGrafik(grafikWithAbsences.getGrafik());
        binding.visitTiles.setImageDrawable(tiles);
        binding.visitCount.setText(String.valueOf(globals.getVisitCount()));
        // Each resume starts the drag counter again from its initial value.
        starter = 20;
        // The image height is the drawable's full content height plus the calendar's current
        // height, which may still be 0 if the calendar has not been laid out.
        int calHeight = binding.calendar.getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) tiles.getMaximumSize() + calHeight);
        binding.visitTiles.setLayoutParams(params);
        ((MainActivity) getActivity()).enableAllMenuPositions(true);
        // The hit rectangle is read once and then reused as the output rectangle for the
        // visibility check on each scroll.
        Rect scrollBounds = new Rect();
        binding.nested.getHitRect(scrollBounds);
        binding.nested.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // While any part of the month calendar is visible, the week strip slides out over 700
            // ms. Once the calendar has scrolled away, the strip slides back in.
            if (binding.calendar.getLocalVisibleRect(scrollBounds)) {
                if (binding.shortCalendarLayout.getVisibility() != View.GONE) {
                    Animation hideAnimation = AnimateUtils.createHideViewAnimation(getActivity(), binding.shortCalendarLayout, R.anim.slide_blink_up);
                    hideAnimation.setDuration(700);
                    binding.shortCalendarLayout.startAnimation(hideAnimation);
                }
            } else {
                if (binding.shortCalendarLayout.getVisibility() == View.GONE) {
                    Animation showAnimation = AnimateUtils.createShowViewAnimation(getActivity(), binding.shortCalendarLayout, R.anim.slide_blink_down);
                    showAnimation.setDuration(700);
                    binding.shortCalendarLayout.startAnimation(showAnimation);
                }
            }
        });
        // Arguments from the assistant are handled once, since the key is removed first. A later
        // resume with the same arguments does nothing.
        if (getArguments() != null && getArguments().containsKey("FROM_ASSIST")) {
            getArguments().remove("FROM_ASSIST");
            if (getArguments().containsKey("patient_name")) {
                String patientName = getArguments().getString("patient_name");
                ArrayList<Visit> matchingVisits = new ArrayList<>();
                if (patientName != null) {
                    for (Visit visit : visits) {
                        // Matches "name surname" or "surname name", ignoring case, with hyphens
                        // turned into spaces. Example: a spoken "A B C" matches a patient named
                        // "A" with surname "B-C".
                        String checkName = visit.getPatient().getName().trim().replaceAll("-", " ") + " " + visit.getPatient().getSurname().trim().replaceAll("-",
                                " ");
                        String checkSurname = visit.getPatient().getSurname().trim().replaceAll("-", " ") + " " + visit.getPatient().getName().trim().replaceAll("-",
                                " ");
                        if (patientName.equalsIgnoreCase(checkName) || patientName.equalsIgnoreCase(checkSurname)) {
                            // Skips a visit already added, as judged by equals.
                            if (!matchingVisits.contains(visit)) {
                                matchingVisits.add(visit);
                            }
                        }
                    }
                }
                if (matchingVisits.size() == 1) {
                    Visit oneMatch = matchingVisits.get(0);
                    goToVisit(oneMatch);
                } else if (matchingVisits.size() == 2 && matchingVisits.get(0).getVisitId() == matchingVisits.get(1).getVisitId()) {
                    Visit oneMatch = matchingVisits.get(0);
                    goToVisit(oneMatch);
                } else if (matchingVisits.size() == 0) {
                    // Toasts are delayed by one second and skipped if the fragment has been
                    // detached by then.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.noVisitFoundForPatient), Toast.LENGTH_LONG).show();
                        }
                    }, 1000);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.moreThanOneVisit), Toast.LENGTH_LONG).show();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Opens the details screen for a visit. The patient id is filled from the URI in the same way
     * as on a tap, and navigation goes through the activity's nav host rather than this fragment's
     * controller.
     */
    private void goToVisit(Visit first) {
        Bundle bundle = new Bundle();
        if (first.getPatientId() == 0 && first.getPatient().getId() == 0 && !first.getPatientUri().isEmpty()) {
            String uriText = first.getPatientUri();
            if (uriText.endsWith("/")) {
                uriText = uriText.substring(0, uriText.length() - 1);
            }
            String patId = uriText.substring(uriText.lastIndexOf("/") + 1);
            int id = Integer.parseInt(patId);
            first.setPatientId(id);
            first.getPatient().setId(id);
        }
        bundle.putParcelable("visit", first);
        NavController controller = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        controller.navigate(R.id.navVisitDetails, bundle);
    }

    /**
     * Gives access to the toolbar reservation button; it is null until onPrepareOptionsMenu has
     * run.
     */
    public ImageButton getReservations() {
        return reservations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees this screen's name.
        firebaseScreenName = "LISTA WIZYT";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        // Forces a load when the view is next created.
        globals.setShouldLoadVisits(true);
        if (updateVisitsHandler == null) {
            updateVisitsHandler = new UpdateVisitsHandler();
        }
        // Each "true" that comes while this screen is shown adds one to the stored reservation
        // count and shows it on the badge. The "true" the model keeps reaches every screen again
        // when it starts (before onPrepareOptionsMenu looked the button up) and is not counted again.
        Observer<Boolean> refreshObserver = shouldRefresh -> {
            // Counts only while resumed.
            if (shouldRefresh && isResumed()) {
                int count = globals.getReservationsCount() + 1;
                globals.setReservationsCount(count);
                createReservationsCount(count);
            }
        };
        // The model is taken from the activity scope once and cached in Globals. It is observed
        // with this fragment as lifecycle owner, so the observer is removed when the fragment is
        // destroyed.
        if (globals.getRefreshModel() == null) {
            globals.setRefreshModel(new ViewModelProvider(requireActivity()).get(RefreshModel.class));
        }
        if (globals.getRefreshModel() != null) {
            globals.getRefreshModel().shouldRefreshVisitReservations().observe(this, refreshObserver);
        }
    }

    /**
     * Returns today's date with the Utils.PL locale and, as a side effect, sets selectedDate to
     * now.
     */
    private String getTodayDate() {
        SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy", Utils.PL);
        selectedDate = new Date();
        return s.format(selectedDate);
    }

    /**
     * Weekday name in the default locale, with the first letter capitalized. Example: "monday"
     * becomes "Monday".
     */
    private String getSelectedDateDayOfWeek() {
        SimpleDateFormat s = new SimpleDateFormat("EEEE", Locale.getDefault());
        String day = s.format(selectedDate).toLowerCase();
        day = day.substring(0, 1).toUpperCase() + day.substring(1);
        return day;
    }

    /**
     * The date-only form passed to updateVisits on refresh and in onDateSet.
     */
    private String getSelectedDateDbFormat() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return s.format(selectedDate);
    }

    /**
     * Header text in "dd MMM yyyy" with the Utils.PL locale, matching getTodayDate.
     */
    private String getSelectedDateViewFormat() {
        SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy", Utils.PL);
        String time = s.format(selectedDate);
        return time;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A constant pair is written before the superclass saves, so the saved bundle always holds
        // at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * monthOfYear is passed straight to Calendar.set, so it is 0-based. The time of day stays at
     * the current time from getInstance.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        selectedDate = calendar.getTime();
        dayOfWeekNumber = calendar.get(Calendar.DAY_OF_WEEK);
        globals.setSelectedDate(calendar.getTimeInMillis());
        binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        checkSelectedDay(calendar);
        // Clears the drawn schedule before loading, then gives the drawable the lists of the new
        // holder that was passed to updateVisits.
        grafikWithAbsences = new GrafikWithAbsences();
        if (tiles != null) {
            tiles.setGrafik(null);
            tiles.setAbsences(null);
        }
        updateVisitsIfIsNetwork(getSelectedDateDbFormat());
        if (tiles != null) {
            tiles.setGrafik(grafikWithAbsences.getGrafik());
            tiles.setAbsences(grafikWithAbsences.getAbsences());
        }
        // Returns both the image and the scroll container to the top and resets the drag counter
        // for the new day.
        binding.visitTiles.scrollTo(0, 0);
        binding.nested.scrollTo(0, 0);
        starter = 20;
        refreshShortCalendar();
    }

    /**
     * Rebuilds selectedDate from the stored millis, updates the header, clears the drawn schedule
     * and loads the day. The date string comes from UpdateVisitsHandler.createStringFromDate.
     */
    public void refreshVisits() {
        selectedDate = new Date(globals.getSelectedDate());
        binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        grafikWithAbsences = new GrafikWithAbsences();
        if (tiles != null) {
            tiles.setGrafik(null);
            tiles.setAbsences(null);
        }
        updateVisitsIfIsNetwork(UpdateVisitsHandler.createStringFromDate(globals.getSelectedDate()));
        // Gives the drawable the lists of the holder that was just passed to updateVisits.
        if (tiles != null) {
            tiles.setGrafik(grafikWithAbsences.getGrafik());
            tiles.setAbsences(grafikWithAbsences.getAbsences());
        }
    }
}
