package com.mimevex.dv2.view.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import com.mimevex.dv2.view.preview.DYPreviewActivity;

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
import java.util.ArrayList;
import java.util.List;

/** Native graphics, as in the runner: a downloaded photo goes into the album through ImageDecoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadActivityTest {
    private final File dir = new File(AppHost.context().getExternalCacheDir(), "media");
    private static final String PHOTO = "stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg";

    @After
    public void tearDown() {
        Cameras.stop();
    }

    private static String status(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_status)).getText().toString();
    }

    private static boolean downloading(ListView list, int position) {
        ProgressBar bar = list.getAdapter().getView(position, null, list).findViewById(R.id.item_progress);
        return status(list, position).contains("downloading") && bar.getProgress() > 0;
    }

    private void write(String name, String text) throws Exception {
        dir.mkdirs();
        Files.writeString(new File(dir, name).toPath(), text);
    }

    @Test
    public void downloadsTheSelectionRenamingCancellingAndBackingOut() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        write("2024_0101_101900_044.jpg", "kept");
        AppHost host = AppHost.launch();
        host.tap("btn_connect");
        assertTrue(host.waitFor(8000, () -> host.top() instanceof DYPreviewActivity));
        host.tap("btn_gofile");
        assertTrue(host.waitFor(8000, () -> host.top() instanceof DYFileDevActivity && host.dialog() == null));
        host.tap("btn_file_item_capture");
        host.pump(1000);
        camera.setRate(1500);
        host.tap("btn_download");
        for (int i = 0; i < 5; i++) {
            host.item("gv_file", i);
        }
        host.tap("btn_download");
        ListView list = (ListView) host.find("lst_download");
        assertEquals("2024_0101_101900_044(1).jpg", ((JSONObject) list.getItemAtPosition(0)).getString("name"));
        assertTrue(host.waitFor(5000, () -> downloading(list, 0)));
        host.tap("item_cancel");
        assertEquals("Status: cancelled", status(list, 1));
        assertTrue(host.waitFor(8000, () -> downloading(list, 3)));
        assertEquals("Status: done", status(list, 0));
        assertEquals("Status: done", status(list, 2));
        host.back();
        host.back();
        assertTrue(host.top() instanceof DYFileDevActivity);
        camera.setRate(0);
        File partial = new File(dir, "2024_0101_101600_041.jpg_DLTMP");
        assertTrue(host.waitFor(5000, () -> !partial.exists() && host.dialog() == null));
        List<String> names = new ArrayList<>(List.of(dir.list()));
        names.sort(null);
        assertEquals(List.of("2024_0101_101700_042.jpg", "2024_0101_101900_044(1).jpg", "2024_0101_101900_044.jpg"), names);
        assertEquals(new File(PHOTO).length(), new File(dir, "2024_0101_101900_044(1).jpg").length());

        host.back();
        host.back();
        host.back();
        assertTrue(host.waitFor(5000, () -> host.top() instanceof ConnectMainFragmentActivity));
        host.tap("cnt_btn_file");
        host.tap("btn_file_item_capture");
        GridView grid = (GridView) host.find("gv_file");
        assertTrue(host.waitFor(2000, () -> grid.getCount() == 3));
    }

    @Test
    public void aTakenNameGetsTheFirstFreeNumberAndAnEmptyFileIsReused() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        write("a.jpg", "x");
        write("a(1).jpg", "x");
        write("b.jpg", "");
        String url = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg";
        JSONArray list = new JSONArray().put(new JSONObject().put("name", "a.jpg").put("url", url))
                .put(new JSONObject().put("name", "b.jpg").put("url", url));
        Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("pathAlbum", dir.getPath())
                .putExtra("list", list.toString()).putExtra("listExt", "[]")).setup();
        long size = new File(PHOTO).length();
        assertTrue(new AppHost().waitFor(5000, () -> new File(dir, "b.jpg").length() == size));
        assertEquals(size, new File(dir, "a(2).jpg").length());
        assertEquals(4, dir.list().length);
    }
}
