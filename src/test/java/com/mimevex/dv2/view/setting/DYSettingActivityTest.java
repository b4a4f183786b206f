/*
 * Tests the settings screen of a connected test camera: opening is refused while recording, rows
 * show values read from the camera, list and on/off choices, the time sync, card format and
 * factory reset reach the camera, push-stream fields are checked, and labels follow the phone's
 * language with English as fallback. connect or openSettings starts every test. row renders a
 * position even off screen, value reads a stored camera setting, and dialogTexts collects the
 * texts of the open dialog. Camera values are checked right after a tap, while screen text is
 * checked with waits.
 */
package com.mimevex.dv2.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.CameraProtocol;

import camera.stub.CameraStandIn;

import com.lanterel.api.DVCtrlApiV316_DY;
import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;
import com.mimevex.dv2.util.GlobalParams;
import com.mimevex.dv2.view.preview.DYPreviewActivity;
import com.mimevex.dv2.widget.ConfirmDialog;
import com.mimevex.dv2.widget.SetMultiTxtDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYSettingActivityTest {
    // rows as the loader orders them: 0 video resolution, 1 record sound, 17 date and time,
    // 18 card info, 19 format, 20 reset, 21 push stream
    private CameraStandIn camera;
    private AppHost host;

    @After
    public void stop() {
        Cameras.stop();
    }

    private void connect() throws Exception {
        camera = Cameras.fresh("V316");
        host = AppHost.launch();
        assertTrue(host.connect());
    }

    private void openSettings() throws Exception {
        connect();
        host.tap("btn_goset");
        assertTrue(host.top() instanceof DYSettingActivity);
    }

    /** "name=value" of a row as the screen's list shows it (drawn anew when scrolled off). */
    private String row(int position) {
        ListView list = (ListView) host.find("lst_settings");
        // Child indices count from the first visible row, e.g. row 18 with row 10 at the top is
        // child 8.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.item_txt)).getText() + "=" + ((TextView) v.findViewById(R.id.item_param)).getText();
    }

    private int value(String tag) throws Exception {
        return camera.status().getJSONObject("values").getInt(tag);
    }

    private List<String> dialogTexts() {
        return AppHost.texts(host.dialog().getWindow().getDecorView());
    }

    @Test
    public void opensFromTheIdlePreviewListsTheSettingsAndBackReturns() throws Exception {
        connect();
        DVCtrlApiV316_DY ctrl = (DVCtrlApiV316_DY) W18DVToolApi.getDVCtrl();
        host.tap("btn_record");
        // Settings are tried only once the camera reports workState 0, after recording has
        // started.
        assertTrue(host.waitFor(3000, () -> ctrl.getWorkState() == 0));
        host.tap("btn_goset");
        // While the camera is busy, a toast is shown and the preview stays on top.
        assertEquals(List.of("The camera is busy, stop recording first"), host.newToasts());
        assertTrue(host.top() instanceof DYPreviewActivity);
        host.tap("btn_record");
        assertTrue(host.waitFor(3000, () -> ctrl.getWorkState() == 3));

        host.tap("btn_goset");
        assertTrue(host.top() instanceof DYSettingActivity);
        JSONObject s = camera.status();
        assertEquals("Video resolution=1080P", row(0));
        assertEquals("Record sound=On", row(1));
        // The expected card text is built from tfLeft and tfTotal with the same formatter the app
        // uses.
        assertEquals("Card info=" + GlobalParams.fileSizeLongToString(s.getLong("tfLeft")) + "/"
                + GlobalParams.fileSizeLongToString(s.getLong("tfTotal")), row(18));
        // There are 22 rows, and the last, push stream, shows an empty value.
        assertEquals(22, ((ListView) host.find("lst_settings")).getAdapter().getCount());
        assertEquals("Push stream=", row(21));
        host.back();
        assertTrue(host.top() instanceof DYPreviewActivity);
    }

    @Test
    public void changesAListAndAnOnOffSetting() throws Exception {
        openSettings();
        host.item("lst_settings", 0);
        host.item("lst_params", 1);
        assertEquals(1, value("video_resolution"));
        assertTrue(host.waitFor(3000, () -> row(0).equals("Video resolution=720P")));

        host.item("lst_settings", 1);
        // The dialog lists its title first and then Off and On, so list index 0 is Off, which
        // stores 0.
        assertEquals(List.of("Record sound", "Off", "On"), dialogTexts());
        host.item("lst_params", 0);
        assertEquals(0, value("record_sound"));
        assertTrue(host.waitFor(3000, () -> row(1).equals("Record sound=Off")));
    }

    @Test
    public void setsTheTimeFormatsTheCardAndResets() throws Exception {
        openSettings();
        // Moves the camera clock far from the phone's clock first, so the sync from the date row
        // can be seen.
        new URL(camera.baseUrl() + CameraProtocol.CMD + "time&value=20000101000000").openStream().close();
        host.item("lst_settings", 17);
        assertEquals(List.of("Setting saved"), host.newToasts());
        long cameraTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(camera.status().getString("time")).getTime();
        // After the tap, the camera's time must be within 60 s of the phone's clock.
        assertTrue(Math.abs(cameraTime - System.currentTimeMillis()) < 60000);

        host.item("lst_settings", 19);
        // Formatting needs a confirmation, and after it the camera reports 0 files.
        assertTrue(host.dialog() instanceof ConfirmDialog);
        host.tap("btn_confirm");
        assertEquals(0, camera.status().getInt("fileCount"));
        assertEquals(List.of("TF card formatted"), host.newToasts());
        // With card state 1 the card row reads "0G/0G", and format is refused with a toast and no
        // confirm dialog.
        camera.setSdState(1);
        assertTrue(host.waitFor(3000, () -> row(18).equals("Card info=0G/0G")));
        host.item("lst_settings", 19);
        assertFalse(host.dialog() instanceof ConfirmDialog);
        assertEquals(List.of("No TF card in the camera"), host.newToasts());

        // The reset is made visible by first moving video resolution to WVGA, index 2; the reset
        // must bring back value 0 and "1080P".
        host.item("lst_settings", 0);
        host.item("lst_params", 2);
        assertTrue(host.waitFor(3000, () -> row(0).equals("Video resolution=WVGA")));
        host.item("lst_settings", 20);
        assertEquals("Reset the camera to factory settings?", dialogTexts().get(1));
        host.tap("btn_confirm");
        assertEquals(0, value("video_resolution"));
        assertTrue(host.waitFor(3000, () -> row(0).equals("Video resolution=1080P") && host.dialog() == null));
    }

    @Test
    public void pushStreamInfoRefusesBadFieldsAndSendsGoodOnes() throws Exception {
        openSettings();
        host.item("lst_settings", 21);
        // Each step types one field and expects the next failing field to be named, because typed
        // fields stay between steps: an empty name fails, then "home" passes and the empty
        // password fails, "1234567" still fails, and "12345678" passes with the empty stream URL
        // failing.
        String[][] steps = {{"tv_content1", "", "Wi-Fi name"}, {"tv_content1", "home", "Wi-Fi password"},
                {"tv_content2", "1234567", "Wi-Fi password"}, {"tv_content2", "12345678", "Stream URL"}};
        for (String[] step : steps) {
            host.type(step[0], step[1]);
            host.tap("btn_confirm");
            assertEquals(List.of(step[2] + ", wrong format"), host.newToasts());
            assertTrue(host.dialog() instanceof SetMultiTxtDialog);
        }
        host.type("tv_content3", "rtmp://live/1");
        host.tap("btn_confirm");
        // With all three fields valid, the dialog closes and the values arrive on the camera as
        // ssid, password and url.
        assertTrue(host.waitFor(3000, () -> host.dialog() == null));
        JSONObject s = camera.status();
        assertEquals(List.of("home", "12345678", "rtmp://live/1"), List.of(s.getString("ssid"), s.getString("password"), s.getString("url")));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void followsAChinesePhone() throws Exception {
        openSettings();
        // The zh-rCN qualifier sets the phone's locale, and the row label must come in that
        // language.
        assertEquals("录像分辨率=1080P", row(0));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void fallsBackToEnglishWhenTheCameraLacksThePhonesLanguage() throws Exception {
        openSettings();
        // For a German phone the label falls back to English.
        assertEquals("Video resolution=1080P", row(0));
    }
}
