/*
 * Launches PopcornActivity under Robolectric with a test microphone queue and the camera feature
 * reported present. It then calls the activity's static bridge methods as Unity would and reads
 * what reaches UnityPlayer.messages, where each entry is the object AppControllers, a method and a
 * message. The watermark test feeds microphone payloads and polls the main looper for replies. The
 * scene test checks a start intent, a local broadcast and an activity result, and the Google Play
 * tests use the Games and GoogleApiClient test hooks.
 */
package com.callaria.popcorn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.ctx.GamecombApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.talbemex.DMSDemo.TestMicrophone;
import com.unity3d.player.UnityPlayer;
import com.velvaro.VelvaroEmbed;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** PopcornActivity as Android starts it and Unity's C# scripts call its bridge statics. */
@RunWith(RobolectricTestRunner.class)
public class PopcornActivityTest {
    /**
     * Bytes added here are what the activity reads from the microphone.
     */
    private Queue<byte[]> mic;
    private ActivityController<PopcornActivity> game;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        mic = TestMicrophone.install(app);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        // setup drives the activity up to resumed and visible.
        game = Robolectric.buildActivity(PopcornActivity.class).setup();
        // Start-up messages are dropped, so each test counts from 0.
        UnityPlayer.messages.clear();
    }

    @After
    public void close() {
        // Tests that destroy the activity themselves skip this teardown.
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /** Runs the main looper until Unity has n messages, or fails after 20 s. */
    private static void awaitMessages(int n) throws InterruptedException {
        for (int i = 0; i < 1000 && UnityPlayer.messages.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Requires exactly n messages, so a duplicate also fails.
        assertEquals(n, UnityPlayer.messages.size());
    }

    private static void assertMessage(int index, String method, String message) {
        // Every message goes to the AppControllers object.
        assertArrayEquals(new String[] { "AppControllers", method, message }, UnityPlayer.messages.get(index));
    }

    @Test
    public void launchRunsTheApplicationAndTheAnalyticsSession() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GamecombApplication);
        assertEquals("com.bw.gamecomb.nto1.GameCombSDKSub", GameCombSDK.getInstance().getClass().getName());
        assertEquals(game.get(), UnityPlayer.currentActivity);
        // The analytics session is active while the activity is resumed and ends after stop.
        assertTrue(FlurryAgent.isSessionActive());
        game.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());
        game.destroy();
    }

    @Test
    public void watermarkReachesUnityOncePerPayloadUntilCachesCleared() throws Exception {
        PopcornActivity.StartListeningTalbemex();
        try {
            mic.add("DMS:KERNEL1;".getBytes());
            awaitMessages(1);
            assertMessage(0, "ReceiveTalbemexMessage", "Watermark:KERNEL1:new");
            // Repeating the last payload adds no message, while a new payload adds one.
            mic.add("DMS:KERNEL1;".getBytes());
            mic.add("DMS:KERNEL2;".getBytes());
            awaitMessages(2);
            assertMessage(1, "ReceiveTalbemexMessage", "Watermark:KERNEL2:new");
            // After clearCaches, a payload already seen counts as new again.
            PopcornActivity.clearCaches();
            mic.add("DMS:KERNEL1;".getBytes());
            awaitMessages(3);
            assertMessage(2, "ReceiveTalbemexMessage", "Watermark:KERNEL1:new");
        } finally {
            PopcornActivity.StopListeningTalbemex();
        }
        // Stopped stays stopped across a pause and resume.
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        mic.add("DMS:KERNEL3;".getBytes());
        // Sleeps and then idles once, since no message is expected; the count must still be 3.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, UnityPlayer.messages.size());
    }

    @Test
    public void velvaroIsCheckedOpenedAndItsMessagesAndCloseReachUnity() throws Exception {
        PopcornActivity.RequestVelvaroCompatibility();
        // With the camera feature present the answer is "yes", and removing it at the end gives
        // "no".
        assertMessage(0, "VelvaroCompatibilityResponse", "yes");

        PopcornActivity.StartVelvaro();
        ShadowActivity.IntentForResult scene = shadowOf(game.get()).getNextStartedActivityForResult();
        // The started intent targets the class that getZapcodeClassForIntent returns.
        assertEquals(VelvaroEmbed.getZapcodeClassForIntent().getName(), scene.intent.getComponent().getClassName());

        // Scene messages arrive as local broadcasts carrying the text in EXTRA_HOST_MESSAGE.
        LocalBroadcastManager.getInstance(game.get()).sendBroadcast(
                new Intent(VelvaroEmbed.ACTION_HOST_MESSAGE).putExtra(VelvaroEmbed.EXTRA_HOST_MESSAGE, "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertMessage(1, "ReceiveVelvaroMessage", "hello");

        // A cancelled result reports OnVelvaroClosed with an empty message.
        shadowOf(game.get()).receiveResult(scene.intent, Activity.RESULT_CANCELED, null);
        assertMessage(2, "OnVelvaroClosed", "");

        // A second session: each message still reaches Unity once.
        PopcornActivity.StartVelvaro();
        LocalBroadcastManager.getInstance(game.get()).sendBroadcast(
                new Intent(VelvaroEmbed.ACTION_HOST_MESSAGE).putExtra(VelvaroEmbed.EXTRA_HOST_MESSAGE, "score=12"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second copy of this message would take index 4, which the compatibility check below
        // expects to hold "no".
        assertMessage(3, "ReceiveVelvaroMessage", "score=12");

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", false);
        PopcornActivity.RequestVelvaroCompatibility();
        assertMessage(4, "VelvaroCompatibilityResponse", "no");
    }

    @Test
    public void googlePlayAchievementsAreConnectedCountedAndUnlocked() {
        // Two achievements are defined, so the count is 2.
        Games.defineAchievement("first_popcorn");
        Games.defineAchievement("hundred_popcorns");
        PopcornActivity._ConnectToGooglePlay();
        assertTrue(PopcornActivity._IsAuthenticated());
        assertEquals(2, PopcornActivity._GetAchievementCount());

        PopcornActivity._UnlockAchievement("first_popcorn");
        PopcornActivity._SetAchievementSteps("hundred_popcorns", 40);
        // An unknown id must not throw.
        PopcornActivity._UnlockAchievement("no_such_achievement");
        // After a disconnect the loaded IDs stay, but nothing reaches the Games API.
        PopcornAchievements own = new PopcornAchievements();
        own.Init(game.get());
        own.Connect();
        own.Disconnect();
        own.UnlockAchievement("hundred_popcorns");
        // These calls after Disconnect leave hundred_popcorns at the 40 steps set earlier, as the
        // load confirms.
        own.SetAchievementSteps("hundred_popcorns", 50);
        // A later load returns the unlocked and stepped achievements.
        GoogleApiClient console = new GoogleApiClient.Builder(game.get()).build();
        console.connect();
        final List<Achievement> loaded = new ArrayList<Achievement>();
        Games.Achievements.load(console, true).setResultCallback(result -> {
            for (int i = 0; i < result.getAchievements().getCount(); i++) {
                loaded.add(result.getAchievements().get(i));
            }
        }, 1, TimeUnit.SECONDS);
        // Indexed in the order the achievements were defined: first_popcorn unlocked, and
        // hundred_popcorns revealed with 40 steps.
        assertEquals(Achievement.STATE_UNLOCKED, loaded.get(0).getState());
        assertEquals(Achievement.STATE_REVEALED, loaded.get(1).getState());
        assertEquals(40, loaded.get(1).getCurrentSteps());
        assertEquals(2, loaded.size());
    }

    @Test
    public void unresolvableSignInFailureShowsOneDialogAndStops() {
        // The connection fails with no resolution, giving one dialog and no sign-in; finally
        // resets the flag for later tests.
        GoogleApiClient.setConnectFailsForTest(true);
        try {
            PopcornActivity._ConnectToGooglePlay();
        } finally {
            GoogleApiClient.setConnectFailsForTest(false);
        }
        assertFalse(PopcornActivity._IsAuthenticated());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
