/*
 * Activity events that MainActivity hands to every plugin registered through
 * PluginWrapper.setActivityCallback.
 */
package com.game.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();
}
