/*
 * Drives the documents screens of MainActivity through Robolectric as a user would: each test
 * starts AppHost's backend, launches the activity, logs in the seed doctor and then clicks through
 * the drawer, patient cards, visit forms, previews and dialogs. Assertions read the current screen
 * name, the latest toast or dialog, list rows and the backend's tables, which tests also edit to
 * change what the server allows. Every interaction goes through click, whose settle call lets
 * queued pool tasks finish, so each assertion sees the result of the step before it. List rows are
 * built from each ListView's adapter, and signatures are drawn with faked MotionEvents.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.draralia.backend.Backend;
import com.draralia.backend.BackendTables;
import com.draralia.drwidget_gabinet.AppHost;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.documents.SendAgreementWithSignature;
import com.draralia.drwidget_gabinet.model.documents.SendFileToServer;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SafeModeUtils;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.github.barteksc.pdfviewer.PDFView;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The documents jobs from the app's start: Splash, the seed doctor logs in, then
 * the screens as the user goes through them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobsTest {
    /**
     * Its tables hold the documents, patients, forms and settings the tests check and edit; logIn
     * replaces it before each test.
     */
    private Backend backend;
    private MainActivity activity;
    private Globals globals;

    @Before
    public void logIn() throws Exception {
        // The backend comes first, then the storage state and the cleared FileProvider roots, all
        // before the activity is launched, so the first screen that asks for storage or a file URI
        // already sees them.
        backend = AppHost.start();
        // a device's shared storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the FileProvider keeps its roots for the process, which on a device is this app's
        // one; each test here has other data directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = AppHost.launch().get();
        globals = (Globals) activity.getApplication();
        AppHost.logIn(activity, "lekarz", "test1234");
    }

    @Test
    public void doctorsDocumentsFromTheDrawerWithFilterAndStorageUsed() throws Exception {
        // The drawer's documents list shows two files, and the toolbar's filter button leaves only
        // the image.
        click(activity.findViewById(R.id.documentsMenu));
        assertEquals(Arrays.asList("zdjecie.png", "morfologia.pdf"), titles(R.id.listViewDocuments, R.id.documentTitle));
        click(activity.getToolbar().findViewById(R.id.filterDocumentsButton));
        assertEquals(Arrays.asList("zdjecie.png"), titles(R.id.listViewDocuments, R.id.documentTitle));

        // The expected toast text sums the byte length of every row in the backend's documents
        // table, e.g. rows of 700 and 324 bytes give 1024, and formats the sum with
        // Formatter.formatShortFileSize for the activity.
        long stored = 0;
        for (Map<String, Object> d : BackendTables.table(backend, "documents")) {
            stored += ((byte[]) d.get("bytes")).length;
        }
        click(activity.findViewById(R.id.howManyKBButton));
        assertEquals(activity.getString(R.string.allDocumentsPlaceTaken, Formatter.formatShortFileSize(activity, stored)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientsDocumentsFromTheCardAndAddingAPickedFile() throws Exception {
        // The patient's card lists three documents; picking a text file leads to the text preview,
        // and adding it with a note returns to the patient's list with the new file first.
        openPatientCard("Wiśniewska Katarzyna");
        click(activity.findViewById(R.id.documents));
        assertEquals(Arrays.asList("skierowanie.txt", "morfologia.pdf", "usg.doc"), titles(R.id.listViewDocuments, R.id.documentTitle));

        pick(file("wynik.txt", "Glukoza 92 mg/dl".getBytes(StandardCharsets.UTF_8)));
        assertEquals("textPreviewFragment", AppHost.currentScreen(activity));
        addWithNote("Glukoza na czczo");
        assertEquals(activity.getString(R.string.saveSuccessDoc), ShadowToast.getTextOfLatestToast());
        assertEquals("documentsPatientFragment", AppHost.currentScreen(activity));
        assertEquals("wynik.txt", titles(R.id.listViewDocuments, R.id.documentTitle).get(0));
        Map<String, Object> added = document("wynik.txt");
        // The backend stores ids as Long, so the expected value is 1L; an int 1 would box to
        // Integer and never be equal.
        assertEquals(1L, added.get("patient"));
        assertEquals("Glukoza na czczo", added.get("note"));
    }

    @Test
    public void openingATextAnImageAndAFileForAnotherApp() throws Exception {
        openPatientCard("Wiśniewska Katarzyna");
        click(activity.findViewById(R.id.documents));
        tap("skierowanie.txt");
        assertEquals("textPreviewFragment", AppHost.currentScreen(activity));
        assertTrue(((TextView) activity.findViewById(R.id.textPlace)).getText().toString().startsWith("Skierowanie do poradni kardiologicznej."));

        // Back from the text preview, then settle, so the documents list is showing again before
        // the next tap.
        activity.onBackPressed();
        settle();
        // The viewer activity exists only in the shadow package manager, with an ACTION_VIEW
        // filter for application/msword, so the .doc tap finds an app to start.
        ComponentName viewer = new ComponentName("org.example.office", "org.example.office.Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/msword");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        tap("usg.doc");
        // The started intent must carry a content URI of the app's FileProvider with read
        // permission granted, and reading that URI through the content resolver must give the
        // document's text.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.draralia.drwidget_gabinet.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("USG jamy brzusznej"));
        }

        // An image from the doctor's list opens the image preview with a drawable set and its
        // button panel hidden.
        click(activity.findViewById(R.id.documentsMenu));
        tap("zdjecie.png");
        assertEquals("imagePreviewFragment", AppHost.currentScreen(activity));
        assertNotNull(((ImageView) activity.findViewById(R.id.photoBigger)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonPanel).getVisibility());
    }

    /** A file of a type no app opens and no office app reads: "yes" in the dialog has no store page to open. */
    @Test
    public void fileNoAppOpensAsksAndYesOpensNothing() throws Exception {
        // The returned map is edited before the list loads, so the document is then listed as
        // usg.zip with the zip content type.
        Map<String, Object> usg = document("usg.doc");
        usg.put("original_filename", "usg.zip");
        usg.put("content_type", "application/zip");
        openPatientCard("Wiśniewska Katarzyna");
        click(activity.findViewById(R.id.documents));
        // With checkActivities on, Robolectric throws when startActivity finds no activity for an
        // intent, as a device does, instead of only recording the intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap("usg.zip");
        AlertDialog noApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.noNeededApp), shadowOf(noApp).getTitle().toString());
        click(noApp.getButton(DialogInterface.BUTTON_POSITIVE));
        // Nothing was started after yes, so the shadow's queue of started activities is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Without shared storage a document or a PDF is not downloaded, and the user is told why. */
    @Test
    public void withoutSharedStorageDocumentsSayTheyCannotBeSaved() throws Exception {
        // Storage is unmounted before any navigation, so both the .doc and the PDF take the path
        // where the file cannot be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openPatientCard("Wiśniewska Katarzyna");
        click(activity.findViewById(R.id.documents));
        String cannotSave = activity.getString(R.string.cant_write_external_storage);
        tap("usg.doc");
        assertTrue(ShadowToast.showedToast(cannotSave));
        // Clearing the toasts makes the second showedToast check depend on the PDF tap alone.
        ShadowToast.reset();
        tap("morfologia.pdf");
        assertTrue(ShadowToast.showedToast(cannotSave));
    }

    @Test
    public void pdfAddedThenPreviewedAndGivenItsPatientAndType() throws Exception {
        click(activity.findViewById(R.id.documentsMenu));
        File pdf = new File(activity.getFilesDir(), "wynik.pdf");
        // PDFBox for Android needs its resource loader initialised before a document is built; the
        // saved file is a blank one-page PDF, which the preview later reports as one page.
        PDFBoxResourceLoader.init(activity);
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        pick(pdf);
        assertEquals("filePreviewAddFragment", AppHost.currentScreen(activity));
        addWithNote("RTG klatki piersiowej");
        assertEquals("documentsDoctorFragment", AppHost.currentScreen(activity));
        assertEquals("wynik.pdf", titles(R.id.listViewDocuments, R.id.documentTitle).get(0));

        tap("wynik.pdf");
        assertEquals("filePreviewFragment", AppHost.currentScreen(activity));
        assertEquals(1, ((PDFView) activity.findViewById(R.id.pdfView)).getPageCount());
        // The fill-data dialog's type field opens the types screen, and the row titled Wynik
        // badania is clicked by its position in that list.
        click(activity.findViewById(R.id.fillDataBut));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.typeField));
        assertEquals("docTypesFragment", AppHost.currentScreen(activity));
        click(row(R.id.listViewTypes, titles(R.id.listViewTypes, R.id.typeName).indexOf("Wynik badania")));
        // back on the preview, the dialog opens again with the type chosen
        click(ShadowDialog.getLatestDialog().findViewById(R.id.patientField));
        ((TextView) activity.findViewById(R.id.searcherPat)).setText("Zając");
        // Typing into the search field starts a search, and settle waits for it before the first
        // result row is clicked.
        settle();
        click(row(R.id.listViewPatients, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.saveButton));
        assertEquals(activity.getString(R.string.patToNoteSet), ShadowToast.getTextOfLatestToast());
        assertEquals("Zając Michał", ((TextView) activity.findViewById(R.id.patientName)).getText().toString());
        // The PDF's row now holds patient 2 and type 2, both as Long values.
        Map<String, Object> assigned = document("wynik.pdf");
        assertEquals(2L, assigned.get("patient"));
        assertEquals(2L, assigned.get("type"));
    }

    @Test
    public void agreementSignedByThePatientAndTheDoctor() throws Exception {
        openPatientCard("Zając Michał");
        click(activity.findViewById(R.id.signAgreement));
        click(activity.findViewById(R.id.personalDataAgreement));
        // a phone asks whether the patient signs on it
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton));
        assertEquals("agreementPreviewFragment", AppHost.currentScreen(activity));
        // Saving before any signature is refused, and so is pressing sign on an empty pad; each
        // refusal shows its own toast.
        click(activity.findViewById(R.id.saveAgreement));
        assertEquals(activity.getString(R.string.signAgreementPlease), ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.subscribeAgreement));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.signButton));
        assertEquals(activity.getString(R.string.youHaveToSign), ShadowToast.getTextOfLatestToast());

        // The patient's signature is placed at (100, 30) on the PDF and the doctor's at (150, 40)
        // before the save.
        sign(R.id.signPlacePatient);
        tapPdf(100, 30);
        click(activity.findViewById(R.id.subscribeDoctorAgreement));
        sign(R.id.signPlaceDoctor);
        tapPdf(150, 40);
        click(activity.findViewById(R.id.saveAgreement));
        assertEquals(activity.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("agreementsFragment", AppHost.currentScreen(activity));
        assertEquals(true, patient2().get("data_processing_agreement"));
        // the information (RODO) in front of the agreement, the signatures drawn on it
        try (PDDocument signed = PDDocument.load((byte[]) document(activity.getString(R.string.documentSignedByPatient), 2L).get("bytes"))) {
            // The signed document is found by its note and patient 2; it must have two pages and
            // two XObjects in all across them.
            assertEquals(2, signed.getNumberOfPages());
            int images = 0;
            for (PDPage page : signed.getPages()) {
                for (Object name : page.getResources().getXObjectNames()) {
                    images++;
                }
            }
            assertEquals(2, images);
        }
    }

    @Test
    public void visitFormSignedAndSent() throws Exception {
        // The visit has one form; accepting its dialog opens the form preview, and after one
        // patient signature the save closes the form on the backend and adds a document.
        openVisitForms();
        assertEquals(Arrays.asList("Zgoda na szczepienie"), titles(R.id.listViewForms, R.id.formTitle));
        click(row(R.id.listViewForms, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton));
        assertEquals("formPreviewFragment", AppHost.currentScreen(activity));
        click(activity.findViewById(R.id.subscribeAgreement));
        sign(R.id.signPlacePatient);
        tapPdf(100, 30);
        click(activity.findViewById(R.id.saveAgreement));
        assertEquals(activity.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("formsFragment", AppHost.currentScreen(activity));
        assertEquals(true, BackendTables.table(backend, "forms").get(0).get("is_closed"));
        // The table's last row is taken as the upload just made; its note starts with the form's
        // title.
        Map<String, Object> sent = BackendTables.table(backend, "documents").get(BackendTables.table(backend, "documents").size() - 1);
        assertTrue(((String) sent.get("note")).startsWith("Zgoda na szczepienie podpisany na wizycie "));
    }

    /** A form the server refused stays on screen; a second save asks for a signature again. */
    @Test
    public void visitFormRefusedThenSavedAgain() throws Exception {
        openVisitForms();
        click(row(R.id.listViewForms, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton));
        click(activity.findViewById(R.id.subscribeAgreement));
        sign(R.id.signPlacePatient);
        tapPdf(100, 30);
        // The limit is set after signing, so only the save's upload meets it and the server
        // refuses the signed PDF as too big.
        BackendTables.settings(backend).put("upload_max_bytes", 5L);
        click(activity.findViewById(R.id.saveAgreement));
        assertEquals(activity.getString(R.string.file_too_big), ShadowToast.getTextOfLatestToast());
        // A second save right after the refusal asks for a signature again, so the placed one was
        // not kept, and the form preview stays open.
        click(activity.findViewById(R.id.saveAgreement));
        assertEquals(activity.getString(R.string.signAgreementPlease), ShadowToast.getTextOfLatestToast());
        assertEquals("formPreviewFragment", AppHost.currentScreen(activity));
    }

    @Test
    public void safeModeAsksForThePasswordBeforeLeavingTheSignature() throws Exception {
        openPatientCard("Zając Michał");
        click(activity.findViewById(R.id.signAgreement));
        // Turning on safe mode before accepting the agreement turns autologin off, as the assert
        // on the database shows.
        click(activity.findViewById(R.id.safeSettings));
        assertTrue(SafeModeUtils.isSafeMode(activity));
        click(activity.findViewById(R.id.autorizedPersonsAgreement));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton));
        InternalDBHelper db = InternalDBHelper.getInstance(globals, activity);
        assertFalse(db.getAutologin());
        click(activity.findViewById(R.id.subscribeAgreement));
        sign(R.id.signPlacePatient);
        tapPdf(100, 30);
        click(activity.findViewById(R.id.saveAgreement));

        // With safe mode on, save opens a password dialog instead of uploading at once.
        Dialog password = ShadowDialog.getLatestDialog();
        // OK with the password line untouched shows the bad-login toast.
        clickOk(password);
        assertEquals(activity.getString(R.string.badLoginOrPassword), ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(R.id.passwordLine)).setText("zle-haslo");
        clickOk(password);
        assertTrue(password.isShowing());
        // The dialog stays open after a wrong password and the backend has no value for
        // is_ice_auth_signed, so nothing was uploaded.
        assertEquals(null, patient2().get("is_ice_auth_signed"));
        ((TextView) password.findViewById(R.id.passwordLine)).setText("test1234");
        // The right password closes the dialog, completes the save and turns autologin back on.
        clickOk(password);
        assertFalse(password.isShowing());
        assertEquals(activity.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("agreementsFragment", AppHost.currentScreen(activity));
        assertEquals(true, patient2().get("is_ice_auth_signed"));
        assertTrue(db.getAutologin());
    }

    @Test
    public void safeModeFormSentWithThePasswordBackOnTheFormsList() throws Exception {
        openVisitForms();
        // Here safe mode is switched on from the forms list before the form is opened, and the
        // right password is typed at the first prompt.
        click(activity.findViewById(R.id.safeSettings));
        click(row(R.id.listViewForms, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton));
        click(activity.findViewById(R.id.subscribeAgreement));
        sign(R.id.signPlacePatient);
        tapPdf(100, 30);
        click(activity.findViewById(R.id.saveAgreement));
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.passwordLine)).setText("test1234");
        clickOk(password);
        assertEquals(activity.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("formsFragment", AppHost.currentScreen(activity));
        assertEquals(true, BackendTables.table(backend, "forms").get(0).get("is_closed"));
    }

    /** The stand-in refuses an upload on a 200 with status true and "size" or "limit" in it. */
    @Test
    public void uploadRefusalsTellATooBigFileFromTooManyFiles() throws Exception {
        // Patient 1 already has the three documents seen on its card, so a limit of three makes
        // the server refuse the note upload as too many files.
        BackendTables.settings(backend).put("files_per_patient", 3L);
        Patient patient = new Patient();
        patient.setId(1);
        patient.setPhotoUri(file("notatka.txt", "notatka".getBytes(StandardCharsets.UTF_8)).getPath());
        String core = Urls.chooseProperlyCore(globals.isProd());
        // Both uploads go through startSync on core plus SEND_PHOTO, with core chosen by whether
        // the app runs against production, and settle lets the resulting toast be posted.
        new SendFileToServer(activity, patient, globals, "notatka", "notatka.txt", false, true).startSync(core + Urls.SEND_PHOTO, 10000);
        settle();
        assertEquals(activity.getString(R.string.tooManyFiles), ShadowToast.getTextOfLatestToast());

        BackendTables.settings(backend).put("upload_max_bytes", 5L);
        // %PDF-1.4 is eight bytes, over the five-byte limit, so the agreement upload is refused as
        // too big.
        String signed = file("zgoda.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8)).getPath();
        new SendAgreementWithSignature(activity, 2, globals, "zgoda", signed, false, true).startSync(core + Urls.SEND_PHOTO, 10000);
        settle();
        assertEquals(activity.getString(R.string.file_too_big), ShadowToast.getTextOfLatestToast());
        // Neither refusal added a row: the documents table still holds five.
        assertEquals(5, BackendTables.table(backend, "documents").size());
    }

    private static void click(View view) throws InterruptedException {
        // performClick runs the view's click listener on this thread; settle then lets the work it
        // queued finish.
        view.performClick();
        settle();
    }

    /**
     * OK in the safe-mode password dialog. It logs in on a thread of its own, which AppHost does
     * not wait for, and enables the button again once the result has been handled.
     */
    private static void clickOk(Dialog password) throws InterruptedException {
        View ok = password.findViewById(R.id.okButton);
        click(ok);
        // Polls for up to 10 seconds until OK is enabled again, settling each round, and fails
        // with the message if it never is; the last settle lets work posted after re-enabling run.
        long end = System.currentTimeMillis() + 10000;
        while (!ok.isEnabled()) {
            assertTrue("the password dialog's login did not end", System.currentTimeMillis() < end);
            settle();
        }
        settle();
    }

    /** A task just handed to a pool thread may not have left the pool's queue yet. */
    private static void settle() throws InterruptedException {
        // The second wait picks up tasks that entered the pool during the 50 ms sleep.
        AppHost.waitForTasks();
        Thread.sleep(50);
        AppHost.waitForTasks();
    }

    private View row(int list, int position) {
        ListView view = activity.findViewById(list);
        // The row is built fresh with no recycled view and is not attached to the list, so
        // clicking it reaches only listeners the adapter sets on the row itself.
        return view.getAdapter().getView(position, null, view);
    }

    private List<String> titles(int list, int title) {
        List<String> titles = new ArrayList<>();
        // The adapter's count is read again each round, and getView runs once per row.
        for (int i = 0; i < ((ListView) activity.findViewById(list)).getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(title)).getText().toString());
        }
        return titles;
    }

    private void tap(String title) throws InterruptedException {
        // The document is found by its visible title, as a user would pick it.
        click(row(R.id.listViewDocuments, titles(R.id.listViewDocuments, R.id.documentTitle).indexOf(title)));
    }

    /** The visits as a list, the seed doctor's visit of Zając Michał, its forms. */
    private void openVisitForms() throws InterruptedException {
        // commit writes the preference synchronously, so the visits screen opened next already
        // shows the visits as a list.
        activity.getSharedPreferences("GABINET", 0).edit().putBoolean("visit_as_list", true).commit();
        click(activity.findViewById(R.id.visitsMenu));
        ListView visits = activity.findViewById(R.id.listViewVisits);
        for (int i = 0; i < visits.getAdapter().getCount(); i++) {
            View visit = visits.getAdapter().getView(i, null, visits);
            TextView patient = visit.findViewById(R.id.visitPatientSurnameAndName);
            // Rows without the patient name view are skipped; the first row with the matching name
            // opens its visit details.
            if (patient != null && patient.getText().toString().equals("Zając Michał")) {
                click(visit.findViewById(R.id.visitDetailsRow));
                break;
            }
        }
        click(activity.findViewById(R.id.formsField));
    }

    private void openPatientCard(String name) throws InterruptedException {
        click(activity.findViewById(R.id.patientsMenu));
        click(row(R.id.listViewPatients, titles(R.id.listViewPatients, R.id.patientSurnameAndName).indexOf(name)));
    }

    private File file(String name, byte[] content) throws Exception {
        // Written into the app's files directory, replacing any file of the same name.
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** "Add document", "file", and the file picked in the system's picker. */
    private void pick(File file) throws InterruptedException {
        click(activity.findViewById(R.id.addDocBut));
        click(activity.findViewById(R.id.dokument_button));
        // The picker started for a result is answered with RESULT_OK and a file URI, as the system
        // picker would return it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    private void addWithNote(String note) throws InterruptedException {
        // Accept opens a dialog whose text field takes the note before its own accept button
        // saves.
        click(activity.findViewById(R.id.accept_button));
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.dialogText)).setText(note);
        click(name.findViewById(R.id.acceptButton));
    }

    private Map<String, Object> document(String filename) {
        // Returns the first row with that original filename; the zip test edits this map in place.
        for (Map<String, Object> d : BackendTables.table(backend, "documents")) {
            if (filename.equals(d.get("original_filename"))) return d;
        }
        throw new AssertionError("no document " + filename);
    }

    private Map<String, Object> document(String note, long patient) {
        for (Map<String, Object> d : BackendTables.table(backend, "documents")) {
            // Backend ids are Long, so the patient number is boxed as Long before comparing.
            if (note.equals(d.get("note")) && Long.valueOf(patient).equals(d.get("patient"))) return d;
        }
        throw new AssertionError("no document " + note);
    }

    private Map<String, Object> patient2() {
        for (Map<String, Object> p : BackendTables.table(backend, "patients")) {
            if (Long.valueOf(2).equals(p.get("id"))) return p;
        }
        throw new AssertionError("no patient 2");
    }

    private static void touch(View view, float x, float y, int action) {
        // Down time 0, event time now and meta state 0; recycling after dispatch returns the event
        // to the pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke on the signature pad of the dialog, then its "sign" button. */
    private void sign(int pad) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(pad);
        // Down, move and up make one stroke from (10, 10) through (60, 30) to (120, 20), so the
        // pad has something drawn before sign is pressed.
        touch(view, 10, 10, MotionEvent.ACTION_DOWN);
        touch(view, 60, 30, MotionEvent.ACTION_MOVE);
        touch(view, 120, 20, MotionEvent.ACTION_UP);
        click(dialog.findViewById(R.id.signButton));
    }

    /** A single tap on the PDF places the signature there. */
    private void tapPdf(float x, float y) throws InterruptedException {
        View pdf = activity.findViewById(R.id.pdfView);
        touch(pdf, x, y, MotionEvent.ACTION_DOWN);
        touch(pdf, x, y, MotionEvent.ACTION_UP);
        // Idling the main looper for 500 ms lets messages the tap posted with a delay, such as a
        // gesture detector's single-tap confirmation, run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }
}
