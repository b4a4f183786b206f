/*
 * Address of the V3 device's SQLite database file, built on the V3 camera base URL.
 */
package app.file.pool.db;

import app.config.AppConfig;

public class DbUrlV3 {

    public static String url = AppConfig.cameraUrlV3 + "/data/sunxi.db";
}
