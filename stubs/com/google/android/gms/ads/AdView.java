/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). No ad network
 * is reached: loadAd answers a moment later on the main thread, failing an ad with no unit id
 * as an invalid request and otherwise loading a plain placeholder ad of the set size: a solid
 * blue with the word "Ad" in white. A tap on the loaded placeholder is the user's click on the ad,
 * which leaves the app: the listener's onAdLeftApplication is called; nothing is opened. As in
 * the service's view, the ad unit id can be set only once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize m_adSize;
    private String m_adUnitId;
    private AdListener m_adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    public AdSize getAdSize() {
        return m_adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (m_adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, this stub loads nothing; the service's view loads the ad
                // anyway.
                if (m_adListener == null) {
                    return;
                }
                if (m_adUnitId == null || m_adUnitId.isEmpty()) {
                    m_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    setBackgroundColor(Color.rgb(21, 101, 192));
                    setTextColor(Color.WHITE);
                    setGravity(Gravity.CENTER);
                    setText("Ad");
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (m_adListener != null) m_adListener.onAdLeftApplication();
                        }
                    });
                    m_adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Does nothing here; the service's view pauses the ad's processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        m_adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(m_adSize.getWidthInPixels(getContext()), m_adSize.getHeightInPixels(getContext()));
    }
}
