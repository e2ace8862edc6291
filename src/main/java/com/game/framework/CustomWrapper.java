/*
 * Sends a custom plugin's code and message to the game's OnCustomResult method.
 */
package com.game.framework;

public class CustomWrapper {
    public static void onCustomResult(InterfaceCustom plugin, int code, String msg) {
        Wrapper.sendResult("OnCustomResult", plugin, code, msg);
    }
}
