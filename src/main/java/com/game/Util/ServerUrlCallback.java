/*
 * Passes server_url replies and errors straight to the wrapped listener.
 */
package com.game.Util;

final class ServerUrlCallback extends ListenerCallback {
    ServerUrlCallback(SdkHttpListener listener) {
        super(listener);
    }
}
