package com.weldanor.utils.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.weldanor.utils.SentryUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reads fields of an API answer. A missing or mistyped field is reported to Sentry with the url
 * and gives a fallback value instead of an exception.
 */
public class JsonUtils {

    /**
     * A JSON null and the text "null" give ""; a missing field gives "" too.
     */
    public static String getString(Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            // getString throws for a missing field and gives "null" for a JSON null.
            String value = json.getString(fieldName);
            return value.equals("null") ? "" : value;
        } catch (Exception e) {
            e.printStackTrace();
            logMissingField(context, url, fieldName, e);
            return "";
        }
    }

    /**
     * -1 on failure.
     */
    public static int getInt(Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            return json.getInt(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logMissingField(context, url, fieldName, e);
            return -1;
        }
    }

    /**
     * -1 on failure.
     */
    public static long getLong(Context context, String url, @NonNull final JSONObject json, @NonNull final String fieldName) {
        try {
            return json.getLong(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            logMissingField(context, url, fieldName, e);
            return -1;
        }
    }

    private static void logMissingField(Context context, String url, String fieldName, Exception e) {
        HashMap<String, String> data = new HashMap<>();
        if (url != null) {
            data.put("url", url);
        }
        if (fieldName != null) {
            data.put("brakujące pole", fieldName);
        }
        SentryUtils.logSentryHttpError(context, e, "API JSONObject", "Brakuje obiektu", data, null);
    }
}
