/*
 * Passes order replies and errors straight to the wrapped listener.
 */
package com.game.Util;

import android.content.Context;

final class OrderCallback extends ListenerCallback {
    OrderCallback(Context context, SdkHttpListener listener) {
        super(listener);
    }
}
