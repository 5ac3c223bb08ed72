package com.weldanor.utils;

public class AppUtils {

    // This is the release build.
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
