/*
 * Implements MediaQuery over the MediaFile100 table of the SQLite database at dbPath. It opens and
 * closes the database on each call and sorts rows by id, highest first. Each row becomes a
 * MediaFileV316 JSON object built from its fourth column. The media type is derived from that
 * path, and the time is always 0.
 */
package app.file.pool.query;

import app.device.DebugLog;
import app.file.pool.db.SqliteHelper;
import app.file.pool.item.MediaFileV316;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

public class MediaFileQuery implements MediaQuery {
    /**
     * Public, so it can be set directly as well as through setDbPath; it is empty until then.
     */
    public String dbPath = "";

    private int queryCount(String sql) {
        int ret = 0;
        SQLiteDatabase db = SqliteHelper.openDatabase(dbPath);
        // Returns 0 when the database does not open or the SQL is empty.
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
        if (db != null && sql != null && !"".equals(sql)) {
            retArray = new JSONArray();
        } else {
            // Returns null rather than an empty array when the database does not open.
            return null;
        }

        Cursor cur = SqliteHelper.rawQuery(db, sql);
        while (cur.moveToNext()) {
            // Reads column index 3, so this depends on the column layout of MediaFile100.
            String media = cur.getString(3);
            String type;
            // Tests run in a fixed order, jpg, then mp4, then aac, on the lower-cased path;
            // anything else counts as a photo. For example, "x.mp4.jpg" becomes photo.
            if (media.toLowerCase().contains("jpg")) {
                type = "photo";
            } else {
                if (media.toLowerCase().contains("mp4")) {
                    type = "video";
                } else {
                    if (media.toLowerCase().contains("aac")) {
                        type = "aac";
                    } else {
                        type = "photo";
                    }
                }
            }
            // No time column is read, so every entry carries time 0.
            retArray.put(new MediaFileV316(media, 0L, type).toJson());
        }
        SqliteHelper.closeCursor(cur);
        SqliteHelper.closeDatabase(db);
        DebugLog.log("TEST", "TMP FILE : " + retArray.toString());
        return retArray;
    }

    @Override
    public JSONArray queryAll() {
        return queryList("SELECT * FROM MediaFile100 ORDER BY id DESC");
    }

    @Override
    public JSONArray queryPage(int pageSize) {
        return queryRange(0, pageSize);
    }

    @Override
    public JSONArray queryRange(int page, int pageSize) {
        // page is a row offset, so queryRange(3, 10) starts at the fourth row.
        return queryList("SELECT * FROM MediaFile100 ORDER BY id DESC LIMIT " + pageSize + " OFFSET " + page);
    }

    @Override
    public JSONArray queryRangeFiltered(int page, int pageSize, String type) {
        // Matches file names ending in type. Single quotes are doubled, and LIMIT applies to the
        // rows matched by either pattern.
        String sql = "SELECT * FROM MediaFile100 WHERE file LIKE '%" + type.toLowerCase().replace("'", "''") + "'";
        sql+=" OR file LIKE '%" + type.toUpperCase().replace("'", "''") + "'";
        sql+=" ORDER BY id DESC LIMIT " + pageSize + " OFFSET " + page;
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
        return queryCount("SELECT COUNT(*) FROM MediaFile100");
    }

    @Override
    public int countByName(String file) {
        // Uses the same suffix patterns as queryRangeFiltered.
        String sql = "SELECT COUNT(*) FROM MediaFile100 WHERE file LIKE '%" + file.toLowerCase().replace("'", "''") + "'";
        sql+=" OR file LIKE '%" + file.toUpperCase().replace("'", "''") + "'";
        return queryCount(sql);
    }
}
