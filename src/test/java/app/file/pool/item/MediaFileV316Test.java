package app.file.pool.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFileV316Test {
    @Test
    public void thumbnailsSitInTHUMBBesideVideosAndPhotosAndLockedFilesInLOCK() throws Exception {
        String media = AppConfig.cameraUrl + "/file/media/";
        JSONObject video = new MediaFileV316("DCIM/VIDEO/a.mp4", 0, "video").toJson();
        assertEquals("a.mp4", video.getString("name"));
        assertEquals(media + "DCIM/VIDEO/a.mp4", video.getString("url"));
        assertEquals(media + "DCIM/VIDEO/.THUMB/a.jpg", video.getString("url_thumb_pic"));
        assertEquals(media + "DCIM/PHOTO/.THUMB/b.jpg", new MediaFileV316("DCIM/PHOTO/b.jpg", 0, "photo").toJson().getString("url_thumb_pic"));
        assertFalse(new MediaFileV316("DCIM/AUDIO/c.aac", 0, "aac").toJson().has("url_thumb_pic"));
        assertEquals("/mnt/extsd/DCIM/LOCK/d_IMP.MP4", MediaFileV316.mediaDirFor("d_IMP.MP4"));
        assertEquals("/mnt/extsd/DCIM/VIDEO/e.mp4", MediaFileV316.mediaDirFor("e.mp4"));
        assertEquals("/mnt/extsd/DCIM/AUDIO/f.aac", MediaFileV316.mediaDirFor("f.aac"));
        assertEquals("", MediaFileV316.mediaDirFor("g.txt"));
    }
}
