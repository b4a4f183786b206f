/*
 * Wraps one connected camera behind the control API. Each getter reads a field of the last status
 * JSON, and each setter or action becomes one control command. send runs the command on the
 * controller's worker pool and waits for it, returns its rc, and queues a status refresh. The
 * controller's refresh replaces status with a whole new object. Before the first read, status is
 * empty, so getters return their defaults.
 */
package app.config;

import app.device.DeviceSettings;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The control object of one connected camera. Getters answer from the last status read; setters
 * and actions send one command (the caller gets its rc, -1 with no answer) and then refresh the
 * status, which broadcasts 53000.
 */
public class Device implements DVCtrlApiV316_DY, DVCtrlApi {
    /**
     * Supplies the worker pool, the loaded settings and the refresh that swaps status.
     */
    private final DeviceController controller;
    final String base;
    /**
     * Volatile because refresh assigns a new answer from a worker thread; the empty start makes
     * every getter fall back to its default.
     */
    volatile JSONObject status = new JSONObject();
    /** Set by updateBatteryInfo: the next status read broadcasts 49164. */
    volatile boolean batteryAsked = false;

    Device(DeviceController controller, String base) {
        this.controller = controller;
        this.base = base;
    }

    public Device getController() {
        return this;
    }

    /**
     * Builds the command URL from op and its key, value pairs, then blocks in call until the
     * request ends. The caller gets the camera's rc, or -1 when nothing came back or the answer
     * had no rc.
     */
    int send(String op, String... params) {
        String url = DeviceController.cmdUrl(base, op, params);
        return controller.call(() -> {
            JSONObject answer = DeviceController.getJson(url);
            // Queued whatever the rc was, so the shown state follows the command; always=true
            // makes refresh broadcast 53000 even when nothing changed.
            controller.pool.execute(() -> controller.refresh(this, true));
            return answer == null ? W18Global.W18_RTN_CODE_FAIL : answer.optInt("rc", W18Global.W18_RTN_CODE_FAIL);
        });
    }

    /**
     * Null while no settings are loaded, for example after deInitNet.
     */
    private JSONObject entry(String tag) {
        DeviceSettings settings = controller.deviceSettings;
        return settings == null ? null : settings.getByTag(tag);
    }

    private String valueName(String tag) {
        JSONObject entry = entry(tag);
        // Indexes the entry's values array with the current index: values ["a","b"] and index 1
        // give "b", while an index outside the array, such as the negative not-supported code,
        // gives null.
        return entry == null ? null : entry.optJSONArray("values").optString(getSetValue(tag), null);
    }

    @Override
    public String getRecordResolutionStr() {
        return valueName("video_resolution");
    }

    @Override
    public int getRecordResolutionValue() {
        return getSetValue("video_resolution");
    }

    @Override
    public boolean isMotionDetect() {
        // Only an index above 0 counts as on, so index 0 and the not-supported code both read as
        // off; the other boolean getters work the same way.
        return getSetValue("Motion_pictures") > 0;
    }

    @Override
    public boolean isCycleRecord() {
        return getSetValue("video_time_length") > 0;
    }

    @Override
    public JSONObject getRecordResolutionInfo() {
        return entry("video_resolution");
    }

    @Override
    public JSONObject getCaptureResolutionInfo() {
        return entry("photo_resolution");
    }

    @Override
    public String getCaptureResolutionStr() {
        return valueName("photo_resolution");
    }

    @Override
    public int getCaptureResolutionValue() {
        return getSetValue("photo_resolution");
    }

    @Override
    public boolean isContinueCapture() {
        return getSetValue("Automatically_take_pictures") > 0;
    }

    @Override
    public boolean isPreRecord() {
        return getSetValue("video_delayp") > 0;
    }

    @Override
    public int setRecordResolutionValue(int value) {
        return setSetValue("video_resolution", value);
    }

    @Override
    public int setCaptureResolutionValue(int value) {
        return setSetValue("photo_resolution", value);
    }

    @Override
    public int getSetValue(String tag) {
        // For values {"photo_resolution":2}, asking for photo_resolution gives 2; a missing map or
        // tag gives W18_RTN_CODE_NOT_SUPPORT.
        JSONObject values = status.optJSONObject("values");
        return values == null ? W18Global.W18_RTN_CODE_NOT_SUPPORT : values.optInt(tag, W18Global.W18_RTN_CODE_NOT_SUPPORT);
    }

