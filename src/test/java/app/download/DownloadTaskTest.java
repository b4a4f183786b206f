package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import camera.stub.CameraStandIn;

import com.lanterel.api.W18DLToolCallbackListener;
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
        List<String> ends = new CopyOnWriteArrayList<>();
        DownloadManager manager = new DownloadManager();
        manager.setCallbackListener(new W18DLToolCallbackListener() {
            public void downloadStartRtn(String file) {
                ends.add("start " + file);
            }
            public void downloadProgressRtn(String file, float progress) {
                if (!ends.contains("progress " + file)) {
                    ends.add("progress " + file);
                }
            }
            public void downloadSpeedRtn(String file, long speed) {
            }
            public void downloadSuccessRtn(String file) {
                ends.add("done " + file);
            }
            public void downloadFailRtn(String file) {
                ends.add("failed " + file);
            }
            public void downloadCancelRtn(String file) {
                ends.add("cancelled " + file);
            }
        });
        File dir = new File(AppHost.context().getCacheDir(), "dl");
        String photo = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg";
        manager.downloadFromParams("a.jpg", photo, dir.getPath());
        manager.downloadFromParams("b.jpg", photo + ".missing", dir.getPath());
        AppHost host = new AppHost();
        assertTrue(host.waitFor(5000, () -> ends.size() == 4));
        camera.setRate(1000);
        manager.downloadFromParams("c.jpg", photo, dir.getPath());
        assertTrue(host.waitFor(5000, () -> ends.contains("progress c.jpg")));
        manager.exitDownload2();
        assertTrue(host.waitFor(5000, () -> ends.size() == 7));
        assertEquals(List.of("start a.jpg", "done a.jpg", "start b.jpg", "failed b.jpg", "start c.jpg", "progress c.jpg",
                "cancelled c.jpg"), ends);
        assertEquals(List.of("a.jpg"), List.of(dir.list()));
        assertEquals(new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").length(), new File(dir, "a.jpg").length());
    }
}
