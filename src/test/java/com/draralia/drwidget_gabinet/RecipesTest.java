/*
 * Robolectric tests that drive MainActivity through its e-prescription flows: prescription orders,
 * three-step creation, editing, deleting, sending the code, repeating from a patient's history,
 * and the checks that refuse bad data. Each test logs in, then moves through screens by clicking
 * views and calling AppHost.waitForTasks after each action. It then asserts on the current
 * navigation destination, the latest toast or dialog, and the rows held in the backend's tables.
 * All helpers share the activity, backend and globals fields that launch() sets before each test.
 * Tests also write into backend rows before logging in, to set up the case they check.
 */
package com.draralia.drwidget_gabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.model.visits.GetVisit;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-prescription jobs from the launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /**
     * A fresh instance is set by launch() for each test, so every helper acts on the current
     * test's activity.
     */
    private MainActivity activity;

    /**
     * Its tables are read to check what the app stored or sent, and written to set up cases such
     * as missing patient data or a removed drug.
     */
    private Backend backend;
    /**
     * The activity's Application cast to Globals; it supplies the token and the prod flag for
     * building URLs, and holds what the app prepares for a new visit.
     */
    private Globals globals;

    /**
     * Starts the backend, then launches MainActivity and keeps its Application; no user is logged
     * in here, so each test picks its own login.
     */
    @Before
    public void launch() throws Exception {
        backend = AppHost.start();
        activity = AppHost.launch().get();
        globals = (Globals) activity.getApplication();
    }

    /**
     * Every test user shares one password; only the login changes, such as lekarz or rejestracja.
     */
    private void logIn(String login) {
        AppHost.logIn(activity, login, "test1234");
    }

    /**
     * Scans the table for the row whose id, read as a Number and widened to long, equals id;
     * Optional.get() throws when no row matches, which fails the test.
     */
    private Map<String, Object> stored(String table, long id) {
        return backend.table(table).stream().filter(x -> ((Number) x.get("id")).longValue() == id).findFirst().get();
    }

    /** Opens a visit's details as the app does after adding or editing one, then its e-prescriptions. */
    private void openRecipesOfVisit(int visitId) {
        // Fills the visit id and session token into the GET_VISIT placeholders, prefixes the base
        // URL chosen by isProd, and runs GetVisit synchronously with a 10000 timeout; it needs a
        // logged-in token, so logIn must come first.
        new GetVisit(activity, globals).startSync(Urls.chooseProperlyCore(globals.isProd()) + Urls.GET_VISIT
                .replace("##VISIT_ID_VALUE##", String.valueOf(visitId)).replace("##TOKEN##", globals.getToken()), 10000);
        AppHost.waitForTasks();
        click(R.id.eRecipe);
        assertEquals(R.id.recipesFragment, screen());
    }

    /**
     * Waiting after the click lets navigation and background work finish before the caller asserts
     * on the screen.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.waitForTasks();
    }

    /**
     * Does not wait; the text is only read when a later next or accept click runs.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Returns the navigation destination id, which tests compare with fragment ids such as
     * R.id.recipesFragment.
     */
    private int screen() {
        return AppHost.currentDestination(activity);
    }

    /**
     * Checks only the most recent toast, so an earlier toast in the same step goes unchecked.
     */
    private void assertToast(int text) {
        assertEquals(string(text), ShadowToast.getTextOfLatestToast());
    }

    /** Types into the drug search of the toolbar and waits for the embedded database's answer. */
    private ListView searchDrug(String name) throws InterruptedException {
        // The drug search uses the toolbar item whose id is searchPatients.
        Menu menu = activity.getToolbar().getMenu();
        ((SearchView) menu.findItem(R.id.searchPatients).getActionView()).setQuery(name, false);
        ListView list = activity.findViewById(R.id.listWithDrugs);
        // Polls at most 500 times with 10 ms sleeps, idling the main looper each time so results
        // are delivered. It stops once the list has a row beyond its footers and the first
        // DrugVersion's name starts with the query; for "Apa" that means a name such as Apap. If
        // no match arrives, the list is returned anyway and later assertions fail.
        for (int i = 0; i < 500 && (list.getAdapter().getCount() == list.getFooterViewsCount()
                || !((DrugVersion) list.getAdapter().getItem(0)).getVersionName().startsWith(name)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** The row at position of a list as the list shows it. */
    private static View row(ListView list, int position) {
        // A new view built by the adapter with no recycled view; clicks on it run the listeners
        // the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view inside a row or dialog and waits. */
    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        AppHost.waitForTasks();
    }

    /** The custom view of the dialog on screen. */
    private static View dialog() {
        // The assertion fails if the latest dialog has already been dismissed; the decor view lets
        // findViewById search the whole dialog window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void recipeOrdersAreListedRejectedAndTurnedIntoVisits() {
        // Runs as lekarz; the order count and the badge on ordersBM must both be two.
        logIn("lekarz");
        click(R.id.ordersBM);
        assertEquals(R.id.recipesOrdersFragment, screen());
        ListView list = activity.findViewById(R.id.recipeList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, activity.getNavigation().getOrCreateBadge(R.id.ordersBM).getNumber());
        View first = row(list, 0);
        assertEquals("Kaczmarek Stanisław", text(first, R.id.patientName));
        assertEquals("Polpril\nBisocard", text(first, R.id.selectedDrugs));
        click(R.id.howItWorks);
        assertEquals(R.id.recipeInstructionFragment, screen());
        // The instruction picture is the second child of topPasek's parent and is matched by the
        // drawable resource it was created from.
        View picture = ((ViewGroup) activity.findViewById(R.id.topPasek).getParent()).getChildAt(1);
        assertEquals(R.drawable.instrukcja, shadowOf(((ImageView) picture).getDrawable()).getCreatedFromResId());
        activity.onBackPressed();
        AppHost.waitForTasks();
        // The list and row are fetched again after going back, since the earlier references came
        // from before the instruction screen was shown.
        list = activity.findViewById(R.id.recipeList);
        first = row(list, 0);

        tap(first, R.id.seeDetails);
        assertEquals(R.id.recipeOrderDetailsFragment, screen());
        click(R.id.rejectRecipeOrder);
        View reject = dialog();
        // The first accept with an empty reason is refused with a toast and the dialog stays, so
        // the same dialog's text field is filled and accepted again.
        tap(reject, R.id.acceptButton);
        assertToast(R.string.writeRemovePowod);
        ((EditText) reject.findViewById(R.id.dialogText)).setText("Proszę zgłosić się na wizytę.");
        tap(reject, R.id.acceptButton);
        View done = dialog();
        assertEquals(string(R.string.rejectNoteSuccessfull), text(done, R.id.dialogText));
        assertEquals("Usunięto", text(done, R.id.dialog_title));
        tap(done, R.id.acceptButton);

        assertEquals(R.id.recipesOrdersFragment, screen());
        list = activity.findViewById(R.id.recipeList);
        // Two orders minus the rejected one leaves one.
        assertEquals(1, list.getAdapter().getCount());
        tap(row(list, 0), R.id.seeDetails);
        // Creating a visit from the order opens addVisit with the order's patient and a fixed note
        // prefilled through Globals.
        click(R.id.createVisit);
        assertEquals(R.id.addVisitFragment, screen());
        assertEquals("Wiśniewska", globals.getPatientToAddVisit().getSurname());
        assertEquals(string(R.string.eRecipeVisitNote), globals.getNoteForNewVisit());
    }

    @Test
    public void eRecipeIsMadeInThreeStepsWithADrugFromTheEmbeddedDatabase() throws Exception {
        logIn("lekarz");
        // Visit 102 is the one whose e-prescriptions the following tests open.
        openRecipesOfVisit(102);
        click(R.id.addRecipeButton);
        assertEquals(R.id.eRecipe1Fragment, screen());
        assertEquals("Michał Zając", text(activity.getWindow().getDecorView(), R.id.patientName));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.departmentData).contains("PWZ 1234567"));
        // The first next leaves step one; the second, on step two with no drug added, is refused
        // with the chooseDrug toast.
        click(R.id.nextButton);
        click(R.id.nextButton);
        assertToast(R.string.chooseDrug);

        click(R.id.addDrugButton);
        assertEquals(R.id.drugListForSelectFragment, screen());
        // A partial name is enough; searchDrug waits until the first result starts with it.
        ListView drugs = searchDrug("Apa");
        View apap = row(drugs, 0);
        assertEquals("Apap", text(apap, R.id.drugName));
        apap.performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.eRecipeAddDrugFragment, screen());
        assertEquals("tabl. powl., 500 mg", text(activity.getWindow().getDecorView(), R.id.kindAndDose));
        type(R.id.dsField, "1 tabletka co 8 godzin");
        click(R.id.acceptButton);
        assertEquals(R.id.eRecipe2Fragment, screen());
        assertEquals(1, ((ListView) activity.findViewById(R.id.drugList)).getAdapter().getCount());

        click(R.id.nextButton);
        assertEquals(R.id.eRecipe3Fragment, screen());
        // Only "certyfikat" is accepted as the certificate password in these tests; "zle" is
        // refused elsewhere.
        type(R.id.passwordField, "certyfikat");
        click(R.id.acceptButton);
        assertEquals(R.id.eRecipeImageFragment, screen());

        // The newest recipes row must carry visit 102, state 3 and the DS text as the first drug's
        // recommendation.
        Map<String, Object> sent = lastRecipe();
        assertEquals(102L, sent.get("visit"));
        assertEquals(3, ((Number) sent.get("state")).intValue());
        assertEquals("1 tabletka co 8 godzin", ((Map<?, ?>) ((List<?>) sent.get("drugs")).get(0)).get("recommendation"));
    }

    /** The row of a created prescription of the visit's list, tapped so that its buttons show. */
    private View createdRecipe(int index) {
        ExpandableListView list = activity.findViewById(R.id.recipeList);
        // Group 1 of the expandable list holds the visit's created prescriptions; clicking the
        // built row shows its action buttons.
        View row = list.getExpandableListAdapter().getChildView(1, index, false, null, list);
        row.performClick();
        return row;
    }

    private Map<String, Object> lastRecipe() {
        // The row appended last, which is the one the latest save produced.
        return backend.table("recipes").get(backend.table("recipes").size() - 1);
    }

    @Test
    public void visitsERecipesAreEditedDeletedPreviewedAndCancelled() {
        logIn("lekarz");
        openRecipesOfVisit(102);
        // Index 1 of the group is a working copy and index 0 a sent prescription with code 7302.
        View copy = createdRecipe(1);
        assertEquals(string(R.string.workingCopy), text(copy, R.id.titleTextType));
        tap(copy, R.id.editOrShowRecipe);
        assertEquals(R.id.eRecipe1Fragment, screen());
        activity.onBackPressed();
        AppHost.waitForTasks();
        // Removing a working copy needs only a confirmation; afterwards the group has one child
        // and recipes row 2 has state 1.
        tap(createdRecipe(1), R.id.removeRecipe);
        tap(dialog(), R.id.acceptButton);
        assertEquals(string(R.string.wcErecipeRemovedSuccess), text(dialog(), R.id.dialogText));
        assertEquals("Usunięto", text(dialog(), R.id.dialog_title));
        tap(dialog(), R.id.acceptButton);
        assertEquals(1, ((ExpandableListView) activity.findViewById(R.id.recipeList)).getExpandableListAdapter().getChildrenCount(1));
        assertEquals(1, ((Number) stored("recipes", 2).get("state")).intValue());

        View sent = createdRecipe(0);
        assertEquals(string(R.string.eRecipePackage) + " (" + string(R.string.code) + ": 7302)", text(sent, R.id.titleTextType));
        tap(sent, R.id.editOrShowRecipe);
        assertEquals(R.id.eRecipeImageFragment, screen());
        activity.onBackPressed();
        AppHost.waitForTasks();
        // Removing a sent prescription asks for the certificate password: an empty field gives a
        // toast and "zle" gives an error dialog while row 3 keeps state 3.
        tap(createdRecipe(0), R.id.removeRecipe);
        View remove = dialog();
        tap(remove, R.id.removeButton);
        assertToast(R.string.dontHavePassword);
        ((EditText) remove.findViewById(R.id.passwordField)).setText("zle");
        tap(remove, R.id.removeButton);
        assertEquals("Nieprawidłowe hasło do certyfikatu", text(dialog(), R.id.dialogText));
        assertEquals(3, ((Number) stored("recipes", 3).get("state")).intValue());
        // The error dialog closed the removal dialog, so the row is tapped again for a new one;
        // the right password then sets row 3 to state 1.
        tap(createdRecipe(0), R.id.removeRecipe);
        remove = dialog();
        ((EditText) remove.findViewById(R.id.passwordField)).setText("certyfikat");
        tap(remove, R.id.removeButton);
        assertEquals(string(R.string.erecipeRemovedSuccess), text(dialog(), R.id.dialogText));
        assertEquals("Usunięto", text(dialog(), R.id.dialog_title));
        assertEquals(1, ((Number) stored("recipes", 3).get("state")).intValue());
    }

    @Test
    public void aPrescriptionsRowShowsItsDateAndItsRealizationDate() {
        // The timestamps are written into the backend row before login so the loaded list shows
        // them; the row gives day, short month and year, then the realization date in brackets.
        stored("recipes", 3).put("date", "2025-03-01T12:00:00");
        stored("recipes", 3).put("delivery_date", "2025-03-04T12:00:00");
        logIn("lekarz");
        openRecipesOfVisit(102);
        assertEquals("01 mar 2025 (" + string(R.string.realizationDate) + " 04 mar 2025)", text(createdRecipe(0), R.id.titleDateCreate));
    }

    /** Opens the PDF of the visit's sent prescription (the first of its list). */
    private void previewSentRecipe() {
        tap(createdRecipe(0), R.id.editOrShowRecipe);
        assertEquals(R.id.eRecipeImageFragment, screen());
    }

    /** Types into the code sending dialog and accepts. */
    private void sendCodeTo(String to) {
        View send = dialog();
        ((EditText) send.findViewById(R.id.dialogText)).setText(to);
        tap(send, R.id.acceptButton);
    }

    @Test
    public void codeGoesBySmsAndEmailAndThePdfIsShown() throws Exception {
        logIn("lekarz");
        openRecipesOfVisit(102);
        previewSentRecipe();
        // The opened fragment's recipe argument holds a file path; its first four bytes must be
        // the PDF signature, showing a real PDF was saved.
        Recipe recipe = activity.getActiveFragment().requireArguments().getParcelable("recipe");
        byte[] pdf = Files.readAllBytes(new File(recipe.getRecipeImage()).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfView).getVisibility());

        click(R.id.sendCodeButton);
        // The SMS dialog is prefilled with the patient's phone number; an empty number is refused
        // with a toast.
        assertEquals("602345678", text(dialog(), R.id.dialogText));
        sendCodeTo("");
        assertToast(R.string.noEmptyPhone);
        sendCodeTo("602345678");
        assertEquals(string(R.string.smsSuccessfull), text(dialog(), R.id.dialogText));
        tap(dialog(), R.id.acceptButton);
        // Accepting the success dialog goes back to the visit's prescription list, so the preview
        // is opened again before sending by email.
        assertEquals(R.id.recipesFragment, screen());

        previewSentRecipe();
        click(R.id.emailSendButton);
        // An address with no domain part is refused with badEmail; a full address is accepted.
        sendCodeTo("michal.zajac");
        assertToast(R.string.badEmail);
        sendCodeTo("michal.zajac@poczta.test");
        assertEquals(string(R.string.emailSuccessfull), text(dialog(), R.id.dialogText));

        // Both sends are recorded in order: the SMS to the phone with the code in its text, then
        // the email.
        List<Map<String, Object>> sent = backend.table("sent_messages");
        assertEquals(2, sent.size());
        assertEquals("602345678", sent.get(0).get("to"));
        assertEquals("Kod recepty: 7302", sent.get(0).get("text"));
        assertEquals("email", sent.get(1).get("channel"));
    }

    /** The patient card from the patient list, then its prescription history. */
    private ListView openHistoryOfPatient(int id) {
        click(R.id.patientsBM);
        ListView patients = activity.findViewById(R.id.listViewPatients);
        int i = 0;
        // There is no bound on the search, so the id must be one of the listed patients.
        while (((Patient) patients.getAdapter().getItem(i)).getId() != id) {
            i++;
        }
        tap(row(patients, i), R.id.rowPatient);
        assertEquals(R.id.patientDetailsFragment, screen());
        click(R.id.recipeHistory);
        assertEquals(R.id.recipesHistoryFragment, screen());
        return activity.findViewById(R.id.recipeList);
    }

    @Test
    public void aPrescriptionOfThePatientsHistoryIsRepeated() {
        logIn("lekarz");
        // Patient 2's history holds one sent prescription, the one with code 7302.
        ListView history = openHistoryOfPatient(2);
        assertEquals(1, history.getAdapter().getCount());
        View sent = row(history, 0);
        assertEquals(string(R.string.eRecipePackage) + " (" + string(R.string.code) + ": 7302)", text(sent, R.id.titleTextType));
        // Clicking the row first shows its buttons, including repeatRecipe.
        sent.performClick();
        tap(sent, R.id.repeatRecipe);
        assertEquals(R.id.eRecipe1Fragment, screen());
        click(R.id.nextButton);
        // Step two starts with the drug copied from the repeated prescription.
        assertEquals(1, ((ListView) activity.findViewById(R.id.drugList)).getAdapter().getCount());
        click(R.id.nextButton);
        type(R.id.passwordField, "certyfikat");
        click(R.id.acceptButton);
        assertEquals(R.id.eRecipeImageFragment, screen());

        Map<String, Object> repeated = lastRecipe();
        // A repeat from history is linked to patient 2 and to no visit, and copies drug 1004 with
        // its dosage text.
        assertEquals(null, repeated.get("visit"));
        assertEquals(2L, repeated.get("patient"));
        assertEquals(3, ((Number) repeated.get("state")).intValue());
        Map<?, ?> drug = (Map<?, ?>) ((List<?>) repeated.get("drugs")).get(0);
        assertEquals(1004L, drug.get("drug"));
        assertEquals("1 x dziennie 1 kapsułka", drug.get("recommendation"));
    }

    /** The dialog's title and text; its OK button is tapped. */
    private String answer() {
        View shown = dialog();
        // Joins title and text with ": ", the form the tests build from two string resources, and
        // then dismisses the dialog.
        String said = text(shown, R.id.dialog_title) + ": " + text(shown, R.id.dialogText);
        tap(shown, R.id.acceptButton);
        return said;
    }

    /** Adds a drug found by name in step 2 with the given quantity and dosage. */
    private void addDrug(String name, String quantity, String ds) throws Exception {
        // Expects to be on step two; it takes the first search result and fills the quantity and
        // DS fields before accepting.
        click(R.id.addDrugButton);
        View found = row(searchDrug(name), 0);
        found.performClick();
        AppHost.waitForTasks();
        type(R.id.iloscField, quantity);
        type(R.id.dsField, ds);
        click(R.id.acceptButton);
    }

    @Test
    public void eRecipeNeedsThePatientsIdBirthDateAndSexAndTheDoctorsPwz() {
        // The empty PWZ of persons row 1 only shows in the last case, where every patient field is
        // intact.
        stored("persons", 1).put("pwz", "");
        logIn("lekarz");
        Map<String, Object> patient = stored("patients", 2);
        // Each case lists patient fields to empty, and answers holds the matching title and text;
        // for example, emptying pesel and identity_num gives noPatientIdErrorTitle with
        // noPeselAndPassport.
        String[][] cases = {{"pesel", "identity_num"}, {"date_of_birth"}, {"sex"}, {}};
        int[][] answers = {{R.string.noPatientIdErrorTitle, R.string.noPeselAndPassport}, {R.string.fillData, R.string.onlyForBirthDataPatients},
                {R.string.fillData, R.string.onlyForSexPatients}, {R.string.noPWZNumber, R.string.pwz}};
        for (int i = 0; i < cases.length; i++) {
            // A copy taken before emptying is restored with putAll after each case, so the next
            // case starts from full data.
            Map<String, Object> kept = new HashMap<>(patient);
            for (String field : cases[i]) {
                patient.put(field, "");
            }
            openRecipesOfVisit(102);
            click(R.id.addRecipeButton);
            assertEquals(string(answers[i][0]) + ": " + string(answers[i][1]), answer());
            assertEquals(R.id.recipesFragment, screen());
            patient.putAll(kept);
        }
        // With only pesel empty and the PWZ still empty, repeating from history is refused with
        // onlyForPeselPatients, and the history screen stays.
        patient.put("pesel", "");
        View sent = row(openHistoryOfPatient(2), 0);
        sent.performClick();
        sent.findViewById(R.id.repeatRecipe).performClick();
        assertEquals(string(R.string.onlyForPeselPatients), answer().split(": ")[1]);
        assertEquals(R.id.recipesHistoryFragment, screen());
    }

    @Test
    public void drugsAreCheckedWhenAddedToStepTwo() throws Exception {
        logIn("lekarz");
        openRecipesOfVisit(102);
        click(R.id.addRecipeButton);
        click(R.id.nextButton);
        // Each entry holds a quantity, a DS text and the name of the expected toast string, looked
        // up with getIdentifier; for example "1" with "abc" gives DSToShoort. The last entry's "x"
        // quantity is checked after the loop as onlyNumbers.
        String[][] refused = {{"", "1 tabletka", "chooseDosage"}, {"1", "", "chooseDS"}, {"1", "abc", "DSToShoort"}, {"x", "2x1", null}};
        click(R.id.addDrugButton);
        row(searchDrug("Apap"), 0).performClick();
        AppHost.waitForTasks();
        for (String[] entry : refused) {
            type(R.id.iloscField, entry[0]);
            type(R.id.dsField, entry[1]);
            click(R.id.acceptButton);
            if (entry[2] != null) {
                assertEquals(string(activity.getResources().getIdentifier(entry[2], "string", activity.getPackageName())), ShadowToast.getTextOfLatestToast());
            }
        }
        assertToast(R.string.onlyNumbers);
        assertEquals(R.id.eRecipe2Fragment, screen());
        // Choosing Apap again opens the duplicate dialog; Sevredol is refused with
        // noMorePsychotropes while Apap is on the prescription.
        click(R.id.addDrugButton);
        row(searchDrug("Apap"), 0).performClick();
        assertEquals(string(R.string.thisDrugIsOnRecipe), text(dialog(), R.id.dialogText));
        answer();
        row(searchDrug("Sevredol"), 0).performClick();
        assertEquals(string(R.string.noMorePsychotropes), answer().split(": ")[1]);
        activity.onBackPressed();
        AppHost.waitForTasks();
        // Four more drugs make five rows; the next addDrug click is refused with max5drugs before
        // the search opens.
        for (String name : new String[]{"Amotaks", "Polpril", "Bisocard", "Ibuprom"}) {
            addDrug(name, "1", "1 x dziennie");
        }
        assertEquals(5, ((ListView) activity.findViewById(R.id.drugList)).getAdapter().getCount());
        click(R.id.addDrugButton);
        assertToast(R.string.max5drugs);
    }

    @Test
    public void aPsychotropeStandsAloneOnAnRpwPrescription() throws Exception {
        logIn("lekarz");
        openRecipesOfVisit(102);
        click(R.id.addRecipeButton);
        click(R.id.nextButton);
        click(R.id.addDrugButton);
        row(searchDrug("Sevredol"), 0).performClick();
        AppHost.waitForTasks();
        // A psychotrope shows a warning and leaves the quantity empty; accepting it sets the type
        // spinner to RPW with a toast, and any further drug is then refused.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.psychotropeWarning).getVisibility());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.iloscField));
        type(R.id.iloscField, "1");
        type(R.id.dsField, "1 tabletka co 12 godzin");
        click(R.id.acceptButton);
        assertToast(R.string.psychotropeRpw);
        assertEquals(string(R.string.rpw), ((Spinner) activity.findViewById(R.id.recipeType)).getSelectedItem());
        click(R.id.addDrugButton);
        assertEquals(string(R.string.noMorePsychotropes), answer().split(": ")[1]);
    }

    @Test
    public void stepThreeNeedsTheCertificatePasswordAndDrugsTheServerKnows() throws Exception {
        logIn("lekarz");
        openRecipesOfVisit(102);
        click(R.id.addRecipeButton);
        click(R.id.nextButton);
        addDrug("Euthyrox", "1", "1 tabletka rano");
        click(R.id.nextButton);
        // Accepting with no password gives a toast; "zle" gives an error dialog and leaves the
        // newest recipes row at state 2; the right password moves it to state 3.
        click(R.id.acceptButton);
        assertToast(R.string.dontHavePassword);
        type(R.id.passwordField, "zle");
        click(R.id.acceptButton);
        assertTrue(answer().endsWith("Nieprawidłowe hasło do certyfikatu"));
        assertEquals(2, ((Number) lastRecipe().get("state")).intValue());
        type(R.id.passwordField, "certyfikat");
        click(R.id.acceptButton);
        assertEquals(R.id.eRecipeImageFragment, screen());
        assertEquals(3, ((Number) lastRecipe().get("state")).intValue());

        // The count is kept, then drug 1006 is removed from the backend. The same flow must then
        // stop on step three with two toasts and no new recipes row.
        int recipes = backend.table("recipes").size();
        backend.table("drugs").removeIf(d -> ((Number) d.get("id")).intValue() == 1006);
        openRecipesOfVisit(102);
        click(R.id.addRecipeButton);
        click(R.id.nextButton);
        addDrug("Euthyrox", "1", "1 tabletka rano");
        click(R.id.nextButton);
        type(R.id.passwordField, "certyfikat");
        click(R.id.acceptButton);
        // the step's message on the missing working copy, then the create task's own
        assertTrue(ShadowToast.showedToast(string(R.string.erecipeUnknownError)));
        assertToast(R.string.unknown_error);
        assertEquals(R.id.eRecipe3Fragment, screen());
        assertEquals(recipes, backend.table("recipes").size());
    }

    @Test
    public void recipeOrdersAreRefusedToWhoDoesNotPrescribe() {
        // The rejestracja user is refused the orders screen with an error dialog.
        logIn("rejestracja");
        click(R.id.ordersBM);
        assertEquals(string(R.string.thereIsAnError) + ": " + string(R.string.erecipeOrderUnauth), answer());
    }

}
