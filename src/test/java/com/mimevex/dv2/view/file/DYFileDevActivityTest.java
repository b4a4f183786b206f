/*
 * Drives the camera file browser through AppHost against a test camera from Cameras.fresh,
 * checking paging, per-type tabs, thumbnails, a retry after a silent camera, and deletion on the
 * camera. One test calls DYFileGridViewAdapter directly to check selection after a reload.
 * openFiles is shared with other tests: it connects from the link tab and returns once the browser
 * is on top with no dialog. Every test leaves the camera running until tearDown calls
 * Cameras.stop.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import app.config.CameraProtocol;

import camera.stub.CameraStandIn;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.util.GlobalParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYFileDevActivityTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    /** From the link tab, connects and opens the camera's files from the preview. */
    public static AppHost openFiles(AppHost host) {
        assertTrue(host.connect());
        host.tap("btn_gofile");
        // The wait needs both conditions, so callers never start tapping while a dialog still
        // covers the browser.
        assertTrue(host.waitFor(8000, () -> host.top() instanceof DYFileDevActivity && host.dialog() == null));
        return host;
    }

    /**
     * Grid items are JSONObjects, and the name shown for a file is read from their "name" key.
     */
    static String name(GridView grid, int position) throws Exception {
        return ((JSONObject) grid.getItemAtPosition(position)).getString("name");
    }

    @Test
    public void listsEachTypeByPagesWithThumbnailsAndRetriesAFailedSync() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        // Deleting these three .aac files before the app starts leaves the sound tab empty later,
        // which is what produces the "No files" toast at the end.
        for (String n : new String[]{"110000_045", "110500_046", "111000_047"}) {
            new URL(camera.baseUrl() + CameraProtocol.CMD + "delete&name=2024_0101_" + n + ".aac").openStream().close();
        }
        AppHost host = AppHost.launch();
        assertTrue(host.connect());
        // Silencing the camera before the browser opens makes the first sync fail, and that
        // failure must show btn_retry; the camera answers again before the retry is tapped.
        camera.setSilent(true);
        host.tap("btn_gofile");
        assertTrue(host.waitFor(2000, () -> host.find("btn_retry").isShown()));
        camera.setSilent(false);
        host.tap("btn_retry");
        DYFileDevActivity files = (DYFileDevActivity) host.top();
        GridView grid = (GridView) host.find("gv_file");
        String first = "2024_0101_090900_024_IMP.mp4";
        // The first page holds 18 items, and the wait also needs the extra-map entry for the first
        // file, because its thumbnail path and size are read from there next.
        assertTrue(host.waitFor(8000, () -> grid.getCount() == 18 && files.gAdapter.getgListFileExt().containsKey(first)));
        assertEquals(first, name(grid, 0));
        JSONObject ext = files.gAdapter.getgListFileExt().get(first);
        assertTrue(new File(ext.getString("thumburl")).isFile());
        // Pumping gives the grid time to redraw, so the size text can be found among its views.
        host.pump(200);
        assertTrue(AppHost.texts(grid).contains(GlobalParams.fileSizeLongToString(ext.getInt("size"))));

        // Drags upward at most five times, stopping once a second page arrives; 18 becoming 24
        // means six more files of this type were listed.
        for (int i = 0; i < 5 && grid.getCount() == 18; i++) {
            host.drag("gv_file", .5f, .9f, .5f, .1f);
        }
        assertEquals(24, grid.getCount());
        // Switching tab restarts paging, so the photo tab again shows 18 items.
        host.tap("btn_file_item_capture");
        assertEquals(18, grid.getCount());
        assertEquals("2024_0101_101900_044.jpg", name(grid, 0));
        // Drains earlier toasts so that the next newToasts call returns only what the sound tab
        // shows.
        host.newToasts();
        host.tap("btn_file_item_soundrecord");
        assertEquals(0, grid.getCount());
        assertEquals(List.of("No files"), host.newToasts());
        assertTrue(host.find("btn_retry").isShown());
    }

    @Test
    public void deletesTheSelectedFilesOnTheCameraAndRelists() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        AppHost host = openFiles(AppHost.launch());
        GridView grid = (GridView) host.find("gv_file");
        // In edit mode an item tap selects rather than opens, so two taps give the counter "2/18
        // selected".
        host.tap("btn_edit");
        host.item("gv_file", 0);
        host.item("gv_file", 1);
        assertEquals("2/18 selected", ((TextView) host.find("tv_selected")).getText().toString());
        host.tap("btn_delete");
        host.tap("btn_confirm");
        // The dialog closing and the counter hiding together show that deletion and relisting have
        // finished.
        assertTrue(host.waitFor(10000, () -> host.dialog() == null && !host.find("tv_selected").isShown()));
        assertEquals("2024_0101_090300_022.mp4", name(grid, 0));
        // After two mp4 files are removed, the camera reports 45 files and W18DVToolApi counts 22
        // mp4 files.
        assertEquals(45, camera.status().getInt("fileCount"));
        assertEquals(22, W18DVToolApi.getFileCountByExt("mp4"));
    }

    @Test
    public void aFileSelectedBeforeTheListIsReloadedCanBeDeselected() throws Exception {
        // Selects both files, then loads an equal list made of new JSONObjects; toggling position
        // 1 returns 1 and leaves only a.mp4 selected, so a file selected before the reload is
        // still recognised after it.
        DYFileGridViewAdapter adapter = new DYFileGridViewAdapter(AppHost.context());
        String files = "[{\"name\":\"a.mp4\"},{\"name\":\"b.mp4\"}]";
        adapter.setgListFile(new JSONArray(files));
        adapter.toggleFileSelected(0);
        adapter.toggleFileSelected(1);
        adapter.setgListFile(new JSONArray(files));
        assertEquals(1, adapter.toggleFileSelected(1));
        assertEquals("a.mp4", adapter.getgListFileSelected().get(0).getString("name"));
    }
}
