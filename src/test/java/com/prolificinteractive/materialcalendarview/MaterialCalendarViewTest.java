package com.prolificinteractive.materialcalendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The visit screens (J5, J6) pick their day in this month view and colour holidays with decorators. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialCalendarViewTest {

    @Test
    public void tappedDayIsReportedAndDecoratorsColourTheirDays() {
        MaterialCalendarView calendar = new MaterialCalendarView(RuntimeEnvironment.getApplication());
        calendar.setShowOtherDates(MaterialCalendarView.SHOW_OTHER_MONTHS);
        calendar.setCurrentDate(CalendarDay.from(2024, 5, 10));
        final CalendarDay mayThird = CalendarDay.from(2024, 5, 3);
        calendar.addDecorators(Collections.singletonList(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return day.isInRange(mayThird, mayThird);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(Color.RED));
            }
        }));
        List<CalendarDay> selected = new ArrayList<>();
        List<CalendarDay> months = new ArrayList<>();
        calendar.setOnDateChangedListener((widget, date, isSelected) -> selected.add(date));
        calendar.setOnMonthChangedListener((widget, date) -> months.add(date));

        assertNotNull(spanOf(dayCell(calendar, LocalDate.of(2024, 5, 3))));
        assertNull(spanOf(dayCell(calendar, LocalDate.of(2024, 5, 4))));

        dayCell(calendar, LocalDate.of(2024, 5, 21)).performClick();
        assertEquals(LocalDate.of(2024, 5, 21), selected.get(0).getDate());
        assertEquals(0, months.size());

        // A day of the next month shown at the end of May selects it and turns the page.
        dayCell(calendar, LocalDate.of(2024, 6, 1)).performClick();
        assertEquals(LocalDate.of(2024, 6, 1), selected.get(1).getDate());
        assertEquals(LocalDate.of(2024, 6, 1), months.get(0).getDate());
        assertEquals(6, calendar.getCurrentDate().getMonth());
    }

    private static ForegroundColorSpan spanOf(CheckedTextView cell) {
        ForegroundColorSpan[] spans = ((Spanned) cell.getText()).getSpans(0, cell.getText().length(), ForegroundColorSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private static CheckedTextView dayCell(View view, LocalDate date) {
        if (view instanceof CheckedTextView && view.getTag() instanceof CalendarDay
                && ((CalendarDay) view.getTag()).getDate().equals(date)) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = dayCell(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
