/*
 * Reads single fields from a JSONObject without throwing: on any failure each reader prints the
 * stack trace, reports the url and field name to Sentry as an HTTP error and returns a fallback.
 * These Globals-aware readers sit alongside those of the parent JsonUtils.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonUtils extends com.weldanor.utils.api.JsonUtils {
    /**
     * Falls back to false, so a missing field and a real false look the same to the caller; the
     * next overload lets the caller choose the fallback.
     */
    public static boolean getBoolean(Globals globals, Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            return json.getBoolean(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(globals, context, url, fieldName, e);
            return false;
        }
    }

    public static boolean getBoolean(Globals globals, Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName, boolean defaultValue) {
        try {
            return json.getBoolean(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(globals, context, url, fieldName, e);

            return defaultValue;
        }
    }

    /**
     * Returns -1 on failure, as getLong does, so a stored -1 cannot be told apart from a missing
     * or malformed field.
     */
    public static int getInt(Globals globals, Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            return json.getInt(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(globals, context, url, fieldName, e);

            return -1;
        }
    }

    public static long getLong(Globals globals, Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            return json.getLong(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(globals, context, url, fieldName, e);

            return -1;
        }
    }

    public static String getString(Globals globals, Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            // A missing field throws and yields "" after logging, while a string value "null"
            // yields "" without any log.
            if (json.getString(fieldName).equals(JSONObject.NULL) || json.getString(fieldName).equals("null") || json.isNull(fieldName))
                return "";
            return json.getString(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(globals, context, url, fieldName, e);

            return "";
        }
    }

    /**
     * Only non-null url and fieldName are added as parameters, so either may be null.
     */
    public static void logSentryError(Globals globals, Context context, String url, String fieldName, Exception e) {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", url);
        }
        if (fieldName != null) {
            params.put("brakujące pole", fieldName);
        }
        SentryUtilsGabinet.logSentryHttpError(globals, context, e, "API JSONObject", "Brakuje obiektu", params);
    }
}
