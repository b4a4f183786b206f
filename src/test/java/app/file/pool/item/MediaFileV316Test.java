/*
 * Checks the URLs that MediaFileV316 builds under AppConfig.cameraUrl plus /file/media/DCIM/. A
 * video or photo gets a thumbnail in a .THUMB folder beside it, named with a jpg extension. An
 * audio file gets no thumbnail field, and mediaDirFor places d_IMP.MP4 under /mnt/extsd/DCIM/LOCK.
 */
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
        String media = AppConfig.cameraUrl + "/file/media/DCIM/";
        JSONObject video = new MediaFileV316("DCIM/VIDEO/a.mp4", 0, "video").toJson();
        assertEquals(media + "VIDEO/a.mp4", video.getString("url"));
        assertEquals(media + "VIDEO/.THUMB/a.jpg", video.getString("url_thumb_pic"));
        assertEquals(media + "PHOTO/.THUMB/b.jpg", new MediaFileV316("DCIM/PHOTO/b.jpg", 0, "photo").toJson().getString("url_thumb_pic"));
        assertFalse(new MediaFileV316("DCIM/AUDIO/c.aac", 0, "aac").toJson().has("url_thumb_pic"));
        assertEquals("/mnt/extsd/DCIM/LOCK/d_IMP.MP4", MediaFileV316.mediaDirFor("d_IMP.MP4"));
    }
}
