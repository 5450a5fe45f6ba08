package com.callaria.popcorn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bw.gamecomb.GCSDKLiteUnityProxy;
import com.google.android.gms.games.Games;
import com.talbemex.DMSDemo.TestMicrophone;
import com.unity3d.player.UnityPlayer;

import example.paysvc.BillingServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric, as Android, launches PopcornActivity; this class then plays Unity's C#
 * part and prints what comes back through UnitySendMessage (the Unity stand-in prints each call).
 * Run with `mvn -q exec:exec@run` after the build.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    @Test
    public void playUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The microphone hears one watermark; the billing server runs on this machine.
        TestMicrophone.install(app).add("DMS:POPCORN1;".getBytes());
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        BillingServer billing = new BillingServer();
        // Routes the test's HTTP connections through the local billing server as a proxy. It is
        // set before the activity is built so that setup already uses it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(billing.getPort()));
        Games.defineAchievement("first_popcorn");

        System.out.println("== PopcornActivity launched");
        // setup() takes the activity through create, start and resume before the Unity calls
        // begin.
        ActivityController<PopcornActivity> game = Robolectric.buildActivity(PopcornActivity.class).setup();
        try {
            System.out.println("== Unity: GameComb initialize");
            GCSDKLiteUnityProxy gameComb = GCSDKLiteUnityProxy.getInstance();
            gameComb.registerGameObject("GameComb");
            gameComb.initialize("245", 2, "OnInit");
            // The count is cumulative: one message after initialize, then two once the watermark
            // has been heard.
            awaitMessages(1);

            System.out.println("== Unity: StartListeningTalbemex");
            PopcornActivity.StartListeningTalbemex();
            awaitMessages(2);
            PopcornActivity.StopListeningTalbemex();

            System.out.println("== Unity: RequestVelvaroCompatibility");
            PopcornActivity.RequestVelvaroCompatibility();

            System.out.println("== Unity: _ConnectToGooglePlay");
            PopcornActivity._ConnectToGooglePlay();
            System.out.println("_IsAuthenticated() = " + PopcornActivity._IsAuthenticated()
                    + ", _GetAchievementCount() = " + PopcornActivity._GetAchievementCount());
        } finally {
            // Runs even when a step throws. It ends the activity in lifecycle order and then stops
            // the server.
            game.pause().stop().destroy();
            billing.stop();
        }
    }

    /** Runs the main looper until Unity has had n messages, for 20 s at most. */
    private static void awaitMessages(int n) throws InterruptedException {
        // At most 1000 rounds of 20 ms, which is 20 s. On timeout it returns without failing.
        for (int i = 0; i < 1000 && UnityPlayer.messages.size() < n; i++) {
            // Runs the main thread's queued tasks, and the sleep gives other threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
