package com.mimevex.dv2.util;

import android.util.Log;

/**
 * Debug log. The first argument is the tag; the rest are joined as the message, after the name
 * of the calling method.
 */
public class GLog {
    public static void d(String tag, String... msgs) {
        StringBuilder sb = new StringBuilder(Thread.currentThread().getStackTrace()[2].getMethodName());
        for (String m : msgs) {
            sb.append(' ').append(m);
        }
        Log.d(tag, sb.toString());
    }
}
