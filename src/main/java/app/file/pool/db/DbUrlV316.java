/*
 * Address of the V316 device's SQLite database file, built on the camera base URL.
 */
package app.file.pool.db;

import app.config.AppConfig;

public class DbUrlV316 {

    public static String url = AppConfig.cameraUrl + "/tmp/data/.data/sqlite/sunxi.db";
}
