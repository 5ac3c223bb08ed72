/*
 * Converts between epoch milliseconds and the calendar library's day type, builds localized month
 * names, and supplies day decorators for a MaterialCalendarView. FreeDaysDecorator colors Sundays,
 * a fixed set of month/day dates and two dates derived from getEasterSundayDate. TodayDecorator
 * and ClickedDecorator both read the selected date from a shared Globals instance on every check.
 * Their conditions are exact opposites, so each day gets exactly one of the two rounded
 * backgrounds built by the private selector helpers. VisitNrDecorator marks one given day with a
 * superscript count span.
 */
package com.draralia.drwidget_gabinet.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;

import com.weldanor.utils.GraphicUtils;
import com.draralia.drwidget_gabinet.views.VisitsCountSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class CalendarUtils {
    /**
     * Calendar months are zero-based while CalendarDay takes 1 to 12, hence the +1. The conversion
     * uses the device's default time zone, so a value near midnight can map to a different day in
     * another zone.
     */
    public static CalendarDay getCalendarDayFromLong(long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only year, month and day are replaced, and the month is shifted back to the zero-based
     * Calendar field. Hour, minute, second and millisecond keep the moment of the call, so two
     * calls for the same day return different numbers.
     */
    public static long getLongFromCalendarDay(CalendarDay calendarDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendarDay.getYear());
        calendar.set(Calendar.MONTH, calendarDay.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendarDay.getDay());
        return calendar.getTimeInMillis();
    }

    public static String[] getMonths() {
        String[] months = new String[12];
        Calendar calendar = Calendar.getInstance();
        // Day 1 keeps every month valid inside the loop. On the 31st, setting February would
        // otherwise roll over into March, and that name would be repeated.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // "LLLL" is the full standalone month name in the default locale. capitalize uppercases
        // only the first letter, for locales that give lowercase names.
        SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
        for (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            months[i] = StringUtils.capitalize(monthFormat.format(calendar.getTime()));
        }
        return months;
    }

    /**
     * Builds the background for a checked or pressed day, with both states in the same color. The
     * eight radii give each of the four corners a 7 dp x and y rounding.
     */
    private static Drawable generateClickedSelector(int clickedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        final float rounding = GraphicUtils.dpToPx(7F);

        ShapeDrawable defaultSelectorDrawable = new ShapeDrawable(new RoundRectShape(new float[]{rounding, rounding, rounding, rounding, rounding, rounding, rounding, rounding}, null, null));
        defaultSelectorDrawable.getPaint().setColor(clickedColor);
        stateListDrawable.addState(new int[] {android.R.attr.state_checked}, defaultSelectorDrawable);

        ShapeDrawable clickedSelectorDrawable = new ShapeDrawable(new RoundRectShape(new float[]{rounding, rounding, rounding, rounding, rounding, rounding, rounding, rounding}, null, null));
        clickedSelectorDrawable.getPaint().setColor(clickedColor);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, clickedSelectorDrawable);

        return stateListDrawable;
    }

    private static Drawable generateSelector(int todayColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        final float rounding = GraphicUtils.dpToPx(7F);

        ShapeDrawable defaultSelectorDrawable = new ShapeDrawable(new RoundRectShape(new float[]{rounding, rounding, rounding, rounding, rounding, rounding, rounding, rounding}, null, null));
        defaultSelectorDrawable.getPaint().setColor(todayColor);
        // An empty state set matches every state, so this color is always drawn.
        stateListDrawable.addState(new int[0], defaultSelectorDrawable);

        return stateListDrawable;
    }


    /**
     * The color is applied as the text color of matching days.
     */
    public static class FreeDaysDecorator implements DayViewDecorator {
        private final int color;

        public FreeDaysDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay calendarDay) {
            // Easter is recomputed for the day's year on every check. The "month day" string is
            // split on the space, so for 2024 "3 31" gives March 31.
            final String easterSunday = getEasterSundayDate(calendarDay.getYear());
            final LocalDate easterSundayLd =    LocalDate.of(calendarDay.getYear(), Integer.parseInt(easterSunday.split(" ")[0]), Integer.parseInt(easterSunday.split(" ")[1]));
            final LocalDate easterMondayLd =    easterSundayLd.plusDays(1);
            // The date sixty days after Easter Sunday; for 2024 that is May 30.
            final LocalDate pentecostLd =       easterSundayLd.plusDays(60);

            // A day matches if it is a Sunday, equals one of the fixed month/day pairs of its own
            // year, or falls on one of the two Easter-derived dates.
            return calendarDay.getDate().getDayOfWeek() == DayOfWeek.SUNDAY
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 1, 1))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 1, 6))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 5, 1))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 5, 3))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 8, 15))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 11, 1))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 11, 11))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 12, 25))
                    || calendarDay.getDate().equals(LocalDate.of(calendarDay.getYear(), 12, 26))
                    || calendarDay.getDate().equals(easterMondayLd)
                    || calendarDay.getDate().equals(pentecostLd);

        }

        @Override
        public void decorate(DayViewFacade dayViewFacade) {
            dayViewFacade.addSpan(new ForegroundColorSpan(color));
        }
    }

    // Gregorian Easter Sunday for the given year, returned as "month day"
    public static String getEasterSundayDate(int year){
        int easterMonth;
        // Worked example for 2024: goldenNumber 10, century 20, yearInCentury 24, epact 4 and
        // correction 0 give daysOffset 9. Then easterMonth is (9+90)/25 = 3 and easterDay is
        // (9+3+19)%32 = 31, so the result is "3 31".
        int goldenNumber = year % 19;
        int century = year / 100;
        int yearInCentury = year % 100;
        int centuryQuarter = century / 4;
        int centuryRemainder = century % 4;
        int epact = (19 * goldenNumber + century - centuryQuarter - (8 * century + 13) / 25 + 15) % 30;
        int yearQuarter = yearInCentury / 4;
        int yearRemainder = yearInCentury % 4;
        int correction = (goldenNumber + 11 * epact) / 319;
        int daysOffset = epact - correction + (2 * centuryRemainder + 2 * yearQuarter - yearRemainder - epact + correction + 32) % 7;
        easterMonth = (daysOffset + 90) / 25;
        int easterDay = (daysOffset + easterMonth + 19) % 32;
        // Month and day are not zero-padded, so April 9 comes back as "4 9". Callers must split on
        // the single space to read the two numbers.
        return easterMonth +" "+ easterDay;
    }

    /**
     * Puts a superscript span on every day's label.
     */
    public static class DayPositionDecorator implements DayViewDecorator {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }
        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new SuperscriptSpan());
        }
    }


    public static class TodayDecorator implements DayViewDecorator {
        private final int colorToday;
        private final Globals globals;

        public TodayDecorator(int colorToday, Globals globals) {
            this.colorToday = colorToday;
            this.globals = globals;
        }


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // The selected date is re-read from globals on each call. The result therefore follows
            // the current selection whenever the calendar re-evaluates its decorators.
            CalendarDay selectedDate = getCalendarDayFromLong(globals.getSelectedDate());

            // isInRange with the same start and end tests for that one date. Today gets this
            // background only when it is not also the selected day.
            return day.isInRange(CalendarDay.today(), CalendarDay.today()) && !day.isInRange(selectedDate, selectedDate);
        }

        @Override
        public void decorate(DayViewFacade dayViewFacade) {
            dayViewFacade.setBackgroundDrawable(generateSelector(colorToday));
        }
    }

    public static class ClickedDecorator implements DayViewDecorator{
        private final int dark;
        private final Globals globals;

        public ClickedDecorator(int dark, Globals globals) {
            this.dark = dark;
            this.globals = globals;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            CalendarDay selectedDate = getCalendarDayFromLong(globals.getSelectedDate());

            // Exact negation of TodayDecorator's condition. Every day except an unselected today
            // gets the clicked selector, including today when it is selected.
            return !day.isInRange(CalendarDay.today(), CalendarDay.today()) || day.isInRange(selectedDate, selectedDate);
        }

        @Override
        public void decorate(DayViewFacade dayViewFacade) {
            dayViewFacade.setBackgroundDrawable(generateClickedSelector(dark));
        }
    }

    public static class VisitNrDecorator implements DayViewDecorator{
        private final int color;
        private final int textColor;
        private final String text;
        private final CalendarDay dayD;

        public VisitNrDecorator(int color, int textColor, String text, CalendarDay dayD) {
            this.color = color;
            this.textColor = textColor;
            this.text = text;
            this.dayD = dayD;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matches only the single day dayD.
            return day.isInRange(dayD, dayD);
        }

        @Override
        public void decorate(DayViewFacade dayViewFacade) {
            final float rounding = GraphicUtils.dpToPx(5F);
            ShapeDrawable dot = new ShapeDrawable(new RoundRectShape(new float[]{rounding, rounding, rounding, rounding, rounding, rounding, rounding, rounding}, null, null));
            dot.getPaint().setColor(color);
            dayViewFacade.addSpan(new SuperscriptSpan());
            // The count text is drawn by VisitsCountSpan with a 5 dp rounding, the fill color and
            // the text color.
            dayViewFacade.addSpan(new VisitsCountSpan((rounding),color, textColor, text));
        }
    }


}
