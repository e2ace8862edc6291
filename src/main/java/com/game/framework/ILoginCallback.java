/*
 * Receives the outcome of a login, bind or pay-notify call: a result code and its text.
 */
package com.game.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
