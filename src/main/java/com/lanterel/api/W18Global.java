/*
 * Holds the SDK's shared constants and no logic: int return and notification codes, string tags
 * for settings and device info, JSON keys, a broadcast action and key, and the V316_DY work-state,
 * card-state and mode values. Code that compares against these values or reads JSON by these keys
 * depends on them staying fixed. Several sets reuse the same numbers or strings, so a value only
 * has meaning together with the set it came from.
 */
package com.lanterel.api;

/**
 * Return codes are 0 for success and -1 to -15 otherwise, while the SDK-internal and notification
 * type codes are all positive, so the sign tells the two kinds apart. Not every negative is a
 * failure: W18_RTN_CODE_HAS_DEV (-4) and W18_RTN_CODE_DEV_IS_IDLE (-12) report states, so a check
 * such as result < 0 would treat them as errors.
 */
public class W18Global {
    public static final String W18_FILE_TYPE_PHOTO = "photo";
    public static final String W18_FILE_TYPE_SOUNDRECORD = "soundrecord";
    public static final String W18_FILE_TYPE_VIDEO = "video";
    // 提供给开发者的全局状态码
    // 成功
    public static final int W18_RTN_CODE_SUCCESS = 0;
    // 失败
    public static final int W18_RTN_CODE_FAIL = -1;
    // 未发现设备
    public static final int W18_RTN_CODE_NO_DEV = -2;
    // 设备未连接
    public static final int W18_RTN_CODE_DEV_NOTCONNECT = -3;
    // 确已发现设备
    public static final int W18_RTN_CODE_HAS_DEV = -4;
    // 正在搜索设备
    public static final int W18_RTN_CODE_ISSEARCHING = -5;
    // 非法应用
    public static final int W18_RTN_CODE_ILLEGALAPP = -6;
    // 某参数为空
    public static final int W18_RTN_CODE_PARAMSNULL = -7;
    // 视屏view未初始化
    public static final int W18_RTN_CODE_VIDEOVIEW_NOTINIT = -8;
    // 预览视频中
    public static final int W18_RTN_CODE_VIDEO_IS_STREAMING = -9;
    // 预览视频未打开
    public static final int W18_RTN_CODE_VIDEO_NOT_STREAMING = -10;
    // 设备繁忙
    public static final int W18_RTN_CODE_DEV_IS_BUSY = -11;
    // 设备空闲
    public static final int W18_RTN_CODE_DEV_IS_IDLE = -12;
    // 存储器未挂载
    public static final int W18_RTN_CODE_NO_TFCARD = -13;
    // 存储空间不足
    public static final int W18_RTN_CODE_STORAGE_NOT_ENOUGTH = -14;
    // 不支持
    public static final int W18_RTN_CODE_NOT_SUPPORT = -15;
    // SDK内部的状态码
    // SDK内部状态码,搜索设备超时
    public static final int W18_TYPE_SEARCH_OVERTIME = 52993;
    // SDK内部状态码,连接设备失败
    public static final int W18_TYPE_CONNECT_DEV_FAIL = 12290;
    // SDK内部状态码,连接设备成功
    public static final int W18_TYPE_CONNECT_DEV_SUCCESS = 12289;
    // SDK内部状态码,设备断开
    public static final int W18_TYPE_CONNECT_DEV_LOST = 8196;
    // SDK内部状态码,连接设备出错
    public static final int W18_TYPE_CONNECT_DEV_ERROR = 52994;
    // SDK内部状态码,刷新文件系统成功
    public static final int W18_TYPE_REFRESH_FILE_SYS_SUCCESS = 52995;
    // SDK内部状态码,刷新文件系统失败
    public static final int W18_TYPE_REFRESH_FILE_SYS_FAIL = 52996;
    // SDK内部状态码,刷新设置系统成功
    public static final int W18_TYPE_REFRESH_SET_SYS_SUCCESS = 52997;
    // SDK内部状态码,刷新设置系统失败
    public static final int W18_TYPE_REFRESH_SET_SYS_FAIL = 52998;
    // SDK内部状态码,刷新缩略图
    public static final int W18_TYPE_REFRESH_FILE_THUMB = 52999;

