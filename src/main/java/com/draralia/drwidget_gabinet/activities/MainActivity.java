package com.draralia.drwidget_gabinet.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ActivityMainActivityBinding;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.fragments.EditProfileImageFragment;
import com.draralia.drwidget_gabinet.fragments.patients.PatientListFragment;
import com.draralia.drwidget_gabinet.model.cloudMess.DeleteFCMToken;
import com.draralia.drwidget_gabinet.model.logging.GetActualLoggedUser;
import com.draralia.drwidget_gabinet.model.logging.GetActualLoggedUserPartTwo;
import com.draralia.drwidget_gabinet.model.logging.GetDepartmentsList;
import com.draralia.drwidget_gabinet.model.logging.GetFacilityInfo;
import com.draralia.drwidget_gabinet.model.logging.LoginOnServer;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VariableNames;
import com.draralia.drwidget_gabinet.views.MenuView;

/**
 * The one activity of the app: the nav host under the toolbar, the side menu and the bottom bar.
 * It logs in (the login screen, or alone with the stored refresh token), keeps the session timer
 * and logs off.
 */
public class MainActivity extends NavigateActivity {

    private static final int[] BOTTOM_ITEMS = {R.id.visitsBM, R.id.patientsBM, R.id.ordersBM, R.id.documentsBM, R.id.settingsBM};
    private static final int[] MENU_ITEMS = {R.id.visitsMenu, R.id.patientsMenu, R.id.recipeOrdersMenu, R.id.documentsMenu, R.id.bSettings};

    private ActivityMainActivityBinding binding;
    private Globals globals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globals = (Globals) getApplication();
        binding = ActivityMainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        MenuListener menuListener = new MenuListener(this);
        MenuView menuView = new MenuView();
        menuView.setOnMenuItemClick(menuListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, menuView).commitNow();
        // the bottom items go where the side menu's items go, also when tapped again
        NavigationBarView.OnItemReselectedListener toMenu = item -> {
            for (int i = 0; i < BOTTOM_ITEMS.length; i++) {
                if (BOTTOM_ITEMS[i] == item.getItemId()) {
                    menuListener.onMenuItemClick(MENU_ITEMS[i]);
                }
            }
        };
        binding.navigationBottom.setOnItemReselectedListener(toMenu);
        binding.navigationBottom.setOnItemSelectedListener(item -> {
            toMenu.onNavigationItemReselected(item);
            return true;
        });

