/*
 * Opens photos, videos and sounds, first from local copies in the media folder of the external
 * cache and then from the test camera, and checks the viewer's index and swipe, the player's
 * duration, pause, resume and seek. The helpers chain on one AppHost. local fills the folder and
 * opens a local tab. camera switches to the link tab and reuses DYFileDevActivityTest.openFiles.
 * viewAndSwipe and plays then drive whichever screen was opened. Two more tests build
 * ShowPhotoActivity, PlayAudioActivity and PlayVideoActivity directly with Robolectric to check
 * the selection mark, the selection flag handed back, one start per broadcast after a pause, and
 * player release on destroy.
 */
package com.mimevex.dv2.view.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.DeviceController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos open in ShowPhotoActivity, videos in PlayVideoActivity (ExoPlayer), sounds in
 * PlayAudioActivity (MediaPlayer): each from the local files tab, then from the camera's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAndPlayTest {
    /**
     * Local copies go here, and the grid counts in local must match them, so this is the folder
     * the local tabs list.
     */
    private final File dir = new File(AppHost.context().getExternalCacheDir(), "media");

    @After
    public void tearDown() {
        Cameras.stop();
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Reads "mm:ss" as seconds, e.g. "01:05" splits into 1 and 5, giving 1*60+5 = 65; text with
     * three parts would be read from its first two only.
     */
    private static int seconds(AppHost host, String id) {
        String[] t = text(host, id).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /** Copies the card's file into the local folder under the names, shows its tab of local files. */
    private AppHost local(String tab, String card, String... names) throws Exception {
        // mkdirs does nothing if the folder exists, but Files.copy throws when a target name
        // already exists, so the names within one test must differ.
        dir.mkdirs();
        for (String name : names) {
            Files.copy(new File("stubs/camera/mnt/extsd/DCIM/" + card).toPath(), new File(dir, name).toPath());
        }
        AppHost host = AppHost.launch();
        host.tap("cnt_btn_file");
        host.tap(tab);
        // The count must equal the number of names, so the tab lists exactly the files just
        // copied.
        assertTrue(host.waitFor(2000, () -> ((GridView) host.find("gv_file")).getCount() == names.length));
        return host;
    }

    /** Back on the launcher: connects the camera and shows that tab of its files. */
    private static String camera(AppHost host, String tab) throws Exception {
        // The camera is created only here, after the local part has run, and its base URL is
        // returned so a camera file's path can be matched against it.
        String base = Cameras.fresh("V316").baseUrl();
        // openFiles starts from the link tab, so the launcher is switched there first.
        host.tap("cnt_btn_link");
        DYFileDevActivityTest.openFiles(host);
        host.tap(tab);
        return base;
    }

    /** Opens the photo at position; it loads, and a swipe moves on by one. */
    private static void viewAndSwipe(AppHost host, int position, int count) {
        host.item("gv_file", position);
        // The index text is 1-based: opening position 1 of 18 shows "2 / 18", and the swipe then
        // gives "3 / 18".
        assertEquals((position + 1) + " / " + count, text(host, "indextxt"));
        assertTrue(host.waitFor(3000, () -> ((ImageView) host.find("image")).getDrawable() != null));
        // A right-to-left drag across hackview moves on to the next photo.
        host.drag("hackview", .9f, .5f, .1f, .5f);
        assertEquals((position + 2) + " / " + count, text(host, "indextxt"));
    }

    /** Opens the first file: its duration shows, it plays, pauses, plays again and seeks. */
    private static void plays(AppHost host, Class<? extends Activity> player, String from) {
        host.item("gv_file", 0);
        assertEquals(player, host.top().getClass());
        // The video_path extra shows where the file is played from: a path under the local media
        // folder, or a URL that starts with the camera's base URL.
        assertTrue(host.top().getIntent().getStringExtra("video_path").startsWith(from));
        // Both test clips last 10 seconds; at least 1 second elapsed means playback has started.
        assertTrue(host.waitFor(5000, () -> seconds(host, "time_total") == 10 && seconds(host, "time_current") >= 1));
        host.tap("playback");
        // While paused, 3 seconds of pumping may move the clock by at most one second of rounding,
        // e.g. paused at 2 may read 3 but not 4; after resuming, it must pass paused + 1 within 3
        // seconds.
        int paused = seconds(host, "time_current");
        host.pump(3000);
        host.tap("playback");
        assertTrue(seconds(host, "time_current") <= paused + 1);
        assertTrue(host.waitFor(3000, () -> seconds(host, "time_current") > paused + 1));
        // Dragging from 10% to 70% across the seek bar of a 10-second clip should land near 7 s,
        // and the check allows 6 to 8.
        host.drag("seekbar", .1f, .5f, .7f, .5f);
        int at = seconds(host, "time_current");
        assertTrue("at " + at, at >= 6 && at <= 8);
        // Going back returns to the grid, so the next call to plays can tap the first item again.
        host.back();
    }

    @Test
    public void showsPhotosAndSwipesToTheNext() throws Exception {
        // Two copies of one card photo give a local tab with two items.
        AppHost host = local("btn_file_item_capture", "PHOTO/2024_0101_100000_025.jpg", "a.jpg", "b.jpg");
        viewAndSwipe(host, 0, 2);
        host.back();
        // On the camera's photo tab, opening position 1 and swiping shows the photo at position 2,
        // whose name is checked.
        camera(host, "btn_file_item_capture");
        viewAndSwipe(host, 1, 18);
        assertEquals("2024_0101_101700_042.jpg", text(host, "photoname"));
    }

    private void playsLocalThenCameraFile(String tab, String card, Class<? extends Activity> player) throws Exception {
        // The local name is the card path without its folder, e.g.
        // "VIDEO/2024_0101_080000_001.mp4" becomes "2024_0101_080000_001.mp4".
        AppHost host = local(tab, card, card.substring(card.indexOf('/') + 1));
        plays(host, player, dir.getPath());
        // camera returns its base URL, so the second run checks that the player got a camera URL.
        plays(host, player, camera(host, tab));
    }

    @Test
    public void playsVideosPausesAndSeeks() throws Exception {
        playsLocalThenCameraFile("btn_file_item_video", "VIDEO/2024_0101_080000_001.mp4", PlayVideoActivity.class);
    }

    @Test
    public void playsSoundsPausesAndSeeks() throws Exception {
        playsLocalThenCameraFile("btn_file_item_soundrecord", "AUDIO/2024_0101_110000_045.aac", PlayAudioActivity.class);
    }

    /**
     * Reads which drawable resource select_img was created from, so the selected and not-selected
     * marks can be told apart.
     */
    private static int mark(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.select_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePhotoScreenMarksTheSelectionAndTakesEachBroadcastOnceAfterAPause() throws Exception {
        AppHost.launch();
        // The photo screen's list and selection are static fields, so they are filled before the
        // activity is built: one photo and an empty selection.
        ShowPhotoActivity.gListFile = new JSONArray().put(new JSONObject().put("name", "a.jpg").put("type", "photo")
                .put("url", new File("stubs/camera/mnt/extsd/DCIM/PHOTO/2024_0101_100000_025.jpg").getAbsolutePath()));
        ShowPhotoActivity.gListFileSelected = new ArrayList<>();
        ActivityController<ShowPhotoActivity> photo = Robolectric.buildActivity(ShowPhotoActivity.class,
                new Intent().putExtra(ShowPhotoActivity.TAG_SHOWSELECT, true)).setup();
        assertEquals(R.drawable.dy_file_item_not_selected, mark(photo.get()));
        // On this screen the cancel view toggles selection, which changes the mark and adds one
        // entry to the static list.
        photo.get().findViewById(R.id.cancel).performClick();
        assertEquals(R.drawable.dy_file_item_selected, mark(photo.get()));
        assertEquals(1, ShowPhotoActivity.gListFileSelected.size());

        // After a pause and a resume, one broadcast must start exactly one activity; the second
        // getNextStartedActivity returning null shows the broadcast was not handled twice.
        photo.pause().resume();
        DeviceController.getInstance().broadcastJson("{\"type\":8196}");
        new AppHost().pump(100);
        assertTrue(shadowOf(photo.get()).getNextStartedActivity() != null);
        assertNull(shadowOf(photo.get()).getNextStartedActivity());
    }

    @Test
    public void thePlayersMarkAndHandBackTheSelectionAndAreReleasedWhenTheSystemClosesThem() throws Exception {
        AppHost.launch();
        dir.mkdirs();
        File sound = new File(dir, "s.aac"), video = new File(dir, "v.mp4");
        Files.copy(new File("stubs/camera/mnt/extsd/DCIM/AUDIO/2024_0101_110000_045.aac").toPath(), sound.toPath());
        Files.copy(new File("stubs/camera/mnt/extsd/DCIM/VIDEO/2024_0101_080000_001.mp4").toPath(), video.toPath());
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects each MediaPlayer shadow as it is created, and the last one collected when read
        // is taken as the player of the audio screen built without selection.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ActivityController<PlayAudioActivity> selecting = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("video_path", sound.getPath()).putExtra("video_showselect", true)).setup();
        assertEquals(R.drawable.dy_file_item_not_selected, mark(selecting.get()));
        selecting.get().findViewById(R.id.cancel).performClick();
        assertEquals(R.drawable.dy_file_item_selected, mark(selecting.get()));
        // Back finishes the screen with a result whose video_isselect extra is true, because the
        // mark was toggled on.
        selecting.get().findViewById(R.id.back).performClick();
        assertTrue(shadowOf(selecting.get()).getResultIntent().getBooleanExtra("video_isselect", false));

        ActivityController<PlayAudioActivity> audio = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("video_path", sound.getPath())).setup();
        ActivityController<PlayVideoActivity> videos = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("video_path", video.getPath())).setup();
        Player player = ((PlayerView) videos.get().findViewById(R.id.video_view)).getPlayer();
        ShadowMediaPlayer playing = sounds.get(sounds.size() - 1);
        // Both players must be playing before the screens are closed, so release is checked from a
        // started state.
        assertTrue(new AppHost().waitFor(5000, () -> player.getPlaybackState() == Player.STATE_READY
                && playing.getState() == ShadowMediaPlayer.State.STARTED));
        // Both screens go through the system lifecycle to destroy rather than a back tap, and
        // afterwards the MediaPlayer must be in END and ExoPlayer idle.
        audio.pause().stop().destroy();
        videos.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