    // 设备状态通知码
    public static final int W18_TYPE_RESET_SUCCESS = 49163; // 恢复出厂设置成功
    public static final int W18_TYPE_SHOTCUT = 49161; // 需要抓拍快照
    /**
     * Notification codes run from 49161 to 49165 with one constant each, but they are not listed
     * in value order.
     */
    public static final int W18_TYPE_UPDATE_TFCARD_STATUS = 49162;
    public static final int W18_TYPE_TFCARD_FULL = 49165; // TF卡满
    public static final int W18_TYPE_GET_BATTERY = 49164; // 电量
    // 单个set选项的类型
    public static final int W18_TYPE_SET_LIST = 0;
    public static final int W18_TYPE_SET_ONOFF = 1;
    public static final int W18_TYPE_SET_ITEM = 2;
    public static final String W18_SET_SPEC_TAG_DEVICEID = "ml_device_deviceinfo_device_id";
    public static final String W18_SET_SPEC_TAG_POLICENUM = "ml_device_deviceinfo_police_num";
    public static final String W18_SET_SPEC_TAG_UNITNAME = "ml_device_deviceinfo_unit_name";
    public static final String W18_SET_SPEC_TAG_SYNCTIME = "date_time";
    /**
     * Four special settings have two tag spellings each, a short one and an ml_device_ one whose
     * constant ends in 2: sync time, format, TF card and reset. Matching only one spelling misses
     * the other.
     */
    public static final String W18_SET_SPEC_TAG_SYNCTIME2 = "ml_device_time_config";
    public static final String W18_SET_SPEC_TAG_FORMAT = "format";
    public static final String W18_SET_SPEC_TAG_FORMAT2 = "ml_device_format";
    public static final String W18_SET_SPEC_TAG_TFCARD = "tfcard_info";
    public static final String W18_SET_SPEC_TAG_TFCARD2 = "ml_device_deviceinfo_sd";
    public static final String W18_SET_SPEC_TAG_RESET = "reset";
    public static final String W18_SET_SPEC_TAG_RESET2 = "ml_device_resetfactory";
    /**
     * The wireless on/off tag exists only in the ml_device_ form, with no short counterpart.
     */
    public static final String W18_SET_SPEC_TAG_WIFIONOFF = "ml_device_wireless";

    // 设备类型
    public static final String W18_DEVINFO_DEVTYPE_V3 = "V3";
    /**
     * V316 is a prefix of V316_DY, so startsWith or contains against V316 also matches the DY
     * model; only equals tells them apart.
     */
    public static final String W18_DEVINFO_DEVTYPE_V316 = "V316";
    public static final String W18_DEVINFO_DEVTYPE_V316_DY = "V316_DY";
    public static final String W18_DEVINFO_TAG_DEVTYPE = "devType";

    public static final String W18_DEVINFO_TAG_MANUFACTURER = "manufacturer";
    public static final String W18_DEVINFO_TAG_PRODUCTTYPE = "producttype";
    public static final String W18_DEVINFO_TAG_BUILDTIME = "buildTime";
    public static final String W18_DEVINFO_TAG_BUILDBYWHO = "buildByWho";
    public static final String W18_DEVINFO_TAG_UPDATED = "updated";
    public static final String W18_DEVINFO_TAG_SOFTWAREVERSION = "softwareversion";
    public static final String W18_DEVINFO_TAG_HARDWAREVERSION = "hardwareversion";
    // 文件Json的参数tag
    public static final String W18_JSON_TAG_FILE_0_NAME = "name";
    /**
     * W18_JSON_TAG_FILE_1_TYPE, W18_JSON_TAG_SET_2_TYPE and W18_JSON_TYPE all equal "type", and
     * the file and setting name keys both equal "name". So these keys alone do not show whether a
     * JSONObject is a file entry or a setting entry.
     */
    public static final String W18_JSON_TAG_FILE_1_TYPE = "type";
    public static final String W18_JSON_TAG_FILE_2_URL = "url";
    public static final String W18_JSON_TAG_FILE_3_SIZE = "size";
    public static final String W18_JSON_TAG_FILE_4_THUMBURL = "thumburl";

