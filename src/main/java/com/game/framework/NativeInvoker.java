/*
 * Reports the framework version, a fixed string set in this class.
 */
package com.game.framework;

public class NativeInvoker {
    private static final String FRAMEWORK_VERSION = "2.2.5";

    public static String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }
}
