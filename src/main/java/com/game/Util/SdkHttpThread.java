/*
 * Runs one request for an SdkHttpRequest off the main thread. It opens the connection through
 * HttpUtil, with or without the owner's parameters, reads a 200 body into a string and passes it
 * to the owner's listener. A non-200 status is retried once by starting a fresh thread through the
 * owner, and only a second failure reaches onError. Apart from that hand-off to the retry, the
 * success, error and exception paths all end by hiding the shared progress dialog.
 */
package com.game.Util;

import android.content.Context;

import com.game.framework.PluginHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

final class SdkHttpThread extends Thread {
    final Context context;
    final SdkHttpRequest owner;
    final String url;

    SdkHttpThread(SdkHttpRequest owner, Context context, String url) {
        this.owner = owner;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        InputStream stream;
        InputStreamReader streamReader;
        BufferedReader bufferedReader;
        try {
            HttpURLConnection connection = this.owner.useParams ? HttpUtil.openConnectionWithParams(this.context, this.url, this.owner.params, this.owner.timeout) : HttpUtil.openConnection(this.context, this.url, this.owner.timeout);
            StringBuffer sb = new StringBuffer();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                stream = null;
                streamReader = null;
                bufferedReader = null;
                try {
                    stream = connection.getInputStream();
                    streamReader = new InputStreamReader(stream);
                    bufferedReader = new BufferedReader(streamReader);
                    while (true) {
                        // readLine drops line terminators, so a body "a\nb" arrives as "ab".
                        String temp = bufferedReader.readLine();
                        if (temp == null) {
                            break;
                        }
                        sb.append(temp);
                    }
                } catch (Throwable t) {
                    // Closes whatever was opened before the failure and rethrows it; the outer
                    // catch turns it into onError.
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (streamReader != null) {
                        streamReader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                    throw t;
                }
                bufferedReader.close();
                streamReader.close();
                if (stream != null) {
                    stream.close();
                }
                PluginHelper.logD("SdkHttpTask", "response:" + sb);
                // An exception thrown from onResponse is caught below, so onError can also follow
                // an onResponse call.
                this.owner.listener.onResponse(sb.toString());
            } else {
                PluginHelper.logD("SdkHttpTask", " http status" + responseCode);
                // Retry once; the retried request hides the dialog when it finishes.
                if (!this.owner.retried) {
                    // The flag is set before restarting, so the second thread sees it and reports
                    // onError instead of retrying again.
                    this.owner.retried = true;
                    this.owner.startRequest(this.context, this.url);
                    return;
                }
                this.owner.listener.onError();
            }
        } catch (Exception e) {
            this.owner.listener.onError();
            PluginHelper.logE("SdkHttpTask", "", e);
        }
        SdkHttpRequest.hideDialog();
    }
}
