/*
 * Drives settings, the profile image, launch shortcuts and assistant intents, and push messages
 * through the real activities under Robolectric, against a backend that AppHost starts before each
 * test. doctorOn() brings up a logged-in MainActivity, either by a plain launch or through Splash
 * with a launching intent's extras. The tests then click views, run pending tasks and check three
 * things: what the screens show, what was stored in SharedPreferences and the app's SQLite
 * settings table, and what the backend received. Picture loading runs on plain threads, so
 * waitFor() polls while idling the main looper. badgeNumber() and the FileProvider cache reset
 * reach private fields by reflection.
 */
package com.draralia.drwidget_gabinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.firebaseCloudMess.DoctorFirebaseMessagingService;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Settings, the profile image, the shortcut / assistant entry and push messages, from
 * the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Backend handle used to edit its persons and visits tables before or during a test.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppHost.start();
        // the FileProvider keeps its roots for the process, which on a device is this app's
        // one; each test here has other data directories (the image picker shares through it)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible; get(null) then reads
        // the static map that is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void settingsAreStoredAndChangeWhatTheScreensShow() {
        // With default settings the visits screen counts 4 visits; this is compared with 3 after
        // ended visits are hidden.
        MainActivity activity = doctorOn(null);
        assertEquals("4", text(activity, R.id.visitCount));
        activity.findViewById(R.id.settingsBM).performClick();
        AppHost.waitForTasks();
        // Switching off closed visits turns ended_visit_visible false; spinner index 0 selects the
        // count stored as "10".
        activity.findViewById(R.id.closedVisitsSettings).performClick();
        ((Spinner) activity.findViewById(R.id.patientCount)).setSelection(0);
        activity.findViewById(R.id.fromWorkCalendar).performClick();
        // The start-hour field opens a TimePickerDialog; confirming 7:05 is shown zero-padded as
        // "07:05".
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitForTasks();
        assertEquals("07:05", text(activity, R.id.fromWorkCalendar));
        // Each setting is written both to the GABINET preferences and to the settings table, where
        // the boolean is stored as 0.
        SharedPreferences prefs = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("ended_visit_visible", true));
        assertEquals("10", prefs.getString("loaded_patients_count", null));
        assertEquals("07:05", prefs.getString("work_start_hour", null));
        assertEquals("0|10|07:05", settingsRow("ended_visit_visible", "loaded_patients_count", "work_start_hour"));

        activity.findViewById(R.id.bLicense).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.licenseFragment, AppHost.currentDestination(activity));
        assertEquals("LICENCJA", text(activity, R.id.toolbarText));
        assertEquals("Gabinet 3.5.4", text(activity, R.id.appInfo));
        activity.onBackPressed();
        AppHost.waitForTasks();
        activity.findViewById(R.id.bHelp).performClick();
        // Help starts a chooser whose EXTRA_INTENT holds the mail intent; the scheme-specific part
        // of its mailto URI is the address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        activity.onBackPressed();
        AppHost.waitForTasks();
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));
        // Back on the visits screen, the count drops from 4 to 3 because ended visits are now
        // hidden.
        assertEquals("3", text(activity, R.id.visitCount));
    }

    @Test
    public void profileImageIsShownAndReplacedThroughThePicker() throws Exception {
        MainActivity activity = doctorOn(null);
        activity.findViewById(R.id.settingsBM).performClick();
        AppHost.waitForTasks();
        // Waits until the portrait has a bitmap 32 pixels wide, the picture loaded for the
        // settings screen.
        waitFor(() -> portraitWidth(activity) == 32);
        activity.findViewById(R.id.changeImage).performClick();
        AppHost.waitForTasks();
        // Saving before any photo is picked only shows the addPhotoText hint.
        activity.findViewById(R.id.addPhotoButton).performClick();
        assertEquals(activity.getString(R.string.addPhotoText), ShadowToast.getTextOfLatestToast());

        pickFromGallery(activity);
        activity.findViewById(R.id.addPhotoButton).performClick();
        AppHost.waitForTasks();
        assertEquals(activity.getString(R.string.saveSuccessImage), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.settingsFragment, AppHost.currentDestination(activity));
        // the backend now serves the picture the app sent, under the link the settings screen fetched
        String link = ((Globals) activity.getApplication()).getLoggedUser().getImageLink();
        // After this upload the link the app holds ends with v=2 in its query, so a fresh URL
        // points at the new picture.
        assertTrue(link, link.endsWith("/media/profile/1.jpg?v=2"));
        try (InputStream served = new URL(link).openStream()) {
            // The backend serves exactly the bytes of ppp.jpg that the app wrote to its external
            // files directory and uploaded.
            assertArrayEquals(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "ppp.jpg").toPath()), served.readAllBytes());
        }
    }

    @Test
    public void firstProfileImageIsUploaded() throws Exception {
        // a doctor without a profile image; the settings screen opened offline, so the app has no image link
        Map<String, Object> doctor = backend.table("persons").stream().filter(p -> "lekarz".equals(p.get("username"))).findFirst().get();
        // With profile_image removed, the backend has no picture for this doctor.
        doctor.remove("profile_image");
        MainActivity activity = doctorOn(null);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The settings screen opens with no network, so it fetches no image link; the network is
        // restored before the upload, which must then work without one.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.settingsBM).performClick();
        AppHost.waitForTasks();
        shadowOf(network).setActiveNetworkInfo(online);
        activity.findViewById(R.id.changeImage).performClick();
        AppHost.waitForTasks();
        pickFromGallery(activity);
        activity.findViewById(R.id.addPhotoButton).performClick();
        AppHost.waitForTasks();
        assertEquals(activity.getString(R.string.saveSuccessImage), ShadowToast.getTextOfLatestToast());
        // The picture is stored in the doctor's row as the bytes of the file the app saved.
        assertArrayEquals(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "ppp.jpg").toPath()), (byte[]) doctor.get("profile_image"));
    }

    @Test
    public void assistantOpensTheVisitOfThePatientOrContactsThePatient() throws Exception {
        // Telephony is reported as present, so the SMS path is available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity texting = doctorOn(new Intent().putExtra("toSms", "Michał Zając"));
        waitFor(() -> shadowOf(texting).peekNextStartedActivity() != null);
        Intent sms = shadowOf(texting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The patient named in toSms resolves to a phone number, and the chooser wraps an smsto:
        // intent for it.
        assertEquals("smsto:602345678", sms.getDataString());

        // The lowercase name still finds the patient's visit and opens its details.
        MainActivity activity = doctorOn(new Intent().putExtra("patient_name", "katarzyna wiśniewska"));
        waitFor(() -> AppHost.currentDestination(activity) == R.id.visitDetailsFragment);

        // A name with no visit shows noVisitFoundForPatient and leaves the visits screen in place.
        MainActivity nobody = doctorOn(new Intent().putExtra("patient_name", "Jan Nowak"));
        waitFor(() -> nobody.getString(R.string.noVisitFoundForPatient).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(nobody));
    }

    @Test
    public void eachPushOpensItsOwnScreenAndTheBadgeCountsTheReservationOnce() throws Exception {
        MainActivity activity = doctorOn(null);
        Globals globals = (Globals) activity.getApplication();
        int reservations = globals.getReservationsCount();
        // a patient reserves a visit, the server says so in a push, then a prescription is ordered
        Map<String, Object> reserved = new HashMap<>(backend.table("visits").stream().filter(v -> ((Number) v.get("id")).intValue() == 105).findFirst().get());
        reserved.put("id", 112);
        backend.table("visits").add(reserved);
        DoctorFirebaseMessagingService service = Robolectric.buildService(DoctorFirebaseMessagingService.class).create().get();
        // The notification ids come from the leading digits of the message id: 1700000000123
        // yields 1700000000, ten digits that fit an int.
        service.onMessageReceived(push("0:1700000000123%abc", "Nowa rezerwacja", "Pacjent zarezerwował wizytę"));
        service.onMessageReceived(push("0:1800000000456%abc", "Zamówienie recepty", "Pacjent zamówił receptę"));
        // Runs what the service posted to the main thread, such as refresh flags and the badge
        // update.
        shadowOf(Looper.getMainLooper()).idle();
        // the visits screen's badge counts the new reservation
        assertEquals(reservations + 1, badgeNumber(activity.findViewById(R.id.reservationButton)));

        // to the patients and back: the visits open with the reservation counted once
        activity.findViewById(R.id.patientsBM).performClick();
        AppHost.waitForTasks();
        activity.findViewById(R.id.visitsBM).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(activity));
        // After switching to patients and back, the badge is still reservations + 1, so the
        // reservation is not counted a second time.
        assertEquals(reservations + 1, badgeNumber(activity.findViewById(R.id.reservationButton)));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's content intent opens the screen matching its title: the reservation
        // list or the prescription orders.
        assertEquals(R.id.reservationFragment, screenOpenedBy(shadowOf(manager).getNotification(1700000000)));
        assertEquals(R.id.recipesOrdersFragment, screenOpenedBy(shadowOf(manager).getNotification(1800000000)));
    }

    @Test
    public void pushTitleSaysWhatIsRefreshedAndTheMessageIdNumbersTheNotification() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // A fresh RefreshModel, so every refresh flag starts as null and only what the push sets
        // shows up.
        globals.setRefreshModel(new RefreshModel());
        Robolectric.buildService(DoctorFirebaseMessagingService.class).create().get()
                .onMessageReceived(push("0:98765432109876", "Zamówienie recepty", "Pacjent zamówił receptę"));
        shadowOf(Looper.getMainLooper()).idle();
        // A prescription-order title sets only the recipes flag; the reservations flag stays null.
        assertTrue(globals.getRefreshModel().shouldRefreshRecipes().getValue());
        assertNull(globals.getRefreshModel().shouldRefreshVisitReservations().getValue());
        // ten digits above the int range: nine are kept
        NotificationManager manager = (NotificationManager) globals.getSystemService(Context.NOTIFICATION_SERVICE);
        // 9876543210 exceeds Integer.MAX_VALUE (2147483647), so only the nine digits 987654321
        // form the notification id.
        assertEquals("Zamówienie recepty", shadowOf(shadowOf(manager).getNotification(987654321)).getContentTitle());
    }

    @Test
    public void dataOnlyPushShowsNoNotificationAndRefreshesNothing() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        globals.setRefreshModel(new RefreshModel());
        Bundle message = new Bundle();
        // The bundle has no gcm.n.* keys, so the service receives a data-only message; its code
        // alone triggers no notification and no refresh.
        message.putString("google.message_id", "0:1900000000789%abc");
        message.putString("code", "nowa_rezerwacja");
        Robolectric.buildService(DoctorFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) globals.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(globals.getRefreshModel().shouldRefreshVisitReservations().getValue());
        assertNull(globals.getRefreshModel().shouldRefreshRecipes().getValue());
    }

    /** Starts the app from Splash with the launching intent's extras (a shortcut's or the assistant's) and logs the doctor in. */
    private static MainActivity doctorOn(Intent launching) {
        // Returns the MainActivity on whatever screen it reached, logged in.
        MainActivity activity;
        if (launching == null) {
            activity = AppHost.launch().get();
        } else {
            // Registers Firebase's init provider under the app's authority before Splash runs on
            // this path.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.draralia.drwidget_gabinet.firebaseinitprovider");
            launching.setClass(RuntimeEnvironment.getApplication(), Splash.class);
            ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launching).setup();
            // Lets two seconds of main-looper time pass so Splash starts MainActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // MainActivity is built from the intent Splash started, so the launching extras reach
            // it.
            activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
            AppHost.waitForTasks();
        }
        // Logs in only when the launch landed on the login screen; an autologin may already have
        // passed it.
        if (AppHost.currentDestination(activity) == R.id.loginFragment) {
            AppHost.logIn(activity, "lekarz", "test1234");
        }
        return activity;
    }

    /** Picks a 64x48 photo from the gallery through the image picker the edit screen starts. */
    private static void pickFromGallery(MainActivity activity) throws Exception {
        // Walks the picker chain: the edit screen starts ImagePickerActivity, which in turn asks
        // for gallery content.
        activity.findViewById(R.id.changeImageGallery).performClick();
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup().get());
        Intent toGallery = picker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 64x48 PNG to the cache directory to serve as the gallery's pick.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result goes to the picker first, then the picker's own result code and
        // intent go back to the edit screen.
        picker.receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(activity).receiveResult(toPicker, picker.getResultCode(), picker.getResultIntent());
    }

    /** A push message as Firebase hands it to the app's messaging service. */
    private static RemoteMessage push(String id, String title, String body) {
        Bundle message = new Bundle();
        message.putString("google.message_id", id);
        // gcm.n.e set to "1" together with a title and body makes Firebase treat the bundle as a
        // notification message.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        return new RemoteMessage(message);
    }

    /** Taps the notification: the screen the app opens with its content intent. */
    private static int screenOpenedBy(Notification notification) {
        // The saved intent is the one wrapped by the notification's PendingIntent; a new
        // MainActivity is started with it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AppHost.waitForTasks();
        return AppHost.currentDestination(opened);
    }

    /** Idles the main looper until the condition holds (pictures load on plain threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit; each round sleeps 10 ms of real time for background
        // threads, then advances the main looper by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The number on the badge drawn over the view (material's BadgeUtils puts it in the view's overlay). */
    private static int badgeNumber(View view) throws ReflectiveOperationException {
        // Reads ViewOverlay's private group and then that group's drawable list; the last drawable
        // is taken as the badge. A view with an empty overlay fails at get(-1).
        Field group = ViewOverlay.class.getDeclaredField("mOverlayViewGroup");
        group.setAccessible(true);
        Object overlay = group.get(view.getOverlay());
        Field drawables = overlay.getClass().getDeclaredField("mDrawables");
        drawables.setAccessible(true);
        List<?> shown = (List<?>) drawables.get(overlay);
        return ((BadgeDrawable) shown.get(shown.size() - 1)).getNumber();
    }

    private static int portraitWidth(Activity activity) {
        Drawable portrait = ((ImageView) activity.findViewById(R.id.doctorPortret)).getDrawable();
        // Returns -1 while the view holds no bitmap drawable, so waitFor() keeps polling.
        return portrait instanceof BitmapDrawable ? ((BitmapDrawable) portrait).getBitmap().getWidth() : -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Columns of the doctor's (id 1) row in the app's settings table, joined with "|". */
    private static String settingsRow(String... columns) {
        // Opens the app's database read-only; the columns come back in the order given, for
        // example 0, 10 and 07:05 become "0|10|07:05".
        String path = RuntimeEnvironment.getApplication().getDatabasePath("gabinet.sqlite3").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.query("settings", columns, "user_id = 1", null, null, null, null)) {
            // Fails the test when user 1 has no settings row.
            assertTrue(c.moveToFirst());
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < columns.length; i++) {
                row.append('|').append(c.getString(i));
            }
            return row.toString();
        }
    }
}
