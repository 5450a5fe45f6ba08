/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The engine itself is
 * not part of this project: this plain view only keeps the current activity and records each
 * UnitySendMessage call (printed as one line and kept for a caller to read back), the way the
 * game's C# scripts would receive them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every UnitySendMessage call so far, as {gameObject, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    private boolean m_paused = true;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        messages.add(new String[] { gameObject, method, message });
    }

    public void pause() {
        m_paused = true;
    }

    public void resume() {
        m_paused = false;
    }

    public boolean isPaused() {
        return m_paused;
    }

    public void quit() {
        m_paused = true;
    }
}
