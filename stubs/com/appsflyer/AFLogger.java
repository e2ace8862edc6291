// Stand-in for the AppsFlyer SDK's AFLogger (not the real one): afErrorLog logs with
// Log.e("AppsFlyer", message, throwable).
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    public static void afErrorLog(String message, Throwable t) {
        Log.e("AppsFlyer", String.valueOf(message), t);
    }
}
