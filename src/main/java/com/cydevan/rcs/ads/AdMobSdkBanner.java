/*
 * Shows a sliding banner ad in the top right of the root view group. load parses the config and
 * builds a hidden view. show attaches it, requests an ad and starts a fetch timer. The ad listener
 * then either slides the banner in or detaches it after a failure. hide slides it up and detaches
 * it, and destroy stops the timer and releases the view. Results reach the shared listener
 * inherited from the base class.
 */
package com.cydevan.rcs.ads;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cydevan.fusion.Globals;

import java.util.HashMap;

class AdMobSdkBanner extends AdsSdkBase
{
    private static final String TAG = "AdMobSdkBanner";
    /**
     * Milliseconds show waits for a load before reporting the ad as not ready.
     */
    private static final int FETCH_TIMEOUT = 10000;

    /**
     * Created per show on the calling thread's looper; stopTimer cancels and clears it when the ad
     * loads, fails or is destroyed.
     */
    private Handler m_fetchTimer = null;
    private AdView m_banner = null;
    private String m_pubId = null;
    private String m_zoneId = null;
    private boolean m_coppaEnabled = false;

    @Override
    void load(HashMap<String, String> config) {
        m_pubId = config.get("appId");
        String[] zoneTokens = {};
        String zoneConfig = config.get("zoneId");
        if (zoneConfig != null) {
            // Splits on runs of whitespace or commas. For example, "abc, HD" gives the zone "abc"
            // and an HD banner, while "HD" alone is both the zone and the HD flag.
            zoneTokens = zoneConfig.split("[\\s,]+");
        }

        boolean isHd = false;
        if (zoneTokens.length > 1) {
            m_zoneId = zoneTokens[0];
            isHd = zoneTokens[1].equals("HD");
        } else if (zoneTokens.length > 0) {
            m_zoneId = zoneTokens[0];
            isHd = m_zoneId.equals("HD");
        }

        if (m_pubId == null) {
            Log.e(TAG, "Invalid appId");

            if (m_listener != null) {
                // The listener hears a failure and no view is created, so later show, hide and
                // destroy calls find m_banner null and do nothing.
                m_listener.onAdReady(false);
            }
        } else {
            m_coppaEnabled = config.get("coppaEnabled") != null && config.get("coppaEnabled").equals("true");

            m_banner = new AdView(Globals.getActivity());
            // An HD banner uses the leaderboard size; otherwise the standard banner size.
            m_banner.setAdSize(isHd ? AdSize.LEADERBOARD : AdSize.BANNER);
            // The ad unit id can be set only once on an ad view, so it is set here, not in show.
            m_banner.setAdUnitId(m_pubId);
            setupListener();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            m_banner.setLayoutParams(params);
            // Stays hidden until doShow, so attaching it in show does not display an empty frame.
            m_banner.setVisibility(View.GONE);

            // disable HW acceleration for the banner:
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                m_banner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (m_listener != null) {
                // Ready here means only that the view was built; no ad has been requested yet.
                m_listener.onAdReady(true);
            }
        }
    }

    @Override
    void poke() {
        if (m_listener != null) {
            m_listener.onAdReady(true);
        }
    }

    @Override
    void show() {
        // Requests only while detached, so a repeated show on an attached banner starts no second
        // load or timer.
        if (m_banner != null && m_banner.getParent() == null) {
            AdRequest adRequest = AdMobSdk.createRequest(m_zoneId, m_coppaEnabled);
            Globals.getRootViewGroup().addView(m_banner);

            m_fetchTimer = new Handler();
            m_fetchTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no load or failure arrives within the timeout, the listener is told the
                    // ad is not ready, but the banner stays attached.
                    if (m_listener != null) m_listener.onAdReady(false);
                }

            }, FETCH_TIMEOUT);

            m_banner.loadAd(adRequest);
        }
    }

    @Override
    void hide() {
        if (m_banner != null && m_banner.getParent() != null) {
            // Moves the banner up by its own height, from y 0 to -height, over 700 ms.
            TranslateAnimation slide = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -m_banner.getHeight());
            slide.setDuration(700);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted rather than done inside the animation callback; the hidden
                    // notice follows it in the same posted step.
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (m_banner != null) {
                                Globals.getRootViewGroup().removeView(m_banner);
                            }
                            if (m_listener != null) {
                                m_listener.onAdHidden(true);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_banner.startAnimation(slide);
        }
    }

    @Override
    void destroy() {
        // Cancels a pending timeout first so it cannot report after the banner is gone.
        stopTimer();
        
        if (m_banner != null) {
            Globals.getRootViewGroup().removeView(m_banner);
            m_banner.setAdListener(null);
            m_banner.setVisibility(View.GONE);
            m_banner.destroy();
            m_banner = null;
        }
    }

    @Override
    public void onResume() {
        if (m_banner != null) {
            m_banner.resume();
        }
    }

    @Override
    public void onPause() {
        if (m_banner != null) {
            m_banner.pause();
        }
    }

    /**
     * Runs only from onAdLoaded, after the timer is stopped. It slides the banner down from
     * -height to 0, with height the ad size in pixels. The new size is reported when the animation
     * starts, while onAdShown fires right after it is started.
     */
    private void doShow()
    {
        final int height = m_banner.getAdSize().getHeightInPixels(Globals.getActivity());
        TranslateAnimation slide = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -height,
                Animation.ABSOLUTE, 0);
        slide.setDuration(700);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (m_listener != null) m_listener.onAdSizeChanged(m_banner.getWidth(), height);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        m_banner.setVisibility(View.VISIBLE);
        m_banner.startAnimation(slide);
        if (m_listener != null) {
            m_listener.onAdShown();
        }
    }

    private void stopTimer() {
        if (m_fetchTimer != null) {
            m_fetchTimer.removeCallbacksAndMessages(null);
            m_fetchTimer = null;
        }
    }

    /**
     * Maps the AdMob events onto the shared listener: failure reports not ready, a load starts the
     * slide-in, and leaving the app counts as a click.
     */
    private void setupListener() {
        m_banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                Log.e(TAG, "failed to load AdMob banner. code: " + error);
                stopTimer();
                // Detached so that a later show requests the ad again.
                Globals.getRootViewGroup().removeView(m_banner);
                if (m_listener != null) m_listener.onAdReady(false);
            }

            @Override
            public void onAdLoaded() {
                stopTimer();
                doShow();
            }

            @Override
            public void onAdLeftApplication() {
                if (m_listener != null) m_listener.onClick();
            }
        });
    }
}
