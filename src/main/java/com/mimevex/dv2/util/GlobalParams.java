package com.mimevex.dv2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Screen sizes (set by MainApplication from the display) and formatting helpers.
 */
public class GlobalParams {
    public static int ALBUM_CNT_PER_LINE = 3;
    public static int ALBUM_CNT_PRE_PAGE = 18;
    public static int WIDTH_PORTRAIT = 720;
    public static int ALBUM_ITEM_WIDTH = WIDTH_PORTRAIT / ALBUM_CNT_PER_LINE;
    public static int ALBUM_ITEM_CONTENT_WIDTH = ALBUM_ITEM_WIDTH - 8;

    /** Bytes in 1024 steps with one decimal, e.g. "1.5G", "20.3M", "512K", "12B". */
    public static String fileSizeLongToString(long size) {
        String[] units = {"B", "K", "M", "G", "T"};
        double v = size;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        String s = String.format(Locale.US, "%.1f", v);
        if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
        return s + units[i];
    }

    /** "mm:ss", or "hh:mm:ss" from one hour on: secToTime(185) is "03:05". */
    public static String secToTime(int sec) {
        int h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
        if (h > 0) return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Copies a file; an existing target is kept unless overwrite. Returns true when copied. */
    public static boolean copyFile(String from, String to, boolean overwrite) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.isFile() || (dst.exists() && !overwrite)) return false;
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
