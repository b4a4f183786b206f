package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import camera.stub.CameraStandIn;

import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    /**
     * Every payload received, in arrival order. count and waitFor read it, and it is cleared once
     * the device is disconnected.
     */
    private final List<JSONObject> got = new ArrayList<>();

    @After
    public void tearDown() {
        Cameras.stop();
    }

    /**
     * With searchDevice never called, there is no connection. Starting the stream, refreshing
     * files and updating status return DEV_NOTCONNECT, while stopping the stream returns
     * VIDEO_NOT_STREAMING.
     */
    @Test
    public void withoutACameraStreamAndRefreshCallsAreRefused() {
        assertFalse(W18DVToolApi.isDeviceConnected());
        assertEquals(W18Global.W18_RTN_CODE_DEV_NOTCONNECT, W18DVToolApi.startVideoStream());
        assertEquals(W18Global.W18_RTN_CODE_VIDEO_NOT_STREAMING, W18DVToolApi.stopVideoStream());
        assertEquals(W18Global.W18_RTN_CODE_DEV_NOTCONNECT, W18DVToolApi.refreshFileData());
        assertEquals(W18Global.W18_RTN_CODE_DEV_NOTCONNECT, W18DVToolApi.updateDevStatus());
    }

    @Test
    public void eachStatusChangeIsBroadcastOnceAndNothingAfterDisconnect() throws Exception {
        // The receiver is registered before searchDevice, because a broadcast sent before
        // registration would never reach it.
        CameraStandIn camera = Cameras.fresh("V316");
        AppHost.context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    got.add(new JSONObject(intent.getStringExtra(W18Global.W18_BROADCAST_TAG_RTNMSG)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter(W18Global.W18_BROADCAST_TAG_ACTION), Context.RECEIVER_NOT_EXPORTED);
        W18DVToolApi.searchDevice();
        // A device-status payload marks the connection; waitFor allows up to 8 seconds for it.
        assertTrue(waitFor(W18Global.W18_TYPE_UPDATE_DEVICE_STATUS));

        camera.setSdState(W18Global.W18_SDCARD_STATE_SD_DISK_FULL);
        camera.setTip(3, "Card full");
        assertTrue(waitFor(W18Global.W18_TYPE_DY_NOTIFY_TIPS));
        assertTrue(waitFor(W18Global.W18_TYPE_TFCARD_FULL));
        // The extra 2.5 seconds gives any repeated report time to arrive. The counts then prove
        // that the full card and the tip were each reported once, and that the full card produced
        // no TF-card status payload.
        pump(2500);
        assertEquals(1, count(W18Global.W18_TYPE_TFCARD_FULL));
        assertEquals(1, count(W18Global.W18_TYPE_DY_NOTIFY_TIPS));
        assertEquals(0, count(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS));
        JSONObject tip = got.stream().filter(j -> j.optInt("type") == W18Global.W18_TYPE_DY_NOTIFY_TIPS).findFirst().get();
        assertEquals(3, tip.getInt("code"));
        assertEquals("Card full", tip.getString("tips"));

        // Unmounting the card, unlike filling it, is reported as a TF-card status update.
        camera.setSdState(W18Global.W18_SDCARD_STATE_SD_UMOUNT);
        assertTrue(waitFor(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS));

        // A short pump first delivers any payload already queued, and only then is got cleared. A
        // battery change in the next 2.5 seconds must then produce nothing.
        W18DVToolApi.disConnectDevice();
        pump(100);
        got.clear();
        camera.setBattery(10);
        pump(2500);
        assertEquals(Collections.emptyList(), got);
    }

    /**
     * optInt yields 0 for a payload that has no type field, so such a payload counts only when
     * type is 0.
     */
    private int count(int type) {
        return (int) got.stream().filter(j -> j.optInt("type") == type).count();
    }

    /** Runs the main looper (for the broadcasts) about ms of real time. */
    private void pump(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Pumps in 20 ms steps until the type has arrived or 8 seconds have passed. The final count,
     * not the timeout, decides the result.
     */
    private boolean waitFor(int type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; count(type) == 0 && System.currentTimeMillis() < end; ) {
            pump(20);
        }
        return count(type) > 0;
    }
}
