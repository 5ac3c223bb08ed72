/*
 * Static helpers for the device: network state, screen size class, the soft keyboard and the API
 * level. Each takes what it needs as arguments and keeps no state. The keyboard and network
 * helpers return quietly on a null view, context or system service instead of throwing.
 */
package com.weldanor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class Utils {

    public static final Locale PL = new Locale("pl", "PL");

    /**
     * The time showKeyboardWithDelay waits, in milliseconds, before asking for the keyboard.
     */
    private static final long KEYBOARD_DELAY_MS = 200;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that case counts
        // as offline here.
        return info != null && info.isConnected();
    }

    /**
     * A large or extra large screen.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout; the size constants rise from small to
        // extra large, so >= LARGE takes both large and extra large.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A large screen, or a diagonal of 7 inches or more.
     */
    public static boolean probablyIsTablet(Context context) {
        if (isTablet(context)) {
            return true;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give physical inches on each side. For example, 1200 x
        // 1920 at 213 dpi is about 5.6 x 9.0 inches, a diagonal of about 10.6, so it counts as a
        // tablet.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= 7.0;
    }

    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Only the view's window token is used, so any view of that window will do.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // Focus comes first, because showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Waits until the view is laid out, as a keyboard asked for too early is not shown.
     */
    public static void showKeyboardWithDelay(View view, Context context) {
        if (view != null) {
            // The posted task runs on the view's handler after the delay, and showKeyboard then
            // checks for a null context itself.
            view.postDelayed(() -> showKeyboard(view, context), KEYBOARD_DELAY_MS);
        }
    }

    public static boolean isAndroidVersionOrHigher(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
