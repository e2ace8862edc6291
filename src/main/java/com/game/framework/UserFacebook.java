/*
 * The Facebook user plugin type that FacebookWrapper.initSDK keeps an InterfaceUser adapter as.
 */
package com.game.framework;

public class UserFacebook implements InterfaceUser {
}
