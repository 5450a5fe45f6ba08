/*
 * Sets up the game activity on top of Unity's player activity. onCreate loads the native library
 * and lays a full-screen RelativeLayout over the player. It then starts a handler thread named
 * GLThread and gives the activity, the layout and that thread's handler to Globals. Each later
 * lifecycle callback is forwarded to the listeners registered in Globals, and the push wrapper's
 * paused flag is kept in step with resume and pause.
 */
package com.cydevan.rcs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydevan.fusion.Globals;
import com.cydevan.fusion.IActivityListener;
import com.cydevan.fusion.RemoteNotificationsClientWrapper;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game activity's base: loads the engine, lays a RelativeLayout over Unity's player for the
 * runtime's views (ads, dialogs), hands both and the engine thread to Globals, and forwards the
 * lifecycle to the listeners registered there.
 */
public class CydevanUnityActivity extends UnityPlayerActivity
{
    private HandlerThread m_glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; Globals guards it, so a library the push service has already
        // loaded is not loaded again.
        Globals.loadLibraries();

        RelativeLayout rootViewGroup = new RelativeLayout(this);
        // addContentView adds the layout over the existing content instead of replacing Unity's
        // view.
        addContentView(rootViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        m_glThread = new HandlerThread("GLThread");
        m_glThread.start();
        // Until this runs, Globals.runOnGLThread runs tasks on the caller's thread; from here on
        // it posts them to this thread.
        Globals.setActivity(this, rootViewGroup, new Handler(m_glThread.getLooper()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared before the listeners run, so a push that arrives while they resume already goes
        // to the engine.
        RemoteNotificationsClientWrapper.sm_paused = false;
        for (IActivityListener listener : Globals.getActivityListeners())
        {
            listener.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        for (IActivityListener listener : Globals.getActivityListeners())
        {
            listener.onPause();
        }
        // Set after the listeners have paused and before super.onPause, so later pushes show as
        // notifications.
        RemoteNotificationsClientWrapper.sm_paused = true;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityListener listener : Globals.getActivityListeners())
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
        for (IActivityListener listener : Globals.getActivityListeners())
        {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy()
    {
        for (IActivityListener listener : Globals.getActivityListeners())
        {
            listener.onDestroy();
        }
        // Stopped only after every listener has had onDestroy, so tasks they post first are still
        // queued on it.
        m_glThread.quit();
        super.onDestroy();
    }
}
