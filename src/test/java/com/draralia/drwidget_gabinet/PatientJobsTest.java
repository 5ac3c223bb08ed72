/*
 * Drives the patient screens through their views, as a user would. Each test launches the app,
 * logs in under a given login, taps and types, then checks the screen shown, toasts, dialogs, the
 * intents started and the records the server holds. State is shared through the backend and
 * activity fields set by start() and logIn(), so logIn must run before any helper that reads
 * activity. Every action ends in settle(), and waitUntil repeats settle for results that arrive
 * later, such as a search or an eWUŚ lookup. The later tests check the validation, paging and
 * permission rules behind these jobs.
 */
package com.draralia.drwidget_gabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.weldanor.libewusconfig.EwusNavigationUtils;

import io.sentry.SentryEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The patient jobs, each from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {

    /**
     * This field is replaced by each start(). Tests read and edit its tables directly to set up
     * cases on the server side.
     */
    private Backend backend;
    /**
     * This field is null until logIn launches the app; view, text, tap and server all read it.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Each test gets a new server and a forgotten database helper, so nothing one test saves
        // is seen by the next.
        backend = AppHost.start();
        AndroidHttp.install();
    }

    /**
     * The page-size setting is left at its default and inactive patients are hidden.
     */
    private void logIn(String login) {
        logIn(login, null, false);
    }

    /** Launches, logs in, sets the patient list's settings (count null: the default) and opens the list. */
    private void logIn(String login, String count, boolean inactive) {
        activity = AppHost.launch().get();
        AppHost.logIn(activity, login, "test1234");
        // The settings are written after login and before the list is opened, so the list loads
        // with them.
        SharedPreferences.Editor prefs = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE).edit();
        if (count != null) prefs.putString("loaded_patients_count", count);
        // apply() updates the in-memory preferences at once, so the list opened on the next line
        // already sees the values.
        prefs.putBoolean(MenuListener.SHOW_INACTIVE, inactive).apply();
        // Selecting the bottom navigation item opens the patient list, as a tap on it would.
        activity.getNavigation().setSelectedItemId(R.id.patientsBM);
        settle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // This takes the first matching view anywhere in the activity's hierarchy.
        T v = activity.findViewById(id);
        // The message names the id and the current screen, e.g. "no view peselField on
        // patientListFragment", which shows where navigation stopped.
        if (v == null) fail("no view " + activity.getResources().getResourceEntryName(id) + " on " + AppHost.currentScreen(activity));
        return v;
    }

    private String text(int id) {
        // This throws ClassCastException if id is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        // performClick runs the listener at once; settle then lets any load or save it started
        // finish.
        view(id).performClick();
        settle();
    }

    /** Clears the field and types the text key by key, as the field's watchers expect. */
    private void type(int id, String text) {
        TextView field = view(id);
        field.setText("");
        // Appending one character at a time fires the field's watchers once per key. That is how
        // "30001" typed in the address edit ends up shown as "30-001".
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        settle();
    }

    /**
     * AppHost.waitForTasks, again after a pause: a task handed to an idle worker thread can look
     * idle for a moment, and a result may start the next task.
     */
    private static void settle() {
        AppHost.waitForTasks();
        try {
            // The 50 ms pause gives a task just handed to a worker time to show as running before
            // the second wait checks again.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHost.waitForTasks();
    }

    private static void waitUntil(BooleanSupplier done) {
        // The limit is ten seconds of wall time. It is checked only between settles, so one slow
        // settle can run past it before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            settle();
        }
    }

    /** The text of the dialog on screen: the app's info layout, else an AlertDialog's message. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is read, and it must still be showing.
        assertTrue("a dialog", dialog != null && dialog.isShowing());
        TextView text = dialog.findViewById(R.id.dialogText);
        // FragmentDialogUtil layouts carry dialogText. Any other dialog is cast to AlertDialog and
        // its message is read, so a different Dialog type fails the cast.
        return text != null ? text.getText().toString() : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The texts of view textId in each row of the list listId (empty-list footers aside). */
    private List<String> rows(int listId, int textId) {
        ListView list = view(listId);
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter. Unwrapping
        // it counts only data rows, so the empty-list footer is skipped.
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh by the adapter with no recycled view, so the text comes
            // from the data, not from what is laid out on screen.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private List<String> rows() {
        return rows(R.id.listViewPatients, R.id.patientSurnameAndName);
    }

    /** Taps view tapId in the row of list listId whose view textId shows text. */
    private void tapRow(int listId, int textId, String text, int tapId) {
        ListView list = view(listId);
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click goes to a freshly built row, so it works only if the adapter sets the
            // listener in getView. The first row whose text matches is tapped.
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                row.findViewById(tapId).performClick();
                settle();
                return;
            }
        }
        // The failure lists every row's text, which shows a misspelled name or a list that has not
        // loaded.
        fail(text + " not in " + rows(listId, textId));
    }

    private void openPatient(String row) {
        tapRow(R.id.listViewPatients, R.id.patientSurnameAndName, row, R.id.rowPatient);
    }

    /** The patient as the server now holds it. */
    private JSONObject stored(long id) throws Exception {
        // The record is fetched over HTTP, so it shows what the app actually saved, not what the
        // screen displays.
        return server("/secure/api/mobile/patient/" + id + "/");
    }

    private JSONObject server(String path) throws Exception {
        // This needs a logged-in user. The token is the one the app received at login.
        String token = ((Globals) activity.getApplication()).getToken();
        try (InputStream in = new URL(backend.host() + path + "?format=json&oauth_consumer_key=" + token).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private String str(int id) {
        return activity.getString(id);
    }

    @Test
    public void listAndSearch() {
        logIn("lekarz");
        // Login lands on the patient list because logIn selects the patients item.
        assertEquals("patientListFragment", AppHost.currentScreen(activity));
        assertEquals(List.of("Kaczmarek Stanisław", "Shevchenko Olena", "Wiśniewska Katarzyna", "Zając Michał", "Zając Zuzanna"), rows());
        // The count shown matches the five rows listed.
        assertEquals("5", text(R.id.patientCount));
        // The lower-case query still matches capitalised surnames.
        type(R.id.searcherPat, "zając");
        // Search results arrive later, so the test waits for two rows instead of reading the list
        // at once.
        waitUntil(() -> rows().size() == 2);
        assertEquals(List.of("Zając Michał", "Zając Zuzanna"), rows());
    }

    @Test
    public void registrationOpensTheReceptionCard() {
        // Under this login the card is patientDetailsRecepcjaFragment, on which the eWUŚ and
        // e-prescription buttons are GONE.
        logIn("rejestracja");
        openPatient("Wiśniewska Katarzyna");
        assertEquals("patientDetailsRecepcjaFragment", AppHost.currentScreen(activity));
        assertEquals("Wiśniewska Katarzyna", text(R.id.patientName));
        assertEquals("85031212343", text(R.id.pesel));
        assertEquals(View.GONE, view(R.id.goToEwus).getVisibility());
        assertEquals(View.GONE, view(R.id.createERecipe).getVisibility());
    }

    @Test
    public void ewusCheck() {
        logIn("lekarz");
        // the card hands the PESEL (and, if the user agrees, the eWUŚ login) to the eWUŚ app
        openPatient("Zając Michał");
        tap(R.id.goToEwus);
        assertEquals(str(R.string.canWeSendEwusLoggingData), dialogText());
        // Agreeing to send the login while the eWUŚ app is missing leads to the download offer,
        // read here as a plain AlertDialog message.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
        settle();
        assertEquals(str(R.string.NoNeededAppDoYouWantDownload), dialogText());
        // Registering an activity under that package means the second tap starts an activity
        // instead of offering the download.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.draralia.drwidget_ewus", "com.draralia.drwidget_ewus.MainActivity"));
        tap(R.id.goToEwus);
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
        settle();
        Intent ewus = shadowOf(activity).getNextStartedActivity();
        // The intent carries the opened patient's PESEL and a configuration name that contains the
        // login, here ewus_lekarz.
        assertEquals("90072213570", ewus.getStringExtra(EwusNavigationUtils.PATIENT_PESEL));
        assertEquals("ewus_lekarz", ewus.getStringExtra(EwusNavigationUtils.EWUS_CONF_NAME));

        // a new patient's PESEL is looked up in eWUŚ: names, insurance, quarantine
        activity.onBackPressed();
        settle();
        tap(R.id.addPatientBut);
        assertEquals("addPatientStep1Fragment", AppHost.currentScreen(activity));
        type(R.id.peselField, "90072213570");
        // Typing the full PESEL starts the lookup, and nfzState becomes visible only once an
        // answer arrives.
        waitUntil(() -> view(R.id.nfzState).getVisibility() == View.VISIBLE);
        // The names come back upper-case from the lookup, and the birth date is filled in as well.
        assertEquals("MICHAŁ", text(R.id.nameField));
        assertEquals("ZAJĄC", text(R.id.surnameField));
        assertEquals("1990-07-22", text(R.id.birthdateField));
        assertEquals(str(R.string.patientInsuranted), text(R.id.nfzState));
        // The quarantine line joins the string resource and the lookup's description with " - ".
        assertEquals(str(R.string.quarantine) + " - Kwarantanna domowa", text(R.id.quarantinneState));

        type(R.id.peselField, "95123014562");
        // Retyping starts a new lookup. This answer shows patientNotInsuranted and leaves the
        // quarantine line GONE.
        waitUntil(() -> text(R.id.nfzState).equals(str(R.string.patientNotInsuranted)));
        assertEquals("AGNIESZKA", text(R.id.nameField));
        assertEquals(View.GONE, view(R.id.quarantinneState).getVisibility());

        type(R.id.peselField, "92051512344");
        // For a PESEL the lookup does not find, the insurance line is hidden and the lookup's
        // message appears as a toast.
        waitUntil(() -> view(R.id.nfzState).getVisibility() == View.GONE);
        assertEquals("Nie znaleziono osoby w eWUŚ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientDataAndAddressEdit() throws Exception {
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        assertEquals("patientDetailsFragment", AppHost.currentScreen(activity));
        tap(R.id.patientData);
        assertEquals("patientDataFragment", AppHost.currentScreen(activity));
        assertEquals("Katarzyna", text(R.id.nameField));
        assertEquals("Kwiatowa 5 m. 3", text(R.id.residenceStreetField));
        tap(R.id.editContactData);
        type(R.id.phoneEdit, "605000111");
        type(R.id.alterPhoneEdit, "605000222");
        tap(R.id.saveContactEdit);
        // The save reports dataSavedOnServer, and stored(1) then shows both numbers arrived under
        // telephone and second_telephone.
        assertEquals(str(R.string.dataSavedOnServer), ShadowToast.getTextOfLatestToast());
        assertEquals("605000111", stored(1).getString("telephone"));
        assertEquals("605000222", stored(1).getString("second_telephone"));

        tap(R.id.editAddressData);
        type(R.id.cityResEdit, "Kraków");
        type(R.id.postalCodeResEdit, "30001");
        // The postal code typed without a dash is shown as 30-001 by this edit field's formatting.
        assertEquals("30-001", text(R.id.postalCodeResEdit));
        tap(R.id.saveAddressEdit);
        // residence_address holds a path, fetched as its own record.
        JSONObject address = server(stored(1).getString("residence_address"));
        assertEquals("Kraków", address.getString("city"));
        assertEquals("30-001", address.getString("postal_code"));
        // The card shows the new city without being reopened.
        assertEquals("Kraków", text(R.id.residenceCityField));

        // the route needs the location from Google Play services, which this host lacks
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission already granted, the dialog that follows is the Play services one,
        // not a permission notice.
        tap(R.id.residenceShowRoute);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText(), dialogText().contains("Google Play"));
    }

    /** The PESEL check reads what was typed, not the empty field shown before the edit. */
    @Test
    public void peselTypedForAPatientWithoutOneIsSaved() throws Exception {
        logIn("lekarz");
        openPatient("Shevchenko Olena");
        tap(R.id.patientData);
        tap(R.id.editPatientData);
        type(R.id.peselEdit, "92091400124");
        tap(R.id.saveEdit);
        assertEquals(str(R.string.dataSavedOnServer), ShadowToast.getTextOfLatestToast());
        // Record 6, opened here, must hold the typed PESEL, and the data screen shows it after the
        // save.
        assertEquals("92091400124", stored(6).getString("pesel"));
        assertEquals("92091400124", text(R.id.peselField));
    }

    @Test
    public void notes() throws Exception {
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        tap(R.id.notesButton);
        assertEquals("notesFragment", AppHost.currentScreen(activity));
        // The list starts with two notes, in the server's order.
        assertEquals(List.of("Kontakt", "Alergia"), rows(R.id.listViewNotes, R.id.noteTitle));
        tap(R.id.addNoteButton);
        assertEquals("addNoteFragment", AppHost.currentScreen(activity));
        type(R.id.noteTitle, "Kontrola");
        type(R.id.noteTresc, "Kontrola ciśnienia za miesiąc.");
        // The same id, addNoteButton, is the add button on the list and the save button on the
        // form.
        tap(R.id.addNoteButton);
        assertEquals(str(R.string.noteAdded), ShadowToast.getTextOfLatestToast());
        assertEquals("notesFragment", AppHost.currentScreen(activity));
        // The new note is first in the list, with its title and text as typed.
        assertEquals("Kontrola", rows(R.id.listViewNotes, R.id.noteTitle).get(0));
        assertEquals("Kontrola ciśnienia za miesiąc.", rows(R.id.listViewNotes, R.id.noteText).get(0));
    }

    /** A note the server refuses is reported with its author's first name and surname. */
    @Test
    public void refusedNoteIsReportedWithItsAuthor() {
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        tap(R.id.notesButton);
        tap(R.id.addNoteButton);
        type(R.id.noteTitle, "Kontrola");
        type(R.id.noteTresc, "Kontrola ciśnienia za miesiąc.");
        // Removing patient 1 on the server after the form is filled makes the save fail.
        backend.table("patients").removeIf(p -> ((Number) p.get("id")).longValue() == 1);
        // Reports are captured only from this call on, so earlier errors are not counted.
        List<SentryEvent> reports = AppHost.errorReports();
        tap(R.id.addNoteButton);
        LoggedUser user = ((Globals) activity.getApplication()).getLoggedUser();
        // The first report carries the extra "autor notatki", holding the user's first name and
        // surname joined by a space.
        assertEquals(user.getName() + " " + user.getSurname(), reports.get(0).getExtra("autor notatki"));
    }

    @Test
    public void authorizedPersons() throws Exception {
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        tap(R.id.authorized);
        assertEquals("authorizedFragment", AppHost.currentScreen(activity));
        // Each row shows the first name, the surname and the relation in brackets.
        assertEquals(List.of("Jan Wiśniewski [mąż]"), rows(R.id.listViewAuthorized, R.id.authorizedName));

        tap(R.id.addAuthorizedButton);
        type(R.id.nameField, "Ewa");
        type(R.id.surnameField, "Wiśniewska");
        type(R.id.phoneField, "607333444");
        type(R.id.relationField, "córka");
        // addAuthorizedButton again serves as both the list's add button and the form's save
        // button.
        tap(R.id.addAuthorizedButton);
        assertEquals(str(R.string.authorizedAdded), ShadowToast.getTextOfLatestToast());
        assertEquals("authorizedFragment", AppHost.currentScreen(activity));
        assertEquals(List.of("Jan Wiśniewski [mąż]", "Ewa Wiśniewska [córka]"), rows(R.id.listViewAuthorized, R.id.authorizedName));

        tapRow(R.id.listViewAuthorized, R.id.authorizedName, "Ewa Wiśniewska [córka]", R.id.seeAllData);
        assertEquals("editAuthorizedFragment", AppHost.currentScreen(activity));
        tap(R.id.editAuthorizedButton);
        type(R.id.phoneField, "607333555");
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.saveAuthorizedButton);
        // Counting toasts proves the save shows exactly one, not a second on top.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.authorizedChanged), ShadowToast.getTextOfLatestToast());
        // The first person's number is unchanged, and the second's is the edited one.
        assertEquals(List.of("606111222", "607333555"), rows(R.id.listViewAuthorized, R.id.phone));
        // Editing changes the record instead of adding one, so the server still holds two.
        assertEquals(2, stored(1).getJSONArray("authorized_people").length());

        tapRow(R.id.listViewAuthorized, R.id.authorizedName, "Jan Wiśniewski [mąż]", R.id.trashButton);
        assertEquals(str(R.string.deleteAuthorizedQuestion), dialogText());
        // The trash button asks first; only after acceptButton is the person removed, both on
        // screen and on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
        settle();
        assertEquals(List.of("Ewa Wiśniewska [córka]"), rows(R.id.listViewAuthorized, R.id.authorizedName));
        assertEquals(1, stored(1).getJSONArray("authorized_people").length());
    }

    @Test
    public void recognitions() {
        logIn("lekarz");
        openPatient("Kaczmarek Stanisław");
        tap(R.id.recognitions);
        assertEquals("recognitionsFragment", AppHost.currentScreen(activity));
        assertEquals(List.of("I10 Samoistne (pierwotne) nadciśnienie", "E11 Cukrzyca insulinoniezależna"), rows(R.id.listViewRecogn, R.id.icd10codeAndName));
        // Both diagnoses are shown as chronicMain.
        assertEquals(List.of(str(R.string.chronicMain), str(R.string.chronicMain)), rows(R.id.listViewRecogn, R.id.recognType));
    }

    @Test
    public void notificationSettings() throws Exception {
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        tap(R.id.patientInfos);
        assertEquals("patientInfosFragment", AppHost.currentScreen(activity));
        assertTrue(((CompoundButton) view(R.id.powiadomieniaBySmsSwitch)).isChecked());
        assertTrue(((CompoundButton) view(R.id.powiadomieniaByEmailSwitch)).isChecked());
        // The tap saves at once with changesSaved, turning off notification_sms only on the
        // server.
        tap(R.id.powiadomieniaBySmsSwitch);
        assertEquals(str(R.string.changesSaved), ShadowToast.getTextOfLatestToast());
        assertFalse(stored(1).getBoolean("notification_sms"));
        assertTrue(stored(1).getBoolean("notification_email"));
    }

    @Test
    public void addPatientInFourSteps() {
        logIn("lekarz");
        tap(R.id.addPatientBut);
        type(R.id.peselField, "92051512344");
        type(R.id.nameField, "Anna");
        type(R.id.surnameField, "Nowak");
        // The birth date is filled in from the typed PESEL.
        assertEquals("1992-05-15", text(R.id.birthdateField));
        tap(R.id.step2Button);
        assertEquals("addPatientStep2Fragment", AppHost.currentScreen(activity));
        type(R.id.phoneField, "607111222");
        type(R.id.emailField, "anna.nowak@poczta.test");
        tap(R.id.step3Button);
        assertEquals("addPatientStep3Fragment", AppHost.currentScreen(activity));
        type(R.id.resStreetField, "Lipowa");
        type(R.id.resHouseNoField, "12");
        type(R.id.resPostalCodeField, "30-001");
        type(R.id.resCityField, "Kraków");
        ((Spinner) view(R.id.resProvinceSpinner)).setSelection(6);
        ((CompoundButton) view(R.id.theSameCheckbox)).setChecked(true);
        // theSameCheckbox is ticked before step 4, so only the residence address is typed.
        tap(R.id.step4Button);
        assertEquals("addPatientStep4Fragment", AppHost.currentScreen(activity));
        tap(R.id.addPatientButton);
        // Adding opens the new patient's card directly.
        assertEquals("patientDetailsFragment", AppHost.currentScreen(activity));
        assertEquals("Nowak Anna", text(R.id.patientName));
        assertEquals("92051512344", text(R.id.pesel));

        activity.onBackPressed();
        settle();
        type(R.id.searcherPat, "nowak");
        // The search finds the new patient as the only row.
        waitUntil(() -> rows().size() == 1);
        assertEquals(List.of("Nowak Anna"), rows());

        // a child, with the guardian chosen from the facility's list
        tap(R.id.addPatientBut);
        type(R.id.peselField, "19241101245");
        type(R.id.nameField, "Jaś");
        type(R.id.surnameField, "Kaczmarek");
        tap(R.id.step2Button);
        tap(R.id.step3Button);
        ((CompoundButton) view(R.id.homelessCheckbox)).setChecked(true);
        ((CompoundButton) view(R.id.theSameCheckbox)).setChecked(true);
        tap(R.id.step4Button);
        ((CompoundButton) view(R.id.supervisorCheckbox)).setChecked(true);
        // With supervisorCheckbox ticked, step 4 shows a patient list, searched and tapped by the
        // same ids as the main list to choose the guardian.
        type(R.id.searcherPat, "kaczmarek");
        waitUntil(() -> rows().size() == 1);
        openPatient("Kaczmarek Stanisław");
        tap(R.id.addPatientButton);
        assertEquals("patientDetailsFragment", AppHost.currentScreen(activity));
        assertEquals("Kaczmarek Jaś", text(R.id.patientName));
        tap(R.id.patientData);
        // The data screen gives the guardian's name first name first.
        assertEquals("Stanisław Kaczmarek", text(R.id.supervisorNameSurnameField));
        List<Map<String, Object>> patients = backend.table("patients");
        // The last record added holds supervisor.person 3, the id of the guardian chosen.
        assertEquals(3, ((Number) ((Map<?, ?>) patients.get(patients.size() - 1).get("supervisor")).get("person")).intValue());
    }

    @Test
    public void quickAddFromTheVisitForm() {
        logIn("lekarz");
        openPatient("Kaczmarek Stanisław");
        tap(R.id.createVisit);
        assertEquals("addVisitFragment", AppHost.currentScreen(activity));
        // The visit form's addPatient opens the short form.
        tap(R.id.addPatient);
        assertEquals("addPatientFragment", AppHost.currentScreen(activity));
        type(R.id.addPatientName, "Jan");
        type(R.id.addPatientSurname, "Kowalczyk");
        type(R.id.addPatientPhone, "608999000");
        tap(R.id.addPatientButton);
        // Saving returns to the visit form with the new patient filled in, surname first.
        assertEquals("addVisitFragment", AppHost.currentScreen(activity));
        assertEquals("Kowalczyk Jan", text(R.id.patientField));

        activity.getNavigation().setSelectedItemId(R.id.patientsBM);
        settle();
        type(R.id.searcherPat, "kowalczyk");
        waitUntil(() -> rows().size() == 1);
        // The quick-added patient also appears in the server's list.
        assertEquals(List.of("Kowalczyk Jan"), rows());
    }

    @Test
    public void contactPatientAndAuthorizedPerson() {
        // Telephony and CALL_PHONE are granted up front, so the call starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        logIn("lekarz");
        openPatient("Wiśniewska Katarzyna");
        tap(R.id.phoneButton);
        // The phone dialog offers call and SMS; phone_button calls.
        ShadowDialog.getLatestDialog().findViewById(R.id.phone_button).performClick();
        settle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses ACTION_CALL with a tel: URI of the stored number.
        assertEquals("tel:601234567", call.getDataString());

        tap(R.id.emailButton);
        // The mail intent is wrapped in a chooser, so the real one is its EXTRA_INTENT, and the
        // scheme-specific part of its data is the address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("k.wisniewska@poczta.test", mail.getData().getSchemeSpecificPart());

        tap(R.id.authorized);
        tapRow(R.id.listViewAuthorized, R.id.authorizedName, "Jan Wiśniewski [mąż]", R.id.phone);
        // The authorized person's phone opens the same dialog; sms_button sends a chooser wrapping
        // an smsto: intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_button).performClick();
        settle();
        Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:606111222", sms.getDataString());
        // The message body is the smsText resource.
        assertEquals(str(R.string.smsText), sms.getStringExtra("sms_body"));
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void listPagesByTheSettingAndShowsInactivePatientsWhenAsked() {
        // With a page size of 2 and inactive patients shown, the count is 6 and the first page
        // holds two rows, the second marked inactive.
        logIn("lekarz", "2", true);
        assertEquals("6", text(R.id.patientCount));
        assertEquals(List.of("Kaczmarek Stanisław", "Lewandowska Halina"), rows());
        ListView list = view(R.id.listViewPatients);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.patientInactive).getVisibility());
        // Each further page adds two rows, so the list grows from 2 to 4 to 6.
        for (int page = 2; page <= 3; page++) {
            // scrolled to the bottom, the list asks for the next page
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // No real scroll happens, so the listener is called by hand with SCROLL_STATE_IDLE.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
            assertEquals(page * 2, rows().size());
        }
        // The sixth row is the last patient, so all six are loaded.
        assertEquals("Zając Zuzanna", rows().get(5));
    }

    @Test
    public void addingChecksPeselPostalCodeEmailAndRequiredFields() {
        logIn("lekarz");
        tap(R.id.addPatientBut);
        type(R.id.peselField, "85031212344");
        // A bad PESEL is reported while typing, and again when step 2 is tried.
        assertEquals(str(R.string.badPesel), ShadowToast.getTextOfLatestToast());
        tap(R.id.step2Button);
        assertEquals(str(R.string.badPesel), ShadowToast.getTextOfLatestToast());
        type(R.id.peselField, "");
        tap(R.id.step2Button);
        // An empty PESEL gives a different message, peselNoWrite.
        assertEquals(str(R.string.peselNoWrite), ShadowToast.getTextOfLatestToast());
        // an existing patient's PESEL: eWUŚ gives the names, the server refuses the duplicate at the end
        type(R.id.peselField, "85031212343");
        // The lookup filling the first name shows the number was recognised.
        waitUntil(() -> text(R.id.nameField).equals("KATARZYNA"));
        tap(R.id.step2Button);
        type(R.id.emailField, "k.wisniewska@");
        tap(R.id.step3Button);
        // An e-mail with nothing after "@" is refused; an empty one passes, as the next tap opens
        // step 3.
        assertEquals(str(R.string.badEmail), ShadowToast.getTextOfLatestToast());
        type(R.id.emailField, "");
        tap(R.id.step3Button);
        ((CompoundButton) view(R.id.theSameCheckbox)).setChecked(true);
        tap(R.id.step4Button);
        // The street is checked first, before the postal code and the province.
        assertEquals(str(R.string.noStreet), ShadowToast.getTextOfLatestToast());
        type(R.id.resStreetField, "Kwiatowa");
        type(R.id.resHouseNoField, "5");
        type(R.id.resPostalCodeField, "00001");
        type(R.id.resCityField, "Warszawa");
        tap(R.id.step4Button);
        // This form does not add the dash, so "00001" is refused and "00-001" passes.
        assertEquals(str(R.string.badPostalCode), ShadowToast.getTextOfLatestToast());
        type(R.id.resPostalCodeField, "00-001");
        tap(R.id.step4Button);
        assertEquals(str(R.string.noProvince), ShadowToast.getTextOfLatestToast());
        ((Spinner) view(R.id.resProvinceSpinner)).setSelection(7);
        tap(R.id.step4Button);
        tap(R.id.addPatientButton);
        assertEquals("addPatientStep4Fragment", AppHost.currentScreen(activity));
        // The server refuses the duplicate, so the form stays on step 4 and shows the server's
        // message in the dialog.
        assertEquals("Pacjent o podanym numerze PESEL już istnieje", dialogText());

        // The quick-add form is opened straight through the nav graph, with no visit form behind
        // it.
        NavHostFragment.findNavController(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).navigate(R.id.navAddPatient);
        settle();
        type(R.id.addPatientName, "Jan");
        type(R.id.addPatientSurname, "Kowalczyk");
        tap(R.id.addPatientButton);
        // Without a phone the form reports fillAllDatas.
        assertEquals(str(R.string.fillAllDatas), ShadowToast.getTextOfLatestToast());
        type(R.id.addPatientPhone, "12");
        type(R.id.addPatientEmail, "jan@");
        tap(R.id.addPatientButton);
        // The e-mail is checked before the phone, so "jan@" gives badEmail even though the phone
        // "12" is also wrong.
        assertEquals(str(R.string.badEmail), ShadowToast.getTextOfLatestToast());
        type(R.id.addPatientEmail, "");
        tap(R.id.addPatientButton);
        // With the e-mail emptied, the short phone gives goodPhoneNo, and the form stays open.
        assertEquals(str(R.string.goodPhoneNo), ShadowToast.getTextOfLatestToast());
        assertEquals("addPatientFragment", AppHost.currentScreen(activity));
    }

    @Test
    public void contactIsRefusedWithoutTelephonyPermissionOrAddress() {
        logIn("lekarz");
        openPatient("Kaczmarek Stanisław");
        tap(R.id.emailButton);
        // This patient has no e-mail, so only a toast follows.
        assertEquals(str(R.string.noPatientEmail), ShadowToast.getTextOfLatestToast());
        tap(R.id.phoneButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone_button).performClick();
        settle();
        // Without the telephony feature the call is refused with cannotCall.
        assertEquals(str(R.string.cannotCall), dialogText());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap(R.id.phoneButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone_button).performClick();
        settle();
        // With telephony but no permission, the app asks for CALL_PHONE alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.CALL_PHONE), List.of(request.requestedPermissions));
        // The denial is fed back through onRequestPermissionsResult by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(str(R.string.noPermissionToCall), dialogText());
        // After the denial, every queued started intent is checked, and none may be ACTION_CALL.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(next.getAction()));
        }
    }
}
