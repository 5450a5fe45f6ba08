package com.cydevan.rcs.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cydevan.fusion.Globals;
import com.cydevan.rcs.CydevanUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobSdkTest {
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(CydevanUnityActivity.class).setup().get();
    }

    /** A placement as the engine makes it: created, given its listener, loaded. */
    private AdsSdkBase placement(boolean banner) {
        AdsSdkBase ad = AdMobSdk.createSdk(banner);
        ad.setListener(new AdsSdkBase.Listener() {
            public void onAdReady(boolean ready) { events.add("ready " + ready); }
            public void onAdShown() { events.add("shown"); }
            public void onAdHidden(boolean shown) { events.add("hidden " + shown); }
            public void onClick() { events.add("click"); }
            public void onAdSizeChanged(int width, int height) { events.add("size " + height); }
        });
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("appId", "ca-app-pub-1/2");
        config.put("zoneId", "zone-7");
        ad.load(config);
        return ad;
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerLoadsShowsAndHides() {
        AdsSdkBase banner = placement(true);
        banner.show();
        wait(1);
        ViewGroup root = Globals.getRootViewGroup();
        assertEquals(1, root.getChildCount());
        banner.hide();
        wait(1);
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList("ready true", "shown", "size 50", "hidden true"), events);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        AdsSdkBase interstitial = placement(false);
        wait(1);
        interstitial.show();
        ShadowDialog.getLatestDialog().dismiss();
        wait(1);
        assertEquals(Arrays.asList("ready true", "shown", "hidden true"), events);
    }

    @Test
    public void demoZonesAddThisDeviceAsTestDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertTrue(AdMobSdk.createRequest("demo-banners", false).isTestDevice(activity));
        assertTrue(AdMobSdk.createRequest("demo-interstitials", true).isTestDevice(activity));
        assertFalse(AdMobSdk.createRequest("zone-7", false).isTestDevice(activity));
    }

    @Test
    public void noEventAfterDestroy() {
        AdsSdkBase banner = placement(true);
        banner.show();
        banner.destroy();
        placement(false).destroy();
        wait(11);
        // Only the banner's own ready at load; neither the load answers nor the fetch timeout.
        assertEquals(Arrays.asList("ready true"), events);
        assertEquals(0, Globals.getRootViewGroup().getChildCount());
    }
}
