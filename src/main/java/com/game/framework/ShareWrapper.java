/*
 * Sends a share plugin's code and message to the game's OnShareResult method.
 */
package com.game.framework;

public class ShareWrapper {
    public static void onShareResult(InterfaceShare plugin, int code, String msg) {
        Wrapper.sendResult("OnShareResult", plugin, code, msg);
    }
}
