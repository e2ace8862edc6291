/*
 * Logs each message under the fixed tag PerfLog at one of four levels; unlike PluginHelper.LogD,
 * debug output has no switch.
 */
package com.valneria.apm.util;

import android.util.Log;

public class PerfLog {
    private static final String TAG = "PerfLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
