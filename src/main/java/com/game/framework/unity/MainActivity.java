/*
 * The game's activity: it sets the plugin framework going, resends the stored pay notifications
 * and hands its results and lifecycle events to the plugins through PluginWrapper.
 */
package com.game.framework.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.framework.OrderNotifyWrapper;
import com.game.framework.PluginWrapper;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before anything reads the settings or creates a plugin:
        // Wrapper.getSettings and PluginFactory get their context from PluginWrapper, which is
        // null until this line.
        PluginWrapper.init(this);
        OrderNotifyWrapper.getInstance().startNotifyServer(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's own handling runs first, then each registered plugin callback in order of
        // registration.
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Among the callbacks, only those that extend AActivityCallback receive permission
        // results.
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Nothing is unregistered here, so PluginWrapper keeps every callback after the activity
        // is destroyed.
        super.onDestroy();
        PluginWrapper.onDestroy();
    }
}
