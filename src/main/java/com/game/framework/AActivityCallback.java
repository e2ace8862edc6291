/*
 * An activity callback that also receives permission results.
 */
package com.game.framework;

public abstract class AActivityCallback implements IActivityCallback {
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
