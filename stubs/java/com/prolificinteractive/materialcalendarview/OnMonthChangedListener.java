// Stand-in for the unserved library com.prolificinteractive.materialcalendarview (2.x API): told
// when the shown month changes, with the first day of the new month.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
