/*
 * Holds the game's activity for the plugins, runs their work on the main thread and hands the
 * activity's results and lifecycle events to every registered callback.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginWrapper {
    /**
     * Set by init, which MainActivity.onCreate calls with itself; until then it is null, so
     * PluginFactory would pass a null Context.
     */
    private static Context sContext = null;
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot: a callback may register another one
     * during an event without a ConcurrentModificationException, and the new one first gets the
     * next event. This class never removes a callback.
     */
    private static final List<IActivityCallback> sCallbacks = new CopyOnWriteArrayList<IActivityCallback>();

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Only a Cocos Play runtime gives a bridge; there is none here. */
    public static Object getCocosPlayBridge() {
        return null;
    }

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler on the main looper is made on each call; the runnable is queued rather
        // than run inline, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        // There is no duplicate check, so a callback added twice gets every event twice.
        sCallbacks.add(callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Callbacks are called in the order they registered, on the caller's thread.
        for (IActivityCallback callback : sCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback callback : sCallbacks) {
            // Only AActivityCallback subclasses have onRequestPermissionsResult; plain
            // IActivityCallback ones are skipped.
            if (callback instanceof AActivityCallback) {
                ((AActivityCallback) callback).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : sCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public static void onResume() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onPause();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onStop();
        }
    }

    public static void onRestart() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onRestart();
        }
    }

    public static void onDestroy() {
        // The list is not cleared on destroy, so every callback stays registered and keeps
        // receiving later events.
        for (IActivityCallback callback : sCallbacks) {
            callback.onDestroy();
        }
    }
}
