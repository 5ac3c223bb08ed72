/*
 * Asks SQLite's own catalogue whether a table or a column exists, and closes each cursor through
 * try-with-resources whatever the answer.
 */
package com.weldanor.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlUtils {

    public static boolean isTableExists(SQLiteDatabase db, String table) {
        // The table name is bound as a parameter, and it is compared exactly, case included,
        // against sqlite_master.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            return cursor.getCount() > 0;
        }
    }

    public static boolean isColumnExist(SQLiteDatabase db, String table, String column) {
        // PRAGMA takes no parameters; the name is quoted as an identifier.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // Column names are compared ignoring case, unlike table names above; an unknown
                // table gives no rows, so the result is false.
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        }
    }
}
