/*
 * Dismisses the progress dialog that BridgeInitTask showed.
 */
package com.game.Util;

final class DismissDialogTask implements Runnable {
    @Override
    public void run() {
        if (SdkHttpRequest.progressDialog != null) {
            SdkHttpRequest.progressDialog.dismiss();
            SdkHttpRequest.progressDialog = null;
        }
    }
}
