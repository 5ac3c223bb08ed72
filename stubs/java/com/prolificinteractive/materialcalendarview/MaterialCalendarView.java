// Stand-in for the unserved library com.prolificinteractive.materialcalendarview (2.x API): a plain
// month view built in code (a header with the month's title and arrows, a row of week days, six
// weeks of day cells) that keeps its shown month and selected day, applies the decorators to the
// day cells and tells the listeners when a day is tapped or the month changes.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    public static final int SHOW_OTHER_MONTHS = 1;

    private final TextView title;
    private final TextView[] weekDayViews = new TextView[7];
    private final CheckedTextView[] dayViews = new CheckedTextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private CharSequence[] titleMonths;
    private CalendarDay currentMonth;
    private CalendarDay selectedDate;
    private int showOtherDates;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = Math.round(40 * getResources().getDisplayMetrics().density);

        LinearLayout header = addRow(cellHeight);
        TextView previous = addCell(header, new TextView(context), "<");
        title = addCell(header, new TextView(context), "");
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        TextView next = addCell(header, new TextView(context), ">");
        // Months change only through these arrows here; the library's calendar also pages between
        // months with a swipe.
        previous.setOnClickListener(v -> setCurrentDate(CalendarDay.from(currentMonth.getDate().minusMonths(1))));
        next.setOnClickListener(v -> setCurrentDate(CalendarDay.from(currentMonth.getDate().plusMonths(1))));

        LinearLayout weekDays = addRow(cellHeight);
        for (int i = 0; i < 7; i++) {
            weekDayViews[i] = addCell(weekDays, new TextView(context),
                    firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout row = addRow(cellHeight);
            for (int i = 0; i < 7; i++) {
                CheckedTextView cell = addCell(row, new CheckedTextView(context), "");
                cell.setOnClickListener(v -> onDayClick((CalendarDay) v.getTag()));
                dayViews[week * 7 + i] = cell;
            }
        }
        LocalDate today = LocalDate.now();
        currentMonth = CalendarDay.from(today.getYear(), today.getMonthValue(), 1);
        render();
    }

    private LinearLayout addRow(int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private <T extends TextView> T addCell(LinearLayout row, T cell, String text) {
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return cell;
    }

    /**
     * Fewer than 12 labels, or null, quietly falls back to the locale's month names in render; the
     * library rejects such an array with an IllegalArgumentException.
     */
    public void setTitleMonths(CharSequence[] monthLabels) {
        titleMonths = monthLabels;
        render();
    }

    /** Shows the month of the given day; a different month is reported to the month listener. */
    public void setCurrentDate(CalendarDay day) {
        CalendarDay month = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        boolean changed = !month.getDate().equals(currentMonth.getDate());
        currentMonth = month;
        render();
        if (changed && monthListener != null) {
            monthListener.onMonthChanged(this, month);
        }
    }

    /** The first day of the shown month. */
    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        render();
    }

    public void setHeaderTextAppearance(int resourceId) {
        TextViewCompat.setTextAppearance(title, resourceId);
    }

    public void setWeekDayTextAppearance(int resourceId) {
        for (TextView view : weekDayViews) {
            TextViewCompat.setTextAppearance(view, resourceId);
        }
    }

    public void setDateTextAppearance(int resourceId) {
        for (TextView view : dayViews) {
            TextViewCompat.setTextAppearance(view, resourceId);
        }
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addDecorators(Collection<? extends DayViewDecorator> newDecorators) {
        decorators.addAll(newDecorators);
        render();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    private void onDayClick(CalendarDay day) {
        selectedDate = day;
        if (day.getMonth() != currentMonth.getMonth() || day.getYear() != currentMonth.getYear()) {
            setCurrentDate(day);
        } else {
            render();
        }
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void render() {
        LocalDate first = currentMonth.getDate();
        CharSequence monthName = titleMonths != null && titleMonths.length >= 12 ? titleMonths[first.getMonthValue() - 1]
                : first.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault());
        title.setText(monthName + " " + first.getYear());
        LocalDate start = first.minusDays((first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7);
        for (int i = 0; i < dayViews.length; i++) {
            LocalDate date = start.plusDays(i);
            CalendarDay day = CalendarDay.from(date);
            boolean inMonth = date.getMonthValue() == first.getMonthValue();
            CheckedTextView cell = dayViews[i];
            cell.setTag(day);
            cell.setVisibility(inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0 ? View.VISIBLE : View.INVISIBLE);
            cell.setAlpha(inMonth ? 1F : 0.4F);
            // The checked state draws no selection circle by itself here, unlike the library,
            // which marks the selected day with its selection colour.
            cell.setChecked(selectedDate != null && date.equals(selectedDate.getDate()));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(text);
            cell.setBackground(facade.backgroundDrawable);
        }
    }
}
