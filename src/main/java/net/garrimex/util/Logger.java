package net.garrimex.util;

import android.util.Log;

/**
 * SDK log. Plain and warning lines are written only while enabled (the hidden log toggle);
 * errors always are.
 */
public class Logger {
    private static final String TAG = "GarriMex";
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