        if (savedInstanceState == null) {
            enableAllMenuPositions(false);
            InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, this);
            String refreshToken = dbHelper.getRefreshToken();
            if (getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("should_logoff", false)) {
                // the should_logoff setting also when the app was ended without onDestroy: no auto-login
                logOff(this, globals, true);
            } else if (refreshToken != null && !refreshToken.isEmpty() && dbHelper.getAutologin()) {
                // LoginOnServer's own messages and log off come after this
                if (!logIn(new LoginOnServer(this, globals, true))) {
                    showLogin();
                }
            } else {
                showLogin();
            }
        } else if (globals.getToken() != null) {
            startSessionTimer();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // logged off while in the background (no screen change after onSaveInstanceState)
        int destination = getNavController().getCurrentDestination().getId();
        if (globals.getToken() == null && destination != R.id.loginFragment && destination != R.id.emptyStartFragment) {
            showLogin();
        }
    }

    @Override
    protected void onDestroy() {
        if (globals.getTimer() != null) {
            globals.getTimer().cancel();
        }
        // the should_logoff setting: closing the app ends the session
        if (isFinishing() && globals.getToken() != null && getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean("should_logoff", false)) {
            logOff(this, globals, true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_patients, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditProfileImageFragment.BACK_FROM_IMAGE_CODE && getActiveFragment() instanceof EditProfileImageFragment) {
            ((EditProfileImageFragment) getActiveFragment()).onImageResult(resultCode, data);
        }
    }

    /**
     * Logs in with the given task (password or refresh token), then loads the logged user's data and
     * opens the visits home. The tasks show their own messages. True when the user's data came; the
     * visits home opens right after the tasks' results are delivered.
     */
    public boolean logIn(LoginOnServer loginOnServer) {
        String core = Urls.chooseProperlyCore(globals.isProd());
        globals.setLogging(true);
        if (!tokenIsValid(loginOnServer.startSync(core + Urls.GABINET_LOGIN, GabinetValues.TIMEOUT_VALUE_IN_MILLIS))) {
            return false;
        }
        // set again only when the user's data comes (not without connection or mobile access)
        globals.setFacility(null);
        new GetActualLoggedUser(this, globals).startSync(core + Urls.GET_ACTUAL_LOGGED_USER_ID.replace(Urls.TOKEN_VALUE, globals.getToken()), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
        if (globals.getFacility() == null) {
            return false;
        }
        new GetActualLoggedUserPartTwo(this, globals).startAsync(core + Urls.GET_ACTUAL_LOGGED_USER_TWO.replace(Urls.TOKEN_VALUE, globals.getToken()));
        String facilityId = String.valueOf(globals.getFacility().getId());
        new GetFacilityInfo(this, globals).startAsync(core + Urls.GET_FACILITY_INFO.replace(Urls.FACILIY_ID, facilityId).replace(Urls.TOKEN_VALUE, globals.getToken()));
        new GetDepartmentsList(globals, this).startAsync(core + Urls.GET_DEPARTSMENTS_LIST.replace(Urls.FACILIY_ID, facilityId).replace(Urls.TOKEN_VALUE, globals.getToken()));
        startSessionTimer();

        enableAllMenuPositions(true);
        globals.setShouldLoadVisits(true);
        // after GetActualLoggedUser's result, which puts the user's settings (visits as a list)
        // into the preferences read there
        new Handler(Looper.getMainLooper()).post(this::openVisitsHome);
        return true;
    }

    private void openVisitsHome() {
        NavOptions clear = new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build();
        boolean asList = getSharedPreferences("GABINET", Context.MODE_PRIVATE).getBoolean(MenuListener.VISIT_AS_LIST, false);
        // what the app was opened for, once: a push message, or a shortcut or the assistant
        // (res/xml/shortcuts.xml): today's visit of patient_name, or the patient to call, text or mail
        Bundle request = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        getIntent().replaceExtras(new Bundle());
        if (request.containsKey(VariableNames.PATIENT_NAME)) {
            request.putBoolean("FROM_ASSIST", true);
        }
        getNavController().navigate(asList ? R.id.visitListFragment : R.id.visitTilesFragment, request, clear);
        for (String action : new String[]{PatientListFragment.PATIENT_TO_CALL, PatientListFragment.PATIENT_TO_SMS, PatientListFragment.PATIENT_TO_MAIL}) {
            if (request.containsKey(action)) {
                request.putString(PatientListFragment.PATIENT_TO_SEARCH, request.getString(action));
                getNavController().navigate(R.id.navPatientList, request);
                break;
            }
        }
        // a push message's title says what it is about
        String notifText = request.getString(VariableNames.NOTIF_TEXT);
        if (notifText != null) {
            if (notifText.contains("rezerwacja")) {
                getNavController().navigate(R.id.reservationFragment);
            } else if (notifText.contains("recept")) {
                getNavController().navigate(R.id.recipesOrdersFragment);
            }
        }
    }

    /**
     * When the access token runs out, the refresh token gets a new one (LoginOnServer logs off if
     * it is refused); without autologin the session ends.
     */
    private void startSessionTimer() {
        if (globals.getTimer() != null) {
            globals.getTimer().cancel();
        }
        globals.setTimer(new CountDownTimer(globals.getLoginDuration() * 1000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                globals.setTimer(null);
                if (InternalDBHelper.getInstance(globals, MainActivity.this).getAutologin()) {
                    if (tokenIsValid(new LoginOnServer(MainActivity.this, globals, true).startSync(Urls.chooseProperlyCore(globals.isProd()) + Urls.GABINET_LOGIN, GabinetValues.TIMEOUT_VALUE_IN_MILLIS))) {
                        startSessionTimer();
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.sessionExpired, Toast.LENGTH_LONG).show();
                    logOff(MainActivity.this, globals, true);
                }
            }
        }.start());
    }

    private NavController getNavController() {
        return ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    private void showLogin() {
        enableAllMenuPositions(false);
        closeMenu();
        if (getNavController().getCurrentDestination() == null || getNavController().getCurrentDestination().getId() != R.id.loginFragment) {
            getNavController().navigate(R.id.loginFragment, null, new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build());
        }
    }

    /**
     * Ends the session and shows the login screen. withServer: a real log off, which also
     * unregisters the device from push messages and forgets the refresh token, so the next start
     * asks for the password; false only leaves the session (a refused or failed login).
     */
    public static void logOff(Activity activity, Globals globals, boolean withServer) {
        if (globals.getTimer() != null) {
            globals.getTimer().cancel();
            globals.setTimer(null);
        }
        if (withServer) {
            InternalDBHelper dbHelper = InternalDBHelper.getInstance(globals, activity);
            String fcmToken = dbHelper.getFCMToken();
            if (globals.getToken() != null && fcmToken != null && !fcmToken.isEmpty()) {
                new DeleteFCMToken(activity, globals, null).startSync(Urls.chooseProperlyCore(globals.isProd())
                        + Urls.FCM_DELETE.replace(Urls.FCM_TOKEN, fcmToken).replace(Urls.TOKEN_VALUE, globals.getToken()), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            }
            dbHelper.putRefreshToken("", "");
        }
        globals.setToken(null);
        if (activity instanceof MainActivity && !activity.isFinishing() && !((MainActivity) activity).getSupportFragmentManager().isStateSaved()) {
            ((MainActivity) activity).showLogin();
        }
    }

    /**
     * A login task's result: the access token, or null when the login failed.
     */
    public static boolean tokenIsValid(String loginResult) {
        return loginResult != null && !loginResult.isEmpty();
    }

    public void closeMenu() {
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The menus: off on the login screen, on once logged in (screens enable them again when loaded).
     */
    public void enableAllMenuPositions(boolean enable) {
        Menu menu = binding.navigationBottom.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(enable);
        }
        binding.navigationBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
        binding.drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public BottomNavigationView getNavigation() {
        return binding.navigationBottom;
    }
}
