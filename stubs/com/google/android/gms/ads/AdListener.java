/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener): the ad views
 * of this folder call it on the main thread as the service would.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
