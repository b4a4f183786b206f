package app.file.pool.db;

/**
 * URL of the database used by the "V316" media layout.
 */
public class DbUrlPrimary {

    /**
     * Not final, so any class can repoint it at runtime.
     */
    public static String url = "http://192.168.10.1:8082/tmp/data/.data/sqlite/sunxi.db";
}
