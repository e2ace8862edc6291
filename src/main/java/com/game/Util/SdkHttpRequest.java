/*
 * Holds the state of one HTTP call (listener, parameters, timeout and retry flag) in
 * package-private fields that SdkHttpThread reads directly. execute fills that state and calls
 * startRequest, which runs the call on a new background thread; the thread reports through the
 * listener and then calls hideDialog.
 */
package com.game.Util;

import android.app.ProgressDialog;
import android.content.Context;

import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;

import java.util.Map;

public final class SdkHttpRequest {
    static ProgressDialog progressDialog;
    SdkHttpListener listener;
    Map<String, String> params;
    boolean useParams;
    boolean retried = false;
    Context context = null;
    int timeout;

    public SdkHttpRequest(Context c) {
        this.context = c;
    }

    /**
     * Returns null when building or showing the dialog throws; the error is only logged.
     */
    public static ProgressDialog showProgressDialog(Context c, CharSequence title, CharSequence msg) {
        ProgressDialog dialog = null;
        try {
            dialog = new ProgressDialog(c);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            PluginHelper.logE("SdkHttpTask", "", e);
        }
        return dialog;
    }

    public static void hideDialog() {
        // The dismissal is posted to the main thread, so the worker thread can call this.
        PluginWrapper.runOnMainThread(new DismissDialogTask());
    }

    final void startRequest(Context c, String url) {
        // The bridge task is only posted, not awaited, and the request thread starts at once.
        if (PluginWrapper.getCocosPlayBridge() == null) {
            PluginWrapper.runOnMainThread(new BridgeInitTask(this, c));
        }
        new SdkHttpThread(this, c, url).start();
    }

    public final void execute(SdkHttpListener listener, Map<String, String> map, String url) {
        this.listener = listener;
        this.useParams = true;
        this.params = map;
        this.timeout = 60000;
        // Resetting the flag gives each execute call its own single retry, even on a reused
        // instance.
        this.retried = false;
        startRequest(this.context, url);
    }
}
