/*
 * Drives the SDK through the Unity proxy inside Robolectric, with a local billing server reached
 * through the HTTP proxy system properties and each carrier plug-in's paid state set by test
 * setters. Each proxy call reports back as a Unity message. The helpers idle the main looper until
 * the expected message count arrives and return the last message's JSON, whose status the tests
 * check: 0 in the success cases and 32 in the failing ones. setUp resets stored confirmations and
 * spending, starts the server and an activity, and init sets the subscriber id that picks the
 * carrier. The server records requests per path, so tests count orders, queries and uploads.
 */
package com.bw.gamecomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.model.OperatorsLimit;
import com.bw.gamecomb.lite.task2.InitTask;
import com.bw.gamecomb.lite.util.BigIntRadixCodec;
import com.bw.gamecomb.lite.util.DeviceInfo;
import com.bw.gamecomb.lite.util.FileStorage;
import com.bw.gamecomb.lite.util.LoadingDialog;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.lite.util.TimeLimit;
import com.bw.gamecomb.nto1.GameCombSDKSub;
import com.bw.gamecomb.nto1.PaymentTypesInfo;
import com.bw.gamecomb.payment.util.BwR;
import com.bw.gamecomb.stub.GameCombSDK;
import com.dorrevik.data.PayApi;
import com.dorrevik.pay.PayActivity;
import com.dorrevik.pay.PayProcessorTest;
import com.dorrevik.server.PayServer;
import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import example.paysvc.BillingServer;

import payapps.PaymentApps;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** GameComb SDK as Unity drives it (GCSDKLiteUnityProxy), against the local billing server. */
@RunWith(RobolectricTestRunner.class)
public class GameCombSdkTest {
    /**
     * Billing server paths whose recorded requests the tests count.
     */
    private static final String ORDER = "/json_order.do";
    private static final String QUERY = "/singleGame_queryPayResult.do";
    private static final String UPLOAD = "/singleGame_uploadPayResult.do";

    /**
     * Replaced by each startServer call; tearDown stops whichever server is current.
     */
    private BillingServer server;
    private GCSDKLiteUnityProxy proxy;
    private TelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        // Storage must read as mounted before FileStorage writes its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileStorage.dataDir).mkdirs();
        // Clears confirmations queued by an earlier test.
        FileStorage.deleteData("confirm");
        // Today's spending starts at zero, so the cap only trips when a test raises it.
        writeSpending(0);
        startServer();
        // All three plug-ins start unpaid, and tests opt in.
        GameInterface.setPaidForTest(false);
        EgamePay.setPaidForTest(false);
        Utils.setPaidForTest(false);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Setting up the activity sets UnityPlayer.currentActivity, whose telephony service then
        // gets a SIM serial.
        phone = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimSerialNumber("89860312345678901234");
        // Drops the messages sent during start-up, so message counts begin at 0.
        UnityPlayer.messages.clear();
        proxy = GCSDKLiteUnityProxy.getInstance();
        // Replies go to the GameComb object, which awaitMessage checks.
        proxy.registerGameObject("GameComb");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the proxy so later HTTP is not routed to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void startServer() throws Exception {
        server = new BillingServer();
        // The JVM proxy properties send the SDK's HTTP to the local server, on the port that this
        // server instance reports.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Today's spending so far, for the device and for each carrier plug-in. */
    private static void writeSpending(int amount) throws Exception {
        Calendar cal = Calendar.getInstance();
        String totals = new JSONObject()
                .put("month_limit", "" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1) + ":" + amount)
                .put("day_limit", cal.get(Calendar.DATE) + ":" + amount).toString();
        JSONObject data = new JSONObject().put("device_key", totals);
        // The same totals go under the device key and each carrier plug-in's key, so whichever
        // limit is checked sees the amount.
        for (String plugin : new String[] { "SMWYouxijidi", "STWAiyouxi", "SUWWoshangdian" }) {
            data.put(plugin, totals);
        }
        FileStorage.writeData(data.toString(), "bwlimitdata");
    }

