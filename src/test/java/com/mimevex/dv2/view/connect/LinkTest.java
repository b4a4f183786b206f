/*
 * Tests the connect button against the cameras that Cameras starts. It covers a successful link to
 * a V316 layout, a search with no camera answering, and leaving the screen mid-connect. tearDown
 * stops the cameras and disconnects the SDK, so no test inherits a link.
 */
package com.mimevex.dv2.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.view.preview.DYPreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    @After
    public void tearDown() {
        Cameras.stop();
    }

    @Test
    public void connectOpensThePreviewAndTheSettingsTabShowsTheCamera() throws Exception {
        Cameras.fresh("V316");
        AppHost host = AppHost.launch();
        host.tap("btn_connect");
        // The tap's short pump is enough for the loading dialog to appear.
        assertTrue(host.dialog() instanceof LoadingDialog);
        assertTrue(host.waitFor(15000, () -> host.top() instanceof DYPreviewActivity));
        assertTrue(ShadowToast.showedToast("Camera connected"));

        // back is the loading dialog's until the camera's status arrives
        assertTrue(host.waitFor(10000, () -> host.dialog() == null));
        // Two backs take the app from the preview back to the connect screen.
        host.back();
        host.back();
        assertTrue(host.waitFor(5000, () -> host.top() instanceof ConnectMainFragmentActivity));
        host.tap("cnt_btn_settings");
        // Both values come from the camera's reported status.
        assertEquals("DV_V316.V1.0.3", ((TextView) host.find("tv_version")).getText().toString());
        assertEquals("20G/32G", ((TextView) host.find("tv_storage")).getText().toString());
    }

    @Test
    public void noCameraShowsTheTimeoutDialogWhoseConfirmOpensWifiSettings() {
        // Stopped before launch, so nothing answers the search.
        Cameras.stop();
        AppHost host = AppHost.launch();
        host.tap("btn_connect");
        // before the screen's own 15 s limit: the SDK reports the failed search
        assertTrue(host.waitFor(10000, () -> host.dialog() instanceof ConfirmDialog));
        host.tap("btn_confirm");
        // The settings intent is implicit, so the host only records it and the connect screen
        // stays on top.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.external.get(0).getAction());
        assertTrue(host.top() instanceof ConnectMainFragmentActivity);
    }

    @Test
    public void leavingWhileConnectingLeavesNoTimeoutBehind() {
        Cameras.stop();
        // Driven without AppHost, so the screen can be destroyed straight after the tap.
        ActivityController<ConnectMainFragmentActivity> screen = Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup();
        screen.get().findViewById(R.id.btn_connect).performClick();
        screen.pause().stop().destroy();
        // Runs the looper past the 15 s limit; with no assertions, the test passes only if no
        // posted task throws.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
    }
}
