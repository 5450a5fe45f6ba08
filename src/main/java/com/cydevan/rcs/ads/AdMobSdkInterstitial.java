/*
 * Wraps an AdMob interstitial that is requested as soon as load runs, with loaded state kept by
 * the ad object itself. poke reports that state and show displays the ad only once it is loaded.
 * The ad listener passes loaded, failed, opened, closed and click events to the shared listener.
 * hide does nothing because the interstitial closes itself.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydevan.fusion.Globals;

import java.util.HashMap;

class AdMobSdkInterstitial extends AdsSdkBase
{
    private static final String TAG = "AdMobSdkInterstitial";

    private InterstitialAd m_interstitial = null;

    @Override
    void load(HashMap<String, String> config) {
        String pubId = config.get("appId");
        String zoneId = config.get("zoneId");

        if (pubId == null) {
            Log.e(TAG, "Invalid appId");

            if (m_listener != null) {
                m_listener.onAdReady(false);
            }
        } else {
            // Only the exact string "true" enables the child-directed flag; a missing or other
            // value disables it.
            boolean coppaEnabled = config.get("coppaEnabled") != null && config.get("coppaEnabled").equals("true");

            m_interstitial = new InterstitialAd(Globals.getActivity());
            // The listener is attached before loadAd, so load results reach it.
            setupListener();

            m_interstitial.setAdUnitId(pubId);
            AdRequest adRequest = AdMobSdk.createRequest(zoneId, coppaEnabled);
            m_interstitial.loadAd(adRequest);
        }
    }

    @Override
    void poke() {
        if (m_listener != null) {
            // Ready only when an ad exists and has finished loading, so poke before then reports
            // false.
            m_listener.onAdReady(m_interstitial != null && m_interstitial.isLoaded());
        }
    }

    @Override
    void show() {
        if (m_interstitial != null && m_interstitial.isLoaded()) {
            m_interstitial.show();
        } else {
            // Reports hidden with false so the caller can move on when there is nothing to show.
            if (m_listener != null) m_listener.onAdHidden(false);
        }
    }

    @Override
    void hide() {
    }

    @Override
    void destroy() {
        // Detaches the listener so no event arrives after destroy; later calls find the field
        // null.
        if (m_interstitial != null) {
            m_interstitial.setAdListener(null);
            m_interstitial = null;
        }
    }

    private void setupListener() {
        m_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing a shown interstitial reports a successful hide, the counterpart to the
                // false sent when show has nothing loaded.
                if (m_listener != null) m_listener.onAdHidden(true);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.e(TAG, "failed to load AdMob interstitial. code: " + error);
                if (m_listener != null) m_listener.onAdReady(false);
            }

            @Override
            public void onAdLoaded() {
                if (m_listener != null) m_listener.onAdReady(true);
            }

            @Override
            public void onAdOpened() {
                if (m_listener != null) m_listener.onAdShown();
            }

            @Override
            public void onAdLeftApplication() {
                if (m_listener != null) m_listener.onClick();
            }
        });
    }
}
