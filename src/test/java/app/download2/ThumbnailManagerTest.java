package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.config.DeviceController;

import com.mimevex.dv2.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailManagerTest {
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
        String thumb = controller.rootPath + "/cache/p.jpg+200x200";
        assertEquals(List.of(52999, photo.length(), thumb), List.of(made.getInt("type"), made.getLong("size"), made.getString("thumburl")));
        assertTrue(new File(thumb).isFile());
        assertEquals(List.of("p.jpg;;200;;200;;" + photo.length() + ";;" + thumb + "\t"),
                Files.readAllLines(new File(controller.rootPath, "cache/xf.cache").toPath()));

        ThumbnailManager again = new ThumbnailManager(controller);
        again.addThumbTask("p.jpg", "/no/such.jpg", "", "");
        again.addThumbTask("../q.jpg", photo.getPath(), "", "");
        assertTrue(host.waitFor(5000, () -> reports().size() == 2 && !again.isRunning("../q.jpg", 200, 200)));
        assertEquals(List.of(reports().get(0), reports().get(0)), reports());
        assertFalse(new File(controller.rootPath, "q.jpg+200x200").exists());
    }
}
