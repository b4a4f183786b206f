/*
 * Declares the control contract for a V316_DY camera device: resolution and recording-mode
 * queries, settings read and written by string tag, identity fields, capture and record actions,
 * and card and battery status. It holds only declarations. Every setter and action returns an int,
 * while queries return strings, numbers, flags or JSON objects.
 */
package com.lanterel.api;

import org.json.JSONObject;

public interface DVCtrlApiV316_DY {
    String getRecordResolutionStr();

    int getRecordResolutionValue();

    boolean isMotionDetect();

    boolean isCycleRecord();

    JSONObject getRecordResolutionInfo();

    JSONObject getCaptureResolutionInfo();

    String getCaptureResolutionStr();

    int getCaptureResolutionValue();

    boolean isContinueCapture();

    boolean isPreRecord();

    int setRecordResolutionValue(int value);

    int setCaptureResolutionValue(int value);

    int getSetValue(String tag);

    int setSetValue(String tag, int value);

    int updateBatteryInfo();

    int getBatteryInfo();

    int getRemainPicCount();

    int getRemainVideoLen();

    int formatDeviceCard();

    int syncDeviceTime();

    int setDeviceID(String deviceId);

    String getDeviceID();

    int setUnitName(String unitName);

    String getUnitName();

    int setPoliceNum(String policeNum);

    String getPoliceNum();

    int capture();

    int record();

    int audioRecord();

    int setMark(int mark);

    boolean isMark();

    int getCountingTime();

    int setWifiOff();

    int resetDevice();

    /**
     * The two card-size queries return long rather than int, so capacities beyond the int range
     * can be reported.
     */
    long getTFCardSizeTotal();

    long getTFCardSizeLeft();

    int getSDCardState();

    int refreshSDCardState();

    int setPushStreamInfo(String ssid, String password, String url);

    int getWorkState();

    int getTotalFileCount();
}
