/*
 * Empty type for user plugins, which UserFacebook implements.
 */
package com.game.framework;

public interface InterfaceUser {
}
