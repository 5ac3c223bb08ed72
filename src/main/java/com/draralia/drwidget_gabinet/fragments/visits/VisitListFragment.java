/*
 * Shows a day's visits as a list, with a full month calendar and a Monday-to-Sunday strip for
 * picking the day. The chosen day is kept in Globals as milliseconds, so that value survives view
 * recreation. Every picker (month calendar, week strip, date dialog, saved-state reload) writes
 * that value first, then calls refreshVisits, which rebuilds selectedDate and asks
 * UpdateVisitsHandler to load the visits into the shared VisitAdapter. A toolbar button opens
 * reservations, with a badge whose count rises on RefreshModel signals. On resume, a patient name
 * passed under FROM_ASSIST opens that patient's visit when exactly one match is found.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.visits.UpdateVisitsHandler;
import com.draralia.drwidget_gabinet.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.VisitsListBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.visits.GetVisitDays;
import com.draralia.drwidget_gabinet.utils.AnimateUtils;
import com.draralia.drwidget_gabinet.utils.CalendarUtils;
import com.draralia.drwidget_gabinet.utils.DialogUtil;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;

public class VisitListFragment extends BaseFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

    private VisitsListBinding binding;
    private Globals globals;
    /**
     * Date copy of globals.getSelectedDate(); the format helpers read it, so it must be set before
     * any of them is called.
     */
    private Date selectedDate;
    /**
     * Key watched on the current back-stack entry's SavedStateHandle; any value stored under it
     * makes this screen reload visits.
     */
    public static final String RELOAD_VISITS = "RELOAD_VISITS";
    /**
     * Holds only the per-day visit-count decorators, so refreshCalendar can remove them without
     * dropping the base decorators added in onCreateView.
     */
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private static final String FRAG_TAG_DATE_PICKER = "GABINET_DATE_PICKER";
    private VisitAdapter adapter;
    private BadgeDrawable badgeDrawable;
    private NavController navController;
    private ImageButton reservations;
    // Only one handler is used to update the visits.
    private UpdateVisitsHandler updateVisitsHandler;

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean asList = true;
        if (getActivity() != null) {
            // A missing preference reads as false, while a missing activity leaves asList true.
            asList = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                    .getBoolean(MenuListener.VISIT_AS_LIST, false);
        }
        if (asList) {
            if (getActivity() != null) {
                globals = ((Globals) getActivity().getApplication());
            }
            menu.findItem(R.id.searchPatients).setVisible(false);
        }
        reservations = ((NavigateActivity) getActivity()).getToolbar().findViewById(R.id.reservationButton);
        // The click handler is attached again on each menu preparation, replacing the previous
        // one.
        reservations.setOnClickListener(view -> NavHostFragment.findNavController(this)
                .navigate(R.id.navReservationFragment));
        reservations.setVisibility(View.VISIBLE);
        createReservationsCount(globals.getReservationsCount());
    }

    /**
     * A positive count shows a badge on the reservations button; zero or a negative count hides an
     * existing badge without detaching it.
     */
    private void createReservationsCount(int setReservations) {
        if (setReservations > 0) {
            if (badgeDrawable == null) {
                // The badge is built and attached once, on the first positive count, then only has
                // its number and visibility changed.
                badgeDrawable = BadgeDrawable.create(requireContext());
                badgeDrawable.setNumber(setReservations);
                badgeDrawable.setVisible(true);
                // Moves the badge 10 dp further than its default vertical offset.
                badgeDrawable.setVerticalOffset(badgeDrawable.getVerticalOffset() + GraphicUtils.dpToPxInt(10));
                BadgeUtils.attachBadgeDrawable(badgeDrawable, reservations);
            } else {
                badgeDrawable.setNumber(setReservations);
                badgeDrawable.setVisible(true);
            }
        } else {
            if (badgeDrawable != null) {
                badgeDrawable.setVisible(false);
            }
        }
    }

    @Override
    public void onPause() {
        if (reservations != null) {
            reservations.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        NavController navController = NavHostFragment.findNavController(this);
        if (navController.getCurrentBackStackEntry() != null) {
            SavedStateHandle savedStateHandle = navController.getCurrentBackStackEntry().getSavedStateHandle();
            savedStateHandle.<String>getLiveData(RELOAD_VISITS)
                    .observe(getViewLifecycleOwner(), result -> refreshVisits());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole view and wires every control. Several click listeners use the
        // navController field, which is assigned in onResume, so they depend on onResume having
        // run before a tap.
        binding = VisitsListBinding.inflate(inflater, container, false);

        View view = binding.getRoot();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarAction();
        }
        // The handler and adapter are kept across view recreations; only the views they point at
        // are replaced.
        if (updateVisitsHandler == null) {
            updateVisitsHandler = new UpdateVisitsHandler();
        }

        binding.visitCount.setOnClickListener(v -> navController.navigate(R.id.visitTilesFragment));
        // Zero means no day has been picked yet. getTodayDate also sets selectedDate to now, which
        // getSelectedDateDayOfWeek below needs.
        if (globals.getSelectedDate() == 0) {
            binding.dayOfVisitsList.setText(getTodayDate());
            globals.setSelectedDate(Calendar.getInstance().getTimeInMillis());
        } else {
            selectedDate = new Date(globals.getSelectedDate());
            binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        }
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        // Pull-to-refresh is ignored while a load is already running, so two fetches do not
        // overlap.
        binding.swipeContainer.setOnRefreshListener(() -> {
            if (!globals.isGettingVisits()) {
                globals.setShouldLoadVisits(true);
                updateVisitsIfIsNetwork(getSelectedDateDbFormat());
            }
        });

        binding.swipeContainer.setColorSchemeResources(R.color.register_button_color,
                R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);
        // Clears the new-visit state left in Globals by an earlier visit, then seeds the start
        // time from the selected day before opening the add-visit screen.
        binding.addVisitButton.setOnClickListener(v -> {
            globals.setPatientToAddVisit(null);
            globals.setOfficeToNewVisit(null);
            globals.getTypesToNewVisit().clear();
            globals.setNoteForNewVisit(null);
            globals.setRecipeIdForVisit(-1L);
            globals.setVisitKind(null);
            globals.setSpecToNewVisit(null);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedDate.getTime());
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            // Pads to two digits, so hour 9 and minute 5 give "09:05".
            hour = hour.length() == 1 ? "0" + hour : hour;
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            minute = minute.length() == 1 ? "0" + minute : minute;
            String time = hour + ":" + minute;
            DateUtils.setStringTimeOnCalendar(time, calendar);
            globals.setNewVisitStartCalendar(calendar);
            globals.setNewVisitEndCalendar(null);
            globals.setFromVisitList(true);
            globals.setDoctorToNewVisit(null);
            globals.setNfzForNewVisit(null);
            globals.setNoteForNewVisit(null);
            if (getActivity() != null) {
                navController.navigate(R.id.navAddVisit);
            }
        });

        // The empty-state view comes from its own layout and is handed to the adapter, which shows
        // it when the list has no rows.
        BrakLayoutBinding brakBinding = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout emptyView = brakBinding.getRoot();
        emptyView.setClickable(false);
        brakBinding.title.setText(R.string.noVisits);
        brakBinding.subtitle.setText(R.string.toRefreshPullDown);
        emptyView.setPadding(50, 0, 50, 0);
        // A reused adapter only gets the new ListView; it keeps its data and its NavigateActivity.
        if (adapter == null) {
            adapter = new VisitAdapter((NavigateActivity) getActivity(), globals, binding.listViewVisits);
        } else {
            adapter.setListView(binding.listViewVisits);
        }
        binding.listViewVisits.setAdapter(adapter);
        adapter.setEmptyListView(emptyView);
        // The rect is filled once here, but getLocalVisibleRect overwrites it on every scroll
        // event.
        Rect scrollBounds = new Rect();
        binding.nested.getHitRect(scrollBounds);
        // While any part of the month calendar is visible, the week strip slides up and hides.
        // Once the calendar scrolls out of view, the strip slides back in. The visibility checks
        // stop an animation from starting again on each scroll step.
        binding.nested.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, i, i1, i2, i3) -> {
            if (binding.calendar.getLocalVisibleRect(scrollBounds)) {
                if (binding.shortCalendarLayout.getVisibility() != View.GONE) {
                    Animation animation = AnimateUtils.createHideViewAnimation(getActivity(),
                            binding.shortCalendarLayout, R.anim.slide_blink_up);
                    animation.setDuration(700);
                    binding.shortCalendarLayout.startAnimation(animation);
                }
            } else {
                if (binding.shortCalendarLayout.getVisibility() == View.GONE) {
                    Animation animation = AnimateUtils.createShowViewAnimation(getActivity(),
                            binding.shortCalendarLayout, R.anim.slide_blink_down);
                    animation.setDuration(700);
                    binding.shortCalendarLayout.startAnimation(animation);
                }
            }
        });

        if (globals.getLoggedUser() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        }

        // Checked means list mode. Toggling it stores the new value (false after the first toggle)
        // for the logged user's id, then switches to the tiles screen.
        binding.changeView.setChecked(true);
        binding.changeView.setOnCheckedChangeListener((compoundButton, checkedChanged) ->
        {
            InternalDBHelper.getInstance(globals, getActivity())
                    .saveSettingsForUser((NavigateActivity) getActivity(),
                            MenuListener.VISIT_AS_LIST, checkedChanged, globals.getLoggedUser().getId().intValue());
            navController.navigate(R.id.visitTilesFragment);
        });

        // The worker selector appears only for users whose type reports isRegistration. A worker
        // with id -1 counts as no selection and shows the all-workers label.
        if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null &&
                globals.getLoggedUser().getUserType().isRegistration()) {

            boolean hasSelectedWorker = globals.getSelectedWorker() != null &&
                    globals.getSelectedWorker().getId() != -1;
            if (hasSelectedWorker) {
                binding.selectedWorker.setText(String.format("%s %s",
                        globals.getSelectedWorker().getSurname(), globals.getSelectedWorker().getName()));
            } else {
                binding.selectedWorker.setText(getString(R.string.allWorkersBigLetter));
            }
            binding.changeWorkerRow.setVisibility(View.VISIBLE);
            binding.changeWorker.setOnClickListener(v -> {
                globals.setShouldLoadVisits(true);
                navController.navigate(R.id.navWorkerList);
            });
        } else {
            binding.changeWorkerRow.setVisibility(View.GONE);
        }
        // The strip is filled before the day click handlers are attached. Each handler receives
        // its Calendar weekday constant.
        refreshShortCalendar();
        shortDayClick(binding.mondayDay, binding.mondaySelect, Calendar.MONDAY);
        shortDayClick(binding.tuesdayDay, binding.tuesdaySelect, Calendar.TUESDAY);
        shortDayClick(binding.wednesdayDay, binding.wednesdaySelect, Calendar.WEDNESDAY);
        shortDayClick(binding.thursdayDay, binding.thursdaySelect, Calendar.THURSDAY);
        shortDayClick(binding.fridayDay, binding.fridaySelect, Calendar.FRIDAY);
        shortDayClick(binding.saturdayDay, binding.saturdaySelect, Calendar.SATURDAY);
        shortDayClick(binding.sundayDay, binding.sundaySelect, Calendar.SUNDAY);

        binding.calendar.setTitleMonths(CalendarUtils.getMonths());
        // Opens the month calendar on the stored day and selects it there.
        CalendarDay calendarDayFromLong = CalendarUtils.getCalendarDayFromLong(globals.getSelectedDate());
        binding.calendar.setCurrentDate(calendarDayFromLong);
        binding.calendar.setSelectedDate(calendarDayFromLong);
        binding.calendar.setHeaderTextAppearance(R.style.MonthTextAppearance);
        binding.calendar.setWeekDayTextAppearance(R.style.WeekTextAppearance);
        binding.calendar.setDateTextAppearance(R.style.CustomTextAppearance);
        binding.calendar.setShowOtherDates(MaterialCalendarView.SHOW_OTHER_MONTHS);

        // On each month change, the days of that month that have visits are requested. Stored
        // preferences set the exclude flags: a day type that is shown gets "False", a hidden one
        // gets "True".
        binding.calendar.setOnMonthChangedListener((widget, date) -> {
            String excludeArchieved = shouldShowArchieved() ? "False" : "True";
            String excludeCanceled = shouldShowCanceled() ? "False" : "True";
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(CalendarUtils.getLongFromCalendarDay(date));
            // LocalDate.toString() gives an ISO yyyy-MM-dd string, and its first eight characters
            // keep "yyyy-MM-". A 30-day month therefore asks for ...-01 to ...-30.
            String monthYear = date.getDate().toString().substring(0, 8);
            String dayFrom = monthYear + "01";
            String dayTill = monthYear + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (globals.getToken() == null) {
                MainActivity.logOff(getActivity(), globals, true);
            } else {
                String getVisitDays = String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.GET_VISIT_DAYS
                                .replace("##TOKEN##", globals.getToken())
                                .replace("##DATE_FROM_VALUE##", dayFrom)
                                .replace("##DATE_TO_VALUE##", dayTill)
                                .replace("##DOCTOR_ID##", String.valueOf(globals.getLoggedUser().getId()))
                                .replace("##EXCLUDE_ARCHIEVED_VALUE##", excludeArchieved)
                                .replace("##EXCLUDE_CANCELED_VALUE##", excludeCanceled));
                // With closed visits hidden, one more exclude_states parameter is added to the
                // URL.
                if (!shouldShowClosed()) {
                    getVisitDays += "&exclude_states=Zako\u0144czona";
                }
                // The result handling happens inside GetVisitDays; this listener only starts the
                // request.
                new GetVisitDays(globals, (NavigateActivity) getActivity(), null)
                        .startAsync(getVisitDays);
            }
        });

        // Sets the background of the calendar's first child view (its header area) to gray.
        int mainCalendarColor = ContextCompat.getColor(getActivity(), R.color.calendar_gray);
        binding.calendar.getChildAt(0).setBackgroundColor(mainCalendarColor);
        binding.calendar.setOnDateChangedListener((widget, date, selected) -> calDayClick(date));

        if (getActivity() != null) {
            int clickedColor = ContextCompat.getColor(getActivity(), R.color.patient_text_color);
            int todayColor = ContextCompat.getColor(getActivity(), R.color.gray_for_separators);
            int doctorColor = ContextCompat.getColor(getActivity(), R.color.orange_doctor);

            CalendarUtils.TodayDecorator todayDecorator = new CalendarUtils.TodayDecorator(todayColor, globals);
            CalendarUtils.DayPositionDecorator dayPositionDecorator = new CalendarUtils.DayPositionDecorator();
            CalendarUtils.ClickedDecorator clickedDecorator = new CalendarUtils.ClickedDecorator(clickedColor, globals);
            CalendarUtils.FreeDaysDecorator freeDaysDecorator = new CalendarUtils.FreeDaysDecorator(doctorColor);

            List<DayViewDecorator> dayViewDecorators = new ArrayList<>();
            // Clears every decorator already on the widget, including visit-count ones, before
            // adding the four base decorators in a fixed order.
            binding.calendar.removeDecorators();
            dayViewDecorators.add(todayDecorator);
            dayViewDecorators.add(dayPositionDecorator);
            dayViewDecorators.add(clickedDecorator);
            dayViewDecorators.add(freeDaysDecorator);
            binding.calendar.addDecorators(dayViewDecorators);
        }
        // The calendar icon opens a year picker that works on the month calendar.
        binding.kalendarzIco.setOnClickListener(v -> DialogUtil.showYearDialog(getActivity(), binding.calendar));
        return view;

    }

    /**
     * Closed and canceled visits are shown when the preference is missing, and archived ones are
     * hidden. Without an activity, those same defaults apply.
     */
    private boolean shouldShowClosed() {
        boolean shouldShowClosed = true;
        if (getActivity() != null) {
            shouldShowClosed = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                    .getBoolean("ended_visit_visible", true);
        }
        return shouldShowClosed;
    }

    private boolean shouldShowCanceled() {
        boolean shouldShowCanceled = true;
        if (getActivity() != null) {
            shouldShowCanceled = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                    .getBoolean("canceled_visit_visible", true);
        }
        return shouldShowCanceled;
    }

    private boolean shouldShowArchieved() {
        boolean shouldShowArchieved = false;
        if (getActivity() != null) {
            shouldShowArchieved = getActivity().getSharedPreferences("GABINET", Context.MODE_PRIVATE)
                    .getBoolean("archieved_visit_visible", false);
        }
        return shouldShowArchieved;
    }

    /**
     * Replaces the visit-count marks with one VisitNrDecorator per entry in
     * globals.getDaysWithVisits(), using the count as its text. Nothing happens when the fragment
     * has no activity.
     */
    public void refreshCalendar() {
        if (getActivity() != null) {
            int indicatorColor = ContextCompat.getColor(getActivity(), R.color.doctor_sign_color);
            int textColor = ContextCompat.getColor(getActivity(), R.color.black);
            for (DayViewDecorator dayDecorator : decorators) {
                binding.calendar.removeDecorator(dayDecorator);
            }
            decorators.clear();

            for (Map.Entry<LocalDate, Integer> entry : globals.getDaysWithVisits().entrySet()) {
                CalendarUtils.VisitNrDecorator visitNrDecorator = new CalendarUtils.VisitNrDecorator(indicatorColor, textColor, String.valueOf(entry.getValue()), CalendarDay.from(entry.getKey()));
                decorators.add(visitNrDecorator);
            }
            binding.calendar.addDecorators(decorators);
        }
    }

    /**
     * Keeps the time of day from the previous selection and replaces only the date. CalendarDay
     * months start at 1 and Calendar months at 0, so month 3 becomes Calendar.MONTH 2.
     */
    private void calDayClick(CalendarDay clickedDay) {
        Calendar clickedDate = Calendar.getInstance();
        clickedDate.setTimeInMillis(globals.getSelectedDate());
        clickedDate.set(Calendar.YEAR, clickedDay.getYear());
        clickedDate.set(Calendar.MONTH, clickedDay.getMonth() - 1);
        clickedDate.set(Calendar.DAY_OF_MONTH, clickedDay.getDay());
        globals.setSelectedDate(clickedDate.getTimeInMillis());
        refreshShortCalendar();
        refreshVisits();
    }

    /**
     * Wires one strip cell. A tap moves the stored day to that weekday inside the current
     * Monday-start week, then syncs the strip, the month calendar and the list.
     */
    private void shortDayClick(TextView dayView, View selectView, int dayOfWeek) {
        dayView.setOnClickListener(v -> {
            Calendar clickedDate = Calendar.getInstance();
            clickedDate.setTimeInMillis(globals.getSelectedDate());
            // Runs before the move, so it clears every selection mark; the chosen cell is then
            // marked directly below.
            checkSelectedDay(clickedDate);
            // With Monday as the first day, setting DAY_OF_WEEK stays within the Monday-to-Sunday
            // week. From a Sunday, choosing Monday goes back six days.
            clickedDate.setFirstDayOfWeek(Calendar.MONDAY);
            clickedDate.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            globals.setSelectedDate(clickedDate.getTimeInMillis());
            selectView.setVisibility(View.VISIBLE);
            // Weekend text keeps the gray colour from checkSelectedDay.
            if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                dayView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
            }
            refreshShortCalendar();
            // Adds one back to the 0-based Calendar month for CalendarDay.
            CalendarDay selectedDay = CalendarDay.from(clickedDate.get(Calendar.YEAR),
                    clickedDate.get(Calendar.MONTH) + 1, clickedDate.get(Calendar.DAY_OF_MONTH));
            binding.calendar.setCurrentDate(selectedDay);
            binding.calendar.setSelectedDate(selectedDay);

            refreshVisits();
        });
    }

    /**
     * Marks the selected weekday, then walks from that week's Monday through Sunday, writing each
     * day-of-month number and keeping a key for each. Across a month end the numbers wrap, for
     * example 30, 31, 1.
     */
    public void refreshShortCalendar() {
        Calendar clickedDate = Calendar.getInstance();
        clickedDate.setTimeInMillis(globals.getSelectedDate());
        checkSelectedDay(clickedDate);
        clickedDate.setFirstDayOfWeek(Calendar.MONDAY);
        clickedDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        binding.mondayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay monday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.tuesdayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay tuesday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.wednesdayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay wednesday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.thursdayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay thursday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.fridayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay friday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.saturdayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay saturday = getSpecialDay(clickedDate);
        clickedDate.add(Calendar.DAY_OF_MONTH, 1);
        binding.sundayDay.setText(String.valueOf(clickedDate.get(Calendar.DAY_OF_MONTH)));
        MonthAdapter.CalendarDay sunday = getSpecialDay(clickedDate);
        // All dots are hidden first. A dot is shown only where a non-null entry of
        // globals.getSpecialDays() equals that weekday's key.
        binding.mondayDot.setVisibility(View.INVISIBLE);
        binding.tuesdayDot.setVisibility(View.INVISIBLE);
        binding.wednesdayDot.setVisibility(View.INVISIBLE);
        binding.thursdayDot.setVisibility(View.INVISIBLE);
        binding.fridayDot.setVisibility(View.INVISIBLE);
        binding.saturdayDot.setVisibility(View.INVISIBLE);
        binding.sundayDot.setVisibility(View.INVISIBLE);

        SparseArray<MonthAdapter.CalendarDay> specialDays = globals.getSpecialDays();
        if (specialDays != null) {
            for (int i = 0; i < specialDays.size(); i++) {
                if (specialDays.valueAt(i) != null) {
                    if (specialDays.valueAt(i).equals(monday)) {
                        binding.mondayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(tuesday)) {
                        binding.tuesdayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(wednesday)) {
                        binding.wednesdayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(thursday)) {
                        binding.thursdayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(friday)) {
                        binding.fridayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(saturday)) {
                        binding.saturdayDot.setVisibility(View.VISIBLE);
                    } else if (specialDays.valueAt(i).equals(sunday)) {
                        binding.sundayDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Sets every strip cell back to unselected, with weekday text dark gray and weekend text
     * weekend gray. It then marks the cell for the given calendar's weekday, turning its text
     * black for Monday through Friday only.
     */
    private void checkSelectedDay(Calendar calendar) {
        binding.mondaySelect.setVisibility(View.GONE);
        binding.tuesdaySelect.setVisibility(View.GONE);
        binding.wednesdaySelect.setVisibility(View.GONE);
        binding.thursdaySelect.setVisibility(View.GONE);
        binding.fridaySelect.setVisibility(View.GONE);
        binding.saturdaySelect.setVisibility(View.GONE);
        binding.sundaySelect.setVisibility(View.GONE);
        binding.mondayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_gray_title));
        binding.tuesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_gray_title));
        binding.wednesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_gray_title));
        binding.thursdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_gray_title));
        binding.fridayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_gray_title));
        binding.saturdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.weekend_gray));
        binding.sundayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.weekend_gray));
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                binding.sundaySelect.setVisibility(View.VISIBLE);
                break;
            case Calendar.MONDAY:
                binding.mondaySelect.setVisibility(View.VISIBLE);
                binding.mondayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
                break;
            case Calendar.TUESDAY:
                binding.tuesdaySelect.setVisibility(View.VISIBLE);
                binding.tuesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
                break;
            case Calendar.WEDNESDAY:
                binding.wednesdaySelect.setVisibility(View.VISIBLE);
                binding.wednesdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
                break;
            case Calendar.THURSDAY:
                binding.thursdaySelect.setVisibility(View.VISIBLE);
                binding.thursdayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
                break;
            case Calendar.FRIDAY:
                binding.fridaySelect.setVisibility(View.VISIBLE);
                binding.fridayDay.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
                break;
            case Calendar.SATURDAY:
                binding.saturdaySelect.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the key used to match globals.getSpecialDays(); its month is Calendar's 0-based
     * month.
     */
    private MonthAdapter.CalendarDay getSpecialDay(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new MonthAdapter.CalendarDay(year, month, day);
    }

    /**
     * A null or empty date uses the handler's overload without a date.
     */
    private void updateVisitsIfIsNetwork(String date) {
        // If there is no network show an error rather than showing the spinner.
        if (Utils.isNetworkAvailable(getActivity())) {
            if (date != null && !date.isEmpty()) {
                updateVisitsHandler.updateVisits((NavigateActivity) getActivity(), globals, binding.swipeContainer,
                        date, binding.visitCount, adapter);
            } else {
                updateVisitsHandler.updateVisits((NavigateActivity) getActivity(), globals,
                        binding.swipeContainer, binding.visitCount, adapter);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            // Without a network connection the refresh spinner is stopped here, because no load
            // was started to stop it.
            binding.swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // navController is assigned here, so the click listeners set up in onCreateView use it.
        navController = NavHostFragment.findNavController(this);
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).showNavigationAsArrow(false);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.visits).toUpperCase(),
                    View.GONE, Gravity.END, R.color.black);

            // Re-attaches this fragment as listener to a date picker dialog that survived
            // recreation.
            CalendarDatePickerDialogFragment cdp = (CalendarDatePickerDialogFragment)
                    getChildFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
            if (cdp != null) {
                cdp.setOnDateSetListener(this);
            }
        }
        // onCreate sets this flag, so the first resume always loads; after that, the swipe refresh
        // and worker change set it again.
        if (globals.isShouldLoadVisits()) {
            refreshVisits();
        }
        ((MainActivity) getActivity()).enableAllMenuPositions(true);
        binding.visitCount.setText(String.valueOf(globals.getVisitCount()));

        // The FROM_ASSIST flag is removed before it is handled, so a later resume does not search
        // again.
        if (getArguments() != null && getArguments().containsKey("FROM_ASSIST")) {
            getArguments().remove("FROM_ASSIST");
            if (getArguments().containsKey("patient_name")) {

                // Pobranie nazwy pacjenta z Argumentu
                String patient =
                        getArguments().getString("patient_name");
                // Tablica na pacjentów odnalezionych wśród listy wizyt
                ArrayList<Visit> tempVisits = new ArrayList<>();
                // Waits one second on the main thread before searching the adapter's current
                // visits for the patient.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    if (!isResumed()) {
                        // Left within the second: the search runs when the screen resumes again.
                        getArguments().putBoolean("FROM_ASSIST", true);
                        return;
                    }
                    // Jeśli nazwa pacjęta nie jest
                    // null to przejdź dalej
                    if (patient != null) {
                        // Przejdź przez listę wizyt i szukaj
                        //
                        // Jeśli wystąpiło tylko jedno odnalezione nazwisko to
                        // przejdź bezpośrednio do wizyty
                        // Jeśli więcej to powiadom i nic nie rób
                        for (Visit visit : adapter.getVisitsData()) {
                            // Builds "name surname" and "surname name" with hyphens turned into
                            // spaces. The spoken name is compared to either form, ignoring case,
                            // so "X-Y Z" matches a patient named X-Y with surname Z.
                            String firstLeadWithName =
                                    visit.getPatient().getName().trim().replaceAll("-", " ") +
                                    " " + visit.getPatient().getSurname().trim().replaceAll("-",
                                            " ");
                            String firstWithLastName =
                                    visit.getPatient().getSurname().trim().replaceAll("-", " ") +
                                            " " +
                                            visit.getPatient().getName().trim().replaceAll("-", " ");
                            if ((patient.equalsIgnoreCase(firstLeadWithName) ||
                                    patient.equalsIgnoreCase(firstWithLastName)) &&
                                    !tempVisits.contains(visit)) {
                                tempVisits.add(visit);
                            }
                        }
                    }
                    // One match opens that visit. Two matches with the same visit id are treated
                    // as one. No match shows a not-found message, and any other case shows a
                    // more-than-one message.
                    if (tempVisits.size() == 1) {
                        goToVisit(tempVisits.get(0));
                    } else if (tempVisits.size() == 2 &&
                            tempVisits.get(0).getVisitId() == tempVisits.get(1).getVisitId()) {
                        goToVisit(tempVisits.get(0));
                    } else if (tempVisits.size() == 0) {
                        Toast.makeText(requireContext(), getString(R.string.noVisitFoundForPatient),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.moreThanOneVisit),
                                Toast.LENGTH_SHORT).show();
                    }
                }, 1000);

            }
        }
    }

    /**
     * When the visit has no patient id on either object, the id is taken from the last path
     * segment of the patient URI. For example, ".../42/" gives 42 after the trailing slash is
     * stripped. A non-numeric segment makes parseInt throw NumberFormatException.
     */
    private void goToVisit(Visit visit) {
        Bundle bundle = new Bundle();
        if (visit.getPatientId() == 0 && visit.getPatient().getId() == 0
                && !visit.getPatientUri().isEmpty()) {
            String patientUriString = visit.getPatientUri();
            if (patientUriString.endsWith("/")) {
                patientUriString =
                        patientUriString.substring(0, patientUriString.length() - 1);
            }
            int patientId =
                    Integer.parseInt(patientUriString.substring(
                            patientUriString.lastIndexOf("/") + 1));
            visit.setPatientId(patientId);
            visit.getPatient().setId(patientId);
        }
        bundle.putParcelable("visit", visit);
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                .navigate(R.id.navVisitDetails, bundle);
    }

    public ImageButton getReservations() {
        return reservations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is set before super.onCreate, where BaseFragment may read it.
        firebaseScreenName = "LISTA WIZYT";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        // Forces a visit load on the first onResume.
        globals.setShouldLoadVisits(true);
        // Create the observer which updates the UI.
        final Observer<Boolean> shouldRefreshObserver = shouldRefresh -> {
            if (shouldRefresh && isResumed()) {
                // Each signal while this screen is shown counts one more reservation. The kept
                // signal that reaches a screen when it starts (before onPrepareOptionsMenu) is not
                // counted again.
                globals.setReservationsCount(globals.getReservationsCount() + 1);
                createReservationsCount(globals.getReservationsCount());
            }
        };
        // The RefreshModel is created once, scoped to the activity, and stored in Globals so every
        // screen observes the same instance.
        if (globals.getRefreshModel() == null) {
            RefreshModel refreshModel =
                    new ViewModelProvider(requireActivity()).get(RefreshModel.class);
            globals.setRefreshModel(refreshModel);
        }
        if (globals.getRefreshModel() != null) {
            // The observer is bound to the fragment lifecycle, not the view lifecycle, so it lasts
            // until the fragment is destroyed.
            globals.getRefreshModel().shouldRefreshVisitReservations()
                    .observe(this, shouldRefreshObserver);
        }
    }

    /**
     * Also resets selectedDate to now as a side effect. That side effect is how onCreateView sets
     * selectedDate on first open.
     */
    private String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Utils.PL);
        selectedDate = new Date();
        return format.format(selectedDate);
    }

    /**
     * Formats the full weekday name in the Utils.PL locale, then lowercases it and capitalizes
     * only its first letter.
     */
    private String getSelectedDateDayOfWeek() {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Utils.PL);
        String day = format.format(selectedDate).toLowerCase();
        return day.substring(0, 1).toUpperCase() + day.substring(1);
    }

    /**
     * This yyyy-MM-dd form is the date string passed to the visit update handler.
     */
    private String getSelectedDateDbFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
        return format.format(selectedDate);
    }

    private String getSelectedDateViewFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Utils.PL);
        return format.format(selectedDate);
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                          int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        selectedDate = calendar.getTime();
        globals.setSelectedDate(calendar.getTimeInMillis());
        binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        checkSelectedDay(calendar);
        updateVisitsIfIsNetwork(getSelectedDateDbFormat());
    }

    /**
     * Rebuilds selectedDate from Globals, updates the date labels and starts a load for that day.
     * The count label shows the value currently in Globals when this line runs.
     */
    public void refreshVisits() {
        selectedDate = new Date(globals.getSelectedDate());
        binding.dayOfVisitsList.setText(getSelectedDateViewFormat());
        binding.dayOfWeek.setText(getSelectedDateDayOfWeek());
        updateVisitsIfIsNetwork(UpdateVisitsHandler.createStringFromDate(globals.getSelectedDate()));
        binding.visitCount.setText(String.valueOf(globals.getVisitCount()));
    }
}
