package com.weldanor.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class TextUtils {

    /**
     * The array as it reads in the given locale, whatever the device's language.
     */
    public static String[] getStringArray(Context context, Locale locale, int arrayRes) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getStringArray(arrayRes);
    }

    /**
     * A pattern that matches a whole text in which every space-separated word of the query starts
     * a word, in any order and case: "kow jan" matches "Jan Kowalski".
     */
    public static Pattern getWordPrefixPatternWithSpaces(CharSequence query) {
        StringBuilder regex = new StringBuilder();
        for (String word : query.toString().trim().split("\\s+")) {
            if (!word.isEmpty()) {
                regex.append("(?=(?:.*\\s)?").append(Pattern.quote(word)).append(")");
            }
        }
        regex.append(".*");
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    /**
     * The text encoded for a URL's query part.
     */
    public static String changeStringToUrlSafeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }
}
