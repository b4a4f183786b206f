/*
 * Gives app code one static entry point to the camera SDK: initialisation, device search and
 * connection, the live video view and stream, settings reads, file listing and deletion, downloads
 * and thumbnail tasks. Each method fetches DeviceController.getInstance() and forwards either to a
 * controller method or to one of its public helper fields. Those fields are read again on every
 * call, so this class keeps no state of its own. Apart from the null fallbacks, int results pass
 * through unchanged.
 */
package com.lanterel.api;

import app.config.DeviceController;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static facade over the DeviceController singleton, so every caller shares one controller state.
 * When a helper field is null, calls do not fail. JSON getters return null, counts return 0,
 * thumbnailManager calls return W18_RTN_CODE_FAIL, and void calls do nothing.
 */
public class W18DVToolApi {
    /**
     * Forwards to initWithApplication, while the Activity overload below uses initWithActivity, so
     * each kind of context reaches its own controller path.
     */
    public static void initTool(Application app) {
        DeviceController.getInstance().initWithApplication(app);
    }

    public static void initTool(Activity activity) {
        DeviceController.getInstance().initWithActivity(activity);
    }

    /**
     * The listener is not kept in this class; it goes straight to the shared controller's
     * setCallbackListener.
     */
    public static void setDownloadCallbackListener(W18DLToolCallbackListener listener) {
        DeviceController.getInstance().setCallbackListener(listener);
    }

    public static JSONObject getDevInfos() {
        if (DeviceController.getInstance().devConfig != null) {
            return DeviceController.getInstance().devConfig.getInfos();
        }
        return null;
    }

    /**
     * Typed as Object, so callers must cast the result of device.getController() to the controller
     * type they expect, and must handle null when no device is set.
     */
    public static Object getDVCtrl() {
        if (DeviceController.getInstance().device != null) {
            return DeviceController.getInstance().device.getController();
        }
        return null;
    }

    public static void searchDevice() {
        DeviceController.getInstance().searchDevice();
    }

    /**
     * The four-argument form forwards to initVideoView, while the six-argument overload below adds
     * left and top margins and goes to initVideoViewCrop instead.
     */
    public static int initVideoView(Context context, RelativeLayout containerW, int width, int height) {
        return DeviceController.getInstance().initVideoView(context, containerW, width, height);
    }

    public static int initVideoView(Context context, RelativeLayout containerW, int leftMargin, int topMargin, int width, int height) {
        return DeviceController.getInstance().initVideoViewCrop(context, containerW, leftMargin, topMargin, width, height);
    }

    /**
     * Reports the controller's isDeviceReady, so "connected" here means whatever readiness that
     * method checks.
     */
    public static boolean isDeviceConnected() {
        return DeviceController.getInstance().isDeviceReady();
    }

    public static void disConnectDevice() {
        DeviceController.getInstance().deInitNet();
    }

    public static JSONArray getAllSetData() {
        if (DeviceController.getInstance().deviceSettings != null) {
            // JSONArray.put appends its argument as a single element, so the returned array always
            // has length 1, with the whole getAll() result at index 0. If getAll() returned an
            // array of five settings, the caller would get one nested array, not five entries.
            return new JSONArray().put(DeviceController.getInstance().deviceSettings.getAll());
        }
        return null;
    }

    public static JSONObject getSetData(String tag) {
        if (DeviceController.getInstance().deviceSettings != null) {
            return DeviceController.getInstance().deviceSettings.getByTag(tag);
        }
        return null;
    }

    public static int startVideoStream() {
        return DeviceController.getInstance().startVideoStream();
    }

    public static int stopVideoStream() {
        return DeviceController.getInstance().stopVideoStream();
    }

    public static int setShotCutSize(int width, int height) {
        return DeviceController.getInstance().setShotCutSize(width, height);
    }

    /**
     * Despite the name, this passes width and height to the controller's setVideoSize and returns
     * that call's code.
     */
    public static int changeVideoViewRatio(int width, int height) {
        return DeviceController.getInstance().setVideoSize(width, height);
    }

    /**
     * Returns the controller's int code, not image data.
     */
    public static int getShotCut() {
        return DeviceController.getInstance().getShotCut();
    }

