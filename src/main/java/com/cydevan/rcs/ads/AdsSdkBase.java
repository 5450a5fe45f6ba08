package com.cydevan.rcs.ads;

import java.util.HashMap;

/**
 * One ad placement, created by AdMobSdk.createSdk and driven by the engine: load, show, hide,
 * destroy and the activity's resume and pause. Its events go to the listener the engine hands in.
 */
abstract class AdsSdkBase
{
    /** The engine's side of an ad placement. */
    interface Listener
    {
        void onAdReady(boolean ready);
        void onAdShown();
        void onAdHidden(boolean shown);
        void onClick();
        void onAdSizeChanged(int width, int height);
    }

    /**
     * Null until setListener is called.
     */
    Listener m_listener = null;

    void setListener(Listener listener) {
        m_listener = listener;
    }

    abstract void load(HashMap<String, String> config);

    /** Reports again whether the ad is ready. */
    abstract void poke();

    abstract void show();

    abstract void hide();

    abstract void destroy();

    /**
     * Empty by default, so only placements that use the lifecycle need to override these.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
