package app.config;

import app.locale.LangFileResolver;

import com.lanterel.api.W18Global;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The connected camera: its layout version ("V3" for devType V3, else "V316"), its info answer,
 * and the local copies (under rootPath) of its three menu files.
 */
public class DeviceConfig {
    public final String version;
    private final JSONObject infos;
    private final String dir;

    DeviceConfig(JSONObject infos, String dir) {
        this.infos = infos;
        this.dir = dir;
        version = W18Global.W18_DEVINFO_DEVTYPE_V3.equals(infos.optString(W18Global.W18_DEVINFO_TAG_DEVTYPE)) ? "V3" : "V316";
    }

    public JSONObject getInfos() {
        return infos;
    }

    public String getInfoFilePath() {
        return dir + "/info.xml";
    }

    public String getLangFilePath() {
        return dir + "/lang.xml";
    }

    public String getCfgFilePath() {
        return dir + "/menu.cfg";
    }

    /**
     * Copies the menu files from the camera at base; the language file is the phone locale's,
     * or zh-EN.xml when that one cannot be fetched.
     */
    void fetch(String base) {
        Locale locale = Locale.getDefault();
        String langDir = base + CameraProtocol.LANG_DIR;
        DeviceController.getFile(base + CameraProtocol.INFO_FILE, getInfoFilePath());
        if (!DeviceController.getFile(langDir + LangFileResolver.resolveLangFile(locale.getCountry(), locale.getLanguage()), getLangFilePath()))
            DeviceController.getFile(langDir + "zh-EN.xml", getLangFilePath());
        DeviceController.getFile(base + CameraProtocol.CFG_FILE, getCfgFilePath());
    }
}
