/*
 * Static wrappers over SQLiteDatabase: open by path without localized collators, run raw SQL with
 * no bind arguments, and close cursors and databases.
 */
package app.file.pool.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteHelper {

    /**
     * Returns null instead of querying when db is null.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql) {
        if (db != null) {
            return db.rawQuery(sql, null);
        }
        return null;
    }

    public static SQLiteDatabase openDatabase(String path) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return db;
    }

    public static void closeCursor(Cursor cursor) {
        cursor.close();
    }

    public static void closeDatabase(SQLiteDatabase db) {
        db.close();
    }


}
