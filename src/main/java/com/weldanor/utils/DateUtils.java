/*
 * Converts between date texts, epoch milliseconds and Calendars using shared SimpleDateFormats.
 * Every parse goes through the private parse method, which turns null or unparseable text into
 * null. Each public method then picks its own fallback: 0, the text unchanged, or today. Calendars
 * come from Calendar.getInstance(), and like the formats they use the default time zone.
 */
package com.weldanor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the API ("yyyy-MM-dd", "HH:mm") and of the screens, in Polish.
 * SimpleDateFormat is not thread-safe, so every use of the shared formats is synchronized on it.
 */
public class DateUtils {

    /**
     * These formats are public and mutable; code that uses them directly must synchronize on the
     * format, as the methods here do.
     */
    public static final SimpleDateFormat STANDARD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    public static final SimpleDateFormat FULL_DATE_WITH_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL);
    public static final SimpleDateFormat FULL_DATE_WITH_TIME_FORMAT_SHORT_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Utils.PL);
    public static final SimpleDateFormat HOUR_WITHOUT_SECS = new SimpleDateFormat("HH:mm", Utils.PL);
    public static final SimpleDateFormat DAY_SHORTER_MONTH_WITH_YEAR = new SimpleDateFormat("dd MMM yyyy", Utils.PL);

    /**
     * Private, and reached only through stringStandardDateToDayWithMonthNameAndYear.
     */
    private static final SimpleDateFormat DAY_WITH_MONTH_NAME_AND_YEAR = new SimpleDateFormat("d MMMM yyyy", Utils.PL);

    /**
     * 0 when the text does not parse.
     */
    public static long changeDateStringToLong(SimpleDateFormat format, String date) {
        Date parsed = parse(format, date);
        return parsed == null ? 0 : parsed.getTime();
    }

    public static String changeLongDateToString(SimpleDateFormat format, long date) {
        // Locks the format itself, so threads using different formats do not block one another.
        synchronized (format) {
            return format.format(new Date(date));
        }
    }

    public static String changeCalendarToString(SimpleDateFormat format, Calendar calendar) {
        return changeLongDateToString(format, calendar.getTimeInMillis());
    }

    /**
     * The text unchanged when it does not parse.
     */
    public static String changeDateFormat(SimpleDateFormat from, SimpleDateFormat to, String date) {
        Date parsed = parse(from, date);
        // Example: "abc" does not parse and comes back as "abc".
        return parsed == null ? date : changeLongDateToString(to, parsed.getTime());
    }

    /**
     * The day of a "yyyy-MM-dd" text at 00:00; today when it does not parse.
     */
    public static Calendar changeStringDateToCalendar(String date) {
        // Starts from the current moment, so unparseable text falls back to today; clearTime then
        // moves either case to midnight.
        Calendar calendar = Calendar.getInstance();
        Date parsed = parse(STANDARD_DATE_FORMAT, date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        // Example: "2023-05-04" gives 4 May 2023 at 00:00:00.000.
        clearTime(calendar);
        return calendar;
    }

    /**
     * Sets the hour and minute of an "HH:mm" or "HH:mm:ss" text on the calendar.
     */
    public static Calendar setStringTimeOnCalendar(String time, Calendar calendar) {
        // Nothing is checked: text without a colon throws ArrayIndexOutOfBoundsException and
        // non-digits throw NumberFormatException. Any seconds part is ignored, so "09:30:15" gives
        // 09:30:00.000.
        String[] parts = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * "2023-05-04" gives "4 maja 2023".
     */
    public static String stringStandardDateToDayWithMonthNameAndYear(String date) {
        return changeDateFormat(STANDARD_DATE_FORMAT, DAY_WITH_MONTH_NAME_AND_YEAR, date);
    }

    public static String addDaysToStringDate(String date, int days) {
        Calendar calendar = changeStringDateToCalendar(date);
        // add rolls over months and years, so "2023-01-31" plus 1 gives "2023-02-01". Negative
        // days count back, and an unparseable date counts from today.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return changeCalendarToString(STANDARD_DATE_FORMAT, calendar);
    }

    public static String getTodayAsString() {
        return changeCalendarToString(STANDARD_DATE_FORMAT, Calendar.getInstance());
    }

    private static Date parse(SimpleDateFormat format, String date) {
        if (date == null) {
            return null;
        }
        // The synchronized block sits inside the try, so the lock is released before a
        // ParseException is handled.
        try {
            synchronized (format) {
                return format.parse(date);
            }
        } catch (ParseException e) {
            // The stack trace is only printed; callers see nothing but the null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the calendar's date and drops its time of day.
     */
    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
