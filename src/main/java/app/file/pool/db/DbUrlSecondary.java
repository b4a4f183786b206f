package app.file.pool.db;

/**
 * URL of the database used by the "V3" media layout.
 */
public class DbUrlSecondary {

    /**
     * Not final, so any class can repoint it at runtime.
     */
    public static String url = "http://192.168.100.1:80/data/sunxi.db";
}
