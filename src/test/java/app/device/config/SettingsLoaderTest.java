/*
 * Tests how SettingsLoader turns three files into settings entries. info.xml and lang.xml hold
 * [menu] and [options] sections of label lines. menu.cfg holds one section per tag with current
 * and count. The load helper writes the files into a temp directory, installs a DeviceConfig for
 * that directory on the DeviceController singleton, starts the loader, and polls until the reset
 * entry exists. The tests then check each entry's name, type and values, and check that getValue
 * answers only for indexes that fall inside the values.
 */
package app.device.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.DeviceConfig;
import app.config.DeviceController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoaderTest {
    /**
     * Removes the installed config, so the singleton does not carry it into other tests.
     */
    @After
    public void clear() {
        DeviceController.getInstance().devConfig = null;
    }

    /** A loader over the three menu files, loaded. */
    private static SettingsLoader load(String info, String lang, String cfg) throws Exception {
        // Each call gets its own new temp directory, so the files of one test never mix with those
        // of another.
        File dir = Files.createTempDirectory("menu").toFile();
        Files.write(new File(dir, "info.xml").toPath(), info.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "lang.xml").toPath(), lang.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "menu.cfg").toPath(), cfg.getBytes(StandardCharsets.UTF_8));
        // The constructor that takes a JSON object and a directory path is not public, so
        // reflection opens it. An empty JSON object is passed.
        Constructor<DeviceConfig> c = DeviceConfig.class.getDeclaredConstructor(JSONObject.class, String.class);
        c.setAccessible(true);
        DeviceController.getInstance().devConfig = c.newInstance(new JSONObject(), dir.getPath());
        SettingsLoader loader = new SettingsLoader(DeviceController.getInstance());
        loader.load();
        // Polls up to 250 times, 20 ms apart, which is about 5 seconds. The second test's menu.cfg
        // has no reset section, so there the loop runs its full time before returning.
        for (int i = 0; i < 250 && loader.getByTag("reset") == null; i++) {
            Thread.sleep(20);
        }
        return loader;
    }

    @Test
    public void buildsEntriesFromTheLabelLinesAndTheCfgCounts() throws Exception {
        SettingsLoader loader = load(
                "[menu]\n录像分辨率\n录像声音\n曝光设置\n[options]\n 录像分辨率 \n1080P\n720P\nVGA\n曝光设置\n-1\n0\n+1\n",
                "[menu]\nResolution\nSound\nExposure\n[options]\nVideo resolution\n1080P\n720P\nVGA\nExposure\n-1\n0\n+1\n",
                "[video_resolution]\ncurrent=0\ncount=2\n\n[exposure]\ncurrent=1\ncount=3\n\n[white_balance]\ncurrent=0\ncount=2\n\n[record_sound]\ncurrent=1\ncount=on/off\n\n[format]\n[reset]\n");
        // count=2 keeps only 1080P and 720P of the three option lines under the label. The name is
        // the lang.xml line in the same position as the info.xml label, which is still matched
        // despite the spaces around it.
        assertEquals("{\"tag\":\"video_resolution\",\"name\":\"Video resolution\",\"type\":0,\"values\":[\"1080P\",\"720P\"]}",
                loader.getByTag("video_resolution").toString());
        assertEquals("[\"-1\",\"0\",\"+1\"]", loader.getByTag("exposure").getJSONArray("values").toString());
        // A count of on/off gives type 1 and no values. The name is the second [menu] line of
        // lang.xml, matching the label's position in info.xml.
        assertEquals("{\"tag\":\"record_sound\",\"name\":\"Sound\",\"type\":1,\"values\":[]}", loader.getByTag("record_sound").toString());
        // no label in the files: the tag is the name, and no values even with a count
        assertEquals("{\"tag\":\"white_balance\",\"name\":\"white_balance\",\"type\":0,\"values\":[]}", loader.getByTag("white_balance").toString());
        assertEquals("reset", loader.getByTag("reset").getString("name"));
        assertNull(loader.getByTag("WiFi"));
        // The loader holds 21 entries, more than the six sections in menu.cfg, so the entry list
        // is not limited to the tags that the cfg lists.
        assertEquals(21, loader.getEntries().length());
    }

    @Test
    public void getValueAnswersOnlyIndexesInsideTheValues() throws Exception {
        // The exposure label appears twice in a row, yet the values still come out as -1 and 0.
        // With count=2, the only indexes that answer are 0 and 1.
        SettingsLoader loader = load("[options]\n曝光设置\n曝光设置\n-1\n0\n", "[options]\nExposure\nExposure\n-1\n0\n",
                "[exposure]\ncurrent=0\ncount=2\n");
        assertTrue(loader.getByTag("exposure") != null);
        assertEquals("-1", loader.getValue("exposure", 0));
        assertEquals("0", loader.getValue("exposure", 1));
        assertNull(loader.getValue("exposure", 2));
        assertNull(loader.getValue("exposure", 3));
        assertNull(loader.getValue("exposure", -1));
        assertNull(loader.getValue("nothing", 0));
    }
}