    /**
     * Ignored without notice when downloadManager is null; the caller gets no return code.
     */
    public static void downloadFile(String name, String url, String dir) {
        if (DeviceController.getInstance().downloadManager != null) {
            DeviceController.getInstance().downloadManager.downloadFromParams(name, url, dir);
        }
    }

    public static void downloadCancel() {
        if (DeviceController.getInstance().downloadManager != null) {
            DeviceController.getInstance().downloadManager.exitDownload();
        }
    }

    public static int refreshFileData() {
        return DeviceController.getInstance().refreshFileData();
    }

    /**
     * Named for device status, but it forwards to refreshCtrlParams and returns that method's
     * code.
     */
    public static int updateDevStatus() {
        return DeviceController.getInstance().refreshCtrlParams();
    }

    /**
     * Returns 0 without a filePool, which callers cannot tell apart from a device with no
     * files.
     */
    public static int getAllFileCount() {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.countAll();
        }
        return 0;
    }

    /**
     * The ext argument goes to filePool.countByName, so the rule for matching the extension is
     * that method's.
     */
    public static int getFileCountByExt(String ext) {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.countByName(ext);
        }
        return 0;
    }

    /**
     * Returns null, not an empty array, when filePool is absent, so callers must null-check
     * every list getter below.
     */
    public static JSONArray getFilesOrderByTimeWithLength(int num) {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.listPage(num);
        }
        return null;
    }

    public static JSONArray getFilesOrderByTimeWithLengthAndExt(int num, String fileExt) {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.listPageFiltered(num, fileExt);
        }
        return null;
    }

    /**
     * startIndex and num are passed unchecked to listRange, so negative or overlong ranges are
     * handled, or not, there.
     */
    public static JSONArray getFilesOrderByTimeIndexAndLength(int startIndex, int num) {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.listRange(startIndex, num);
        }
        return null;
    }

    public static JSONArray getFilesOrderByTimeIndexAndLengthAndExt(int startIndex, int num, String fileExt) {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.listRangeFiltered(startIndex, num, fileExt);
        }
        return null;
    }

    /**
     * Any ordering comes from filePool.listAll; this method sorts nothing.
     */
    public static JSONArray getAllFilesOrderByTimeDESC() {
        if (DeviceController.getInstance().filePool != null) {
            return DeviceController.getInstance().filePool.listAll();
        }
        return null;
    }

    public static int deleteDevFile(String name) {
        return DeviceController.getInstance().deleteDevFile(name);
    }

    public static int stopGetThumbs() {
        if (DeviceController.getInstance().thumbnailManager != null) {
            return DeviceController.getInstance().thumbnailManager.shutdown();
        }
        return W18Global.W18_RTN_CODE_FAIL;
    }

    public static int cleanCache() {
        if (DeviceController.getInstance().thumbnailManager != null) {
            return DeviceController.getInstance().thumbnailManager.clearCache();
        }
        return W18Global.W18_RTN_CODE_FAIL;
    }

    /**
     * Does nothing when thumbnailManager is null, and returns nothing either way.
     */
    public static void getFileExtInfos(String name, String url, String thumbUrl, String lowResUrl) {
        if (DeviceController.getInstance().thumbnailManager != null) {
            DeviceController.getInstance().thumbnailManager.addThumbTask(name, url, thumbUrl, lowResUrl);
        }
    }

    /**
     * The sized variant puts width and height first and routes to addSizedTask; the four-string
     * variant above uses addThumbTask.
     */
    public static void getFileExtInfos(int width, int height, String name, String url, String thumbUrl, String lowResUrl) {
        if (DeviceController.getInstance().thumbnailManager != null) {
            DeviceController.getInstance().thumbnailManager.addSizedTask(width, height, name, url, thumbUrl, lowResUrl);
        }
    }

    /**
     * Queues a task with only name and url through addFileTask, without the thumbnail or
     * low-resolution URLs that the other two variants take.
     */
    public static void getFileExtInfosFileSize(String name, String url) {
        if (DeviceController.getInstance().thumbnailManager != null) {
            DeviceController.getInstance().thumbnailManager.addFileTask(name, url);
        }
    }
}
