/*
 * Tests ThumbnailManager through the broadcasts captured by Robolectric and through the xf.cache
 * record file in controller.rootPath/cache. The first test makes a thumbnail from a local photo
 * and checks the broadcast, the file and the record line. A second manager must then answer from
 * the record, skip a broken line, and refuse a name that leads outside the cache. The second test
 * covers a task with no thumbnail URL, a direct ThumbnailTask run, and a target path that is
 * blocked by a directory.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.config.DeviceController;

import camera.stub.CameraStandIn;

import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailManagerTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    /**
     * Collects the rtnMsg extra of every broadcast the application has sent, in order.
     */
    private static List<String> reports() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf((Application) AppHost.context()).getBroadcastIntents()) {
            out.add(i.getStringExtra("rtnMsg"));
        }
        return out;
    }

    @Test
    public void recordsFinishedThumbnailsAndAnswersFromTheRecordsRefusingNamesOutsideTheCache() throws Exception {
        DeviceController controller = DeviceController.getInstance();
        File photo = new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").getAbsoluteFile();
        new ThumbnailManager(controller).addThumbTask("p.jpg", photo.getPath(), "", "");
        AppHost host = new AppHost();
        assertTrue(host.waitFor(5000, () -> reports().size() == 1));
        JSONObject made = new JSONObject(reports().get(0));
        // The thumbnail path is the cache directory plus the name plus +200x200, the default size.
        String thumb = controller.rootPath + "/cache/p.jpg+200x200";
        assertEquals(List.of(52999, photo.length(), thumb), List.of(made.getInt("type"), made.getLong("size"), made.getString("thumburl")));
        assertTrue(new File(thumb).isFile());
        // A record line is name;;width;;height;;source length;;thumbnail path, followed by a tab.
        assertEquals(List.of("p.jpg;;200;;200;;" + photo.length() + ";;" + thumb + "\t"),
                Files.readAllLines(new File(controller.rootPath, "cache/xf.cache").toPath()));

        // a broken record is skipped
        Files.writeString(new File(controller.rootPath, "cache/xf.cache").toPath(), "broken;;record\n", StandardOpenOption.APPEND);
        // This new manager has to read the records from the file. Its p.jpg source does not exist,
        // so only the record can produce the second report.
        ThumbnailManager again = new ThumbnailManager(controller);
        again.addThumbTask("p.jpg", "/no/such.jpg", "", "");
        again.addThumbTask("../q.jpg", photo.getPath(), "", "");
        // Waits for exactly two reports in total and for ../q.jpg to be no longer running. The
        // second report repeats the first, and ../q.jpg produces neither a report nor a file above
        // the cache.
        assertTrue(host.waitFor(5000, () -> reports().size() == 2 && !again.isRunning("../q.jpg", 200, 200)));
        assertEquals(List.of(reports().get(0), reports().get(0)), reports());
        assertFalse(new File(controller.rootPath, "q.jpg+200x200").exists());
    }

    @Test
    public void scalesTheFileItselfWithoutAThumbnailUrlAndCancelsWhenTheCacheCannotBeWritten() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        DeviceController controller = DeviceController.getInstance();
        ThumbnailManager manager = new ThumbnailManager(controller);
        String cache = controller.rootPath + "/cache", photo = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg";
        // A directory already sits at q.jpg's thumbnail path, so writing that thumbnail cannot
        // succeed.
        new File(cache, "q.jpg+200x200/in-the-way").mkdirs();
        // With null thumbnail and extra URLs, the photo itself is scaled down into p.jpg+200x200.
        manager.addThumbTask("p.jpg", photo, null, null);
        manager.addThumbTask("q.jpg", photo, "", "");
        ThumbnailTask full = new ThumbnailTask(manager, "r.jpg", photo, cache, "", "");
        // setSizeOnly(false) is called on r's task before it is run on this thread, and
        // r.jpg+200x200 must then exist.
        full.setSizeOnly(false);
        full.run();
        AppHost host = new AppHost();
        assertTrue(host.waitFor(5000, () -> reports().toString().contains("p.jpg+200x200") && !manager.isRunning("q.jpg", 200, 200)));
        assertTrue(new File(cache, "p.jpg+200x200").isFile());
        assertTrue(new File(cache, "r.jpg+200x200").isFile());
    }
}
