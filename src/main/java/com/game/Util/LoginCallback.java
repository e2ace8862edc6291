/*
 * Passes login replies and errors straight to the wrapped listener.
 */
package com.game.Util;

final class LoginCallback extends ListenerCallback {
    LoginCallback(SdkHttpListener listener) {
        super(listener);
    }
}
