/*
 * Shows the progress dialog while a request runs, unless one is already showing (the retry of a
 * request starts this task again).
 */
package com.game.Util;

import android.content.Context;

import com.cyrinex.sgzj.R;

final class BridgeInitTask implements Runnable {
    final SdkHttpRequest request;
    final Context context;

    BridgeInitTask(SdkHttpRequest request, Context context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public void run() {
        if (SdkHttpRequest.progressDialog == null) {
            SdkHttpRequest.progressDialog = SdkHttpRequest.showProgressDialog(context,
                    context.getString(R.string.plugin_tips), context.getString(R.string.plugin_waiting));
        }
    }
}
