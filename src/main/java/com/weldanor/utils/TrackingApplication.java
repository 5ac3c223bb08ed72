/*
 * Every trackerEvent overload funnels into track, which writes the event to logcat and adds it as
 * an INFO breadcrumb through the static Sentry API. The methods are static and need no instance of
 * the Application.
 */
package com.weldanor.utils;

import android.app.Application;
import android.util.Log;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * The Application that records what the user does: each event becomes a Sentry breadcrumb, so an
 * error report shows the steps that led to it.
 */
public class TrackingApplication extends Application {

    private static final String TAG = "TRACKER";
    private static final String CATEGORY = "event";

    public static void trackerEvent(String event) {
        track(event, null, null, null);
    }

    public static void trackerEvent(String event, String param) {
        track(event, param, null, null);
    }

    public static void trackerEvent(String event, String param, String param2) {
        track(event, param, param2, null);
    }

    public static void trackerEvent(String event, String param, long value) {
        track(event, param, null, value);
    }

    private static void track(String event, String param, String param2, Long value) {
        // Absent parameters appear in the log as "null", so trackerEvent("open") logs "open null
        // null null".
        Log.d(TAG, String.format("%s %s %s %s", event, param, param2, value));
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setCategory(CATEGORY);
        breadcrumb.setMessage(event);
        breadcrumb.setLevel(SentryLevel.INFO);
        if (param != null) breadcrumb.setData("param", param);
        if (param2 != null) breadcrumb.setData("param2", param2);
        // The value is boxed as a Long so that null can mean absent; the long overload always sets
        // it, even when it is 0.
        if (value != null) breadcrumb.setData("value", value);
        Sentry.addBreadcrumb(breadcrumb);
    }
}
