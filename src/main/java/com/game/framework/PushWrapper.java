/*
 * Sends a push plugin's code and message to the game's OnPushResult method.
 */
package com.game.framework;

public class PushWrapper {
    public static void onActionResult(InterfacePush plugin, int code, String msg) {
        Wrapper.sendResult("OnPushResult", plugin, code, msg);
    }
}
