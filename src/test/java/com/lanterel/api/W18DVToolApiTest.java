package com.lanterel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import camera.stub.CameraStandIn;

import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.view.preview.DYPreviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class W18DVToolApiTest {
    @After
    public void stop() {
        Cameras.stop();
    }

    @Test
    public void settingsAndControlCallsReachTheCameraAndReadBack() throws Exception {
        CameraStandIn camera = Cameras.fresh("V316");
        AppHost host = AppHost.launch();
        host.tap("btn_connect");
        assertTrue(host.waitFor(8000, () -> host.top() instanceof DYPreviewActivity));
        JSONObject entry = W18DVToolApi.getSetData("photo_resolution");
        assertEquals("Photo resolution", entry.getString("name"));
        assertEquals("[\"12M\",\"8M\",\"5M\",\"3M\"]", entry.getJSONArray("values").toString());
        assertNull(W18DVToolApi.getSetData("ml_device_deviceinfo_device_id"));

        DVCtrlApiV316_DY ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
        assertEquals(0, ctrl.setDeviceID("000042"));
        assertEquals(0, ctrl.setUnitName("一队"));
        assertEquals(0, ctrl.setPoliceNum("P00042"));
        assertEquals(0, ctrl.setSetValue("exposure", 4));
        assertTrue(ctrl.setSetValue("nothing", 0) < 0);
        assertEquals(0, ctrl.setWifiOff());
        JSONObject s = camera.status();
        assertEquals(List.of("000042", "一队", "P00042", "4", "5"), List.of(s.getString("deviceId"),
                s.getString("unitName"), s.getString("policeNum"), s.getJSONObject("values").getString("exposure"), s.getString("tip")));
        assertTrue(host.waitFor(3000, () -> ctrl.getDeviceID().equals("000042") && ctrl.getUnitName().equals("一队")
                && ctrl.getPoliceNum().equals("P00042") && ctrl.getSetValue("exposure") == 4));
        assertTrue(ctrl.getSetValue("nothing") < 0);
    }
}
