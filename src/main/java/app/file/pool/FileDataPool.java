/*
 * Serves counts and JSON listings of the device's media index through MediaDataSource, which is
 * loaded from xfdb under rootPath. reset() replaces the thumbnail map and starts downloading xfdb
 * from a URL chosen by the device version. The download callback sets ready and notifies the
 * controller: true on success, false on failure. Until a download succeeds, count methods return
 * -1 and list methods return null. Every listing passes through fillThumbs, which asks the
 * controller for thumbnails of V316 media whose name is not yet in thumbCache. Because thumbCache
 * exists only after reset, reset must be called before any listing or putThumb.
 */
package app.file.pool;

import app.config.AppConfig;
import app.config.DeviceController;
import app.device.DebugLog;
import app.download.DownloadManager;
import app.download.DownloadFile;
import app.file.index.MediaDataSource;
import app.file.pool.db.DbUrlV3;
import app.file.pool.db.DbUrlV316;
import app.file.pool.item.MediaFileV316;

import com.lanterel.api.W18DLToolCallbackListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDataPool {
    private String deviceVersion;//设备版本，V3或V316
    private String storagePath;//根路径
    private DownloadManager syncManager;//用于同步数据库文件
    private MediaDataSource fileIndex;//列表索引
    private Map<String, String> thumbCache;//文件名到媒体地址
    private DeviceController controller;//全局接口
    /**
     * Gates every count and list method; it stays false until a sync succeeds.
     */
    private boolean ready = false;
    public FileDataPool(DeviceController controller) {
        this.controller = controller;
        deviceVersion = controller.devConfig.version;
        storagePath = controller.rootPath;
        syncManager = new DownloadManager();
        // The callback is registered before any download starts, so the result of the first sync
        // is always delivered to it.
        syncManager.setCallbackListener(callback);
        File dbFile = new File(storagePath);
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }
        fileIndex = new MediaDataSource(deviceVersion);
        // Reads the same xfdb path that initSync downloads into.
        fileIndex.load(storagePath + File.separator + "xfdb");
    }
    /**
     * Entries that throw while parsing or requesting are logged and skipped, and the loop goes on
     * with the next one.
     */
    private void fillThumbs(JSONArray array) {
        DebugLog.log("XFFileDataPool", "handleSndCmdGetThumbAndSize()");
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                String file = obj.getString("name");
                if (!thumbCache.containsKey(file)) {
                    if (deviceVersion.equals("V3")) {
                        //V3 设备不请求缩略图
                    } else if (deviceVersion.equals("V316")) {
                        // Only V316 names are mapped to a media path, and the request is made only
                        // when that path contains MP4 or JPG in any letter case anywhere in it.
                        file = MediaFileV316.mediaDirFor(file);
                        if (file.toUpperCase().contains("MP4") || file.toUpperCase().contains("JPG")) {
                            controller.requestThumb(file);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("XFFileDataPool", "handleSndCmdGetThumbAndSize() find error!!!");
            }
        }
    }
    /**
     * Only the success and failure callbacks change state; cancel, progress, speed and start are
     * ignored.
     */
    W18DLToolCallbackListener callback = new W18DLToolCallbackListener() {
        @Override
        public void downloadCancelRtn(String file) {

        }
        @Override
        public void downloadFailRtn(String file) {
            DebugLog.log("XFFileDataPool", "fileName:" + file);
            // A failed sync keeps queries blocked and reports the failure; a successful one does
            // the reverse.
            ready = false;
            controller.notifyFileSysRefreshFailed();
        }
        @Override
        public void downloadProgressRtn(String file, float progress) {
        }
        @Override
        public void downloadSpeedRtn(String file, long speed) {
        }
        @Override
        public void downloadStartRtn(String file) {

        }
        @Override
        public void downloadSuccessRtn(String file) {
            DebugLog.log("XFFileDataPool", "fileName:" + file);
            ready = true;
            controller.notifyFileSysRefreshed();
        }
    };
    /**
     * V3 syncs from DbUrlV3 and V316 from DbUrlV316, both into xfdb. Any other version
     * starts no sync, so ready stays false.
     */
    private void initSync() {
        DownloadFile dbFile = null;
        if (deviceVersion.equals("V3")) {
            dbFile = new DownloadFile("xfdb", DbUrlV3.url, storagePath);
        } else if (deviceVersion.equals("V316")) {
            dbFile = new DownloadFile("xfdb", DbUrlV316.url, storagePath);
        } else {
            return;
        }
        // The outcome reaches the controller through callback, which sets ready.
        syncManager.downloadFile(dbFile);
    }
    public int countAll() {
        // Returns -1 so callers can tell "not synced yet" from an empty index.
        if (!ready) {
            return -1;
        }
        return fileIndex.count();
    }
    public int countByName(String name) {
        if (!ready) {
            return -1;
        }
        return fileIndex.countByName(name);
    }
    //List first page
    public JSONArray listPage(int pageSize) {
        if (!ready) {
            return null;
        }
        // Returns the first pageSize entries from the index.
        JSONArray array = fileIndex.getArray(pageSize);
        fillThumbs(array);
        return array;
    }
    public JSONArray listRange(int page, int pageSize) {
        if (!ready) {
            return null;
        }
        JSONArray array = fileIndex.getRange(page, pageSize);
        fillThumbs(array);
        return array;
    }

    public JSONArray listRangeFiltered(int page, int pageSize, String type) {
        if (!ready) {
            return null;
        }
        JSONArray array = fileIndex.getRangeByTag(page, pageSize, type);
        fillThumbs(array);
        return array;
    }
    public JSONArray listPageFiltered(int pageSize, String type) {
        if (!ready) {
            return null;
        }
        JSONArray array = fileIndex.getArrayByTag(pageSize, type);
        fillThumbs(array);
        return array;
    }
    public void putThumb(String mediaFile, String remoteUrl) {
        // The URL is cameraUrl, then "/file/media", then remoteUrl; for example, "/a.jpg" gives
        // cameraUrl + "/file/media/a.jpg".
        String url = AppConfig.cameraUrl + "/file/media" + remoteUrl;
        thumbCache.put(mediaFile, url);
    }
    public JSONArray listAll() {
        if (!ready) {
            return null;
        }
        JSONArray array = fileIndex.getAll();
        fillThumbs(array);
        return array;
    }
    /**
     * Always returns 0. It does not clear ready, so queries keep being served from the current
     * index until the new sync reports its result.
     */
    public int reset() {
        if (syncManager == null) {
            syncManager = new DownloadManager();
            syncManager.setCallbackListener(callback);
        }
        if (thumbCache != null) {
            thumbCache.clear();
            thumbCache = null;
        }
        thumbCache = new HashMap<>();
        initSync();
        return 0;
    }
}
