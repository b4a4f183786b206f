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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
        // The listener runs on the download's thread, so states is a CopyOnWriteArrayList. Calling
        // cancel on 104 makes c stop after its first 104.
        DownloadListener listener = (state, task) -> {
            if (state == 104) {
                task.cancel();
            }
            if (state != 105) {
                states.add(state + " " + task.getDlFile().getName());
            }
        };
        // a temp file left by an earlier attempt is written over, not appended to
        new File(dir).mkdirs();
        // A stale a.jpg_DLTMP is planted before a runs, and the final length check on a.jpg shows
        // it was not added to.
        Files.writeString(new File(dir, "a.jpg_DLTMP").toPath(), "stale");
        // The first three tasks run on this thread, so each has ended before the next one starts.
        new DownloadTask(new DownloadFile("a.jpg", photo, dir), listener).run();
        new DownloadTask(new DownloadFile("b.jpg", photo + "x", dir), listener).run();
        // an answer with no length, and no size known beforehand, fails
        HttpServer unsized = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // sendResponseHeaders with length 0 makes the JDK server use chunked encoding, so the
        // response carries no Content-Length, and d must fail.
        unsized.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(1);
            ex.close();
        });
        unsized.start();
        new DownloadTask(new DownloadFile("d.jpg", "http://127.0.0.1:" + unsized.getAddress().getPort() + "/d.jpg", dir), listener).run();
        unsized.stop(0);
        camera.setRate(1000);
        Thread slow = new Thread(new DownloadTask(new DownloadFile("c.jpg", photo, dir), listener));
        slow.start();
        assertTrue(new AppHost().waitFor(30000, () -> !slow.isAlive()));
        // Every download reports 103 first and then exactly one of 100, 102 or 101.
        assertEquals(List.of("103 a.jpg", "100 a.jpg", "103 b.jpg", "102 b.jpg", "103 d.jpg", "102 d.jpg", "103 c.jpg", "104 c.jpg", "101 c.jpg"), states);
        // The directory holds only a.jpg: no temp file is left behind, and the failed or cancelled
        // downloads leave no file either.
        assertEquals(List.of("a.jpg"), List.of(new File(dir).list()));
        assertEquals(new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").length(), new File(dir, "a.jpg").length());
    }

    @Test
    public void namesQueuedWhenTheDownloadsExitCanBeQueuedAgain() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        String photo = camera.baseUrl() + "/file/media/DCIM/PHOTO/2024_0101_101900_044.jpg", dir = AppHost.context().getCacheDir() + "/dl2";
        List<String> ends = new CopyOnWriteArrayList<>();
        DownloadManager manager = new DownloadManager();
        manager.setCallbackListener(new W18DLToolCallbackListener() {
            public void downloadStartRtn(String file) { ends.add("start " + file); }
            public void downloadProgressRtn(String file, float progress) { }
            public void downloadSpeedRtn(String file, long speed) { }
            public void downloadSuccessRtn(String file) { ends.add("done " + file); }
            public void downloadFailRtn(String file) { ends.add("fail " + file); }
            public void downloadCancelRtn(String file) { ends.add("cancel " + file); }
        });
        camera.setRate(1000);
        // b is queued behind a, and the rate setting of 1000 keeps a running when exitDownload is
        // called.
        manager.downloadFromParams("a.jpg", photo, dir);
        manager.downloadFromParams("b.jpg", photo, dir);
        AppHost host = new AppHost();
        assertTrue(host.waitFor(5000, () -> ends.contains("start a.jpg")));
        // Cancels a while it runs, and b is dropped without ever starting, as the final list
        // shows.
        manager.exitDownload();
        assertTrue(host.waitFor(10000, () -> ends.contains("cancel a.jpg")));
        camera.setRate(0);
        // The same name is accepted again after the exit, and it starts and completes once the
        // rate is back to 0.
        manager.downloadFromParams("b.jpg", photo, dir);
        assertTrue(host.waitFor(10000, () -> ends.contains("done b.jpg")));
        assertEquals(List.of("start a.jpg", "cancel a.jpg", "start b.jpg", "done b.jpg"), ends);
    }
}
