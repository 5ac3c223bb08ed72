/*
 * Turns a side-menu item id into a navigation step on the activity's nav host, or into a log-off.
 * The visits item also flags visits for reload and picks the list or tile screen from a stored
 * preference. Every branch that navigates then closes the menu.
 */
package com.draralia.drwidget_gabinet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.views.MenuView;

/**
 * Routes side-menu clicks to navigation destinations. Every branch needs the activity, so a
 * listener built with a null activity ignores all clicks. MainActivity creates it.
 */
public class MenuListener implements MenuView.OnMenuItemClick {

    @Nullable
    private final MainActivity activity;
    /**
     * Key in the "GABINET" preferences. When it is true, visits open as a list; when it is false
     * or missing, they open as tiles.
     */
    public static String VISIT_AS_LIST     = "visit_as_list";
    /**
     * Key for showing inactive patients. This listener never reads it.
     */
    public static String SHOW_INACTIVE        = "inactive_patient_visible";

    public MenuListener(@Nullable MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(int id) {
        if (activity != null) {
            Globals globals = (Globals)activity.getApplication();
            NavController navController =  Navigation.findNavController(activity, R.id.nav_host_fragment);
            if(id == R.id.visitsMenu){
                // Set before navigating so the visits screen loads fresh data when it opens.
                globals.setShouldLoadVisits(true);
                SharedPreferences sharedPref = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
                if (sharedPref.getBoolean(VISIT_AS_LIST, false)) {
                    navController.navigate(R.id.visitListFragment);
                } else {
                    navController.navigate(R.id.visitTilesFragment);
                }
                activity.closeMenu();
            } else if (id == R.id.patientsMenu) {
                navController.navigate(R.id.patientListFragment);
                activity.closeMenu();
            } else if(id == R.id.recipeOrdersMenu){
                navController.navigate(R.id.recipesOrdersFragment);
                activity.closeMenu();
            } else if(id == R.id.documentsMenu){
                Bundle bundle = new Bundle();
                // The documents screen gets the logged user's id under "DOCTOR_ID", so a logged
                // user must exist when this item is clicked.
                bundle.putInt("DOCTOR_ID",globals.getLoggedUser().getId());
                navController.navigate(R.id.documentsDoctorFragment, bundle);
                activity.closeMenu();
            } else if (id == R.id.bSettings) {
                navController.navigate(R.id.settingsFragment);
                activity.closeMenu();
            }  else if (id == R.id.logOff) {
                // This branch does not call closeMenu. An id that matches no branch does nothing.
                MainActivity.logOff(activity, globals, true);
            }
        }
    }

}
