/*
 * Opens an activity in another installed app by explicit package and fixed class name. It passes a
 * PESEL and, when given, eWUŚ login and provider settings as intent extras, and first checks
 * through PackageManager that the intent resolves.
 */
package com.weldanor.libewusconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class EwusNavigationUtils {
    /**
     * The receiving activity must read the extras under these same key strings.
     */
    public static final String EWUS_CONF_NAME = "EWUS_CONF_NAME";
    public static final String EWUS_CONF_PASSWORD = "EWUS_CONF_PASSWORD";
    public static final String EWUS_CONF_PROVINCE = "EWUS_CONF_PROVINCE";
    public static final String EWUS_CONF_PROVIDER = "EWUS_CONF_PROVIDER";
    public static final String EWUS_CONF_PROVIDER_ID = "EWUS_CONF_PROVIDER_ID";
    /**
     * Extra for the chosen patient's PESEL
     */
    public static final String PATIENT_PESEL = "PATIENT_PESEL";
    public static final String EWUS_CONF_TEST = "EWUS_CONF_TEST";

    private static final String EWUS_SEARCH_CLASS = "com.draralia.drwidget_ewus.MainActivity";

    /**
     * Returns true if the eWUŚ activity was found and started.
     */
    public static boolean navigateToEwus(Context context, String pesel, EwusConfig conf, String ewusPackageName) {
        Intent intent = new Intent();
        // Only the package varies, so the target app must declare an activity with exactly this
        // class name.
        intent.setClassName(ewusPackageName, EWUS_SEARCH_CLASS);

        intent.putExtra(PATIENT_PESEL, pesel);
        // With a null conf, only the PESEL extra is sent.
        if (conf != null) {
            intent.putExtra(EWUS_CONF_NAME, conf.getName());
            intent.putExtra(EWUS_CONF_PASSWORD, conf.getPassword());
            intent.putExtra(EWUS_CONF_PROVINCE, conf.getProvince());
            intent.putExtra(EWUS_CONF_PROVIDER, conf.getProvider());
            intent.putExtra(EWUS_CONF_PROVIDER_ID, conf.getProviderId());
            intent.putExtra(EWUS_CONF_TEST, conf.getTest());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Checking first avoids ActivityNotFoundException when the target app is not installed.
        if (activityExists(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public static boolean activityExists(Context context, Intent intent) {

        PackageManager manager = context.getPackageManager();

        // MATCH_DEFAULT_ONLY counts only activities that accept the default category; true when at
        // least one matches.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (infos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
