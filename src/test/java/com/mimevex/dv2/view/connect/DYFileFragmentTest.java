/*
 * Tests the file tab's local gallery. It seeds the app's media cache folder with copies of one
 * photo under image, video and audio names. It then checks the grid's count under each type
 * filter. It shares one image, then two, and deletes the selected images.
 */
package com.mimevex.dv2.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.mimevex.dv2.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYFileFragmentTest {
    @Test
    public void listsTheDownloadedFilesByTypeSharesAndDeletesTheSelected() throws Exception {
        File dir = new File(AppHost.context().getExternalCacheDir(), "media");
        dir.mkdirs();
        File photo = new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.mp4", "d.aac"}) {
            Files.copy(photo.toPath(), new File(dir, name).toPath());
        }
        AppHost host = AppHost.launch();
        host.tap("cnt_btn_file");
        GridView grid = (GridView) host.find("gv_file");
        // The grid's first content arrives asynchronously, hence the wait.
        assertTrue(host.waitFor(2000, () -> grid.getCount() == 1));
        host.tap("btn_file_item_soundrecord");
        assertEquals(1, grid.getCount());
        host.tap("btn_file_item_capture");
        assertEquals(2, grid.getCount());

        // The first share tap enters selection; the tap after selecting sends.
        host.tap("btn_share");
        host.item("gv_file", 0);
        host.tap("btn_share");
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent.
        Intent one = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of(Intent.ACTION_SEND, "image/*"), List.of(one.getAction(), one.getType()));
        // Item 0 is still selected, so two images go out in one ACTION_SEND_MULTIPLE.
        host.item("gv_file", 1);
        host.tap("btn_share");
        Intent send = host.external.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String uri = "content://com.mimevex.dv2.fileProvider/media/";
        // Sorted, because the order of the streams is not checked.
        assertEquals(List.of(uri + "a.jpg", uri + "b.jpg"), send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                .stream().map(Uri::toString).sorted().toList());

        host.tap("btn_delete");
        host.tap("btn_confirm");
        assertTrue(host.waitFor(2000, () -> grid.getCount() == 0 && !host.find("tv_selected").isShown()));
        // Only the two selected images are removed from disk.
        assertEquals(List.of("c.mp4", "d.aac"), List.of(dir.list()).stream().sorted().toList());
    }
}