    public static final String W18_JSON_TAG_FILE_5_URLSEC = "url_sec_video";
    public static final String W18_JSON_TAG_FILE_6_URLTHUMBPIC = "url_thumb_pic";
    // 单个set选项参数的tag
    public static final String W18_JSON_TAG_SET_0_TAG = "tag";
    public static final String W18_JSON_TAG_SET_1_NAME = "name";
    public static final String W18_JSON_TAG_SET_2_TYPE = "type";
    public static final String W18_JSON_TAG_SET_3_VALUES = "values";
    public static final String W18_JSON_TYPE = "type";
    // 快照Json的参数tag
    public static final String W18_JSON_TAG_SHOTCUT_0_PATH = "shotcut_path";
    // V316-DY的特有tag
    public static final String W18_JSON_TAG_DY_TIPS_0_CODE = "code";
    public static final String W18_JSON_TAG_DY_TIPS_1_TIPS = "tips";
    /**
     * Tip codes 1 to 4 and card states 1 to 4 below share numbers for matching conditions; for
     * example, 3 means a full card in both. They are still separate constants, and card state 0
     * (normal) has no tip code.
     */
    public static final int W18_TYPE_DY_NOTIFY_TIPS = 53249;
    public static final int W18_DY_TIPS_CODE_1_SDCARD_PLUGOUT = 1;
    public static final int W18_DY_TIPS_CODE_2_FILESYS_NOT_SUPPORT = 2;
    public static final int W18_DY_TIPS_CODE_3_SDCARD_FULL = 3;
    public static final int W18_DY_TIPS_CODE_4_SDCARD_DB_FULL = 4;
    public static final int W18_DY_TIPS_CODE_5_WIFI_CLOSING = 5;
    public static final int W18_DY_TIPS_CODE_6_DEV_SHUTTINGDOWN = 6;

    // 广播action及tag
    public static final String W18_BROADCAST_TAG_ACTION = "W18RTNMSG";
    public static final String W18_BROADCAST_TAG_RTNMSG = "rtnMsg";

    public static final int W18_TYPE_VIDEOFRAME_END = 53265;
    public static final int W18_TYPE_VIDEOFRAME_SHOW = 53266;

    public static final int W18_TYPE_UPDATE_DEVICE_STATUS = 53000;


    // V316-DY专用
    public static final int W18_DY_DEVWORKSTATE_ON_RECORDING = 0;
    /**
     * Work states 0 to 3 overlap other sets. 0 also means success, a normal card, a list setting
     * type and normal recording mode, so a bare 0 has meaning only together with the call that
     * returned it.
     */
    public static final int W18_DY_DEVWORKSTATE_ON_PICTURE_TAKEN = 1;
    public static final int W18_DY_DEVWORKSTATE_ON_AUDIO_RECORDING = 2;
    public static final int W18_DY_DEVWORKSTATE_ON_IDLE = 3;
    public static final int W18_SDCARD_STATE_SD_NORMAL = 0; //TF卡正常
    public static final int W18_SDCARD_STATE_SD_UMOUNT = 1; //TF卡未插入
    public static final int W18_SDCARD_STATE_SD_FS_ERROR = 2; //TF卡文件系统错误
    public static final int W18_SDCARD_STATE_SD_DISK_FULL = 3; //TF卡空间容量用完
    public static final int W18_SDCARD_STATE_SD_DATA_FULL = 4; //TF卡空间db空间已满
    /**
     * Modes share one numbering: 0 to 3 are recording modes, 4 to 7 capture modes, and 8 is system
     * configuration. So mode < 4 selects the recording group, and 5, for example, falls in the
     * capture range as auto capture.
     */
    public static final int W18_MODE_RECORD_NORMAL = 0; //普通录像
    public static final int W18_MODE_RECORD_SLOW = 1; //慢录
    public static final int W18_MODE_RECORD_LOOP = 2; //循环录像
    public static final int W18_MODE_RECORD_LAPSE = 3; //延时录像
    public static final int W18_MODE_CAPTURE_NORMAL = 4; //普通抓拍
    public static final int W18_MODE_CAPTURE_AUTO = 5; //自动抓拍
    public static final int W18_MODE_CAPTURE_MOTION = 6; //动态侦测抓拍
    public static final int W18_MODE_CAPTURE_TIMER = 7; //定时抓拍
    public static final int W18_MODE_SYSCONFIG = 8; //系统配置中
}
