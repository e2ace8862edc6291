/*
 * Hands a request's reply to the listener it wraps; the request callbacks are of this kind.
 */
package com.game.Util;

class ListenerCallback implements SdkHttpListener {
    private final SdkHttpListener listener;

    ListenerCallback(SdkHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public void onError() {
        listener.onError();
    }
}
