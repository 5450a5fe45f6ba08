package com.bw.gamecomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import example.paysvc.BillingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCombSdkTest {
    private BillingServer server;
    private GCSDKLiteUnityProxy proxy;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new BillingServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.messages.clear();
        proxy = GCSDKLiteUnityProxy.getInstance();
        proxy.registerGameObject("GameComb");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until Unity has received n messages; returns the last one's JSON. */
    private JSONObject awaitMessage(int n, String method) throws Exception {
        for (int i = 0; i < 500 && UnityPlayer.messages.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(n, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(n - 1);
        assertEquals("GameComb", message[0]);
        assertEquals(method, message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void initializeReportsChannelInit() throws Exception {
        proxy.initialize("245", 2, "OnInit");
        JSONObject result = awaitMessage(1, "OnInit");
        assertEquals(0, result.getInt("status"));
        assertTrue(result.getString("data").contains("paytype_supported"));
        assertEquals(1, server.requests("/singleGame_updatePayInfo.do").size());
    }
}
