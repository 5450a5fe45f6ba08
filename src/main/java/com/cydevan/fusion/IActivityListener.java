package com.cydevan.fusion;

import android.content.Intent;

/**
 * Receives the game activity's lifecycle events, forwarded by CydevanUnityActivity to every
 * listener registered with Globals.registerActivityListener.
 */
public interface IActivityListener
{
    /**
     * Called in registration order. onPause and onDestroy run before the activity's own super
     * call, and onResume runs after it.
     */
    void onResume();
    void onPause();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
    void onNewIntent(Intent intent);
}
