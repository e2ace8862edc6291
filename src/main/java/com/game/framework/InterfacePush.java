/*
 * Empty type that PushWrapper.onActionResult takes as the reporting plugin.
 */
package com.game.framework;

public interface InterfacePush {
}
