/*
 * Holds shared constants: a visit list limit and two durations in milliseconds.
 */
package com.draralia.drwidget_gabinet.utils;

public class GabinetValues {
    public static final int VISIT_LIST_LIMIT = 100;
    public static final int WAIT_FOR_NEXT_CLICK_TIME_IN_MILLIS = 5000;
    public static final int TIMEOUT_VALUE_IN_MILLIS = 10000;
}
