/*
 * Tests AdMobSdk placements as the engine drives them: create, set a listener, load with a config,
 * then show, hide or destroy. Banners are added to the root view group, and interstitials open as
 * dialogs. Each event reaches the engine as a call posted to its thread and recorded in
 * EngineCalls.calls, which the tests compare in order. The main looper is moved forward in
 * simulated time so that delayed ad work runs. A load with no app id reports not ready, and a
 * destroyed placement reports nothing more.
 */
package com.cydevan.rcs.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cydevan.fusion.EngineCalls;
import com.cydevan.fusion.Globals;
import com.cydevan.rcs.CydevanUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdMobSdkTest {
    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(CydevanUnityActivity.class).setup().get();
        EngineCalls.calls.clear();
    }

    /** A placement as the engine makes it: created, given its listener, loaded. */
    private static AdsSdkBase placement(boolean banner, long handle, String appId) {
        AdsSdkBase ad = AdMobSdk.createSdk(banner);
        ad.setListener(new AdsSdkListener(handle));
        HashMap<String, String> config = new HashMap<String, String>();
        if (appId != null) {
            config.put("appId", appId);
        }
        // Banners use a demo zone, which createRequest marks as coming from a test device (see
        // demoZonesAddThisDeviceAsTestDevice).
        config.put("zoneId", banner ? "demo-banners, HD" : "zone-7");
        ad.load(config);
        return ad;
    }

    private static void wait(int seconds) {
        // Moves the main looper's clock forward and runs what falls due, so delayed ad work
        // finishes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the engine was told, once its thread has run what was posted to it. */
    private static List<String> engineCalls() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Globals.runOnGLThread(new Runnable() { public void run() { done.countDown(); } });
        done.await(5, TimeUnit.SECONDS);
        return EngineCalls.calls;
    }

    @Test
    public void bannerLoadsShowsIsTappedAndHides() throws Exception {
        AdsSdkBase banner = placement(true, 7, "ca-app-pub-1/2");
        banner.show();
        wait(1);
        ViewGroup root = Globals.getRootViewGroup();
        assertEquals(1, root.getChildCount());
        root.getChildAt(0).performClick();
        banner.hide();
        wait(1);
        assertEquals(0, root.getChildCount());
        // On its first show the banner reports a width of 0 and a height of 90, and a tap comes
        // before the hide.
        assertEquals(Arrays.asList("onNativeAdReady(7, true)", "onNativeAdShown(7)",
                "onNativeAdSizeChanged(7, 0, 90)", "onNativeClick(7)", "onNativeAdHidden(7, true)"), engineCalls());
    }

    @Test
    public void bannerShowsAgainAfterHideAndRetriesAFailedLoad() throws Exception {
        AdsSdkBase banner = placement(true, 7, "ca-app-pub-1/2");
        banner.show();
        wait(1);
        banner.hide();
        wait(1);
        banner.show();
        wait(1);
        AdsSdkBase failing = placement(true, 9, "");
        failing.show();
        wait(1);
        failing.show();
        wait(1);
        assertEquals(1, Globals.getRootViewGroup().getChildCount());
        // The second show of banner 7 reports 728 by 90 where the first reported 0 by 90.
        // Placement 9, with an empty app id, reports ready at load and then not ready on each
        // show. Only the banner stays on the root group.
        assertEquals(Arrays.asList("onNativeAdReady(7, true)", "onNativeAdShown(7)", "onNativeAdSizeChanged(7, 0, 90)",
                "onNativeAdHidden(7, true)", "onNativeAdShown(7)", "onNativeAdSizeChanged(7, 728, 90)",
                "onNativeAdReady(9, true)", "onNativeAdReady(9, false)", "onNativeAdReady(9, false)"), engineCalls());
    }

    @Test
    public void interstitialLoadsShowsIsTappedAndCloses() throws Exception {
        AdsSdkBase interstitial = placement(false, 8, "ca-app-pub-1/3");
        // Lets the interstitial finish loading before show; unlike a banner, it appears as a
        // dialog.
        wait(1);
        interstitial.show();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Dismissing the dialog is what reports onNativeAdHidden.
        ad.dismiss();
        wait(1);
        assertEquals(Arrays.asList("onNativeAdReady(8, true)", "onNativeAdShown(8)", "onNativeClick(8)",
                "onNativeAdHidden(8, true)"), engineCalls());
    }

    @Test
    public void loadWithoutAppIdIsNotReady() throws Exception {
        placement(true, 9, null);
        placement(false, 10, null);
        wait(1);
        assertEquals(Arrays.asList("onNativeAdReady(9, false)", "onNativeAdReady(10, false)"), engineCalls());
    }

    @Test
    public void demoZonesAddThisDeviceAsTestDevice() {
        // Sets the device's Android id, which the test-device check reads.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Both demo zones mark this device as a test device, whatever the second argument is;
        // zone-7 does not.
        assertTrue(AdMobSdk.createRequest("demo-banners", false).isTestDevice(activity));
        assertTrue(AdMobSdk.createRequest("demo-interstitials", true).isTestDevice(activity));
        assertFalse(AdMobSdk.createRequest("zone-7", false).isTestDevice(activity));
    }

    @Test
    public void noEventAfterDestroy() throws Exception {
        AdsSdkBase banner = placement(true, 7, "ca-app-pub-1/2");
        banner.show();
        banner.destroy();
        placement(false, 8, "ca-app-pub-1/3").destroy();
        // Runs eleven seconds of looper time, so any delayed work the two placements scheduled
        // falls due.
        wait(11);
        // Only the banner's own ready at load; neither the load answers nor the fetch timeout.
        assertEquals(Arrays.asList("onNativeAdReady(7, true)"), engineCalls());
        // destroy also takes the shown banner off the root group.
        assertEquals(0, Globals.getRootViewGroup().getChildCount());
    }
}
