/*
 * Checks the live preview screen against a test camera: the first frame and the status, the
 * record, capture and audio-record commands, refusals for bad card states, mark and resolution
 * changes, battery and camera notices, and disconnecting by a double back or by a silent camera.
 * Every test starts with open, which stores the camera and the AppHost in fields used by the
 * helpers text, background, state and toast. Effects on the camera are read from camera.status(),
 * and effects on the screen from views and Robolectric shadows.
 */
package com.mimevex.dv2.view.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.stub.CameraStandIn;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Set by open and null before it, so every test must call open first.
     */
    private CameraStandIn camera;
    private AppHost host;

    @After
    public void tearDown() {
        Cameras.stop();
    }

    /** Connects through the link tab and waits for the first frame and the status. */
    private void open() throws Exception {
        camera = Cameras.fresh("V316");
        host = AppHost.launch();
        assertTrue(host.connect());
        // A hidden previewbg_top is taken as the first frame and a file count of 47 as the status
        // being read; both must hold within 15 s.
        assertTrue(host.waitFor(15000, () -> host.find("previewbg_top").getVisibility() == View.GONE
                && text("tv_files_count").equals("47")));
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private int background(String id) {
        Drawable d = host.find(id).getBackground();
        // A view with no background reads as 0, which matches no resource id.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private int state(String key) throws Exception {
        return camera.status().getInt(key);
    }

    private boolean toast(int id) {
        // The string is resolved through the top activity, so the expected toast text follows the
        // phone's language.
        return ShadowToast.showedToast(host.top().getString(id));
    }

    @Test
    public void framesShowAndTheStatusFillsTheScreen() throws Exception {
        open();
        // The frame is drawn in the first child of previewbg, and a bitmap wider than 0 means an
        // image was decoded.
        ImageView video = (ImageView) ((ViewGroup) host.find("previewbg")).getChildAt(0);
        assertTrue(((BitmapDrawable) video.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals(R.drawable.dy_video_resolutionset_record, background("btn_set_resolution_icon"));
        assertEquals("1080P", text("btn_set_resolution"));
        assertEquals("02:58:57", text("tv_remain_count"));
        assertEquals("20G/32G", text("storage"));
        assertEquals(View.VISIBLE, host.find("btn_cyclerecord").getVisibility());
        // These three controls are expected hidden, while btn_cyclerecord is visible.
        for (String off : new String[]{"btn_prerecord", "btn_motiondetect", "btn_continuecapture"}) {
            assertEquals(off, View.GONE, host.find(off).getVisibility());
        }
        assertEquals(R.drawable.dy_video_mark_normal, background("btn_mark"));

        // Turning preview off shows the cover at once, but turning it on hides the cover only
        // after frames return, hence the wait.
        host.tap("btn_preview");
        assertEquals(R.drawable.dy_preview_off, background("btn_preview"));
        assertEquals(View.VISIBLE, host.find("previewbg_top").getVisibility());
        host.tap("btn_preview");
        assertEquals(R.drawable.dy_preview_on, background("btn_preview"));
        assertTrue(host.waitFor(5000, () -> host.find("previewbg_top").getVisibility() == View.GONE));
    }

    @Test
    public void recordCaptureAndAudioRecordDriveTheCamera() throws Exception {
        open();
        host.tap("btn_record");
        // workState is checked without a wait, so the command has reached the camera when the tap
        // returns, while the toast comes later.
        assertEquals(0, state("workState"));
        assertTrue(host.waitFor(15000, () -> toast(R.string.record_starting)));
        // The counter must read from 1 to 9 seconds: it is running and is checked soon after the
        // start.
        assertTrue(text("tv_count_time").matches("00:0[1-9]"));
        host.tap("btn_record");
        assertTrue(host.waitFor(5000, () -> toast(R.string.record_end)));
        assertEquals(3, state("workState"));

        host.tap("btn_capture");
        // Each new file adds one to the starting 47: the recording makes 48 and this photo 49, and
        // the audio recording later makes 50.
        assertEquals(49, state("fileCount"));
        // soundPoolCap is read by reflection to confirm the shutter sound was played.
        Object sound = ReflectionHelpers.getField(host.top(), "soundPoolCap");
        assertTrue(shadowOf((android.media.SoundPool) sound).wasResourcePlayed(R.raw.photo_sound));
        assertTrue(host.waitFor(5000, () -> ((ImageView) host.find("btn_gofile")).getDrawable() != null));
        // After capture, the remaining figure is a count, "5368", rather than a time as before.
        assertEquals("5368", text("tv_remain_count"));

        host.tap("btn_audiorecord");
        // The camera reports workState 2 while recording audio.
        assertEquals(2, state("workState"));
        assertTrue(host.waitFor(15000, () -> toast(R.string.audiorecord_starting)));
        assertEquals(View.VISIBLE, host.find("iv_soundrecording").getVisibility());
        host.tap("btn_audiorecord");
        assertTrue(host.waitFor(5000, () -> toast(R.string.audiorecord_end)));
        assertEquals(50, state("fileCount"));
    }

    @Test
    public void eachBadCardStateShowsItsToastAndSendsNothing() throws Exception {
        open();
        // The toast for card state sd is read at index sd - 1, so states 1 to 4 map in order.
        int[] toasts = {R.string.tfcard_pluginout, R.string.sdcard_filesys_not_support,
                R.string.storage_not_enough, R.string.sdcard_db_full};
        DVCtrlApiV316_DY ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
        for (int sd = 1; sd <= 4; sd++) {
            camera.setSdState(sd);
            // The loop variable changes, so it is copied into an effectively final local for the
            // lambda.
            int want = sd;
            // Waits until the app has read the new card state, then lets the change's own toast
            // pass before ShadowToast.reset, so only the toast from the record tap is checked.
            assertTrue(host.waitFor(10000, () -> ctrl.getSDCardState() == want));
            host.pump(300);
            ShadowToast.reset();
            host.tap("btn_record");
            assertTrue(toast(toasts[sd - 1]));
            // workState stays 3 because the record command was never sent.
            assertEquals(3, state("workState"));
        }
    }

    @Test
    public void markTogglesAndTheDialogChangesBothResolutions() throws Exception {
        open();
        host.tap("btn_mark");
        assertEquals(1, state("mark"));
        // The button's image follows the camera's value later, so it is awaited.
        assertTrue(host.waitFor(5000, () -> background("btn_mark") == R.drawable.dy_video_mark_press));
        host.tap("btn_mark");
        assertEquals(0, state("mark"));
        assertTrue(host.waitFor(5000, () -> background("btn_mark") == R.drawable.dy_video_mark_normal));

        // In record mode this button's list changes video_resolution; index 1 shows "720P".
        host.tap("btn_set_resolution2");
        host.item("lst_params", 1);
        assertEquals(1, camera.status().getJSONObject("values").getInt("video_resolution"));
        assertTrue(host.waitFor(5000, () -> text("btn_set_resolution").equals("720P")));

        // After a capture tap the same dialog changes photo_resolution instead, and index 2 shows
        // "5M".
        host.tap("btn_capture");
        host.tap("btn_set_resolution2");
        host.item("lst_params", 2);
        assertEquals(2, camera.status().getJSONObject("values").getInt("photo_resolution"));
        assertTrue(host.waitFor(5000, () -> text("btn_set_resolution").equals("5M")));
    }

    @Test
    public void batteryAndCameraNoticesReachTheScreen() throws Exception {
        open();
        // The icon starts as icn_battery_75, and a battery level of 20 must switch it to
        // icn_battery_00.
        assertTrue(host.waitFor(5000, () -> background("battery") == R.drawable.icn_battery_75));
        camera.setBattery(20);
        assertTrue(host.waitFor(15000, () -> background("battery") == R.drawable.icn_battery_00));

        camera.setSdState(1);
        assertTrue(host.waitFor(10000, () -> toast(R.string.tfcard_pluginout)));
        camera.setSdState(0);
        assertTrue(host.waitFor(10000, () -> toast(R.string.tfcard_pluginin)));
        // Resetting first lets the test show that changing the card state from 0 to 3 does not
        // show the plug-in toast again.
        ShadowToast.reset();
        camera.setSdState(3);
        assertTrue(host.waitFor(10000, () -> toast(R.string.storage_not_enough)));
        assertFalse(toast(R.string.tfcard_pluginin));
        // The text sent by setTip must appear as a toast unchanged.
        camera.setTip(5, "Wi-Fi closing");
        assertTrue(host.waitFor(10000, () -> ShadowToast.showedToast("Wi-Fi closing")));
    }

    @Test
    public void backTwiceDisconnectsAndClosesThePreview() throws Exception {
        open();
        host.back();
        // The first back only warns, and the connection stays up.
        assertTrue(toast(R.string.press_twice_exit));
        assertTrue(W18DVToolApi.isDeviceConnected());
        host.back();
        assertFalse(W18DVToolApi.isDeviceConnected());
        assertTrue(host.waitFor(2000, () -> host.top() instanceof ConnectMainFragmentActivity));
    }

    @Test
    public void aCameraThatStopsAnsweringClosesThePreview() throws Exception {
        open();
        camera.setSilent(true);
        // Allows up to 20 s for the app to notice the silence, go back to the connect screen and
        // drop the connection.
        assertTrue(host.waitFor(20000, () -> host.top() instanceof ConnectMainFragmentActivity));
        assertTrue(toast(R.string.device_lost));
        assertFalse(W18DVToolApi.isDeviceConnected());
    }
}