    @Override
    public int setSetValue(String tag, int value) {
        return send(CameraProtocol.OP_SET, "tag", tag, "value", String.valueOf(value));
    }

    @Override
    public int updateBatteryInfo() {
        // Set before sending, so the refresh that send queues (or the next periodic one) sees the
        // flag and broadcasts 49164; the command's rc is dropped.
        batteryAsked = true;
        send(CameraProtocol.OP_BATTERY);
        return 0;
    }

    @Override
    public int getBatteryInfo() {
        return status.optInt("battery", -2);
    }

    @Override
    public int getRemainPicCount() {
        return status.optInt("remainPic", -1);
    }

    @Override
    public int getRemainVideoLen() {
        return status.optInt("remainVideo", -1);
    }

    @Override
    public int formatDeviceCard() {
        return send(CameraProtocol.OP_FORMAT);
    }

    @Override
    public int syncDeviceTime() {
        // Locale.US keeps the 14 digits in ASCII whatever the phone's language is; the time is the
        // phone's local time.
        return send(CameraProtocol.OP_TIME, "value", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }

    @Override
    public int setDeviceID(String deviceId) {
        return send(CameraProtocol.OP_DEVICEID, "value", deviceId);
    }

    @Override
    public String getDeviceID() {
        return status.optString("deviceId");
    }

    @Override
    public int setUnitName(String unitName) {
        return send(CameraProtocol.OP_UNITNAME, "value", unitName);
    }

    @Override
    public String getUnitName() {
        return status.optString("unitName");
    }

    @Override
    public int setPoliceNum(String policeNum) {
        return send(CameraProtocol.OP_POLICENUM, "value", policeNum);
    }

    @Override
    public String getPoliceNum() {
        return status.optString("policeNum");
    }

    /**
     * A photo taken also saves a snapshot of the preview (broadcast 49161).
     */
    @Override
    public int capture() {
        int rc = send(CameraProtocol.OP_CAPTURE);
        if (rc == 0) {
            // Queued rather than called, so capture returns its rc without waiting for the
            // snapshot, and only a photo that succeeded triggers one.
            controller.pool.execute(controller::getShotCut);
        }
        return rc;
    }

    @Override
    public int record() {
        return send(CameraProtocol.OP_RECORD);
    }

    @Override
    public int audioRecord() {
        return send(CameraProtocol.OP_AUDIO);
    }

    @Override
    public int setMark(int mark) {
        return send(CameraProtocol.OP_MARK, "value", String.valueOf(mark));
    }

    @Override
    public boolean isMark() {
        return status.optInt("mark") == 1;
    }

    @Override
    public int getCountingTime() {
        return status.optInt("countingTime");
    }

    @Override
    public int setWifiOff() {
        return send(CameraProtocol.OP_WIFIOFF);
    }

    @Override
    public int resetDevice() {
        return send(CameraProtocol.OP_RESET);
    }

    @Override
    public long getTFCardSizeTotal() {
        return status.optLong("tfTotal", -1);
    }

    @Override
    public long getTFCardSizeLeft() {
        return status.optLong("tfLeft", -1);
    }

    @Override
    public int getSDCardState() {
        return status.optInt("sdState", -1);
    }

    /**
     * Reads the status again on a worker thread; changes are broadcast as usual.
     */
    @Override
    public int refreshSDCardState() {
        // With always=false, 53000 goes out only when the answer differs from the last one.
        controller.pool.execute(() -> controller.refresh(this, false));
        return 0;
    }

    /**
     * The caller passes (ssid, password, url), in that order.
     */
    @Override
    public int setPushStreamInfo(String ssid, String password, String url) {
        return send(CameraProtocol.OP_PUSH, "ssid", ssid, "password", password, "url", url);
    }

    @Override
    public int getWorkState() {
        // Gives -1 before any status is read, which matches none of the four work states.
        return status.optInt("workState", -1);
    }

    @Override
    public int getTotalFileCount() {
        return status.optInt("fileCount");
    }
}
