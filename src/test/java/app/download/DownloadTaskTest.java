package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import camera.stub.CameraStandIn;

import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    @Test
    public void endsAsSucceededFailedOrCancelledLeavingNoTempFile() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        String photo = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg", dir = AppHost.context().getCacheDir() + "/dl";
        List<String> states = new CopyOnWriteArrayList<>();
        DownloadListener listener = (state, task) -> {
            if (state == 104) {
                task.cancel();
            }
            if (state != 105) {
                states.add(state + " " + task.getDlFile().getName());
            }
        };
        new DownloadTask(new SyncTask("a.jpg", photo, dir), listener).run();
        new DownloadTask(new SyncTask("b.jpg", photo + "x", dir), listener).run();
        camera.setRate(1000);
        Thread slow = new Thread(new DownloadTask(new SyncTask("c.jpg", photo, dir), listener));
        slow.start();
        assertTrue(new AppHost().waitFor(30000, () -> !slow.isAlive()));
        assertEquals(List.of("103 a.jpg", "100 a.jpg", "103 b.jpg", "102 b.jpg", "103 c.jpg", "104 c.jpg", "101 c.jpg"), states);
        assertEquals(List.of("a.jpg"), List.of(new File(dir).list()));
        assertEquals(new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").length(), new File(dir, "a.jpg").length());
    }
}
