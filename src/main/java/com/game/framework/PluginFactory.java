/*
 * Creates a plugin of this package by its class name, through its (Context) constructor with the
 * game's activity. Returns null when the class is unknown or its constructor fails.
 */
package com.game.framework;

import android.content.Context;

public class PluginFactory {
    private static final String LOG_TAG = "PluginFactory";

    public static Object createPlugin(String pluginName) {
        try {
            Class<?> pluginClass = Class.forName(PluginFactory.class.getPackage().getName() + "." + pluginName);
            return pluginClass.getConstructor(Context.class).newInstance(PluginWrapper.getContext());
        } catch (Exception e) {
            PluginHelper.LogE(LOG_TAG, "createPlugin(" + pluginName + ") error", e);
            return null;
        }
    }
}
