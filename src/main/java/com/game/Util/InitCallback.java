/*
 * Forwards each reply and error unchanged to the wrapped listener.
 */
package com.game.Util;

import android.content.Context;

final class InitCallback extends ListenerCallback {
    InitCallback(SdkHttpListener listener, Context context) {
        super(listener);
    }
}
