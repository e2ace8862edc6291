/*
 * Opens POST connections for SdkHttpThread; the caller reads the response.
 */
package com.game.Util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

final class HttpUtil {

    /**
     * Sets POST, one timeout in milliseconds for both connecting and each read, and no caching;
     * nothing is sent until the caller writes or reads.
     */
    static HttpURLConnection openConnection(Context context, String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        return connection;
    }

    /** Posts the params form-encoded, e.g. {a=b c} as "a=b+c". */
    static HttpURLConnection openConnectionWithParams(Context context, String url, Map<String, String> params, int timeout) throws IOException {
        // Pairs are joined with "&" in the map's iteration order, and an empty map posts an empty
        // body; a null key or value makes URLEncoder throw a NullPointerException.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = openConnection(context, url, timeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // getOutputStream opens the connection, and the stream is written and closed here, so the
        // caller only has the response to read.
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return connection;
    }
}
