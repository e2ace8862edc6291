/*
 * Contract for share plugins: a debug switch, and plugin and SDK version strings.
 */
package com.game.framework;

public interface InterfaceShare {
    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();
}
