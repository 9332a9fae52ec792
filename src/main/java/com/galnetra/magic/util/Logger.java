package com.galnetra.magic.util;

import android.content.Context;
import android.util.Log;

/**
 * The engine's log. Lines go to logcat once initLog has run with the app's context.
 */
public class Logger {
    public static boolean enabled = false;

    public static void initLog(Context context) {
        enabled = context != null;
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
