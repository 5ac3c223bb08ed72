/*
 * Keeps the app's local SQLite store: on first run a prebuilt database file is copied from the
 * assets into the app's database directory, then opened read-write and held in one shared
 * instance. The store keeps a token table (refresh token, user type, autologin flag, FCM token)
 * and a per-user settings table, and onUpgrade also creates and reshapes two local visit tables.
 * Version upgrades run through onUpgrade's fall-through switch. Each token and settings accessor
 * also checks for the table and columns it needs and rebuilds the table in place when one is
 * missing. Settings are mirrored between the settings table and the activity's "GABINET"
 * SharedPreferences: saves write to both, and getSettingsForUser copies a user's row into the
 * preferences. getInstance is the only way to get an instance, and its constructor does the copy
 * and the open that every accessor depends on.
 */
package com.draralia.drwidget_gabinet.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.utils.SqlUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Singleton over one database file. Every read and write in this class goes through the database
 * field, not through the helper's getWritableDatabase, so the accessors work only after
 * openDataBase has set that field.
 */
public class InternalDBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DB_VERSION = 14;

    // Database Name
    private static final String DB_NAME = "gabinet.sqlite3";

    // table name
    private static final String TOKEN_TABLE = "token";

    // Token Column
    private static final String USER_TYPE = "user_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    /**
     * Stored as 0 or 1. Token tables created by this class give it DEFAULT (1), so a row inserted
     * without it reads as autologin on.
     */
    private static final String AUTOLOGIN = "autologin";
    /**
     * Column for the FCM token. The FCM readers and writers and putRefreshToken all check for it
     * and rebuild the token table when it is missing.
     */
    private static final String FCM_TOKEN_KEY = "fcm_token";

    // Settings table
    private static final String SETTINGS = "settings";

    // Settings Columns
    private static final String  USER_ID = "user_id",
            EWUS_IMPORT = "ewus_import",
            VISIT_AS_LIST = "visit_as_list",
            ENDED_VISIT_VISIBLE = "ended_visit_visible",
            CANCELED_VISIT_VISIBLE = "canceled_visit_visible",
            ARCHIEVED_VISIT_VISIBLE = "archieved_visit_visible",
            WORK_START_HOUR = "work_start_hour",
            WORK_END_HOUR = "work_end_hour",
            DEFAULT_VISIT_LENGTH = "default_visit_length",
            LOADED_PATIENTS_COUNT = "loaded_patients_count",
            DEFAULT_VISIT_TYPE = "default_visit_type",
            INACTIVE_PATIENT_VISIBLE = "inactive_patient_visible",
            SHOULD_LOGOFF = "should_logoff",
            SHOW_GRAFIK_DESCR = "show_grafik_descr",
            SHOW_GRAFIK = "show_grafik",
            DEFAULT_ROW_HEIGHT = "default_row_height"
                    ;

    // Local Visits table
    private static final String LOCAL_VISITS = "local_visits",
    // columnames
    LV_ID = "id",
            VISIT_ID = "visit_id",
            EXAMINATION = "examination",
            INTERVIEW = "interview",
            RECOGNITION = "recognition",
            RECOMMENDATION = "recommendation",
            S_USER_ID = "user_id",
            THERAPY = "therapy"
    ;

    // Local Visit ICD10s table
    private static final String ICD10_FOR_LOCAL_VISIT = "icd10_for_local_visit",
    // columnames
    IFLV_ID = "id",
            LV_ID_FK = "local_visits_id",
            ICD10_ID = "icd10_id",
            ICD10_CODE = "icd10_code",
            ICD10_DESCR = "icd10_descr",
            STATE = "state"
            ;

    // actual database instance
    private SQLiteDatabase database;

    /**
     * The single instance handed out by getInstance. It is built once and not reset in this class,
     * so only the Globals and Context of the first call reach the copy and the open; the arguments
     * of later calls are ignored.
     */
    private static InternalDBHelper sInstance;

    /**
     * Running total of bytes written by copyDataBase, used only in its final log line. It is reset
     * in the constructor just before createDataBase, so the logged total covers only the current
     * copy.
     */
    private int bytes_copied = 0;

    /**
     * Count of blocks written by copyDataBase. It is pre-incremented inside the log call, so the
     * first block is logged as block 1.
     */
    private int blocks_copied = 0;

    /**
     * The directory of context.getDatabasePath(DB_NAME), where the copy writes, with a trailing
     * separator: the open uses DB_PATH + DB_NAME.
     */
    private static String DB_PATH;

    /**
     * Copies the database from the assets if it doesn't exist yet and opens it.
     */
    private InternalDBHelper(Globals globals, Context context) {

        // DB_VERSION is handed to the helper, which compares it with the file's stored version
        // when getWritableDatabase or getReadableDatabase opens the file and then calls onUpgrade.
        // The direct SQLiteDatabase.openDatabase call in openDataBase does not run that
        // comparison.
        super(context, DB_NAME, null, DB_VERSION);
        // Static, and reassigned on every construction. A database path of <dir>/gabinet.sqlite3
        // gives DB_PATH = "<dir>/", so DB_PATH + DB_NAME names the same file again.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;

        // The asset is copied only when checkDataBase finds no file, so an existing database
        // holding user data is not overwritten on construction.
        if(!checkDataBase(context)){
            bytes_copied=0;
            blocks_copied=0;
            createDataBase(globals, context);
        }
        // The open runs whether or not a copy happened. If the copy left no file, the open fails
        // inside openDataBase and database stays null. The null checks in the accessors then give
        // null, false or -1.
        openDataBase(context);
    }

    public static synchronized InternalDBHelper getInstance(Globals globals, Context context) {

        // synchronized makes the null check and the construction one step, so two first callers
        // cannot both run the copy. Every later call returns the same object.
        if (sInstance == null) {
            sInstance = new InternalDBHelper(globals, context);
        }
        return sInstance;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void createDataBase(Globals globals, final Context context){
        // copyDataBase declares IOException, and this handler covers that case. It ends
        // construction by throwing, unlike the failures that copyDataBase handles itself.
        try{
            copyDataBase(context);
        } catch (IOException e){
            // A partial file at the database path is deleted so that the next checkDataBase
            // returns false and a fresh copy is tried. The error is then reported and rethrown as
            // an unchecked exception, which aborts the constructor and therefore getInstance.
            String testPath = context.getDatabasePath(DB_NAME).getPath();
            File test = new File(testPath);
            if(test.exists()) {
                boolean deleted = test.delete();
                Log.d("delete_db", String.valueOf(deleted));
            }
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("ścieżka", testPath);
            SentryUtilsGabinet.logSentryDefaultError(globals, context, e, "Baza danych", "Błąd kopiowania bazy", params);
            throw new RuntimeException("Error copying database (see stack-trace above)");
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(final Context context){
        // Uses the same file that copyDataBase writes and openDataBase opens through DB_PATH +
        // DB_NAME.
        File dbfile = new File(context.getDatabasePath(DB_NAME).getPath());

        boolean exists = dbfile.exists();

        // When the databases directory is missing, it is created and false is returned without
        // consulting exists, since no file can be inside a missing directory. Otherwise the result
        // is simply whether the file exists, so an empty or damaged file still counts as present
        // and is not copied again.
        File dbdir = dbfile.getParentFile();
        if(dbdir != null && !dbdir.exists()) {
            boolean dbmkdir = dbfile.getParentFile().mkdirs();
            boolean dirmkdir = dbdir.mkdirs();
            Log.d("db_mkdirs", String.format("%b %b", dbmkdir, dirmkdir));
            return false;
        } else {
            return exists;
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     * */
    private void copyDataBase(final Context context) throws IOException{

        // Streams the asset in 1024-byte blocks. For example a 10000-byte asset gives 10 blocks,
        // nine full ones and a last one of 784 bytes, and bytes_copied ends at 10000. Every
        // failure is reported and swallowed, so the method returns normally; a failed write
        // removes the partial file. The error paths cast context to MainActivity and only work when
        // called with that activity.
        Log.d("COPYDATABASE",String.format("Initiated Copy of the database file %s from the assets folder.",DB_NAME));
        // fullpath is used only in log lines and error reports. The output file itself comes from
        // getDatabasePath, which names the same file.
        String fullpath = String.format("%s%s",DB_PATH,DB_NAME);

        //Open your local db as the input stream
        try (InputStream assetdb = context.getAssets().open(DB_NAME)) {

            Log.d("COPYDATABASE",String.format("Asset file %s found so attmepting to copy to %s",DB_NAME,fullpath));

            // Path to the just created empty db
            File f = new File(context.getDatabasePath(DB_NAME).toString());
            Log.d("DBPATH", "path is " + f.getPath());

            // The FileOutputStream is wrapped by Sentry's instrumented stream so the file write is
            // reported to Sentry. try-with-resources closes the output stream before the asset
            // input stream, and both are closed on every path.
            try (OutputStream myos = SentryFileOutputStream.Factory.create(new FileOutputStream(f), f)) {

                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                int bytes_in_block;
                // read returns -1 at the end of the stream, which ends the loop. Only the first
                // length bytes of the buffer are written, because the last block is usually
                // shorter than 1024 bytes.
                while ((length = assetdb.read(buffer)) > 0) {
                    bytes_in_block = length;
                    Log.d("COPYDATABASE",String.format("Ateempting copy of block %d which has %d bytes.",++blocks_copied,bytes_in_block));
                    myos.write(buffer, 0, length);
                    bytes_copied += bytes_in_block;
                }
                Log.d("COPYDATABASE",
                        String.format("Finished copying Database %s from the assets folder, to  %s%dwere copied, in %d blocks of size %d.",
                                DB_NAME,fullpath,bytes_copied,blocks_copied, 1024));
                myos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                HashMap<String, String> params = new HashMap<>();
                params.put("dbpath", fullpath);
                params.put("file path", f.getPath());
                // The partial file is deleted after the report so that checkDataBase finds no file
                // on the next start and the copy runs again.
                SentryUtilsGabinet.logSentryDefaultError((Globals) ((MainActivity)context).getApplication(), context, e, "Błąd otwierania assets - outputstream", f.getPath(), params);
                boolean deleted = f.delete();
                Log.d("delete_db", String.valueOf(deleted));
            }
        } catch (Exception e){
            // Reached when the asset cannot be opened, or when the handler for the output stream
            // throws in turn. No file is deleted on this path.
            SentryUtilsGabinet.logSentryDefaultError((Globals) ((MainActivity)context).getApplication(), context, e, "Błąd otwierania assets", fullpath);
            e.printStackTrace();
        }
        Log.d("COPYDATABASE","All Streams have been flushed and closed." );
    }

    public void openDataBase(final Context context) throws SQLException {
        // Uses the same path the copy wrote to. OPEN_READWRITE without CREATE_IF_NECESSARY makes a
        // missing file fail the open instead of creating an empty database.
        String path = String.format("%s%s",DB_PATH,DB_NAME);
        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            // getVersion reads the user_version stored in the file. It is logged next to
            // DB_VERSION to show whether the copied file is behind the code's version.
            Log.d("ACTUAL_DB_VERSION", String.valueOf(database.getVersion()));
            Log.d("NEW_DB_VERSION", String.valueOf(DB_VERSION));
        } catch (Exception e){
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("dbpath", path);
            // database is non-null here only if an earlier open succeeded or the failure came
            // after the open, such as in getVersion; otherwise "null" is reported.
            params.put("actual_db_version", database != null ? String.valueOf(database.getVersion()) : "null");
            params.put("new_db_version", String.valueOf(DB_VERSION));
            SentryUtilsGabinet.logSentryDefaultError((Globals) ((MainActivity)context).getApplication(), context, e, "Błąd otwierania assets - outputstream", path, params);
        }
    }

    @Override
	public synchronized void close() {

        // Closes the directly opened connection first, then lets the helper close any connection
        // it opened itself.
        if(database != null)
            database.close();

        super.close();

	}

	/**
	 * The schema comes from the copied asset file, so there is nothing to build here. The helper
	 * would call this only when it creates a new database file itself.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Called by SQLiteOpenHelper, inside its own transaction, when a file whose stored version is
	 * below DB_VERSION is opened through getWritableDatabase or getReadableDatabase. The begin/end
	 * pairs below therefore nest inside that transaction.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("INTERNAL_DB_UPGRADE", String.format("z wersji %d do wersji %d", oldVersion, newVersion));
        // Steps are keyed by the old version, and no case ends in break, so execution starts at
        // oldVersion and falls through every later step. For example, oldVersion 9 runs steps 9,
        // 10, 11, 12 and 13 and then stops at the break. Versions 0 and 1 share the first step.
        // Any other value, such as 14, changes nothing.
        switch (oldVersion) {
            case 0:
            case 1: // dodać tabele local_visit i icd10_for_local_visit
                // Each step brackets its statements with begin, setTransactionSuccessful and end
                // so they commit together. Calling endTransaction without the success mark would
                // roll the step back.
                db.beginTransaction();
                db.execSQL("CREATE TABLE local_visits (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, visit_id BIGINT NOT NULL, examination TEXT, interview TEXT, recognition TEXT, user_id BIGINT, recommendation TEXT);");
                db.execSQL("CREATE TABLE icd10_for_local_visit (id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, local_visits_id BIGINT REFERENCES local_visits (id) ON DELETE CASCADE NOT NULL, icd10_id INTEGER NOT NULL, state TEXT NOT NULL, icd10_code TEXT NOT NULL, icd10_descr TEXT);");
                db.setTransactionSuccessful();
                db.endTransaction();
            case 2:
                db.beginTransaction();
                // Table rebuild pattern: move the old table aside, create the new layout, copy the
                // listed columns by name, then drop the temporary table. Columns left out of an
                // INSERT list come out NULL, or at their DEFAULT, in the new table.
                db.execSQL("ALTER TABLE local_visits RENAME TO sqlitestudio_temp_table;");
                db.execSQL("CREATE TABLE local_visits (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, visit_id BIGINT NOT NULL, examination TEXT, interview TEXT, recognition TEXT, user_id BIGINT, recommendation TEXT);");
                db.execSQL("INSERT INTO local_visits (id, visit_id, examination, interview, recognition) SELECT id, visit_id, examination, interview, recognition FROM sqlitestudio_temp_table;");
                // A second temporary name is needed because sqlitestudio_temp_table still holds
                // the old local_visits until the drops at the end of this step.
                db.execSQL("ALTER TABLE icd10_for_local_visit RENAME TO sqlitestudio_temp_table0;");
                db.execSQL("CREATE TABLE icd10_for_local_visit (id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, local_visits_id BIGINT REFERENCES local_visits (id) ON DELETE CASCADE NOT NULL, icd10_id INTEGER NOT NULL, state TEXT NOT NULL, icd10_code TEXT NOT NULL, icd10_descr TEXT);");
                db.execSQL("INSERT INTO icd10_for_local_visit (id, local_visits_id, icd10_id, state, icd10_code, icd10_descr) SELECT id, local_visits_id, icd10_id, state, icd10_code, icd10_descr FROM sqlitestudio_temp_table0;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table0;");
                // Both temporary tables must be gone before the next step, which reuses
                // sqlitestudio_temp_table as its own rename target; a leftover table of that name
                // would make that rename fail.
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            case 3:
                // dodać parametr user_type do tabeli token
                db.beginTransaction();
                db.execSQL("ALTER TABLE token RENAME TO sqlitestudio_temp_table;");
                // Under SQLite's type rules the declared type STRING gives user_type NUMERIC
                // affinity. Text that looks like a number, such as "12", is stored as an integer,
                // and other text stays text.
                db.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50));\n");
                // Only id and refresh_token are copied, so user_type starts NULL in the rows
                // carried over.
                db.execSQL("INSERT INTO token (id, refresh_token) SELECT id, refresh_token FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            // Step 4 creates settings for the first time. Steps 5, 7, 8, 9, 12 and 13 each add one
            // or two columns by rebuilding the table and carrying the earlier columns across.
            case 4:
                db.beginTransaction();
                // user_id is the primary key, so there is at most one settings row per user;
                // insertOrUpdateSettingsInDb and getSettingsForUser look rows up by it. SQLite
                // does not enforce the VARCHAR (5) width, so "08:30" fits the declared width but
                // longer text would be stored too.
                db.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER);");
                db.setTransactionSuccessful();
                db.endTransaction();
            case 5:
                // dodać parametr default_visit_type
                db.beginTransaction();
                db.execSQL("ALTER TABLE settings RENAME TO sqlitestudio_temp_table;");
                db.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10));");
                db.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            // Rebuilds local_visits with the same columns and, unlike step 2, copies user_id from
            // the old table.
            case 6:
                db.beginTransaction();
                db.execSQL("ALTER TABLE local_visits RENAME TO sqlitestudio_temp_table;");
                db.execSQL("CREATE TABLE local_visits (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, visit_id BIGINT  NOT NULL, examination TEXT, interview TEXT, recognition TEXT, user_id BIGINT, recommendation TEXT);");
                db.execSQL("INSERT INTO local_visits (id, visit_id, examination, interview, recognition, user_id) SELECT id, visit_id, examination, interview, recognition, user_id FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            case 7:
                // dodać parametr inactive_patient_visible w settings
                db.beginTransaction();
                db.execSQL("ALTER TABLE settings RENAME TO sqlitestudio_temp_table;");
                db.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER);");
                db.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            case 8:
                // dodać parametr should_logoff w settings
                db.beginTransaction();
                // From here on, settings is rebuilt by copying it with CREATE TABLE AS SELECT and
                // dropping it, instead of renaming it. The copy keeps the data but not the primary
                // key, which only the newly created settings table restores.
                db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
                db.execSQL("DROP TABLE settings;");
                db.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER);");
                db.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            // Adds two columns at once. Neither is in the copy list, so both start NULL for
            // existing users.
            case 9:
                // dodać parametry show_grafik_descr, show_grafik w settings
                db.beginTransaction();
                db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
                db.execSQL("DROP TABLE settings;");
                db.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER);");
                db.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            // Adds therapy to local_visits. Existing rows get NULL therapy because the copy does
            // not list it.
            case 10:
                // dodać parametr therapy w local_visit
                db.beginTransaction();
                db.execSQL("ALTER TABLE local_visits RENAME TO sqlitestudio_temp_table;");
                db.execSQL("CREATE TABLE local_visits (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, visit_id BIGINT  NOT NULL, examination TEXT, interview TEXT, recognition TEXT, user_id BIGINT, recommendation TEXT, therapy TEXT);");
                db.execSQL("INSERT INTO local_visits (id, visit_id, examination, interview, recognition, user_id) SELECT id, visit_id, examination, interview, recognition, user_id FROM sqlitestudio_temp_table;");
                db.execSQL("DROP TABLE sqlitestudio_temp_table;");
                db.setTransactionSuccessful();
                db.endTransaction();
            // Steps 11 to 13 run on the database field, the connection opened by openDataBase,
            // rather than on the db argument that steps 1 to 10 use.
            case 11:
                // dodać parametr fcm_token w tabeli token
                this.database.beginTransaction();
                this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM token;");
                this.database.execSQL("DROP TABLE token;");
                this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
                // The copy lists autologin, so the old token table must already have that column
                // for this step to succeed.
                this.database.execSQL("INSERT INTO token (id, refresh_token, user_type, autologin) SELECT id, refresh_token, user_type, autologin FROM sqlitestudio_temp_table;");
                this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            case 12:
                // dodanie ArchievedVisitVisible
                this.database.beginTransaction();
                this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
                this.database.execSQL("DROP TABLE settings;");
                this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
                this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik FROM sqlitestudio_temp_table;");
                this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            // Adds default_row_height. It starts NULL, since the copy carries only the 15 earlier
            // columns.
            case 13:
                // stworzenie parametru opcji DEFAULT_ROW_HEIGHT
                this.database.beginTransaction();
                this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
                this.database.execSQL("DROP TABLE settings;");
                this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER, default_row_height INTEGER);");
                this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible FROM sqlitestudio_temp_table;");
                this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
                // After the last step the field is pointed at the db argument, and the break ends
                // the fall-through.
                this.database = db;
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db){
        super.onConfigure(db);
        Log.d("DBCONFIGURE", "Database has been configured ");

    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        Log.d("DBOPENED", "Database has been opened.");
    }

    /**
     * Returns the refresh_token of the first token row. It returns null when the database is not
     * open or the table has no rows. A missing token table is created first, in its five-column
     * layout, so the query has a table to read.
     */
    public String getRefreshToken() {

        if(this.database == null)
            return null;

        // jeśli nie ma tabeli token, dodaj ją.
        String refresh_token = null;
        if(!SqlUtils.isTableExists(this.database, TOKEN_TABLE)) {
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // A query with all arguments null reads every column of every row in no stated order. Only
        // the row that moveToFirst lands on is read, so the table is treated as holding one row.
        try(Cursor cursor = this.database.query(false, TOKEN_TABLE, null, null, null, null, null, null, null)) {

            if(cursor != null){

                // moveToFirst returns false on an empty result, and the getCount check below is
                // what keeps the read from running then.
                cursor.moveToFirst();

                if(cursor.getCount()>0){

                    refresh_token = cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN));
                }

            }
        }

        return refresh_token;

    }

    /**
     * Brings the token table to its five-column layout, then stores the token and user type: it
     * inserts when getRefreshToken finds no token and updates otherwise. The meaning of the result
     * depends on the path: an insert gives the new row id (-1 on error), and an update gives the
     * number of rows changed. -1 also means no open database.
     */
    @SuppressWarnings("Injected insert")
    public long putRefreshToken(String refresh_token, String user_type) {

        if(this.database == null)
            return -1L;

        // The two upgrades run in this order because the second one's INSERT reads user_type and
        // autologin from the table. The first adds user_type through a rename rebuild, and the
        // second adds fcm_token.
        if(!SqlUtils.isColumnExist(this.database, TOKEN_TABLE, "user_type")){
            this.database.beginTransaction();
            this.database.execSQL("ALTER TABLE token RENAME TO sqlitestudio_temp_table;");
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.execSQL("INSERT INTO token (id, refresh_token) SELECT id, refresh_token FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        if(!SqlUtils.isColumnExist(this.database, TOKEN_TABLE, FCM_TOKEN_KEY)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM token;");
            this.database.execSQL("DROP TABLE token;");
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.execSQL("INSERT INTO token (id, refresh_token, user_type, autologin) SELECT id, refresh_token, user_type, autologin FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();

        }

        ContentValues cv = new ContentValues();
        cv.put(REFRESH_TOKEN, refresh_token);
        cv.put(USER_TYPE, user_type);

        long val;

        // refresh_token is NOT NULL, so a null result means there is no row at all. Example: on
        // the first login the table is empty, a row is inserted and its id (say 1) is returned; a
        // later login updates that row and returns 1.
        String current_token = getRefreshToken();
        if(current_token == null) {
            Log.d("REFRESH_TOKEN GET", "null");
            // insert row
            val = this.database.insert(TOKEN_TABLE, null, cv);
        } else {
            // An update with a null where clause rewrites every row. In the one-row table this
            // replaces the token and the user type in place and leaves autologin and fcm_token
            // untouched.
            Log.d("REFRESH_TOKEN GET", "present");
            // update
            val = this.database.update(TOKEN_TABLE, cv, null, null);
        }
        return val;
    }

    /**
     * Writes 1 or 0 into every token row and returns how many rows changed. With no token row it
     * returns 0 and nothing is kept, so it has an effect only after putRefreshToken. -1 means no
     * open database. It does not check the table or its columns first.
     */
    @SuppressWarnings("Injected insert")
    public long updateAutologin(boolean autologin) {

        if(this.database == null)
            return -1L;

        ContentValues cv = new ContentValues();
        cv.put(AUTOLOGIN, autologin ? 1 : 0);

        Log.d("AUTOLOGIN", String.valueOf(autologin));

        long val = this.database.update(TOKEN_TABLE, cv, null, null);

        return val;
    }

    /**
     * Returns true only when the first token row's autologin is exactly 1. It returns false when
     * no database is open, when there are no rows, and for any other value.
     */
    public boolean getAutologin() {

        if(this.database == null)
            return false;

        if(!SqlUtils.isTableExists(this.database, TOKEN_TABLE)) {
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        try(Cursor cursor = this.database.query(false, TOKEN_TABLE, null, null, null, null, null, null, null)) {

            if (cursor != null) {

                cursor.moveToFirst();

                if (cursor.getCount() > 0) {

                    // A row inserted by putRefreshToken carries no autologin value, so it reads
                    // back 1 through the column DEFAULT and autologin stays on until
                    // updateAutologin(false) runs.
                    return cursor.getInt(cursor.getColumnIndex(AUTOLOGIN)) == 1;
                }

            }
        }

        return false;

    }

    /**
     * Brings settings to its 16-column layout, then copies the user's row, if there is one, into
     * the activity's "GABINET" preferences. When the user has no row nothing is written, and the
     * preferences keep whatever they already held. Nothing is returned; callers read the
     * preferences afterwards.
     */
    public void getSettingsForUser(final NavigateActivity activity, final int user_id) {


        if(this.database == null)
            return;

        // jeśli nie ma tabeli settings, dodaj ją.
        if(!SqlUtils.isTableExists(this.database, SETTINGS)) {
            // The created table has 15 columns and lacks default_row_height. Example: with no
            // settings table, this creates 15 columns, the next two checks find their columns, and
            // the DEFAULT_ROW_HEIGHT check rebuilds the table to 16.
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumnę ARCHIEVED_VISIT_VISIBLE
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, ARCHIEVED_VISIT_VISIBLE)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // update pod kolumnę INACTIVE_PATIENT_VISIBLE
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, INACTIVE_PATIENT_VISIBLE)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER, default_row_height INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumnę DEFAULT_ROW_HEIGHT
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, DEFAULT_ROW_HEIGHT)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER, default_row_height INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // The user id is bound as a ? argument. Because user_id is the primary key, at most one
        // row matches.
        try (Cursor cursor = this.database.query(false, SETTINGS, null, "user_id = ? ", new String[] {String.valueOf(user_id)}, null, null, null, null)) {

            if (cursor != null) {

                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    SharedPreferences prefs = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
                    // Only ten columns reach the preferences. default_visit_type,
                    // inactive_patient_visible, show_grafik, show_grafik_descr and
                    // default_row_height stay in the table only.
                    SharedPreferences.Editor editor = prefs.edit();

                    // Integer flags become booleans by comparison with 1, so 0 and any value other
                    // than 1 give false.
                    editor.putBoolean(EWUS_IMPORT, cursor.getInt(cursor.getColumnIndex(EWUS_IMPORT)) == 1);
                    // visit_as_list is stored under MenuListener.VISIT_AS_LIST, the same name as its
                    // column, like the other keys.
                    editor.putBoolean(MenuListener.VISIT_AS_LIST, cursor.getInt(cursor.getColumnIndex(VISIT_AS_LIST)) == 1);
                    editor.putBoolean(ENDED_VISIT_VISIBLE, cursor.getInt(cursor.getColumnIndex(ENDED_VISIT_VISIBLE)) == 1);
                    editor.putBoolean(CANCELED_VISIT_VISIBLE, cursor.getInt(cursor.getColumnIndex(CANCELED_VISIT_VISIBLE)) == 1);
                    editor.putBoolean(ARCHIEVED_VISIT_VISIBLE, cursor.getInt(cursor.getColumnIndex(ARCHIEVED_VISIT_VISIBLE)) == 1);
                    // Hours and counts are copied as strings. getString on an INTEGER value gives
                    // its decimal text, so 30 becomes "30".
                    editor.putString(WORK_START_HOUR, cursor.getString(cursor.getColumnIndex(WORK_START_HOUR)));
                    editor.putString(WORK_END_HOUR, cursor.getString(cursor.getColumnIndex(WORK_END_HOUR)));
                    editor.putString(DEFAULT_VISIT_LENGTH, cursor.getString(cursor.getColumnIndex(DEFAULT_VISIT_LENGTH)));
                    editor.putString(LOADED_PATIENTS_COUNT, cursor.getString(cursor.getColumnIndex(LOADED_PATIENTS_COUNT)));
                    editor.putBoolean(SHOULD_LOGOFF, cursor.getInt(cursor.getColumnIndex(SHOULD_LOGOFF)) == 1);

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so reads made right after this call already see the new values.
                    editor.apply();
                }
            }
        }
    }

    /**
     * Writes one settings column for one user. The table and its columns are brought up to date,
     * then the user's row is updated, or inserted when missing. key is used as the column name and
     * status as its value, so key must match a settings column name. There is no null check on
     * database, so a successful open is required first.
     */
    private void insertOrUpdateSettingsInDb(String key, String status, int user_id) {

        // jeśli nie ma tabeli settings, dodaj ją.
        if(!SqlUtils.isTableExists(this.database, SETTINGS)) {
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumnę INACTIVE_PATIENT_VISIBLE
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, INACTIVE_PATIENT_VISIBLE)) {
            this.database.beginTransaction();
            // This check uses the rename rebuild; the checks after it copy the table with CREATE
            // TABLE AS SELECT.
            this.database.execSQL("ALTER TABLE settings RENAME TO sqlitestudio_temp_table;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // dodanie parametru SHOULD_LOGOFF
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, SHOULD_LOGOFF)) {
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumny SHOW_GRAFIK i SHOW_GRAFIK_DESCR
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, SHOW_GRAFIK) ||
                !SqlUtils.isColumnExist(this.database, SETTINGS, SHOW_GRAFIK_DESCR)) {
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumnę ARCHIEVED_VISIT_VISIBLE
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, ARCHIEVED_VISIT_VISIBLE)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // aktualizacja pod kolumnę DEFAULT_ROW_HEIGHT
        if(!SqlUtils.isColumnExist(this.database, SETTINGS, DEFAULT_ROW_HEIGHT)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM settings;");
            this.database.execSQL("DROP TABLE settings;");
            this.database.execSQL("CREATE TABLE settings (user_id BIGINT PRIMARY KEY UNIQUE NOT NULL, ewus_import INTEGER, visit_as_list INTEGER, ended_visit_visible INTEGER, canceled_visit_visible INTEGER, work_start_hour VARCHAR (5), work_end_hour VARCHAR (5), default_visit_length INTEGER, loaded_patients_count INTEGER, default_visit_type VARCHAR (10), inactive_patient_visible INTEGER, should_logoff INTEGER, show_grafik_descr INTEGER, show_grafik INTEGER, archieved_visit_visible INTEGER, default_row_height INTEGER);");
            this.database.execSQL("INSERT INTO settings (user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible) SELECT user_id, ewus_import, visit_as_list, ended_visit_visible, canceled_visit_visible, work_start_hour, work_end_hour, default_visit_length, loaded_patients_count, default_visit_type, inactive_patient_visible, should_logoff, show_grafik_descr, show_grafik, archieved_visit_visible FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        // Example: key "show_grafik", status "1", user 42. If 42 has a row, this runs UPDATE
        // settings SET show_grafik = '1' WHERE user_id=42. Otherwise it inserts a row with user_id
        // 42 and show_grafik "1", with every other column NULL. INTEGER affinity stores the text
        // "1" as the integer 1, so getSettingsForUser's comparison with 1 holds.
        try (Cursor cursor = this.database.query(false, SETTINGS, null, "user_id = ? ", new String[] {String.valueOf(user_id)}, null, null, null, null)) {

            cursor.moveToFirst();
            boolean existsUser = cursor.getCount() > 0;

            ContentValues cv = new ContentValues();
            cv.put(key, status);
            if (existsUser) { // if user exists then update
                // The where clause is formatted with Utils.PL from an int, so it has the form
                // user_id=<number> and needs no bound argument.
                this.database.update(SETTINGS, cv, String.format(Utils.PL, "%s=%d", USER_ID, user_id), null);
            } else {// user does not exists, so insert
                cv.put(USER_ID, user_id);
                this.database.insert(SETTINGS, null, cv);
            }
        }
    }

    /**
     * Writes the value to the "GABINET" preferences first, when an activity is given, and then to
     * the settings table. With a null activity only the table changes.
     */
    public void saveSettingsForUser(final NavigateActivity activity, final String key, final String status, final int user_id) {

        if(activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, status);
            editor.apply();
        }

        insertOrUpdateSettingsInDb(key, status, user_id);
    }

    /**
     * Booleans go into the preferences as booleans but into the table as "1" or "0", matching the
     * comparison with 1 that getSettingsForUser uses when reading back. Example:
     * saveSettingsForUser(a, "ewus_import", true, 7) stores true in the preferences and 1 in user
     * 7's row.
     */
    public void saveSettingsForUser(final NavigateActivity activity, final String key, final boolean status, final int user_id) {

        if(activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, status);
            editor.apply();
        }

        insertOrUpdateSettingsInDb(key, status ? "1" : "0", user_id);

    }

    /**
     * Returns user_type from the first token row, or null when there are no rows. Unlike the other
     * readers, it does not check database for null and does not create or upgrade the table first.
     */
    public String geUserTypeReloged(){

        String defaultUserType = null;
        try (Cursor cursor = this.database.query(false, TOKEN_TABLE, null, null, null, null, null, null, null)) {

            if (cursor != null) {

                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    defaultUserType = cursor.getString(cursor.getColumnIndex(USER_TYPE));
                }
            }
        }

        return defaultUserType;
    }

    /**
     * Adds the fcm_token column if it is missing, then returns the first token row's value. The
     * result is null when no database is open, when there are no rows, or when the column was
     * never set, and an empty string after deleteFCMToken.
     */
    public String getFCMToken() {

        if(this.database == null)
            return null;

        // update pod kolumnę FCM_TOKEN_KEY
        if(!SqlUtils.isColumnExist(this.database, TOKEN_TABLE, FCM_TOKEN_KEY)){
            this.database.beginTransaction();
            // The copy lists autologin, so the token table must already have that column for this
            // rebuild to succeed.
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM token;");
            this.database.execSQL("DROP TABLE token;");
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.execSQL("INSERT INTO token (id, refresh_token, user_type, autologin) SELECT id, refresh_token, user_type, autologin FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }

        String token = null;
        try(Cursor cursor = this.database.query(false, TOKEN_TABLE, null, null, null, null, null, null, null)) {

            if(cursor != null){

                cursor.moveToFirst();

                if(cursor.getCount()>0) {
                    token = cursor.getString(cursor.getColumnIndex(FCM_TOKEN_KEY));
                }
            }
        }
        // Logs only whether a token is present, never the token itself.
        Log.d("FCM_TOKEN GET", token != null ? "present" : "null");
        return token;
    }

    /**
     * Writes the token into every token row and returns the number of rows changed. It never
     * inserts, so before putRefreshToken has created a row the token is not stored and 0 is
     * returned; -1 means no open database.
     */
    @SuppressWarnings("Injected insert")
    public long putFCMToken(String token) {

        if(this.database == null)
            return -1L;

        if(!SqlUtils.isColumnExist(this.database, TOKEN_TABLE, FCM_TOKEN_KEY)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM token;");
            this.database.execSQL("DROP TABLE token;");
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.execSQL("INSERT INTO token (id, refresh_token, user_type, autologin) SELECT id, refresh_token, user_type, autologin FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();

        }

        ContentValues cv = new ContentValues();
        cv.put(FCM_TOKEN_KEY, token);
        Log.d("FCM_TOKEN PUT", token != null ? "present" : "null");
        return this.database.update(TOKEN_TABLE, cv, null, null);
    }

    /**
     * Clears the token by writing an empty string rather than NULL, so getFCMToken afterwards
     * returns "" instead of null. Returns the number of rows changed: 0 with no token row, and -1
     * with no open database.
     */
    @SuppressWarnings("Injected insert")
    public long deleteFCMToken() {

        if(this.database == null)
            return -1L;

        if(!SqlUtils.isColumnExist(this.database, TOKEN_TABLE, FCM_TOKEN_KEY)){
            this.database.beginTransaction();
            this.database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM token;");
            this.database.execSQL("DROP TABLE token;");
            this.database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50), autologin INT (1) DEFAULT (1), fcm_token TEXT);");
            this.database.execSQL("INSERT INTO token (id, refresh_token, user_type, autologin) SELECT id, refresh_token, user_type, autologin FROM sqlitestudio_temp_table;");
            this.database.execSQL("DROP TABLE sqlitestudio_temp_table;");
            this.database.setTransactionSuccessful();
            this.database.endTransaction();

        }

        ContentValues cv = new ContentValues();
        cv.put(FCM_TOKEN_KEY, "");
        int val = this.database.update(TOKEN_TABLE, cv, null, null);
        Log.d("FCM_TOKEN DELETE", String.valueOf(val));
        return val;
    }

}
