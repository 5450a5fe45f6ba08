/*
 * Checks that AdjustSdk forwards a start, events, sales and session changes to the Adjust tracker
 * in order, reading them back from Adjust.sent. A load with true as its third argument is expected
 * to start in sandbox mode. Pausing and then resuming the activity ends one session and starts the
 * next.
 */
package com.cydevan.rcs.apptrack;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.cydevan.rcs.CydevanUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdjustSdkTest {

    @Test
    public void eventsSalesAndSessionsReachTheTracker() {
        ActivityController<CydevanUnityActivity> game = Robolectric.buildActivity(CydevanUnityActivity.class).setup();
        AppTrackSdkBase tracker = new AdjustSdk();
        tracker.load("app-token", "", true);
        tracker.event("level-done");
        // A sale with a numeric price is sent as an event carrying the amount and currency.
        tracker.sale("coins", "1.99", "EUR");
        // A price that is no number: the sale is dropped.
        tracker.saleWithReceipt("coins", "free", "EUR", "receipt", "tx-1");
        game.pause().resume();
        assertEquals(Arrays.asList("start app-token sandbox", "event level-done", "event coins 1.99 EUR",
                "session end", "session start"), Adjust.sent);
    }
}
