/*
 * Each public logSentry method chooses a report type (default, user or http) and hands its
 * arguments to captureException or captureMessage. Those two send the report through the static
 * Sentry API, with a scope callback built by fillScope. The exception overloads send the exception
 * itself, while the message overloads send only text at level ERROR. No state is kept between
 * calls.
 */
package com.weldanor.utils;

import android.content.Context;

import java.util.Map;

import io.sentry.Sentry;
import io.sentry.ScopeCallback;
import io.sentry.SentryLevel;

/**
 * Reports errors to Sentry. Each report carries the error code, the module and the user type as
 * tags, and the meta data as extras; a null map or user type is left out. Until Sentry is
 * initialised the reports go nowhere.
 */
public class SentryUtils {

    /**
     * These are the values of the "type" tag, which is the only thing that tells the three kinds
     * of report apart in Sentry.
     */
    private static final String DEFAULT = "default";
    private static final String USER = "user";
    private static final String HTTP = "http";

    /*** DEFAULT ERROR ***/
    public static void logSentryDefaultError(Context context, Exception e, String errorCode, String module,
                                             Map<String, String> metaData, String userType) {
        captureException(context, e, DEFAULT, errorCode, module, metaData, userType);
    }

    public static void logSentryDefaultError(Exception e, String errorCode, String module,
                                             Map<String, String> metaData, String userType) {
        captureException(null, e, DEFAULT, errorCode, module, metaData, userType);
    }

    public static void logSentryDefaultError(Context context, String errorCode, String errorMessage, String module,
                                             Map<String, String> metaData, String userType) {
        // The text itself becomes the event's message, and errorCode is only added as a tag.
        captureMessage(context, errorMessage, DEFAULT, errorCode, module, metaData, userType);
    }

    /*** USER ERROR ***/
    public static void logSentryUserError(Context context, Exception e, String errorCode, String module,
                                          Map<String, String> metaData, String userType) {
        captureException(context, e, USER, errorCode, module, metaData, userType);
    }

    /*** HTTP ERROR ***/
    public static void logSentryHttpError(Context context, Exception e, String errorCode, String module,
                                          Map<String, String> metaData, String userType) {
        captureException(context, e, HTTP, errorCode, module, metaData, userType);
    }

    public static void logSentryHttpError(Context context, String errorCode, String errorMessage, String module,
                                          Map<String, String> metaData, String userType) {
        captureMessage(context, errorMessage, HTTP, errorCode, module, metaData, userType);
    }

    private static void captureException(Context context, Exception e, String type, String errorCode, String module,
                                         Map<String, String> metaData, String userType) {
        // A null exception still makes a report: the error code stands in as the message, so code
        // "E42" with no exception is sent as the message "E42".
        if (e == null) {
            captureMessage(context, errorCode, type, errorCode, module, metaData, userType);
            return;
        }
        Sentry.captureException(e, fillScope(context, type, errorCode, module, metaData, userType));
    }

    private static void captureMessage(Context context, String message, String type, String errorCode, String module,
                                       Map<String, String> metaData, String userType) {
        // String.valueOf turns a null message into the text "null" rather than handing null to
        // Sentry.
        Sentry.captureMessage(String.valueOf(message), SentryLevel.ERROR,
                fillScope(context, type, errorCode, module, metaData, userType));
    }

    private static ScopeCallback fillScope(Context context, String type, String errorCode, String module,
                                           Map<String, String> metaData, String userType) {
        return scope -> {
            // The level is set here as well, so exception reports, which take no level argument,
            // carry ERROR just like message reports.
            scope.setLevel(SentryLevel.ERROR);
            scope.setTag("type", type);
            if (errorCode != null) scope.setTag("errorCode", errorCode);
            if (module != null) scope.setTag("module", module);
            if (userType != null) scope.setTag("userType", userType);
            // The package tag is added only when a context is given, so the overload without a
            // context leaves it out.
            if (context != null) scope.setTag("package", context.getPackageName());
            if (metaData != null) {
                for (Map.Entry<String, String> entry : metaData.entrySet()) {
                    // String.valueOf turns a null value into "null", so an entry with a null value
                    // still shows up among the extras.
                    scope.setExtra(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        };
    }
}
