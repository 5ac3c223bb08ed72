package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weldanor.utils.db.model.Price;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The embedded, read-only drug database. It ships as the asset DB_NAME and is copied to the app's
 * databases folder on first use.
 * <p>
 * The prices column holds a drug's reimbursement levels separated by ';', each with its fields
 * separated by '|': level|retail price|patient price|refund limit|surcharge, e.g.
 * "100%|25,30|25,30||;30%|25,30|17,71||". Missing fields are empty.
 */
public class DB {

    public static final String DB_NAME = "drugs.sqlite3";

    private SQLiteDatabase database;

    protected DB(Context context) {
    }

    protected Cursor execute(Context context, String sql) {
        return open(context).rawQuery(sql, null);
    }

    /**
     * Empty when the text holds no level; the list may be added to.
     */
    protected List<Price> parsePrices(Context context, String prices) {
        List<Price> result = new ArrayList<>();
        if (prices == null) {
            return result;
        }
        for (String entry : prices.split(";")) {
            String[] fields = entry.split("\\|", -1);
            if (fields[0].trim().isEmpty()) {
                continue;
            }
            result.add(new Price(fields[0].trim(), field(fields, 1), field(fields, 2), field(fields, 3), field(fields, 4)));
        }
        return result;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private synchronized SQLiteDatabase open(Context context) {
        if (database == null || !database.isOpen()) {
            File file = context.getDatabasePath(DB_NAME);
            if (!file.exists()) {
                copyFromAssets(context, file);
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    private static void copyFromAssets(Context context, File file) {
        Log.d("EMBEDDED_DB", String.format("Copying %s to %s", DB_NAME, file.getPath()));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(DB_NAME); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy the embedded database " + DB_NAME, e);
        }
        // A half-copied file never takes the database's name.
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Cannot create " + file);
        }
    }
}
