/*
 * Checks the launcher after start: the libraries the app initialises, the three-page pager
 * switched by its tab buttons, and the settings page showing the static values it reads.
 */
package com.mimevex.dv2.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config.DeviceController;

import com.mimevex.dv2.host.AppHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsThreeTabsAndEachPage() {
        AppHost host = AppHost.launch();
        // Set up during launch, before any tab is touched.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(DeviceController.getInstance().rootPath);
        ViewPager pager = (ViewPager) host.find("cnt_viewpager");
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("Connect"));

        host.tap("cnt_btn_file");
        // Each tab button moves the pager straight to its page.
        assertEquals(1, pager.getCurrentItem());
        host.tap("cnt_btn_settings");
        assertEquals(2, pager.getCurrentItem());
        host.tap("cnt_btn_link");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(host.find("btn_connect").isShown());
    }

    @Test
    public void settingsTabShowsWhatTheLinkStored() {
        AppHost host = AppHost.launch();
        // Set after launch and before the tab opens, which shows the page reads them when shown.
        SettingsFragment.G_HARDWARE_VERSION = "DV_1.2";
        SettingsFragment.G_LEFT_STORAGE = "3G/8G";
        host.tap("cnt_btn_settings");
        assertEquals("DV_1.2", ((TextView) host.find("tv_version")).getText().toString());
        assertEquals("3G/8G", ((TextView) host.find("tv_storage")).getText().toString());
    }
}
