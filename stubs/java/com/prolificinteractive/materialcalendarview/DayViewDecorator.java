// Stand-in for the unserved library com.prolificinteractive.materialcalendarview (2.x API): decides
// which days it decorates and how.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
