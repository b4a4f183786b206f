/*
 * Holds one V316 media file record and turns it into JSON with URLs under the camera's
 * /file/media/ path. It adds a thumbnail URL and a second-video URL only when they are non-empty.
 * The constructor derives the thumbnail path for video and photo types; other types get none.
 * mediaDirFor maps a bare file name to its DCIM subfolder.
 */
package app.file.pool.item;

import app.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileV316 {
    private String path;

    private long time;

    private String type;

    private String name;

    private String thumbUrl;

    private String secVideoUrl;

    public MediaFileV316(String path, long time, String type) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.name = fileName();
        this.thumbUrl = "";
        this.secVideoUrl = "";
        // The thumbnail sits in a .THUMB folder next to the file, and a video's thumbnail is a
        // jpg: video "VIDEO/a.mp4" gives "VIDEO/.THUMB/a.jpg". Other types keep an empty thumbUrl,
        // so toJson leaves out url_thumb_pic.
        if (this.type.equals("video") || this.type.equals("photo")){
            thumbUrl = path.replace(name, ".THUMB/" + name);
            if (this.type.equals("video")){
                thumbUrl = thumbUrl.replace(".mp4", ".jpg");
            }
        }

    }

    /**
     * Last path segment, or "" when the path is empty; a trailing "/" is skipped because split
     * drops trailing empty strings.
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
            json.put("url", AppConfig.cameraUrl + "/file/media/" + path);
            if (!"".equals(secVideoUrl)){
                json.put("url_sec_video", AppConfig.cameraUrl + "/file/media/" + secVideoUrl);
            }
            if (!"".equals(thumbUrl)){
                json.put("url_thumb_pic", AppConfig.cameraUrl + "/file/media/" + thumbUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Checks run in order, so a name containing "_IMP" goes to LOCK whatever its extension:
     * "A_IMP.MP4" maps to /mnt/extsd/DCIM/LOCK/A_IMP.MP4. Matching is a case-insensitive substring
     * test, and no match gives an empty string.
     */
    public static String mediaDirFor(String fileName){
        if (fileName.toUpperCase().contains("_IMP"))
            return "/mnt/extsd/DCIM/LOCK/" + fileName;
        else if (fileName.toUpperCase().contains("JPG"))
            return "/mnt/extsd/DCIM/PHOTO/" + fileName;
        else if (fileName.toUpperCase().contains("MP4"))
            return "/mnt/extsd/DCIM/VIDEO/" + fileName;
        else if (fileName.toUpperCase().contains("AAC"))
            return "/mnt/extsd/DCIM/AUDIO/" + fileName;

        return "";
    }

    @Override
    public String toString() {
        return "XFFile_V316{" +
                "file='" + path + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", url_thumb_pic='" + thumbUrl + '\'' +
                ", url_sec_video='" + secVideoUrl + '\'' +
                '}';
    }
}
