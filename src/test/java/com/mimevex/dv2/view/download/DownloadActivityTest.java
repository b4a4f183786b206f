/*
 * Tests the download screen against a V316 camera. The first test runs the whole flow from the
 * camera's file browser with the transfer throttled: rename on a clash, cancel, and backing out
 * mid-download. The second opens the screen directly with a JSON list and checks how clashing
 * local names are numbered. Each test gets fresh cameras, and tearDown stops them.
 */
package com.mimevex.dv2.view.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import camera.stub.CameraStandIn;

import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.file.DYFileDevActivity;
import com.mimevex.dv2.view.file.DYFileDevActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Native graphics, as in the runner: a downloaded photo goes into the album through ImageDecoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadActivityTest {
    private final File dir = new File(AppHost.context().getExternalCacheDir(), "media");
    /**
     * The size of the photo the camera serves, compared with each finished file.
     */
    private final long size = new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").length();

    @After
    public void tearDown() {
        Cameras.stop();
    }

    private static String status(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        int progress = ((ProgressBar) row.findViewById(R.id.item_progress)).getProgress();
        // The " some" suffix appears only for progress strictly between 0 and 100: 50 gives
        // "Status: done some", while 0 and 100 give no suffix.
        return ((TextView) row.findViewById(R.id.item_status)).getText() + (progress > 0 && progress < 100 ? " some" : "");
    }

    private void write(String name, String text) throws Exception {
        dir.mkdirs();
        Files.writeString(new File(dir, name).toPath(), text);
    }

    @Test
    public void downloadsTheSelectionRenamingCancellingAndBackingOut() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        // A local file with a camera photo's name forces the download of that photo to be renamed.
        write("2024_0101_101900_044.jpg", "kept");
        AppHost host = DYFileDevActivityTest.openFiles(AppHost.launch());
        host.tap("btn_file_item_capture");
        host.pump(1000);
        // With the rate set, rows can be caught part way through a download; setRate(0) later
        // lifts it.
        camera.setRate(1500);
        // The first tap enters selection, and the tap after the five selections starts the
        // downloads.
        host.tap("btn_download");
        for (int i = 0; i < 5; i++) {
            host.item("gv_file", i);
        }
        host.tap("btn_download");
        ListView list = (ListView) host.find("lst_download");
        // The taken name gets "(1)" before the extension.
        assertEquals("2024_0101_101900_044(1).jpg", ((JSONObject) list.getItemAtPosition(0)).getString("name"));
        assertTrue(host.waitFor(30000, () -> status(list, 0).matches(".*downloading.* some")));
        // find picks the first shown cancel button; the next line shows row 1 is the one
        // cancelled.
        host.tap("item_cancel");
        assertEquals("Status: cancelled", status(list, 1));
        assertTrue(host.waitFor(30000, () -> status(list, 3).endsWith("some")));
        assertEquals("Status: done", status(list, 0));
        assertEquals("Status: done", status(list, 2));
        host.back();
        host.back();
        assertTrue(host.top() instanceof DYFileDevActivity);
        camera.setRate(0);
        // The _DLTMP file holds an unfinished download and must be gone once the screen is left.
        File partial = new File(dir, "2024_0101_101600_041.jpg_DLTMP");
        assertTrue(host.waitFor(10000, () -> !partial.exists() && host.dialog() == null));
        // Only finished files remain, plus the one seeded at the start.
        assertEquals(List.of("2024_0101_101700_042.jpg", "2024_0101_101900_044(1).jpg", "2024_0101_101900_044.jpg"),
                List.of(dir.list()).stream().sorted().toList());
        assertEquals(size, new File(dir, "2024_0101_101900_044(1).jpg").length());

        host.back();
        host.back();
        host.back();
        assertTrue(host.waitFor(5000, () -> host.top() instanceof ConnectMainFragmentActivity));
        host.tap("cnt_btn_file");
        host.tap("btn_file_item_capture");
        // The two downloads and the seeded file appear in the file tab.
        assertTrue(host.waitFor(2000, () -> ((GridView) host.find("gv_file")).getCount() == 3));
    }

    @Test
    public void aTakenNameGetsTheFirstFreeNumberAndAnEmptyFileIsReused() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        // No launch, so the stack stays empty and pumping only runs the looper.
        AppHost host = new AppHost();
        // the disconnect broadcast of the stand-ins' restart goes before the screen opens
        host.pump(100);
        write("a.jpg", "x");
        write("a(1).jpg", "x");
        // An empty file is reused under its own name instead of being numbered.
        write("b.jpg", "");
        // With no dot, the number goes at the end: "cjpg" becomes "cjpg(1)".
        write("cjpg", "x");
        String url = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg";
        JSONArray list = new JSONArray().put(new JSONObject().put("name", "a.jpg").put("url", url))
                .put(new JSONObject().put("name", "b.jpg").put("url", url))
                .put(new JSONObject().put("name", "cjpg").put("url", url));
        // Built outside the host's stack; the extras give the target folder and the files to
        // fetch.
        Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("pathAlbum", dir.getPath())
                .putExtra("list", list.toString()).putExtra("listExt", "[]")).setup();
        assertTrue(host.waitFor(30000, () -> new File(dir, "cjpg(1)").length() == size));
        // "a.jpg" and "a(1).jpg" are taken, so the first free name is "a(2).jpg".
        assertEquals(size, new File(dir, "a(2).jpg").length());
        assertEquals(size, new File(dir, "b.jpg").length());
        // The three seeded names, b.jpg reused, plus a(1).jpg, a(2).jpg and cjpg(1): 6 in all.
        assertEquals(6, dir.list().length);
    }
}
