/*
 * Logging, the debug switch and the developers' params for the plugins, and the HTTP call that
 * posts a table to its own "server_url".
 */
package com.game.framework;

import android.content.Context;
import android.util.Log;

import com.game.Util.SdkHttpListener;
import com.game.Util.SdkRequestHelper;

import java.util.Hashtable;

public class PluginHelper {

    public static boolean getDebugModeStatus() {
        return Wrapper.getSettings().optBoolean("debug", false);
    }

    /** The live table of the developers' params from the settings. */
    public static Hashtable<String, String> getParamsInfo() {
        return Wrapper.getTable("params");
    }

    public static void pluginHttp(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        SdkRequestHelper.requestFromServerUrl(context, info, listener);
    }

    public static void LogD(String tag, String msg) {
        if (getDebugModeStatus()) {
            Log.d(tag, msg);
        }
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void logD(String tag, String msg) {
        LogD(tag, msg);
    }

    public static void logE(String tag, String msg) {
        LogE(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable e) {
        LogE(tag, msg, e);
    }
}
