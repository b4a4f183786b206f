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
 * ioHelper calls return -1 (W18_RTN_CODE_FAIL), and void calls do nothing.
 */
public class W18DVToolApi {
    public static void initTool(Application app) {
        DeviceController.getInstance().initWithApplication(app);
    }

    /**
     * Activity variant of initTool; it forwards to a separate controller init method, not to the
     * Application path.
     */
    public static void initTool(Activity activity) {
        DeviceController.getInstance().initWithActivity(activity);
    }

    /**
     * The listener is handed to the controller as-is; this class keeps no reference to it.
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

    public static Object getDVCtrl() {
        if (DeviceController.getInstance().device != null) {
            return DeviceController.getInstance().device.getController();
        }
        return null;
    }

    public static void searchDevice() {
        DeviceController.getInstance().checkDevice2();
    }

    /**
     * Fills the container at the given size; the six-argument overload below adds margins and goes
     * through the crop path.
     */
    public static int initVideoView(Context context, RelativeLayout containerW, int width, int height) {
        return DeviceController.getInstance().initVideoView(context, containerW, width, height);
    }

    public static int initVideoView(Context context, RelativeLayout containerW, int leftMargin, int topMargin, int width, int height) {
        return DeviceController.getInstance().initVideoViewCrop(context, containerW, leftMargin, topMargin, width, height);
    }

    public static boolean isDeviceConnected() {
        return DeviceController.getInstance().isDeviceReady();
    }

    public static void disConnectDevice() {
        DeviceController.getInstance().deInitNet();
    }

    public static JSONArray getAllSetData() {
        if (DeviceController.getInstance().deviceInfo != null) {
            return new JSONArray().put(DeviceController.getInstance().deviceInfo.getAll());
        }
        return null;
    }

    public static JSONObject getSetData(String tag) {
        if (DeviceController.getInstance().deviceInfo != null) {
            return DeviceController.getInstance().deviceInfo.getByTag(tag);
        }
        return null;
    }

    /**
     * Public names here differ from the controller methods they forward to (stream start and stop
     * call enableAudio and disableAudio). Renaming the controller side does not change this API.
     */
    public static int startVideoStream() {
        return DeviceController.getInstance().enableAudio();
    }

    public static int stopVideoStream() {
        return DeviceController.getInstance().disableAudio();
    }

    public static int setShotCutSize(int width, int height) {
        return DeviceController.getInstance().setPlayerSize(width, height);
    }

    public static int changeVideoViewRatio(int width, int height) {
        return DeviceController.getInstance().setVideoSize(width, height);
    }

    public static int getShotCut() {
        return DeviceController.getInstance().toggleVideoStream();
    }

    /**
     * Ignored without notice when listenerHub is null; the caller gets no return code.
     */
    public static void downloadFile(String aimDir, String srcUrl, String md5) {
        if (DeviceController.getInstance().listenerHub != null) {
            DeviceController.getInstance().listenerHub.downloadFromParams(aimDir, srcUrl, md5);
        }
    }

    public static void downloadCancel() {
        if (DeviceController.getInstance().listenerHub != null) {
            DeviceController.getInstance().listenerHub.exitDownload2();
        }
    }

    public static int refreshFileData() {
        return DeviceController.getInstance().fetchThumbs();
    }

    public static int updateDevStatus() {
        return DeviceController.getInstance().refreshCtrlParams();
    }

    /**
     * Returns 0 without a thumbLoader, which callers cannot tell apart from a device with no
     * files.
     */
    public static int getAllFileCount() {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.countAll();
        }
        return 0;
    }

    public static int getFileCountByExt(String ext) {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.countByName(ext);
        }
        return 0;
    }

    /**
     * Returns null, not an empty array, when thumbLoader is absent, so callers must null-check
     * every list getter below.
     */
    public static JSONArray getFilesOrderByTimeWithLength(int num) {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.listPage(num);
        }
        return null;
    }

    public static JSONArray getFilesOrderByTimeWithLengthAndExt(int num, String fileExt) {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.listPageFiltered(num, fileExt);
        }
        return null;
    }

    public static JSONArray getFilesOrderByTimeIndexAndLength(int startIndex, int num) {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.listRange(startIndex, num);
        }
        return null;
    }

    public static JSONArray getFilesOrderByTimeIndexAndLengthAndExt(int startIndex, int num, String fileExt) {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.listRangeFiltered(startIndex, num, fileExt);
        }
        return null;
    }

    public static JSONArray getAllFilesOrderByTimeDESC() {
        if (DeviceController.getInstance().thumbLoader != null) {
            return DeviceController.getInstance().thumbLoader.listAll();
        }
        return null;
    }

    /**
     * Only the file name is forwarded; the result is the controller's return code.
     */
    public static int deleteDevFile(String name) {
        return DeviceController.getInstance().sendFileName(name);
    }

    /**
     * The -1 fallback equals W18Global.W18_RTN_CODE_FAIL.
     */
    public static int stopGetThumbs() {
        if (DeviceController.getInstance().ioHelper != null) {
            return DeviceController.getInstance().ioHelper.shutdown();
        }
        return -1;
    }

    public static int cleanCache() {
        if (DeviceController.getInstance().ioHelper != null) {
            return DeviceController.getInstance().ioHelper.clearCache();
        }
        return -1;
    }

    /**
     * Does nothing when ioHelper is null, and returns nothing either way.
     */
    public static void getFileExtInfos(String dirPath, String deviceId, String policeNum, String unitName) {
        if (DeviceController.getInstance().ioHelper != null) {
            DeviceController.getInstance().ioHelper.addThumbTask(dirPath, deviceId, policeNum, unitName);
        }
    }

    public static void getFileExtInfos(int startIndex, int count, String dirPath, String deviceId, String policeNum, String unitName) {
        if (DeviceController.getInstance().ioHelper != null) {
            DeviceController.getInstance().ioHelper.addSizedTask(startIndex, count, dirPath, deviceId, policeNum, unitName);
        }
    }

    public static void getFileExtInfosFileSize(String dirPath, String fileMd5) {
        if (DeviceController.getInstance().ioHelper != null) {
            DeviceController.getInstance().ioHelper.addFileTask(dirPath, fileMd5);
        }
    }
}
