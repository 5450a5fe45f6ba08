package com.cydevan.rcs.ads;

import com.cydevan.fusion.Globals;

/**
 * The engine's side of one ad placement: the engine creates it with its handle and hands it to
 * the placement's setListener. Each event goes to the engine on its (GL) thread, with m_handle
 * passed back unchanged so the engine can tell which placement it came from.
 */
class AdsSdkListener implements AdsSdkBase.Listener
{
    private final long m_handle;

    AdsSdkListener(long handle) {
        m_handle = handle;
    }

    @Override
    public void onAdReady(final boolean ready) {
        // The values are final so the Runnable can capture them. The event reaches the engine
        // later on its thread, or at once if Globals has no engine thread yet.
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeAdReady(m_handle, ready); } });
    }

    @Override
    public void onAdShown() {
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeAdShown(m_handle); } });
    }

    @Override
    public void onAdHidden(final boolean shown) {
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeAdHidden(m_handle, shown); } });
    }

    @Override
    public void onClick() {
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeClick(m_handle); } });
    }

    @Override
    public void onAdSizeChanged(final int width, final int height) {
        Globals.runOnGLThread(new Runnable() { @Override public void run() { onNativeAdSizeChanged(m_handle, width, height); } });
    }

    // java -> c++ callbacks
    private native void onNativeAdReady(long handle, boolean ready);
    /**
     * These native methods need the fusion library loaded, otherwise the first event throws
     * UnsatisfiedLinkError.
     */
    private native void onNativeAdShown(long handle);
    private native void onNativeAdHidden(long handle, boolean shown);
    private native void onNativeClick(long handle);
    private native void onNativeAdSizeChanged(long handle, int width, int height);
}
