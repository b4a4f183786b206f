package app.config;

/**
 * The requests between the SDK core and the camera (and its stand-in in stubs/), all plain HTTP
 * GET against the camera's base URL (AppConfig.cameraUrl, or cameraUrlV3 for the V3 layout).
 *
 * Control: GET {base}/cgi/cmd?op=OP[&tag=..][&value=..][&name=..][&path=..][&ssid=..][&password=..][&url=..]
 * answers a JSON object with "rc" (0 done, negative W18Global return code when refused):
 * <pre>
 * info                      rc, devType, producttype, softwareversion, hardwareversion,
 *                           manufacturer, buildTime, buildByWho, updated
 * status                    rc, workState (0 recording, 1 picture, 2 audio recording, 3 idle),
 *                           sdState (0..4), tfTotal, tfLeft (bytes), remainVideo (s), remainPic,
 *                           fileCount, countingTime (s), battery (percent, -1 charging, -2 none),
 *                           mark (0/1), tip (0 none, else a W18_DY_TIPS_CODE_*), tipText,
 *                           deviceId, unitName, policeNum, ssid, password, url,
 *                           values (object: setting tag -> current index)
 * set       tag, value      set a setting's index
 * record / capture / audio  start or stop recording, take a photo, start or stop audio recording
 * mark      value           0 or 1
 * battery                   read the battery now (the level comes in the next status)
 * format / reset / wifioff  format the card, reset the settings, turn the camera's Wi-Fi off
 * time      value           the phone's time, yyyyMMddHHmmss
 * deviceid / unitname / policenum   value
 * push      ssid, password, url
 * delete    name            delete a media file (name as listed) and its database row
 * thumb     path            thumbnail of the file at path (/mnt/extsd/...): rc, thumb (a path
 *                           under /mnt/extsd, with a leading slash)
 * </pre>
 * Files: {base}/file/media/P is the card's /mnt/extsd/P; any other path is the camera's own file
 * system (the media database, the menu files below); {base}/preview.jpg is the current preview
 * frame.
 */
public class CameraProtocol {
    public static final String CMD = "/cgi/cmd?op=";
    public static final String PREVIEW = "/preview.jpg";
    public static final String MEDIA = "/file/media";
    /** The card's mount point on the camera. */
    public static final String CARD = "/mnt/extsd";
    /** Menu files: the info file (Chinese labels), the language files' folder, the cfg file. */
    public static final String INFO_FILE = "/usr/share/minigui/res/lang/zh-CN.xml";
    public static final String LANG_DIR = "/usr/share/minigui/res/lang/";
    public static final String CFG_FILE = "/usr/share/minigui/res/cfg/menu.cfg";

    public static final String OP_INFO = "info";
    public static final String OP_STATUS = "status";
    public static final String OP_SET = "set";
    public static final String OP_RECORD = "record";
    public static final String OP_CAPTURE = "capture";
    public static final String OP_AUDIO = "audio";
    public static final String OP_MARK = "mark";
    public static final String OP_BATTERY = "battery";
    public static final String OP_FORMAT = "format";
    public static final String OP_RESET = "reset";
    public static final String OP_WIFIOFF = "wifioff";
    public static final String OP_TIME = "time";
    public static final String OP_DEVICEID = "deviceid";
    public static final String OP_UNITNAME = "unitname";
    public static final String OP_POLICENUM = "policenum";
    public static final String OP_PUSH = "push";
    public static final String OP_DELETE = "delete";
    public static final String OP_THUMB = "thumb";
}
