/*
 * Forwards each reply and error unchanged to the wrapped listener.
 */
package com.game.Util;

final class EnterpriseCallback extends ListenerCallback {
    EnterpriseCallback(SdkHttpListener listener) {
        super(listener);
    }
}
