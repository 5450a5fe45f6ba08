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

import com.dorrevik.ConstantsListener;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.PayApi;
import com.dorrevik.data.to.PayChannelTo;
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
import org.robolectric.shadows.ShadowToast;

import payapps.PaymentApps;

@RunWith(RobolectricTestRunner.class)
public class PayProcessorTest {
    /** Plays the pay screen's activity: payment app results go to the processor. */
    public static class Host extends Activity {
        PayProcessor processor;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            processor.handlePayResult(requestCode, data);
        }
    }

    private final List<String> results = new ArrayList<>();
    private PayServer server;
    private Host activity;
    private PayTo payTo;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        System.setProperty(PayApi.SERVER_SETTING, server.url());
        activity = Robolectric.buildActivity(Host.class).setup().get();
        ConstantsListener.resultListener = new OnPayResultListener() {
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
    }

    @After
    public void tearDown() {
        server.stop();
        PaymentApps.setPaidForTest(false);
        PaymentApps.answers.clear();
        ConstantsListener.resultListener = null;
    }

    /** The pay screen opens for one order and makes its processor. */
    private PayProcessor open(String transNo) {
        PayView view = new PayView();
        activity.getFragmentManager().beginTransaction().add(view, "pay").commitNow();
        payTo = new PayTo();
        payTo.setTransNo(transNo);
        payTo.setDcnPayCode("P01");
        activity.processor = new PayProcessor(view, payTo);
        return activity.processor;
    }

    private static PayChannelTo channel(String id) {
        PayChannelTo channel = new PayChannelTo();
        channel.setId(id);
        return channel;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the payment app's answer, then gives the processor the time to report it. */
    private static void awaitAnswer(String answer) throws InterruptedException {
        await(() -> PaymentApps.answers.contains(answer));
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void alipayAndSmsOrdersReachTheListener() throws Exception {
        // Alipay: the server's order goes to the Alipay app; cancelled unless paid.
        open("T1").startAlipayPay(channel("6"));
        awaitAnswer("alipay:6001");
        assertEquals(Arrays.asList(), results);
        PaymentApps.setPaidForTest(true);
        open("T2").startAlipayPay(channel("6"));
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("success:T2"), results);

        // SMS: the server's SMS code and the SIM's carrier reach the game.
        results.clear();
        open("T3").startSmsPay(channel("5"));
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("sms:DCNP01#T3:0"), results);
    }

    @Test
    public void serverRefusalAndNetworkErrorShowTheFailure() throws Exception {
        String failure = activity.getString(com.dorrevik.util.R.string.dcn_pay_getinfo_fail);
        PaymentApps.setPaidForTest(true);
        open(null).startAlipayPay(channel("6"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(PayApi.SERVER_SETTING, "http://127.0.0.1:" + closedPort + "/");
        open("T1").startUnionPayRequest(channel("12"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), results);
    }

    @Test
    public void agreementPaymentFollowsTheSigning() throws Exception {
        SharedPreferences cache = activity.getSharedPreferences(CacheUtils.PREFS, 0);
        // Not signed yet (4112): the signing mark is dropped and the payment fails.
        cache.edit().putBoolean(PayProcessor.IS_ALIPAY_SIGN_KEY, true).commit();
        open("T1").startAlipayAgreement(channel("6"));
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("failed:T1"), results);
        assertFalse(cache.getBoolean(PayProcessor.IS_ALIPAY_SIGN_KEY, true));

        // Signing opens Alipay with the server's page and keeps the order with its seqId.
        open("T2").startAlipaySign(channel("6"));
        await(() -> payTo.getSeqId() != null);
        Intent alipay = shadowOf(activity).getNextStartedActivity();
        assertTrue(alipay.getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url=http"));
        assertTrue(alipay.getDataString().contains("transNo%3DT2"));
        assertTrue(cache.getString(PayProcessor.PAYTO_QUICK_CACHE_KEY, "").contains("\"seqId\":\"SEQ1\""));

        // Signed, not paid (3059): fails; paid (2000): succeeds.
        open("T3").startAlipayAgreement(channel("6"));
        await(() -> results.size() == 2);
        server.setPaidForTest(true);
        open("T4").startAlipayAgreement(channel("6"));
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("failed:T1", "failed:T3", "success:T4"), results);
    }

    @Test
    public void paymentAppResultsOfEachKindAreHandled() throws Exception {
        // ipaynow (request code 0) cancelled: nothing reported.
        open("T0").startWxqtPay(channel("8"));
        awaitAnswer("ipaynow:02");
        assertEquals(Arrays.asList(), results);

        PaymentApps.setPaidForTest(true);
        open("T1").startUnionPayRequest(channel("12"));
        await(() -> results.size() == 1);
        open("T2").startNfcPay(channel("13"));
        await(() -> results.size() == 2);
        open("T3").startWxqtPay(channel("8"));
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("success:T1", "success:T2", "success:T3"), results);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
