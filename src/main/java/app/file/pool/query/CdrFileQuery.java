/*
 * Implements MediaQuery over the CdrFile table of the SQLite database at dbPath. Each call opens
 * the database, runs one SQL statement and closes the database again. Rows are sorted newest time
 * first and turned into MediaFileV3 JSON objects.
 */
package app.file.pool.query;

import app.file.pool.db.SqliteHelper;
import app.file.pool.item.MediaFileV3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

public class CdrFileQuery implements MediaQuery {

    /**
     * Stays empty until setDbPath is called.
     */
    private String dbPath;

    public CdrFileQuery() {
        super();
        dbPath = "";
    }

    /**
     * Returns 0 when the database does not open or the SQL is empty; otherwise it returns the
     * integer in the first column of the first row.
     */
    private int queryCount(String sql) {
        int ret = 0;
        SQLiteDatabase db = SqliteHelper.openDatabase(dbPath);
        if (db == null || sql == null || "".equals(sql)) {
            return 0;
        }

        Cursor cur = SqliteHelper.rawQuery(db, sql);
        cur.moveToFirst();

        ret = cur.getInt(0);

        SqliteHelper.closeCursor(cur);
        SqliteHelper.closeDatabase(db);
        return ret;
    }

    private JSONArray queryList(String sql) {
        JSONArray retArray;
        SQLiteDatabase db = SqliteHelper.openDatabase(dbPath);
        // Returns null instead of an empty array when the database does not open, so callers must
        // tell null apart from an empty result.
        if (db != null && sql != null && !"".equals(sql)) {
            retArray = new JSONArray();
        } else {
            return null;
        }

        Cursor cur = SqliteHelper.rawQuery(db, sql);
        while (cur.moveToNext()) {

            // Columns are read by position, so this depends on the column order of the CdrFile
            // table that SELECT * returns.
            String path = cur.getString(0);
            long   time = cur.getLong  (1);
            String type = cur.getString(2);

            retArray.put(new MediaFileV3(path, time, type).toJson());
        }
        SqliteHelper.closeCursor(cur);
        SqliteHelper.closeDatabase(db);

        return retArray;
    }

    @Override
    public JSONArray queryAll() {
    	return queryList("SELECT * FROM CdrFile ORDER BY time DESC");
    }

    @Override
    public JSONArray queryPage(int pageSize) {
    	return queryRange(0, pageSize);
    }

    @Override
    public JSONArray queryRange(int page, int pageSize) {
    	// page goes straight into OFFSET, so it counts rows rather than pages: queryRange(2, 10)
    	// skips 2 rows, not 20.
    	return queryList("SELECT * FROM CdrFile ORDER BY time DESC LIMIT " + pageSize + " OFFSET " + page);
    }

    @Override
    public JSONArray queryRangeFiltered(int page, int pageSize, String type) {
    	// The single leading % makes the pattern match file names ending in type. Single quotes
    	// are doubled before type goes into the SQL string.
    	String sql = "SELECT * FROM CdrFile WHERE file LIKE '%" + type.toLowerCase().replace("'", "''") + "'";
        sql+=" OR file LIKE '%" + type.toUpperCase().replace("'", "''") + "'";
        // ORDER BY and LIMIT apply to the rows matched by either pattern together.
        sql+=" ORDER BY time DESC LIMIT " + pageSize + " OFFSET " + page;
        return queryList(sql);
    }

    @Override
    public JSONArray queryPageFiltered(int pageSize, String type) {
        return queryRangeFiltered(0, pageSize, type);
    }

    @Override
    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    @Override
    public int countAll() {
        return queryCount ("SELECT COUNT(*) FROM CdrFile");
    }

    @Override
    public int countByName(String file) {
    	// Uses the same suffix patterns as queryRangeFiltered, so the count matches what an
    	// unlimited filtered listing would return.
    	String sql = "SELECT COUNT(*) FROM CdrFile WHERE file LIKE '%" + file.toLowerCase().replace("'", "''") + "'";
        sql+=" OR file LIKE '%" + file.toUpperCase().replace("'", "''") + "'";
        return queryCount(sql);
    }

}
