package com.lanterel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mimevex.dv2.host.Cameras;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreviewApiTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    @Test
    public void snapshotViewSizeAndConnectionStateForOtherCallers() throws Exception {
        Cameras.fresh("V316");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(activity);
        activity.setContentView(box);
        List<String> shots = new ArrayList<>();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject json = new JSONObject(intent.getStringExtra(W18Global.W18_BROADCAST_TAG_RTNMSG));
                    if (json.getInt("type") == W18Global.W18_TYPE_SHOTCUT) {
                        shots.add(json.getString(W18Global.W18_JSON_TAG_SHOTCUT_0_PATH));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter(W18Global.W18_BROADCAST_TAG_ACTION), Context.RECEIVER_NOT_EXPORTED);

        assertFalse(W18DVToolApi.isDeviceConnected());
        W18DVToolApi.searchDevice();
        assertTrue(waitFor(W18DVToolApi::isDeviceConnected));
        // After connecting, the controller behind getDVCtrl reports a total card size above zero.
        assertTrue(((DVCtrlApi) W18DVToolApi.getDVCtrl()).getTFCardSizeTotal() > 0);

        assertEquals(0, W18DVToolApi.initVideoView(activity, box, 320, 180));
        assertEquals(0, W18DVToolApi.changeVideoViewRatio(160, 90));
        // The video view is the box's first child. After changeVideoViewRatio(160, 90), its layout
        // params hold exactly 160 by 90, replacing the 320 by 180 given to initVideoView.
        ViewGroup.LayoutParams size = box.getChildAt(0).getLayoutParams();
        assertEquals(160, size.width);
        assertEquals(90, size.height);

        assertEquals(0, W18DVToolApi.getShotCut());
        assertTrue(waitFor(() -> !shots.isEmpty()));
        assertTrue(new File(shots.get(0)).length() > 0);

        W18DVToolApi.disConnectDevice();
        assertFalse(W18DVToolApi.isDeviceConnected());
    }

    /**
     * Idles the main looper in 10 ms steps, with short real sleeps, for up to 10 seconds. The
     * final check decides the result.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }
}
