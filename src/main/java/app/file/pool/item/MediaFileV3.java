/*
 * Holds one V3 media file record (path, time, type), takes its name from the last path segment and
 * turns it into JSON whose URL is the path under the V3 camera base URL. mediaDirFor maps a bare
 * file name to the device folder that holds it.
 */
package app.file.pool.item;

import app.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileV3 {
    private String path;

    private long time;

    private String type;

    private String name;

    public MediaFileV3(String path, long time, String type) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.name = fileName();
    }

    /**
     * For example "photo/a.jpg" gives "a.jpg"; a path ending in "/" gives its last non-empty
     * segment, because split drops trailing empty strings.
     */
    private String fileName() {
        String[] temp = path.split("/");
        if (temp != null && temp.length > 0) {
            return temp[temp.length - 1];
        }
        return "";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("url", AppConfig.cameraUrlV3 + "/" + path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Case-insensitive substring match, so "x.jpg" maps to /mnt/extsd/photo/x.jpg; a name
     * containing neither JPG nor MP4 gives an empty string.
     */
    public static String mediaDirFor(String fileName){
        if (fileName.toUpperCase().contains("JPG"))
            return "/mnt/extsd/photo/" + fileName;
        else if (fileName.toUpperCase().contains("MP4"))
            return "/mnt/extsd/video/" + fileName;

        return "";
    }

    @Override
    public String toString() {
        return "XFFile_V3{" +
                "file='" + path + '\'' +
                ", time=" + time +
                ", type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
