/*
 * Starts a companion app by package name, or asks with a yes/no dialog whether to open its store
 * listing. openStorePage first tries the market: scheme that a store app handles, and falls back
 * to the store's web page.
 */
package com.weldanor.utils.user_interface.navigation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.weldanor.utils.R;
import com.weldanor.utils.db.UpdateUtils;

/**
 * Opens the maker's other apps, or offers to install them from the store.
 */
public class NavigationUtils {

    // not given anywhere in the sources: an assumed id
    private static final String MYDR_EDM_PACKAGE = "com.draralia.mydr_edm";

    /**
     * False when the app is not installed.
     */
    public static boolean navigateToMydrEdm(Context context) {
        // getLaunchIntentForPackage returns null both when the package is missing and when it has
        // no launcher activity, so either case gives false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(MYDR_EDM_PACKAGE);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void displayDownloadMyDrEdmDialog(AppCompatActivity activity) {
        displayDownloadDialog(activity, MYDR_EDM_PACKAGE);
    }

    public static void displayDownloadEwusDialog(AppCompatActivity activity) {
        displayDownloadDialog(activity, UpdateUtils.Application.EWUS.getPackagePath());
    }

    private static void displayDownloadDialog(AppCompatActivity activity, String packageName) {
        // The no button has a null listener, so it only closes the dialog; yes opens the store
        // page for packageName.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.noNeededApp)
                .setMessage(R.string.NoNeededAppDoYouWantDownload)
                .setPositiveButton(R.string.yes, (dialog, which) -> openStorePage(activity, packageName))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            // ActivityNotFoundException means no app handles the market: URI. The catch retries
            // with the https page, and that call throws the same exception if no browser is
            // present either.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no store app: the store's web page
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
