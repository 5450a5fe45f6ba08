package com.cydevan.fusion;

/**
 * Hands what the push service receives on to the engine, on the engine's thread. The game
 * activity sets sm_paused while it is paused, so that a message then shows as a notification.
 */
public class RemoteNotificationsClientWrapper
{
    /**
     * volatile, so a thread other than the activity's sees the latest value.
     */
    public static volatile boolean sm_paused = false;

    public static void announceRegistrationID(final String registrationId)
    {
        // The native methods need the fusion library loaded through Globals.loadLibraries,
        // otherwise they throw UnsatisfiedLinkError.
        Globals.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRegistrationIDReceived(registrationId);
            }
        });
    }

    public static void announceMessage(final String payload)
    {
        Globals.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(payload);
            }
        });
    }

    private static native void onRegistrationIDReceived(String registrationId);

    private static native void onMessageReceived(String payload);
}
