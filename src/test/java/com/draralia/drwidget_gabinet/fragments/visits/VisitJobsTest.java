/*
 * Exercises the visit screens of MainActivity under Robolectric against the Backend that
 * AppHost.start() gives before each test, kept in backend so tests can read and change its tables.
 * Each test logs in as "lekarz" or "rejestracja" and then works only through the current
 * navigation fragment returned by screen(). It clicks views by id and taps visit tiles located by
 * drawing the tiles drawable and reading its visits by reflection. Calendar cells are found by
 * date, list rows are bound straight from the unwrapped adapter, and dialogs and toasts are read
 * through Robolectric shadows. Every action helper ends with AppHost.waitForTasks(), so
 * asynchronous loads finish before the next lookup.
 */
package com.draralia.drwidget_gabinet.fragments.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.AppHost;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.VisitSquareElement;
import com.draralia.drwidget_gabinet.views.VisitsCountSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.threeten.bp.LocalDate;

/**
 * The visit jobs from the launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

    /**
     * Replaced by logIn and again when a test relaunches, so every helper works on the latest
     * activity.
     */
    private MainActivity app;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Started before each test and kept so tests can read and change its tables.
        backend = AppHost.start();
    }

    /**
     * Launches a new activity and logs in with the password every test user shares here; each test
     * calls this first.
     */
    private void logIn(String login) {
        app = AppHost.launch().get();
        AppHost.logIn(app, login, "test1234");
    }

    private Fragment screen() {
        // The primary navigation fragment of the nav host's child manager is the screen now shown.
        // text, click and view look ids up only inside its view, so ids of other screens are not
        // found.
        NavHostFragment host = (NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String text(int id) {
        // requireView throws when the current screen has no view.
        return ((TextView) screen().requireView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen().requireView().findViewById(id).performClick();
        // Waiting after the click lets the work the click starts finish before the caller asserts.
        AppHost.waitForTasks();
    }

    /** Draws the tiles as the screen would and gives the texts drawn there, each followed by "|". */
    private String drawnTexts() {
        ImageView tiles = screen().requireView().findViewById(R.id.visitTiles);
        // Laying out and drawing at a fixed 1080 by 4000 gives the drawable a size to draw in.
        // ShadowCanvas records each drawn text, and the '|' after each lets callers match whole
        // texts such as "|08:00-08:15|".
        tiles.layout(0, 0, 1080, 4000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 4000, Bitmap.Config.ARGB_8888));
        tiles.draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.append(drawn.getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    /** Draws the tiles as the screen would and gives the visits drawn there. */
    @SuppressWarnings("unchecked")
    private List<Visit> shownVisits() throws Exception {
        // Drawn first, so the list read is the one a draw at this layout produced, which tapTile's
        // coordinates refer to.
        drawnTexts();
        ImageView tiles = screen().requireView().findViewById(R.id.visitTiles);
        // The drawable's private visits field is read by reflection.
        Field shown = tiles.getDrawable().getClass().getDeclaredField("visits");
        shown.setAccessible(true);
        return (List<Visit>) shown.get(tiles.getDrawable());
    }

    private Visit shownVisit(int visitId) throws Exception {
        for (Visit visit : shownVisits()) {
            if (visit.getVisitId() == visitId) {
                return visit;
            }
        }
        throw new AssertionError("no tile of visit " + visitId);
    }

    /** Taps the middle of the given visit's tile. */
    private void tapTile(int visitId) throws Exception {
        VisitSquareElement tile = shownVisit(visitId).getDimension();
        // Taps the tile's centre: a tile with left 100 and right 500 is tapped at x 300, and
        // likewise for y.
        tap(view(R.id.visitTiles), (tile.getLeft() + tile.getRight()) / 2, (tile.getTop() + tile.getBottom()) / 2);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and dispatched straight to the view,
        // make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.waitForTasks();
    }

    /** The month calendar's cell of a day; a day of the month before or after is reached by its arrow. */
    private TextView calendarDay(LocalDate day) {
        ViewGroup calendar = screen().requireView().findViewById(R.id.calendar);
        LocalDate shown = null;
        // Week rows start at child 2. Child 0 is the month header, whose children 0 and 2 are
        // clicked below as the previous and next arrows.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                CalendarDay tag = (CalendarDay) week.getChildAt(i).getTag();
                // Only cells at full alpha count as days of the shown month; shown ends as the
                // last such date seen.
                if (week.getChildAt(i).getAlpha() == 1F) {
                    shown = tag.getDate();
                    if (tag.getDate().equals(day)) {
                        return (TextView) week.getChildAt(i);
                    }
                }
            }
        }
        // When the day is missing but lies exactly one month from the shown month, one arrow is
        // clicked and the search repeats. For example, shown in May with day 3 June gives a
        // difference of 1 and the next arrow, child 2. Two or more months away, or with no
        // full-alpha cell, the search fails.
        if (shown != null && Math.abs(day.withDayOfMonth(1).until(shown.withDayOfMonth(1)).toTotalMonths()) == 1) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(day.isAfter(shown) ? 2 : 0).performClick();
            AppHost.waitForTasks();
            return calendarDay(day);
        }
        throw new AssertionError("no calendar cell " + day);
    }

    private static boolean marked(TextView day) {
        // A day is marked when its text carries at least one VisitsCountSpan.
        return ((Spanned) day.getText()).getSpans(0, day.length(), VisitsCountSpan.class).length > 0;
    }

    private ListView list() {
        return screen().requireView().findViewById(R.id.listViewVisits);
    }

    private String row(int position) {
        ListView list = list();
        StringBuilder texts = new StringBuilder();
        // Binds a fresh row view with no convert view, so the texts are those the adapter sets for
        // that position.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Only visible TextViews add text, each followed by '|', so adjacent fields read as
        // "8:00|12:00". Groups are walked depth-first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View view(int id) {
        return screen().requireView().findViewById(id);
    }

    /** Taps the row (or the row's child view) at a list position, as the adapter binds it. */
    private void clickRow(int listId, int position, int childId) {
        ListView list = (ListView) view(listId);
        // The position counts in the unwrapped adapter, so header rows don't shift it. The row is
        // bound fresh rather than taken from the screen, and clicking it runs the listeners the
        // adapter set. A childId of 0 means the whole row.
        View row = rows(listId).getView(position, null, list);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        AppHost.waitForTasks();
    }

    /** The list's own adapter, without the header or footer views the screen adds. */
    private ListAdapter rows(int listId) {
        ListAdapter adapter = ((ListView) view(listId)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The dialog on screen that holds the view (progress dialogs come and go over it). */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Looks newest first and skips dismissed dialogs, so the most recent open dialog holding
        // the id wins even while older ones are still listed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog on screen with " + id);
    }

    private static Dialog dialog() {
        // The common message and input dialogs are found by their dialogText field.
        return dialogWith(R.id.dialogText);
    }

    private static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.dialogText)).getText().toString();
    }

    private static void dialogButton(int id) {
        dialog().findViewById(id).performClick();
        AppHost.waitForTasks();
    }

    /** Sets the time on the time picker that is open and confirms it. */
    private static void pickTime(int hour, int minute) {
        // Assumes the latest dialog is the picker that the preceding click opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitForTasks();
    }

    /** Waits until a list of the screen has rows (a search or a load has answered). */
    private void waitForRows(int listId) throws InterruptedException {
        // Makes at most 100 tries 50 ms apart, about five seconds. On timeout it returns quietly,
        // and the caller's next lookup fails instead.
        for (int i = 0; i < 100 && rows(listId).getCount() == 0; i++) {
            Thread.sleep(50);
            AppHost.waitForTasks();
        }
    }

    /** The position of the first row of a list that shows the text. */
    private int rowWith(int listId, String text) {
        ListView list = (ListView) view(listId);
        // Searches the unwrapped adapter, so the position fits clickRow and rows().getView.
        for (int i = 0; i < rows(listId).getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(rows(listId).getView(i, null, list), texts);
            if (texts.toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The visit as the backend stand-in holds it. */
    private Map<String, Object> serverVisit(long id) {
        // The id is compared with equals on a boxed long, so it matches only a stored Long. No
        // match makes get() throw NoSuchElementException.
        return backend.table("visits").stream().filter(v -> v.get("id").equals(id)).findFirst().get();
    }

    /** Searches an ICD-10 code from the go-through screen and picks the first hit. */
    private void pickIcd10(String code) throws InterruptedException {
        click(R.id.addIcd10);
        ((TextView) view(R.id.searcherIcd)).setText(code);
        // Typing into the search field starts the search; after the rows arrive, row 0 is the
        // first hit.
        waitForRows(R.id.listViewIcd10);
        clickRow(R.id.listViewIcd10, 0, 0);
    }

    /** Types a patient's name into the search of the add-visit patient list and picks the first hit. */
    private void pickPatient(String surname) throws InterruptedException {
        click(R.id.patientField);
        ((TextView) view(R.id.searcherPat)).setText(surname);
        waitForRows(R.id.listViewPatients);
        // The first row's rowPatient child is clicked, not the row itself.
        clickRow(R.id.listViewPatients, 0, R.id.rowPatient);
    }

    @Test
    public void tilesShowTheDaysVisitsAndOpenOne() throws Exception {
        logIn("lekarz");
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(app));
        assertEquals("4", text(R.id.visitCount));
        assertEquals(4, shownVisits().size()); // each visit of the day once
        LocalDate today = LocalDate.now();
        // Today has visits, so its cell is marked; two days ahead has none.
        assertTrue(marked(calendarDay(today)));
        assertFalse(marked(calendarDay(today.plusDays(2))));
        LocalDate monthAgo = today.minusDays(30);
        ViewGroup monthHeader = (ViewGroup) ((ViewGroup) view(R.id.calendar)).getChildAt(0);
        if (monthAgo.getMonthValue() != today.getMonthValue()) { // the month before: "<", and back: ">"
            monthHeader.getChildAt(0).performClick();
            AppHost.waitForTasks();
            assertTrue(marked(calendarDay(monthAgo)));
            monthHeader.getChildAt(2).performClick();
            AppHost.waitForTasks();
        }
        String office = app.getString(R.string.officeComma) + " Gabinet 1|";
        // ISO day values 1 to 5 are Monday to Friday, so weekday is true only on those.
        boolean weekday = today.getDayOfWeek().getValue() < 6;
        String tiles = drawnTexts();
        assertTrue(tiles, tiles.contains("|08:00-08:15|") && tiles.contains(office) == weekday);
        LocalDate other = today.withDayOfMonth(1);
        // Walks from the 1st to the first day whose weekday status is the opposite of today's: at
        // most two days ahead for a weekday and five for a weekend day, so it stays in this month.
        while (other.getDayOfWeek().getValue() < 6 == weekday) {
            other = other.plusDays(1);
        }
        calendarDay(other).performClick(); // a weekday has the office hours, a weekend none
        AppHost.waitForTasks();
        tiles = drawnTexts();
        // On that day the office line must show exactly when today's did not.
        assertEquals(tiles, !weekday, tiles.contains(office));
        calendarDay(today).performClick();
        AppHost.waitForTasks();
        tapTile(101);
        assertEquals(R.id.visitDetailsFragment, AppHost.currentDestination(app));
        assertEquals("Pierwsza wizyta", text(R.id.visitNote));
        app.onBackPressed(); // back on the tiles, the count is still the day's visits
        AppHost.waitForTasks();
        assertEquals("4", text(R.id.visitCount));
    }

    @Test
    public void listOfTheDayIsKeptAndMovesBetweenDays() {
        logIn("lekarz");
        ((CompoundButton) screen().requireView().findViewById(R.id.changeView)).setChecked(true);
        AppHost.waitForTasks();
        assertEquals(R.id.visitListFragment, AppHost.currentDestination(app));
        assertEquals(4, list().getCount());
        assertTrue(row(0), row(0).contains("Wiśniewska Katarzyna"));
        calendarDay(LocalDate.now().plusDays(1)).performClick();
        AppHost.waitForTasks();
        assertEquals(1, list().getCount());
        assertTrue(row(0), row(0).contains("11:00"));
        calendarDay(LocalDate.now().plusDays(2)).performClick();
        AppHost.waitForTasks();
        assertEquals(1, list().getCount());
        assertTrue(row(0), row(0).contains("8:00|12:00"));
        // After finishing and relaunching, the list opens again, so the chosen view outlasts the
        // activity.
        app.finish();
        app = AppHost.launch().get();
        assertEquals(R.id.visitListFragment, AppHost.currentDestination(app));
    }

    @Test
    public void addedVisitShowsOnItsDay() throws Exception {
        logIn("lekarz");
        click(R.id.addVisitButton);
        assertEquals(R.id.addVisitFragment, AppHost.currentDestination(app));
        pickPatient("Kaczmarek");
        click(R.id.officeField);
        // The office is picked by position, row 1; the specialty and the visit type are picked by
        // their text.
        clickRow(R.id.listViewOffices, 1, 0);
        click(R.id.specField);
        clickRow(R.id.listViewSpecs, rowWith(R.id.listViewSpecs, "Choroby wewnętrzne"), 0);
        click(R.id.typeField);
        waitForRows(R.id.listViewType);
        ListView types = (ListView) view(R.id.listViewType);
        // The checkbox is checked on a freshly bound row view, which reaches the screen through
        // the listener the adapter attached; addType then confirms the types.
        View type = rows(R.id.listViewType).getView(rowWith(R.id.listViewType, "Wizyta kontrolna"), null, types);
        ((CompoundButton) type.findViewById(R.id.typeNameBox)).setChecked(true);
        click(R.id.addType);
        click(R.id.visitStartFieldHour);
        pickTime(14, 0);
        click(R.id.addVisitButton);
        assertEquals(app.getString(R.string.visitAdded), dialogText());
        dialogButton(R.id.acceptButton);
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(app));
        assertEquals("5", text(R.id.visitCount));
        // The fifth visit in the drawable's list is the added one. substring(0, 5) keeps only
        // hours and minutes.
        Visit added = shownVisits().get(4);
        assertEquals("14:00", added.getTimeFrom().substring(0, 5));
        assertEquals("Kaczmarek", added.getPatient().getSurname());
        assertEquals("Wizyta kontrolna", added.getVisitTypes().get(0).getName());
    }

    @Test
    public void detailsShowTheVisit() throws Exception {
        logIn("lekarz");
        tapTile(101);
        assertEquals("Zatwierdzona", text(R.id.visitState));
        assertEquals("Gabinet 1", text(R.id.office));
        assertEquals("Porada lekarska", text(R.id.type));
        assertTrue(text(R.id.patientNameForVisit), text(R.id.patientNameForVisit).contains("Wiśniewska"));
        assertTrue(text(R.id.visitTimeFromDet), text(R.id.visitTimeFromDet).contains("08:00"));
    }

    /** A patient the server no longer gives leaves the visit's own copy on the details screen. */
    @Test
    public void detailsKeepTheVisitsPatientWhenItCannotBeFetched() throws Exception {
        logIn("lekarz");
        // Patient 1 is removed from the backend before the details load. The id is read as a
        // Number so any integral type stored matches.
        backend.table("patients").removeIf(p -> ((Number) p.get("id")).longValue() == 1);
        tapTile(101);
        assertTrue(text(R.id.patientNameForVisit), text(R.id.patientNameForVisit).contains("Wiśniewska"));
        click(R.id.cancelVisit);
        // The cancel dialog must still name the patient, taken from the visit's own data.
        assertTrue(dialogText(), dialogText().contains("Katarzyna Wiśniewska"));
    }

    @Test
    public void newTermIsStoredAndShown() throws Exception {
        logIn("lekarz");
        tapTile(101);
        click(R.id.changeVisitButt);
        assertEquals(R.id.editVisitFragment, AppHost.currentDestination(app));
        click(R.id.visitStartFieldHour);
        // 13:00 replaces the 08:00 start, and the tile must show it after going back.
        pickTime(13, 0);
        click(R.id.editVisitButton);
        assertEquals(app.getString(R.string.visitEdited), dialogText());
        dialogButton(R.id.acceptButton);
        app.onBackPressed();
        AppHost.waitForTasks();
        assertEquals("13:00", shownVisit(101).getTimeFrom().substring(0, 5));
    }

    @Test
    public void cancelledVisitStaysCancelled() throws Exception {
        logIn("lekarz");
        tapTile(101);
        click(R.id.cancelVisit);
        dialogButton(R.id.acceptButton);
        assertEquals("Anulowana", text(R.id.visitState));
        // A second cancel on the now cancelled visit is refused with a toast, and the state stays.
        click(R.id.cancelVisit);
        assertEquals(app.getString(R.string.cannotCancel), ShadowToast.getTextOfLatestToast());
        app.onBackPressed();
        AppHost.waitForTasks();
        assertEquals("Anulowana", shownVisit(101).getState());
    }

    @Test
    public void noteIsSaved() throws Exception {
        logIn("lekarz");
        tapTile(101);
        click(R.id.editNoteButton);
        ((TextView) dialog().findViewById(R.id.dialogText)).setText("Kontrola za tydzień");
        // The note was typed straight into the dialog's dialogText field before accepting.
        dialogButton(R.id.acceptButton);
        assertEquals(app.getString(R.string.editedNoteSaved), ShadowToast.getTextOfLatestToast());
        assertEquals("Kontrola za tydzień", text(R.id.visitNote));
        app.onBackPressed();
        AppHost.waitForTasks();
        assertEquals("Kontrola za tydzień", shownVisit(101).getVisitNote());
    }

    @Test
    public void goThroughWithIcd10AndTemplate() throws Exception {
        logIn("lekarz");
        tapTile(102);
        click(R.id.interview);
        assertEquals(R.id.goThroughVisitFragment, AppHost.currentDestination(app));
        assertEquals("Kaszel od tygodnia.", text(R.id.interviewField));
        // M54.5 is picked first and R51 second. The first picked code comes back as main and the
        // others as associated.
        pickIcd10("M54.5");
        pickIcd10("R51");
        assertEquals(R.id.goThroughVisitFragment, AppHost.currentDestination(app));
        click(R.id.examinationSzablon);
        waitForRows(R.id.listViewTemplate);
        // Row 0 of the template list is applied and confirmed. It appends to the interview text
        // and adds one more ICD-10 code, three in all.
        clickRow(R.id.listViewTemplate, 0, 0);
        dialogButton(R.id.acceptButton);
        assertEquals(R.id.goThroughVisitFragment, AppHost.currentDestination(app));
        assertTrue(text(R.id.interviewField), text(R.id.interviewField).startsWith("Kaszel od tygodnia. Od 3 dni katar"));
        assertEquals(3, rows(R.id.listViewIcd10).getCount());
        click(R.id.saveVisButton);
        assertEquals(app.getString(R.string.dataSavedOnServer), ShadowToast.getTextOfLatestToast());
        Map<Object, Object> kinds = new TreeMap<>(); // ICD-10 id (1 J06.9 of the template, 7 M54.5, 9 R51) -> kind
        for (Object r : (List<?>) serverVisit(102).get("recognitions")) {
            kinds.put(((Map<?, ?>) r).get("icd10"), ((Map<?, ?>) r).get("type"));
        }
        String main = app.getString(R.string.mainNoChronic), associated = app.getString(R.string.associateNoChronic);
        // The TreeMap orders the keys, so toString is stable and compares against the app's own
        // strings for the two kinds.
        assertEquals("{1=" + associated + ", 7=" + main + ", 9=" + associated + "}", kinds.toString());
        assertEquals(R.id.visitDetailsFragment, AppHost.currentDestination(app));
        app.onBackPressed();
        AppHost.waitForTasks();
        // Reopening from the tiles checks that the examination text and the three codes survive
        // leaving the screen.
        tapTile(102);
        click(R.id.interview);
        assertTrue(text(R.id.examinationField), text(R.id.examinationField).startsWith("Gardło zaczerwienione"));
        assertEquals(3, rows(R.id.listViewIcd10).getCount());
    }

    /** Deleting the main ICD-10 code makes the next one main, and a chronic one stays chronic. */
    @Test
    public void deletingTheMainIcd10PromotesTheNextWithItsChronicFlag() throws Exception {
        logIn("lekarz");
        tapTile(102);
        click(R.id.interview);
        pickIcd10("M54.5");
        pickIcd10("R51");
        Spinner state = rows(R.id.listViewIcd10).getView(rowWith(R.id.listViewIcd10, "R51"), null, (ListView) view(R.id.listViewIcd10)).findViewById(R.id.icd10state);
        // The listener is called directly with the position equal to ASSOCIATE_CHRONIC's ordinal,
        // so this relies on the spinner's items following the enum's order.
        state.getOnItemSelectedListener().onItemSelected(state, null, Icd10States.ASSOCIATE_CHRONIC.ordinal(), 0);
        // Clicking the M54.5 row's kosz child deletes that code.
        clickRow(R.id.listViewIcd10, rowWith(R.id.listViewIcd10, "M54.5"), R.id.kosz);
        // Read from the visit being edited, held by Globals and keyed by code. Map.of compares by
        // contents, so exactly one entry must remain: R51 with MAIN_CHRONIC.
        Map<String, Icd10States> kinds = new TreeMap<>();
        ((Globals) app.getApplication()).getActualVisitDetails().getRecognitions().forEach((icd10, kind) -> kinds.put(icd10.getCode(), kind));
        assertEquals(Map.of("R51", Icd10States.MAIN_CHRONIC), kinds);
    }

    @Test
    public void endVisitAfterTheWarnings() throws Exception {
        logIn("lekarz");
        tapTile(102);
        click(R.id.endAndSendVisit);
        Dialog warnings = dialogWith(R.id.warningList);
        // Five warnings are listed, and endVisit in the same dialog ends the visit anyway.
        assertEquals(5, ((ListView) warnings.findViewById(R.id.warningList)).getAdapter().getCount());
        warnings.findViewById(R.id.endVisit).performClick();
        AppHost.waitForTasks();
        assertEquals(app.getString(R.string.dataSavedOnServer), ShadowToast.getTextOfLatestToast());
        assertEquals("Zakończona", text(R.id.visitState));
        app.onBackPressed();
        AppHost.waitForTasks();
        assertEquals("Zakończona", shownVisit(102).getState());
    }

    @Test
    public void approveReservation() throws Exception {
        logIn("lekarz");
        Globals globals = (Globals) app.getApplication();
        // One reservation is pending at log in. Approving it must drop the count to zero both in
        // the list and in Globals.
        assertEquals(1, globals.getReservationsCount());
        app.getToolbar().findViewById(R.id.reservationButton).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.reservationFragment, AppHost.currentDestination(app));
        waitForRows(R.id.reservationList);
        clickRow(R.id.reservationList, 0, R.id.acceptVisit);
        dialogButton(R.id.acceptButton);
        assertEquals(0, rows(R.id.reservationList).getCount());
        assertEquals(0, globals.getReservationsCount());
        app.onBackPressed();
        AppHost.waitForTasks();
        // The approved reservation is visit 105, on tomorrow's tiles.
        calendarDay(LocalDate.now().plusDays(1)).performClick();
        AppHost.waitForTasks();
        assertEquals("Zatwierdzona", shownVisit(105).getState());
    }

    /** The drawables drawn over the view (material's BadgeUtils puts a badge in the view's overlay). */
    private static List<?> overlaid(View view) throws ReflectiveOperationException {
        // Reads the private mOverlayViewGroup of the view's overlay, then that group's private
        // mDrawables list, by reflection.
        Field group = ViewOverlay.class.getDeclaredField("mOverlayViewGroup");
        group.setAccessible(true);
        Object overlay = group.get(view.getOverlay());
        Field drawables = overlay.getClass().getDeclaredField("mDrawables");
        drawables.setAccessible(true);
        return (List<?>) drawables.get(overlay);
    }

    @Test
    public void approvingTheLastReservationTakesTheBadgeOffTheButton() throws Exception {
        logIn("lekarz");
        ImageButton button = app.getToolbar().findViewById(R.id.reservationButton);
        // The button has one overlay drawable while a reservation is pending and none once the
        // last one is approved.
        assertEquals(1, overlaid(button).size());
        button.performClick();
        AppHost.waitForTasks();
        waitForRows(R.id.reservationList);
        clickRow(R.id.reservationList, 0, R.id.acceptVisit);
        dialogButton(R.id.acceptButton);
        app.onBackPressed();
        AppHost.waitForTasks();
        assertEquals(0, overlaid(button).size());
    }

    @Test
    public void patientsVisitHistory() throws Exception {
        logIn("lekarz");
        tapTile(101);
        click(R.id.gotoPatientCard);
        click(R.id.visitHistory);
        assertEquals(R.id.visitHistoryFragment, AppHost.currentDestination(app));
        waitForRows(R.id.listViewVisitHistory);
        // The patient of visit 101 has two visits in the history. The first row's background child
        // opens that visit's details.
        assertEquals(2, rows(R.id.listViewVisitHistory).getCount());
        clickRow(R.id.listViewVisitHistory, 0, R.id.background);
        assertEquals(R.id.visitDetailsFragment, AppHost.currentDestination(app));
        assertEquals("Zakończona", text(R.id.visitState));
    }

    @Test
    public void registrationPicksAWorker() throws Exception {
        logIn("rejestracja");
        click(R.id.changeWorker);
        assertEquals(R.id.workerListFragment, AppHost.currentDestination(app));
        waitForRows(R.id.listViewWorkers);
        // Registration then sees Nowak Ewa's day: one visit, 108, with its patient.
        clickRow(R.id.listViewWorkers, rowWith(R.id.listViewWorkers, "Nowak Ewa"), 0);
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(app));
        assertEquals("1", text(R.id.visitCount));
        assertEquals("Zając Zuzanna", shownVisit(108).getPatient().getSurname() + " " + shownVisit(108).getPatient().getName());
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void addVisitRefusesMissingDataBadTimesAndAsksOnABusyOffice() throws Exception {
        logIn("lekarz");
        click(R.id.addVisitButton);
        // Pressing add on an empty form gives fillAllDatas. Opening the types before an office is
        // chosen gives chooseOffice.
        click(R.id.addVisitButton);
        assertEquals(app.getString(R.string.fillAllDatas), ShadowToast.getTextOfLatestToast());
        click(R.id.typeField);
        assertEquals(app.getString(R.string.chooseOffice), ShadowToast.getTextOfLatestToast());
        pickPatient("Kaczmarek");
        click(R.id.officeField);
        clickRow(R.id.listViewOffices, 0, 0);
        click(R.id.visitStartFieldHour);
        pickTime(15, 0);
        click(R.id.visitEndFieldHour);
        // An end of 14:00 against a start of 15:00 is rejected in a dialog as soon as it is
        // picked.
        pickTime(14, 0);
        assertEquals(app.getString(R.string.tooEarlyEndTime), dialogText());
        dialogButton(R.id.acceptButton);
        click(R.id.visitStartFieldHour);
        // A start of 23:55 is refused on saving with badTime.
        pickTime(23, 55);
        click(R.id.addVisitButton);
        assertEquals(app.getString(R.string.badTime), ShadowToast.getTextOfLatestToast());
        click(R.id.visitStartFieldHour);
        // A start of 8:05 in office row 0 brings the cantSaveVisitBecause dialog, and answering no
        // keeps the form open.
        pickTime(8, 5);
        click(R.id.addVisitButton);
        assertEquals(app.getString(R.string.cantSaveVisitBecause), dialogText());
        dialogButton(R.id.noButton);
        assertEquals(R.id.addVisitFragment, AppHost.currentDestination(app));
    }

    @Test
    public void newTermMustEndAfterItsStartAndBeFree() throws Exception {
        logIn("lekarz");
        tapTile(101);
        click(R.id.changeVisitButt);
        click(R.id.visitEndFieldHour);
        // Visit 101 starts at 08:00, so a 7:00 end is rejected as soon as it is picked.
        pickTime(7, 0);
        assertEquals(app.getString(R.string.tooEarlyEndTime), dialogText());
        dialogButton(R.id.acceptButton);
        click(R.id.visitStartFieldHour);
        // Moving the start to 8:30 is refused with badTermError, and the edit screen stays.
        pickTime(8, 30);
        click(R.id.editVisitButton);
        assertEquals(app.getString(R.string.badTermError), dialogText());
        assertEquals(R.id.editVisitFragment, AppHost.currentDestination(app));
    }

    @Test
    public void visitsThatCannotBeGoneThroughOrEnded() throws Exception {
        logIn("lekarz");
        // Visits 103 and 104 are refused with their own messages. Visit 101 is refused with its
        // state, Zatwierdzona, appended after a space.
        tapTile(103);
        click(R.id.endAndSendVisit);
        assertEquals(app.getString(R.string.cannotEndERecipeDeleted), ShadowToast.getTextOfLatestToast());
        app.onBackPressed();
        AppHost.waitForTasks();
        tapTile(104);
        click(R.id.interview);
        assertEquals(app.getString(R.string.cannotStartERecipeCancel), dialogText());
        dialogButton(R.id.acceptButton);
        click(R.id.endAndSendVisit);
        assertEquals(app.getString(R.string.cannotEndERecipeCancel), ShadowToast.getTextOfLatestToast());
        app.onBackPressed();
        AppHost.waitForTasks();
        tapTile(101);
        click(R.id.endAndSendVisit);
        assertEquals(app.getString(R.string.cannotEndERecipe) + " Zatwierdzona", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationAddsForAChosenDoctorAndCannotEndVisits() throws Exception {
        logIn("rejestracja");
        // The count is read from the screen first, so the check holds whichever worker's day
        // registration opens on.
        int before = Integer.parseInt(text(R.id.visitCount));
        click(R.id.addVisitButton);
        pickPatient("Kaczmarek");
        click(R.id.officeField);
        clickRow(R.id.listViewOffices, 0, 0);
        click(R.id.typeField);
        // The types can't be opened before a doctor or nurse is chosen, and saving without one
        // asks to fill all data.
        assertEquals(app.getString(R.string.chooseDoctorOrNurse), ShadowToast.getTextOfLatestToast());
        click(R.id.visitStartFieldHour);
        pickTime(15, 0);
        click(R.id.addVisitButton);
        assertEquals(app.getString(R.string.fillAllDatas), ShadowToast.getTextOfLatestToast());
        click(R.id.doctorOrNurseFiled);
        waitForRows(R.id.listViewDoctors);
        clickRow(R.id.listViewDoctors, rowWith(R.id.listViewDoctors, "Kowalska Anna"), 0);
        click(R.id.addVisitButton);
        dialogButton(R.id.acceptButton);
        // The added visit raises the shown count by one.
        assertEquals(String.valueOf(before + 1), text(R.id.visitCount));
        tapTile(102);
        // Registration gets no start button on the details screen and is refused when ending a
        // visit.
        assertEquals(View.GONE, view(R.id.startVisit).getVisibility());
        click(R.id.endAndSendVisit);
        assertEquals(app.getString(R.string.noPermissionsToCloseVisits), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goThroughTextsHaveLengthLimits() throws Exception {
        logIn("lekarz");
        tapTile(102);
        click(R.id.interview);
        TextView interview = (TextView) view(R.id.interviewField);
        // Exactly 10000 'a' characters, built from a zeroed char array.
        interview.setText(new String(new char[10000]).replace('\0', 'a'));
        // Reset so the toast checked below comes from the append and not from setting the text.
        ShadowToast.reset();
        interview.append("b");
        assertEquals(app.getString(R.string.max10000signs), ShadowToast.getTextOfLatestToast());
        TextView recognition = (TextView) view(R.id.recognitionField);
        // There is no reset here, because the latest toast is then max10000signs and the
        // max1200signs check needs a new toast.
        recognition.setText(new String(new char[1200]).replace('\0', 'a'));
        recognition.append("b");
        assertEquals(app.getString(R.string.max1200signs), ShadowToast.getTextOfLatestToast());
        click(R.id.saveVisButton);
        assertEquals(app.getString(R.string.dataSavedOnServer), ShadowToast.getTextOfLatestToast());
        // The server holds exactly 10000 and 1200 characters, so neither extra character was kept.
        assertEquals(10000, ((String) serverVisit(102).get("interview")).length());
        assertEquals(1200, ((String) serverVisit(102).get("recognition_description")).length());
    }

    @Test
    public void tilesTapOnAReservationAsksToApproveIt() throws Exception {
        logIn("lekarz");
        calendarDay(LocalDate.now().plusDays(1)).performClick();
        AppHost.waitForTasks();
        tapTile(105);
        // Tapping reservation 105 stays on the tiles and asks for approval, naming the patient.
        // Accepting approves the visit there.
        assertEquals(R.id.visitTilesFragment, AppHost.currentDestination(app));
        assertTrue(dialogText(), dialogText().contains("Zając"));
        dialogButton(R.id.acceptButton);
        assertEquals("Zatwierdzona", shownVisit(105).getState());
    }
}
