/*
 * Contract for ad-tracking plugins: register, login and pay events, named events with optional
 * params, a feature check, and plugin and SDK version strings.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceAdTracking {
    void onRegister(String accountId);

    void onLogin(Hashtable<String, String> userInfo);

    void onPay(Hashtable<String, String> productInfo);

    void trackEvent(String eventId);

    void trackEvent(String eventId, Hashtable<String, String> params);

    boolean isFunctionSupported(String functionName);

    String getPluginVersion();

    String getSDKVersion();
}
