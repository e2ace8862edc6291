/*
 * The game's login server info from the settings, and the login verification request.
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.SdkRequestHelper;

import java.util.Hashtable;

public class UserWrapper {

    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        SdkRequestHelper.requestLogin(context, info, listener);
    }

    /** The live login table: server_url, server_id and the game's extra keys. */
    public static Hashtable<String, String> getNativeLoginInfo() {
        return Wrapper.getTable("login");
    }

    public static String getNativeLoginServerIP() {
        return getNativeLoginInfo().get("server_url");
    }

    public static String getNativeLoginServerID() {
        return getNativeLoginInfo().get("server_id");
    }
}
