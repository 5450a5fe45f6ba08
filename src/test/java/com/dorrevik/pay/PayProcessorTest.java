/*
 * Runs the pay SDK end to end against a local PayServer and the payment-app answers recorded by
 * PaymentApps. Each payment goes the same way: the SDK's pay call opens PayActivity over the game,
 * the test builds that screen from the started intent and taps a channel button, and the outcome
 * arrives through the listener or as a toast. The server address is handed over through a system
 * property, so each test points the SDK at its own fresh server. Waits poll a condition while
 * idling the main looper, for up to thirty seconds.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrevik.Dorrevik;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.PayApi;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.server.PayServer;
import com.dorrevik.util.CacheUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payapps.PaymentApps;

@RunWith(RobolectricTestRunner.class)
public class PayProcessorTest {
    /**
     * Each listener callback appends one entry tagged with its kind, so the tests compare the
     * whole ordered history.
     */
    private final List<String> results = new ArrayList<>();
    private final OnPayResultListener listener = new OnPayResultListener() {
        public void paySuccess(PayTo payTo) {
            results.add("success:" + payTo.getTransNo());
        }

        public void payFailed(PayTo payTo, String message) {
            results.add("failed:" + payTo.getTransNo());
        }

        public void onPaySms(Activity a, PayTo payTo, String code, int type) {
            results.add("sms:" + code + ":" + type);
        }
    };
    private PayServer server;
    private Activity game;
    private PayActivity screen;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        // Each test starts on the fresh server's address; the network-error test later replaces
        // it.
        System.setProperty(PayApi.SERVER_SETTING, server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid flag and the answer log are static and would otherwise carry over into the next
        // test.
        PaymentApps.setPaidForTest(false);
        PaymentApps.answers.clear();
    }

    /** The pay screen that the pay SDK opened over the game. */
    public static PayActivity payScreen(Activity game) {
        // Fails unless the game's latest started activity is PayActivity, then runs that screen
        // through its setup.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Taps the pay screen's button of one channel. */
    public static void tap(Activity screen, String channel) {
        // The channel buttons are expected as children of the first view in the content frame,
        // each labelled with a channel name.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(channel)) {
                button.performClick();
                return;
            }
        }
        // A label that is not found fails the test instead of tapping nothing.
        throw new AssertionError("no channel " + channel);
    }

    /** The game pays one order: the pay SDK opens its pay screen, where the user taps a channel. */
    private void pay(String transNo, String channel) {
        PayTo payTo = new PayTo();
        payTo.setTransNo(transNo);
        payTo.setDcnPayCode("P01");
        Dorrevik.getInstance().pay(game, payTo, listener);
        screen = payScreen(game);
        tap(screen, channel);
    }

    /**
     * Polls every 20 ms and idles the main looper each round so posted work runs. It gives up
     * after 30 seconds without failing, leaving the assertion that follows to catch a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the payment app's answer, then gives the processor the time to report it. */
    private static void awaitAnswer(String answer) throws InterruptedException {
        // The answer is logged before the processor has handled it, so another 300 ms of polling
        // lets any report reach results.
        await(() -> PaymentApps.answers.contains(answer));
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void alipayAndSmsOrdersReachTheListener() throws Exception {
        // Alipay: the server's order goes to the Alipay app; cancelled unless paid, and the
        // screen stays for another try.
        pay("T1", "Alipay");
        awaitAnswer("alipay:6001");
        // The unpaid answer reports neither success nor failure.
        assertEquals(Arrays.asList(), results);
        assertFalse(screen.isFinishing());
        PaymentApps.setPaidForTest(true);
        pay("T2", "Alipay");
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("success:T2"), results);
        assertTrue(screen.isFinishing());

        // SMS: the server's SMS code and the SIM's carrier reach the game.
        results.clear();
        pay("T3", "SMS");
        await(() -> !results.isEmpty());
        // The code carries the pay code P01 and the order T3, and 0 is the type value the listener
        // receives.
        assertEquals(Arrays.asList("sms:DCNP01#T3:0"), results);
    }

    @Test
    public void serverRefusalAndNetworkErrorShowTheFailure() throws Exception {
        String failure = game.getString(com.dorrevik.util.R.string.dcn_pay_getinfo_fail);
        PaymentApps.setPaidForTest(true);
        // An order with a null number is expected to be refused by the server, which shows the
        // info-fetch failure toast.
        pay(null, "Alipay");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        int closedPort;
        // Binds a free port and closes it right away, so the address below has nothing listening
        // and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(PayApi.SERVER_SETTING, "http://127.0.0.1:" + closedPort + "/");
        pay("T1", "UnionPay");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), results);
    }

    @Test
    public void agreementPaymentFollowsTheSigning() throws Exception {
        // The SDK's preferences file holds the signing mark and the cached order, so the test
        // reads and seeds it directly.
        SharedPreferences cache = game.getSharedPreferences(CacheUtils.PREFS, 0);
        // Not signed yet (4112): the signing mark is dropped and the payment fails.
        cache.edit().putBoolean(PayProcessor.IS_ALIPAY_SIGN_KEY, true).commit();
        pay("T1", "Alipay agreement: pay");
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("failed:T1"), results);
        assertFalse(cache.getBoolean(PayProcessor.IS_ALIPAY_SIGN_KEY, true));

        // Signing opens Alipay with the server's page, keeps the order with its seqId and closes.
        pay("T2", "Alipay agreement: sign");
        await(() -> screen.isFinishing());
        // Signing opens an alipays: URI with the server's page URL embedded and URL-encoded,
        // including transNo=T2.
        Intent alipay = shadowOf(screen).getNextStartedActivity();
        assertTrue(alipay.getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url=http"));
        assertTrue(alipay.getDataString().contains("transNo%3DT2"));
        assertTrue(cache.getString(PayProcessor.PAYTO_QUICK_CACHE_KEY, "").contains("\"seqId\":\"SEQ1\""));

        // Signed, not paid (3059): fails; paid (2000): succeeds.
        pay("T3", "Alipay agreement: pay");
        await(() -> results.size() == 2);
        // From here on, the server reports agreement payments as paid.
        server.setPaidForTest(true);
        pay("T4", "Alipay agreement: pay");
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("failed:T1", "failed:T3", "success:T4"), results);
    }

    @Test
    public void paymentAppResultsOfEachKindAreHandled() throws Exception {
        // ipaynow (request code 0) cancelled: nothing reported.
        pay("T0", "WeChat wallet");
        awaitAnswer("ipaynow:02");
        assertEquals(Arrays.asList(), results);

        PaymentApps.setPaidForTest(true);
        pay("T1", "UnionPay");
        await(() -> results.size() == 1);
        pay("T2", "NFC");
        await(() -> results.size() == 2);
        // This is the channel that was cancelled above, now paid.
        pay("T3", "WeChat wallet");
        await(() -> results.size() == 3);
        // Also waits for the paid answer, so that no late report can arrive after the final check.
        awaitAnswer("ipaynow:00");
        assertEquals(Arrays.asList("success:T1", "success:T2", "success:T3"), results);
        // No paid channel shows a failure toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsOrderWithoutResultListenerKeepsThePayScreen() throws Exception {
        PayTo payTo = new PayTo();
        payTo.setTransNo("T1");
        payTo.setDcnPayCode("P01");
        // With no listener there is nowhere to deliver the SMS code.
        Dorrevik.getInstance().pay(game, payTo, null);
        screen = payScreen(game);
        tap(screen, "SMS");
        // Waits until the latest dialog closes, which marks the order as handled; without a
        // listener the screen is left open rather than finished.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
