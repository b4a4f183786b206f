/*
 * Builds a list of device settings entries from three text files whose paths come from the
 * controller's device config: a language file, a cfg file and an info file. load() reads them on a
 * new thread and records each fixed tag's label line in the info file and its value count from the
 * cfg file. It then takes the display name and values from the same line numbers in the language
 * file. The finished JSONArray is published in one volatile write, and getByTag, getValue and
 * getEntries read only that array, returning null before it exists.
 */
package app.device.config;

import app.config.DeviceController;
import app.device.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLoader implements SettingsSource {

    /**
     * Each list holds an empty entry at index 0, so index n is file line n; the loader thread
     * fills them and sets them to null once the entries are published.
     */
    private List<String> langLines, infoLines, cfgLines;

    /**
     * Written once by the loader thread; volatile so a reader on another thread sees either null
     * or the whole finished array.
     */
    private volatile JSONArray settingsArray;

    /**
     * Intermediate records (tag, type, line, count) appended by buildTag and turned into entries;
     * set to null afterwards.
     */
    private JSONArray tagArray;

    private DeviceController controller;

    private String langFilePath, cfgFilePath, infoFilePath;

    /**
     * Read by the loader thread to decide whether video_open_ctl is built; it is empty by default,
     * so it must be set before load() for that tag to appear.
     */
    public String firmwareVersion = "";

    /**
     * Only stores the controller; no file is read until load().
     */
    public SettingsLoader(DeviceController controller) {
        this.controller = controller;
    }

    /**
     * Never returns null: a missing or unreadable file is printed and yields the leading empty
     * entry plus any lines read before the failure.
     */
    private List<String> readLines(String filePath) {
        List<String> result = new ArrayList<>();
        File file = new File(filePath);
        BufferedReader reader = null;
        FileReader mReader = null;
        // empty first entry so that file lines are numbered from 1
        result.add("");
        try {
            mReader = new FileReader(file);
            reader = new BufferedReader(mReader);
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                result.add(tempString);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (mReader != null) {
                    mReader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Needs infoLines, cfgLines and tagArray to exist, which load() ensures before the first call;
     * the line is -1 when the label is not found.
     */
    private JSONObject buildTag(String key, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", key);
            json.put("type", type);
            json.put("line", getLineIndex(key));
            json.put("count", getTagCount(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tagArray.put(json);
        return json;
    }

    private int getTagCount(String tag) {
        int tagCount = 0;
        String tagLineStr = "";
        int gCfgFileSize = cfgLines.size();
        // These tags get fixed counts without looking at the cfg file: 2 for the two-state tags, 0
        // for tags that carry no list of values.
        if (tag.equals("record_sound")) {
            return 2;
        }
        if (tag.equals("wifionoff"))
            return 2;
        if (tag.equals("WiFi"))
            return 0;
        if (tag.equals("Image_rotation"))
            return 2;
        if (tag.equals("LED_lights")) {
            return 2;
        }
        if (tag.equals("time_water_mark")) {
            return 2;
        }
        if (tag.equals("date_time")) {
            return 0;
        }
        if (tag.equals("tfcard_info")) {
            return 0;
        }
        if (tag.equals("format")) {
            return 0;
        }
        if (tag.equals("reset")) {
            return 0;
        }

        // the "count=" entry sits two lines below the tag in the cfg file; a tag on the last two
        // lines has none
        for (int i = 0; i < gCfgFileSize; ++i) {
            if (cfgLines.get(i).contains(tag)) {
                tagLineStr = i + 2 < gCfgFileSize ? cfgLines.get(i + 2) : "";
                break;
            }
        }
        // The first cfg line containing the tag as a substring is used; for example, a line '
        // count=5' two lines below it trims and strips to 5, while a missing tag or a line without
        // 'count=' gives 0.
        if ("".equals(tagLineStr) || !tagLineStr.contains("count=")) {
            tagCount = 0;
        } else {
            tagCount = Integer.parseInt(tagLineStr.trim().replace("count=", ""));
        }
        return tagCount;
    }

    /**
     * Maps each known key to a label and to which occurrence of that label counts, then returns
     * that occurrence's index in infoLines, which equals its file line number because of the
     * leading empty entry.
     */
    private int getLineIndex(String key) {
        String nameStr = "";
        int infoFileSize = infoLines.size();
        int ret = -1;
        // which occurrence of the label in the info file belongs to this key
        int matchTimes = 1;


        if (key.equals("video_resolution")) {
            matchTimes = 2;
            nameStr = "录像分辨率";
        } else if (key.equals("record_sound")) {
            matchTimes = 1;
            nameStr = "录像声音";

        } else if (key.equals("video_delayp")) {
            matchTimes = 2;
            nameStr = "缩时录影";

        } else if (key.equals("video_time_length")) {
            matchTimes = 2;
            nameStr = "循环录影";

        } else if (key.equals("video_slowp")) {
            matchTimes = 2;
            nameStr = "慢摄影";

        } else if (key.equals("photo_resolution")) {
            matchTimes = 2;
            nameStr = "像素设置";

        } else if (key.equals("Time_take_photos")) {
            matchTimes = 1;
            nameStr = "定时拍照";

        } else if (key.equals("Automatically_take_pictures")) {
            matchTimes = 1;
            nameStr = "自动拍照";

        } else if (key.equals("Motion_pictures")) {
            matchTimes = 1;
            nameStr = "运动轨迹拍照";
        } else if (key.equals("exposure")) {
            matchTimes = 2;
            nameStr = "曝光设置";

        } else if (key.equals("white_balance")) {
            matchTimes = 2;
            nameStr = "白平衡";

        } else if (key.equals("wifionoff")) {
            matchTimes = 1;
            nameStr = "WiFi开关";
        } else if (key.equals("WiFi")) {
            // WiFi gets no label line, so its record has line -1 and its name falls back to the
            // tag.
            return -1;
        } else if (key.equals("Image_rotation")) {
            matchTimes = 1;
            nameStr = "影像旋转";

        } else if (key.equals("light_freq")) {
            matchTimes = 2;
            nameStr = "光源频率";

        } else if (key.equals("LED_lights")) {
            matchTimes = 1;
            nameStr = "LED指示灯";

        } else if (key.equals("screen_switch")) {
            matchTimes = 2;
            nameStr = "自动屏保";

        } else if (key.equals("time_water_mark")) {
            matchTimes = 1;
            nameStr = "时间水印";

        } else if (key.equals("date_time")) {
            matchTimes = 1;
            nameStr = "日期-时间";

        } else if (key.equals("tfcard_info")) {
            matchTimes = 1;
            nameStr = "卡信息";

        } else if (key.equals("format")) {
            matchTimes = 1;
            nameStr = "格式化";

        } else if (key.equals("reset")) {
            matchTimes = 1;
            nameStr = "恢复出厂设置";
        } else if (key.equals("video_open_ctl")){
            matchTimes = 2;
            nameStr = "前后摄像头";
        } else {
            nameStr = "";
        }

        // Lines are trimmed before an exact comparison; with matchTimes 2 the first matching line
        // is skipped and the index of the second is returned, and with too few matches ret stays
        // -1.
        for (int j = 0; j < infoFileSize; j++) {
            if (nameStr.equals(infoLines.get(j).trim())) {
                matchTimes--;
                if (matchTimes == 0) {
                    ret = j;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public String getValue(String key, int index) {
        // Only type 0 entries are given values in load(); for types 1 and 2 the values array is
        // empty, so any index yields null.
        JSONObject jObject = getByTag(key);
        if (jObject == null) {
            return null;
        }

        JSONArray jArray = null;
        try {
            jArray = jObject.getJSONArray("values");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jArray == null) {
            return null;
        }
        if (index > jArray.length()) {
            return null;
        }
        String result = null;
        // An index the array lacks makes getString throw; the exception is printed and null is
        // returned.
        try {
            result = jArray.getString(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getByTag(String key) {
        // Stays null until the loader thread has built every entry, so callers see null while
        // load is in progress.
        if (settingsArray == null) {
            return null;
        }
        // Linear scan returning the first entry whose tag equals key; a malformed entry ends the
        // scan with null instead of being skipped.
        int entryCount = settingsArray.length();
        for (int i = 0; i < entryCount; i++) {
            JSONObject jObject = null;
            try {
                jObject = settingsArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            try {
                if (jObject.getString("tag").equals(key)) {
                    return jObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void load() {
        // Paths are read on the calling thread; the rest runs on a new thread, so load() returns
        // before any entry exists.
        langFilePath = controller.devConfig.getLangFilePath();
        cfgFilePath = controller.devConfig.getCfgFilePath();
        infoFilePath = controller.devConfig.getInfoFilePath();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The files must be read and tagArray created before the buildTag calls, which
                // read cfgLines and infoLines and append to tagArray.
                langLines = readLines(langFilePath);
                tagArray = new JSONArray();
                cfgLines = readLines(cfgFilePath);
                infoLines = readLines(infoFilePath);

                // The order of these calls sets the order of the published entries.
                buildTag("video_resolution", 0);
                buildTag("record_sound", 1);
                buildTag("video_delayp", 0);
                buildTag("video_time_length", 0);
                buildTag("video_slowp", 0);

                buildTag("photo_resolution", 0);
                buildTag("Time_take_photos", 0);
                buildTag("Automatically_take_pictures", 0);
                buildTag("Motion_pictures", 0);
                buildTag("exposure", 0);
                buildTag("white_balance", 0);

                buildTag("wifionoff", 1);
                buildTag("WiFi", 2);

                buildTag("Image_rotation", 1);
                buildTag("light_freq", 0);
                buildTag("LED_lights", 1);
                buildTag("screen_switch", 0);
                buildTag("time_water_mark", 1);
                // Exact string match, so the tag is built only when firmwareVersion was set to
                // this value before the thread reached this point.
                if (firmwareVersion.equals("T24007.V1.0")){
                    buildTag("video_open_ctl", 0);
                }

                buildTag("date_time", 2);
                buildTag("tfcard_info", 2);
                buildTag("format", 2);
                buildTag("reset", 2);

                DebugLog.log("XFSetDao_V3", "gArrayLangFileCfgs:\n" + tagArray.toString());


                // The entries are built apart and published whole after the loop, so a reader on
                // another thread sees either none or all of them.
                JSONArray entries = new JSONArray();

                int numEntries = tagArray.length();
                for (int i = 0; i < numEntries; i++) {
                    try {
                        JSONObject tag = tagArray.getJSONObject(i);
                        String tagName = tag.getString("tag");
                        int type = tag.getInt("type");
                        int line = tag.getInt("line");
                        int count = tag.getInt("count");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tag", tagName);
                        // With no label line the tag itself is the display name; otherwise the
                        // language file line with the same number as the info file label is used.
                        if (line == -1) {
                            jsonObject.put("name", tagName);
                        } else {
                            jsonObject.put("name", langLines.get(line));
                        }
                        jsonObject.put("type", type);
                        JSONArray valueArray = new JSONArray();
                        // Values are read only below a label that was found in the info file.
                        if (type == 0 && line != -1) {
                            for (int j = 1; j <= count; j++) {
                                String value = langLines.get(line + j);
                                valueArray.put(value);
                            }
                        }
                        jsonObject.put("values", valueArray);
                        if (!tagName.equals("WiFi")) {
                            entries.put(jsonObject);
                            DebugLog.log("XFSetDao_V3", "index[" + i + "]:\n" + jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed record stops the loop, so it and every later tag are missing
                        // from the published entries.
                        break;
                    }
                }
                settingsArray = entries;

                // Once entries are published the getters use only settingsArray, so the line lists
                // and intermediate records are released.
                if (langLines != null) {
                    langLines.clear();
                    langLines = null;
                }
                if (infoLines != null) {
                    infoLines.clear();
                    infoLines = null;
                }
                if (cfgLines != null) {
                    cfgLines.clear();
                    cfgLines = null;
                }
                tagArray = null;

            }
        }).start();
    }

    /**
     * Returns the published array itself, not a copy, or null before the loader thread finishes;
     * changes made to it by a caller show up in later lookups.
     */
    @Override
    public JSONArray getEntries() {
        return settingsArray;
    }


}
