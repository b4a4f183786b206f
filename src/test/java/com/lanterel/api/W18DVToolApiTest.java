package com.lanterel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.file.index.MediaDataSource;

import camera.stub.CameraStandIn;

import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class W18DVToolApiTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    /** The count and the last name. */
    private static String last(JSONArray files) throws Exception {
        return files.length() + " " + files.getJSONObject(files.length() - 1).getString("name");
    }

    @Test
    public void answersTheFileQueriesFromEitherLayout() throws Exception {
        for (String type : new String[]{"V316", "V3"}) {
            boolean v3 = type.equals("V3");
            Cameras.fresh(type);
            W18DVToolApi.searchDevice();
            assertTrue(new AppHost().waitFor(8000, () -> W18DVToolApi.getAllFileCount() > 0));
            assertEquals(v3 ? 44 : 47, W18DVToolApi.getAllFileCount());
            assertEquals(24, W18DVToolApi.getFileCountByExt("mp4"));
            assertEquals(20, W18DVToolApi.getFileCountByExt("JPG"));
            String second = v3 ? "2024_0101_101800_043.jpg" : "2024_0101_110500_046.aac";
            assertEquals("2 " + second, last(W18DVToolApi.getFilesOrderByTimeWithLength(2)));
            // Index 1 with length 1 gives the same file as the last of the first two, so the index
            // starts at 0.
            assertEquals("1 " + second, last(W18DVToolApi.getFilesOrderByTimeIndexAndLength(1, 1)));
            assertEquals("1 2024_0101_090900_024_IMP.mp4", last(W18DVToolApi.getFilesOrderByTimeWithLengthAndExt(1, "mp4")));
            // There are 24 mp4 files, so index 23 is the oldest. Asking for 5 from there returns
            // only that one file.
            assertEquals("1 2024_0101_080000_001.mp4", last(W18DVToolApi.getFilesOrderByTimeIndexAndLengthAndExt(23, 5, "mp4")));
            JSONArray all = W18DVToolApi.getAllFilesOrderByTimeDESC();
            // In the descending list the oldest mp4 comes last. The first item's type tells the
            // layouts apart: a photo on V3, an aac file on V316.
            assertEquals((v3 ? 44 : 47) + " 2024_0101_080000_001.mp4", last(all));
            assertEquals(v3 ? "photo" : "aac", all.getJSONObject(0).getString("type"));
            HttpURLConnection oldest = (HttpURLConnection) new URL(all.getJSONObject(all.length() - 1).getString("url")).openConnection();
            assertEquals(200, oldest.getResponseCode());
            oldest.disconnect();
            // each query closes its database
            int open = new File("/proc/self/fd").list().length;
            // Thirty queries may leave fewer than 10 extra entries in /proc/self/fd, so no query
            // may keep its database open.
            for (int i = 0; i < 30; i++) {
                W18DVToolApi.getFilesOrderByTimeWithLength(2);
            }
            assertTrue(new File("/proc/self/fd").list().length < open + 10);
        }
        // a layout of no known version has no database to load
        new MediaDataSource("V2").load("xfdb");
    }

    @Test
    public void cleanCacheRefusesWhileThumbnailsAreFetchedUntilTheyStop() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        // cleanCache answers 0 when no thumbnail is being fetched.
        assertEquals(0, W18DVToolApi.cleanCache());
        camera.setRate(100);
        String thumb = camera.baseUrl() + "/file/media/DCIM/VIDEO/.THUMB/2024_0101_080000_001.jpg";
        W18DVToolApi.getFileExtInfos("2024_0101_080000_001.mp4", thumb.replace(".THUMB/", "").replace("jpg", "mp4"), thumb, "");
        // While the fetch is running, cleanCache returns -1. After stopGetThumbs returns 0, it
        // succeeds again.
        assertEquals(-1, W18DVToolApi.cleanCache());
        assertEquals(0, W18DVToolApi.stopGetThumbs());
        assertEquals(0, W18DVToolApi.cleanCache());
    }

    @Test
    public void settingsAndControlCallsReachTheCameraAndReadBack() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        AppHost host = AppHost.launch();
        assertTrue(host.connect());
        JSONObject entry = W18DVToolApi.getSetData("photo_resolution");
        assertEquals("Photo resolution", entry.getString("name"));
        assertEquals("[\"12M\",\"8M\",\"5M\",\"3M\"]", entry.getJSONArray("values").toString());
        // A tag that has no settings entry gives null.
        assertNull(W18DVToolApi.getSetData("ml_device_deviceinfo_device_id"));

        DVCtrlApiV316_DY ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
        assertEquals(0, ctrl.setDeviceID("000042"));
        assertEquals(0, ctrl.setUnitName("一队"));
        assertEquals(0, ctrl.setPoliceNum("P00042"));
        // Setting a known tag returns 0, and an unknown tag gives a negative result.
        assertEquals(0, ctrl.setSetValue("exposure", 4));
        assertTrue(ctrl.setSetValue("nothing", 0) < 0);
        assertEquals(0, ctrl.setWifiOff());
        JSONObject s = camera.status();
        assertEquals(List.of("000042", "一队", "P00042", "4", "5"), List.of(s.getString("deviceId"),
                s.getString("unitName"), s.getString("policeNum"), s.getJSONObject("values").getString("exposure"), s.getString("tip")));
        // The getters may lag behind the writes, so they are polled for up to 3 seconds until all
        // four values read back.
        assertTrue(host.waitFor(3000, () -> ctrl.getDeviceID().equals("000042") && ctrl.getUnitName().equals("一队")
                && ctrl.getPoliceNum().equals("P00042") && ctrl.getSetValue("exposure") == 4));
        assertTrue(ctrl.getSetValue("nothing") < 0);
    }
}
