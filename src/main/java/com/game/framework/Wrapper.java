/*
 * Reads the framework settings (assets/framework_settings.json) once and serves its tables: the
 * channel, the developers' params, the game's login info and the plugins. The tables returned are
 * the live ones, so a change made through them holds for every later reader. It also hands plugin
 * results to the game through the Unity engine.
 */
package com.game.framework;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class Wrapper {
    private static final String LOG_TAG = "Wrapper";
    private static final String SETTINGS_FILE = "framework_settings.json";
    /** The game object and method in the game that receive plugin results. */
    private static final String GAME_OBJECT = "PluginManager";

    private static JSONObject sSettings = null;
    private static final Hashtable<String, Hashtable<String, String>> sTables = new Hashtable<String, Hashtable<String, String>>();
    private static Hashtable<String, Hashtable<String, String>> sPluginInfo = null;

    static synchronized JSONObject getSettings() {
        if (sSettings == null) {
            try {
                InputStream in = PluginWrapper.getContext().getAssets().open(SETTINGS_FILE);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                sSettings = new JSONObject(new String(buffer, "UTF-8"));
            } catch (Exception e) {
                PluginHelper.LogE(LOG_TAG, "read " + SETTINGS_FILE + " error", e);
                return new JSONObject();
            }
        }
        return sSettings;
    }

    private static Hashtable<String, String> toTable(JSONObject obj) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (obj != null) {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                table.put(key, obj.optString(key));
            }
        }
        return table;
    }

    /** One object of the settings as a live table: "channel", "params" or "login". */
    static synchronized Hashtable<String, String> getTable(String name) {
        Hashtable<String, String> table = sTables.get(name);
        if (table == null) {
            table = toTable(getSettings().optJSONObject(name));
            sTables.put(name, table);
        }
        return table;
    }

    public static Hashtable<String, String> getChannelInfo() {
        return getTable("channel");
    }

    public static String getChannelId() {
        return getSettings().optString("channel_id");
    }

    /** Plugin name to its table of idPlugin and version. */
    public static synchronized Hashtable<String, Hashtable<String, String>> getPluginInfo() {
        if (sPluginInfo == null) {
            sPluginInfo = new Hashtable<String, Hashtable<String, String>>();
            JSONObject plugins = getSettings().optJSONObject("plugins");
            if (plugins != null) {
                Iterator<String> it = plugins.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    sPluginInfo.put(name, toTable(plugins.optJSONObject(name)));
                }
            }
        }
        return sPluginInfo;
    }

    /** Sends {"plugin","code","msg"} to the game's method; a null plugin is sent as "". */
    static void sendResult(String method, Object plugin, int code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("plugin", plugin == null ? "" : plugin.getClass().getSimpleName());
            result.put("code", code);
            result.put("msg", msg);
        } catch (Exception e) {
            PluginHelper.LogE(LOG_TAG, "sendResult error", e);
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, result.toString());
    }
}
