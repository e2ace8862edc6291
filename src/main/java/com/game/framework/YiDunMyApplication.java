/*
 * Decides whether the process runs under an isolated UID, and returns early from onCreate when it
 * does.
 */
package com.game.framework;

import android.app.Application;

public class YiDunMyApplication extends Application {
    public static boolean isIsolated() {
        return isIsolated(android.os.Process.myUid());
    }

    private static boolean isIsolated(int uid) {
        int appId = getAppId(uid);
        // Example: uid 1099005 gives appId 99005, which lies inside 99000–99999, so it counts as
        // isolated.
        return appId >= 99000 && appId <= 99999 || appId >= 90000 && appId <= 98999;
    }

    private static int getAppId(int uid) {
        return uid % 100000;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isIsolated()) return;
    }
}
