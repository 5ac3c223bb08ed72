// Stand-in for the unserved library com.prolificinteractive.materialcalendarview (2.x API): told
// when a day is tapped.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
