/*
 * Contract for custom plugins: a feature check, and plugin and SDK version strings.
 */
package com.game.framework;

public interface InterfaceCustom {
    boolean isFunctionSupported(String functionName);

    String getPluginVersion();

    String getSDKVersion();
}
