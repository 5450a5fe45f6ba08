/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.InterstitialAd). No
 * ad network is reached: loadAd answers a moment later on the main thread, failing an ad with no
 * unit id as an invalid request and otherwise loading a plain placeholder ad: a solid green with
 * the word "Ad" in white. show() opens it as a full-screen dialog; the user's dismissing it closes
 * the ad. A tap on it is the user's click on the ad, which leaves the app: the listener's
 * onAdLeftApplication is called; nothing is opened and the ad stays.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private final Context m_context;
    private String m_adUnitId;
    private AdListener m_adListener;
    private boolean m_loaded = false;

    public InterstitialAd(Context context) {
        m_context = context;
    }

    /**
     * Can be set again in this stub; the service's ad throws IllegalStateException on a second
     * call.
     */
    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_adUnitId == null || m_adUnitId.isEmpty()) {
                    if (m_adListener != null) m_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    m_loaded = true;
                    if (m_adListener != null) m_adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    /** Shows the loaded ad once. */
    public void show() {
        if (!m_loaded) {
            return;
        }
        m_loaded = false;
        Dialog ad = new Dialog(m_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(m_context);
        placeholder.setBackgroundColor(Color.rgb(46, 125, 50));
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(48);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Ad");
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_adListener != null) m_adListener.onAdLeftApplication();
            }
        });
        ad.setContentView(placeholder);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (m_adListener != null) m_adListener.onAdClosed();
            }
        });
        ad.show();
        if (m_adListener != null) m_adListener.onAdOpened();
    }
}
