/*
 * Starts the camera SDK and the image loader, then sizes the album grid from the screen.
 */
package com.mimevex.dv2;

import android.app.Application;
import android.util.DisplayMetrics;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.util.GlobalParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the camera SDK, the image loader and the screen sizes in GlobalParams.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        W18DVToolApi.initTool(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Takes the shorter side, so the width is the same whichever way the phone is held.
        GlobalParams.WIDTH_PORTRAIT = Math.min(dm.widthPixels, dm.heightPixels);
        GlobalParams.ALBUM_ITEM_WIDTH = GlobalParams.WIDTH_PORTRAIT / GlobalParams.ALBUM_CNT_PER_LINE;
        // Leaves 4 dp per item; at density 2, a 360 px item keeps 352 px.
        GlobalParams.ALBUM_ITEM_CONTENT_WIDTH = GlobalParams.ALBUM_ITEM_WIDTH - (int) (4 * dm.density);
    }
}
