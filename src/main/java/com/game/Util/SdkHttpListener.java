/*
 * Receives a request's outcome: the response body as text, or an error with no details.
 */
package com.game.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
