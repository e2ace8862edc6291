/*
 * Sends a social plugin's code and message to the game's OnSocialResult method.
 */
package com.game.framework;

public class SocialWrapper {
    public static void onSocialResult(InterfaceSocial plugin, int code, String msg) {
        Wrapper.sendResult("OnSocialResult", plugin, code, msg);
    }
}