    /** Runs the main looper until Unity has received n messages; returns the last one's JSON. */
    private JSONObject awaitMessage(int n, String method) throws Exception {
        // Polls up to 1500 times with 20 ms sleeps, about 30 s, and then requires exactly n
        // messages, so an extra message also fails.
        for (int i = 0; i < 1500 && UnityPlayer.messages.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(n, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(n - 1);
        assertEquals("GameComb", message[0]);
        assertEquals(method, message[1]);
        return new JSONObject(message[2]);
    }

    private JSONObject init(String imsi) throws Exception {
        shadowOf(phone).setSubscriberId(imsi);
        // Expects one more message than are already there, because counts build up over a test.
        int n = UnityPlayer.messages.size() + 1;
        proxy.initialize("245", 2, "OnInit");
        return awaitMessage(n, "OnInit");
    }

    private JSONObject pay(int payType) throws Exception {
        int n = UnityPlayer.messages.size() + 1;
        // Every call uses the same product, the amount 600, the CP order id and the extra; only
        // the pay type changes.
        proxy.pay(600, "小把宝石", "cp-1", "extra-1", payType, "OnPay");
        return awaitMessage(n, "OnPay");
    }

    @Test
    public void initializeReportsChannelInit() throws Exception {
        // "0" is the subscriber id that a later test calls an unknown operator.
        JSONObject result = init("0");
        assertEquals(0, result.getInt("status"));
        assertEquals("2", new JSONObject(result.getString("data")).getString("paytype_supported"));
        // Initialization reports to the server once.
        assertEquals(1, server.requests("/singleGame_updatePayInfo.do").size());
    }

    @Test
    public void showLogoImagesReportsWhenSplashEnds() throws Exception {
        proxy.showLogoImages("OnLogos");
        // showLogoImages starts the splash activity, and building it from that intent runs it.
        Intent splash = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        GCSDKLiteSplashActivity activity = Robolectric.buildActivity(GCSDKLiteSplashActivity.class, splash).setup().get();
        assertEquals(0, awaitMessage(1, "OnLogos").getInt("status"));
        // The splash activity closes itself after reporting.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSucceeds() throws Exception {
        init("0");
        proxy.login("OnLogin");
        assertEquals(0, awaitMessage(2, "OnLogin").getInt("status"));
    }

    @Test
    public void exitPopupReportsChoice() throws Exception {
        init("0");
        proxy.exit("OnExit");
        // Confirms the exit dialog, which then reports 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, awaitMessage(2, "OnExit").getInt("status"));
    }

    @Test
    public void channelIdComesFromConfig() throws Exception {
        init("0");
        // Unity asks from its own thread: its first call gets the configured id.
        FutureTask<Integer> ask = new FutureTask<Integer>(proxy::getChannelId);
        new Thread(ask).start();
        // Waits at most 5 s for the answer on the other thread.
        assertEquals(1174, (int) ask.get(5, TimeUnit.SECONDS));
    }

    /** The channel payment's pay screen, once the order is placed. */
    private PayActivity awaitPayScreen() throws Exception {
        // Polls until an activity start is queued on the current activity, then lets
        // PayProcessorTest find the pay screen.
        for (int i = 0; i < 1500 && shadowOf(UnityPlayer.currentActivity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return PayProcessorTest.payScreen(UnityPlayer.currentActivity);
    }

    @Test
    public void channelPaymentOrdersThenPaysThroughPaySdk() throws Exception {
        PayServer payServer = new PayServer();
        // Points the pay API at the local pay server through a system property.
        System.setProperty(PayApi.SERVER_SETTING, payServer.url());
        try {
            init("0");
            // The order is placed, then the pay screen opens; an unsigned agreement payment fails.
            proxy.pay(600, "小把宝石", "cp-1", "extra-1", 1, "OnPay");
            PayProcessorTest.tap(awaitPayScreen(), "Alipay agreement: pay");
            assertEquals(32, awaitMessage(2, "OnPay").getInt("status"));
            // The first recorded order shows what the proxy sent: product, amount, extra and the
            // dcnSingle pay type.
            JSONObject order = server.requests(ORDER).get(0);
            assertEquals("小把宝石", order.getString("product"));
            assertEquals(600, order.getInt("rechargeAmount"));
            assertEquals("extra-1", order.getString("extra"));
            assertEquals("dcnSingle", order.getString("payType"));

            // Paid through UnionPay: reported once.
            PaymentApps.setPaidForTest(true);
            proxy.pay(600, "小把宝石", "cp-1", "extra-1", 1, "OnPay");
            PayActivity screen = awaitPayScreen();
            PayProcessorTest.tap(screen, "UnionPay");
            JSONObject paid = awaitMessage(3, "OnPay");
            assertEquals(0, paid.getInt("status"));
            // The reported data carries the game's own order id back.
            assertEquals("cp-1", new JSONObject(paid.getString("data")).getString("cpOrderId"));
            assertTrue(screen.isFinishing());

            // Back on the pay screen without paying.
            proxy.pay(600, "小把宝石", "cp-1", "extra-1", 1, "OnPay");
            awaitPayScreen().onBackPressed();
            assertEquals(32, awaitMessage(4, "OnPay").getInt("status"));
        } finally {
            payServer.stop();
            // Reset even when an assertion fails, so later tests start unpaid.
            PaymentApps.setPaidForTest(false);
        }

        // A failed order (no answer from the server) still reaches the game.
        server.stop();
        assertEquals(32, pay(1).getInt("status"));
    }

    @Test
    public void carrierChosenByOperatorAndConfirmed() throws Exception {
        // Every plug-in and the server confirm payment, so each carrier payment succeeds.
        GameInterface.setPaidForTest(true);
        EgamePay.setPaidForTest(true);
        Utils.setPaidForTest(true);
        server.setPaidForTest(true);
        // Each subscriber id paired with the plug-in its payment must go through.
        String[][] cases = { { "460001234567890", "SMWYouxijidi" }, { "460031234567890", "STWAiyouxi" },
                { "460011234567890", "SUWWoshangdian" } };
        for (String[] c : cases) {
            init(c[0]);
            JSONObject result = pay(0);
            assertEquals(0, result.getInt("status"));
            assertEquals(c[1], new JSONObject(result.getString("data")).getString("PayType"));
        }
        // One result query per payment, and carrier payments place no orders.
        assertEquals(3, server.requests(QUERY).size());
        assertEquals(0, server.requests(ORDER).size());
    }

    @Test
    public void unconfirmedCarrierPaymentFails() throws Exception {
        init("460001234567890");
        assertEquals(32, pay(0).getInt("status"));
        GameInterface.setPaidForTest(true);
        // Paid at the plug-in but not confirmed by the server, the payment still ends in 32.
        assertEquals(32, pay(0).getInt("status"));
        JSONObject query = server.requests(QUERY).get(0);
        // The query names the plug-in chosen for the subscriber id.
        assertEquals("SMWYouxijidi", query.getJSONObject("userPayInfo").getString("payType"));
    }

    @Test
    public void spendingCapRefusesPayment() throws Exception {
        GameInterface.setPaidForTest(true);
        init("460001234567890");
        // Raised after init, so today's totals of 40000 exceed the cap.
        writeSpending(40000);
        proxy.pay(600, "小把宝石", "cp-1", "extra-1", 0, "OnPay");
        // After the dialog's positive button is pressed the payment fails, and no result query
        // reaches the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(32, awaitMessage(2, "OnPay").getInt("status"));
        assertEquals(0, server.requests(QUERY).size());
    }

    @Test
    public void provinceRulesRoutePayType2() throws Exception {
        // Unknown operator: straight to the channel.
        init("0");
        proxy.pay(600, "小把宝石", "cp-1", "extra-1", 2, "OnPay");
        // Backing out of the channel pay screen gives 32.
        awaitPayScreen().onBackPressed();
        assertEquals(32, awaitMessage(2, "OnPay").getInt("status"));
        assertEquals(1, server.requests(ORDER).size());
        // Known operator: the carrier first; after its failure the user may switch to the channel.
        init("460031234567890");
        proxy.pay(600, "小把宝石", "cp-1", "extra-1", 2, "OnPay");
        // Presses OK in the dialog that follows the carrier's failure, after which the channel pay
        // screen opens.
        ShadowDialog.getLatestDialog().findViewById(BwR.id.btn_ok).performClick();
        awaitPayScreen().onBackPressed();
        // Two inits and two pays have run, so the second pay's reply is message 4.
        assertEquals(32, awaitMessage(4, "OnPay").getInt("status"));
        assertEquals(2, server.requests(ORDER).size());
    }

    @Test
    public void unreachableConfirmIsQueuedAndUploadedOnConnectivityChange() throws Exception {
        GameInterface.setPaidForTest(true);
        init("460001234567890");
        // With the server down, the plug-in's success still reports 0 and the confirmation is
        // stored under "confirm".
        server.stop();
        assertEquals(0, pay(0).getInt("status"));
        startServer();
        // A connectivity broadcast starts the upload of queued confirmations.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the stored queue is empty.
        for (int i = 0; i < 1500 && !FileStorage.readData("confirm").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("", FileStorage.readData("confirm"));
        String uploaded = server.requests(UPLOAD).toString();
        assertTrue(uploaded, uploaded.contains("cp-1"));
    }

    @Test
    public void payBeforeInitializeAsksForInit() throws Exception {
        // Clearing the config singleton by reflection makes the pay call behave as if initialize
        // never ran; the reply's status 2 is checked.
        Field instance = SdkConfig2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(2, pay(1).getInt("status"));
    }

    @Test
    public void progressTaskRunsWithoutArguments() throws Exception {
        init("0");
        // -2 marks that the callback has not run yet.
        final int[] status = { -2 };
        // Runs the init task directly; a second updatePayInfo request shows that it reached the
        // server.
        new InitTask(UnityPlayer.currentActivity, "1", (code, message) -> status[0] = code).execute();
        for (int i = 0; i < 1500 && status[0] == -2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, status[0]);
        assertEquals(2, server.requests("/singleGame_updatePayInfo.do").size());
    }

    @Test
    public void loadingDialogAnimatesBeforeAnyMessageIsSet() throws Exception {
        init("0");
        // The static message field is reset by reflection before the dialog first shows.
        Field message = LoadingDialog.class.getDeclaredField("message");
        message.setAccessible(true);
        message.set(null, null); // as in a fresh process
        LoadingDialog dialog = LoadingDialog.showLoading(UnityPlayer.currentActivity);
        dialog.show();
        // Gives the animation time to run; the test passes if nothing throws.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
    }

    /** needLimit's answer for the stored totals; -1 while the exceeded dialog waits. */
    private static int limitCheck(String payType, JSONObject data) throws Exception {
        FileStorage.writeData(data.toString(), "bwlimitdata");
        OperatorsLimit limits = new OperatorsLimit("{deviceDay:'1000',deviceMonth:'100000',smwyouxijidiDay:'1000',"
                + "smwyouxijidiMonth:'100000',stwaiyouxiDay:'1000',stwaiyouxiMonth:'100000'}");
        final int[] code = { -1 };
        TimeLimit.needLimit(UnityPlayer.currentActivity, payType, limits, c -> code[0] = c);
        return code[0];
    }

    @Test
    public void spendingCapCountsOnlyThisMonthsDayOfThisPayType() throws Exception {
        SDKHelper.init(UnityPlayer.currentActivity);
        Calendar cal = Calendar.getInstance();
        // Same key format as writeSpending.
        String month = "" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1);
        String day = "" + cal.get(Calendar.DATE);
        // Last month's key with an unchanged day key, so only the day part matches today.
        cal.add(Calendar.MONTH, -1);
        String lastMonth = "" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1);
        JSONObject none = new JSONObject().put("month_limit", month + ":0").put("day_limit", day + ":0");
        // 40000 spent is over the 1000 daily cap.
        JSONObject high = new JSONObject().put("month_limit", month + ":40000").put("day_limit", day + ":40000");
        JSONObject old = new JSONObject().put("month_limit", lastMonth + ":40000").put("day_limit", day + ":40000");
        // The same day number of last month is not today.
        assertEquals(TimeLimit.NO_EXCEED, limitCheck("SMWYouxijidi", new JSONObject().put("device_key", old)));
        assertEquals(TimeLimit.NO_EXCEED, limitCheck("SMWYouxijidi",
                new JSONObject().put("device_key", none).put("SMWYouxijidi", old)));
        // A pay type without totals does not take the previous pay type's.
        JSONObject spent = new JSONObject().put("device_key", none).put("SMWYouxijidi", high);
        // The plug-in's own totals of 40000 exceed its cap, so the dialog waits and -1 remains.
        assertEquals(-1, limitCheck("SMWYouxijidi", spent));
        assertEquals(TimeLimit.NO_EXCEED, limitCheck("STWAiyouxi", spent));
    }

    @Test
    public void hexIdsConvertExactly() {
        String hex = "a0000012345678ff";
        // Reference value: the hex id read as an unsigned number and written in base 10.
        String decimal = new BigInteger(hex, 16).toString();
        // Both converters must keep the last 15 decimal digits of the exact value.
        assertEquals(decimal.substring(decimal.length() - 15), SDKHelper.getTheImei(hex));
        assertEquals(decimal.substring(decimal.length() - 15), DeviceInfo.normalizeId(hex));
        BigInteger order = new BigInteger("123456789012345678901234567890");
        // A round trip through base 62 must return the 30-digit number unchanged.
        assertEquals(order, BigIntRadixCodec.parseRadix(BigIntRadixCodec.toRadixString(order, 62), 62));
    }

    @Test
    public void channelPluginThatDidNotLoadFailsPaymentsAndExitStillAsks() throws Exception {
        init("460001234567890");
        // The channel plug-in's class did not load (its slot stays empty), and no carrier is selected.
        GameCombSDK sdk = GameCombSDK.getInstance();
        // Reflection reaches the plug-in list and the selected carrier.
        Field slots = GameCombSDKSub.class.getDeclaredField("INSTARRAY");
        Field carrier = GameCombSDKSub.class.getDeclaredField("selectedSdk");
        slots.setAccessible(true);
        carrier.setAccessible(true);
        ((List<?>) slots.get(sdk)).set(0, null);
        assertEquals(32, pay(1).getInt("status"));
        // The province rules put the channel first for this product.
        PaymentTypesInfo.toMap("{\"BWDefault\":{\"BWDefault\":{\"M\":false},\"BWMMFirst\":true}}");
        assertEquals(32, pay(2).getInt("status"));
        // With no carrier selected, exit must still show its dialog and report 0.
        carrier.set(sdk, null);
        proxy.exit("OnExit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four messages so far: init, two pays and exit.
        assertEquals(0, awaitMessage(4, "OnExit").getInt("status"));
    }

    @Test
    public void carrierPaymentOfAnAmountWithoutPayCodeFails() throws Exception {
        init("0");
        List<Integer> results = new ArrayList<Integer>();
        // Each carrier plug-in is built directly, without the proxy.
        GameCombSDK[] carriers = { new com.bw.gamecomb.smwyouxijidi.GameCombSDKSub(),
                new com.bw.gamecomb.stwaiyouxi.GameCombSDKSub(), new com.bw.gamecomb.suwwoshangdian.GameCombSDKSub() };
        for (GameCombSDK carrier : carriers) {
            // The amount is 700 instead of 600. results is read right after the loop, so each
            // plug-in must call back before startPayment returns.
            carrier.startPayment(UnityPlayer.currentActivity, 700, "小把宝石", "cp-1", "extra-1", 0,
                    (status, message, data) -> results.add(status));
        }
        assertEquals(Arrays.asList(32, 32, 32), results);
    }
}
