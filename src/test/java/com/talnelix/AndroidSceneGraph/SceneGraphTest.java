/*
 * Robolectric tests of SceneGraphActivity and its SceneGraph fragment. EngineCalls.calls records
 * each engine call as text, so tests check which calls were made and in what order. startScene
 * launches the activity with a deep link and the history button hidden, then finds the fragment.
 * The tests drive toolbar updates, host messages, text editing and clicks through that fragment
 * and the activity's views. View ids are looked up by name, and work posted to the main looper
 * runs only when a test idles it.
 */
package com.talnelix.AndroidSceneGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talnelix.EngineCalls;
import com.velvaro.VelvaroEmbed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {
    private SceneGraphActivity activity;
    private SceneGraph scene;

    @Before
    public void startScene() {
        // The call list is static and must be cleared before launch, so the indices returned by at
        // belong to this test.
        EngineCalls.calls.clear();
        Context app = RuntimeEnvironment.getApplication();
        // The host's deep link is passed in, and its history button is hidden.
        // toolbarShowsOnlyWhatTheEngineAndHostAllow relies on this when it expects erHistory to be
        // gone.
        Intent start = new Intent(app, VelvaroEmbed.getZapcodeClassForIntent())
                .putExtra(VelvaroEmbed.EXTRA_LAUNCH_DEEP_LINK, "zap://code/42")
                .putExtra(VelvaroEmbed.EXTRA_SHOW_HISTORY_BUTTON, false);
        activity = Robolectric.buildActivity(SceneGraphActivity.class, start).setup().get();
        scene = (SceneGraph) activity.getSupportFragmentManager().findFragmentById(id("erFragmentContainer"));
    }

    // R stays out of the build until the launcher's package is joined: ids are looked up by name.
    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static int at(String call) {
        // at returns the first index of the call and fails with the whole list in its message when
        // the call is missing. Its result is therefore used only to compare order.
        int i = EngineCalls.calls.indexOf(call);
        assertTrue(call + " in " + EngineCalls.calls, i >= 0);
        return i;
    }

    private static void awaitCall(String call) throws InterruptedException {
        // This polls for up to 500 times 10 ms, five seconds in all, because the call is made on
        // another thread. It then asserts through at.
        for (int i = 0; i < 500 && !EngineCalls.calls.contains(call); i++) Thread.sleep(10);
        at(call);
    }

    @Test
    public void deepLinkReachesEngineAndToolbarTapsAreSent() {
        // The engine is set up, told the activity, then given the deep link's module (ExternalLink = 2).
        int created = at("nativeOnCreate(com.callaria.popcorn, 0)");
        int hostData = at("setHostAppData(zap://code/42)");
        int module = at("nativeConstructModule(zap://code/42, 2)");
        assertTrue(created < hostData && hostData < module);
        // The toolbar is updated only after the module is constructed.
        assertTrue(module < at("nativePerformUpdateToolbar()"));

        // Setting the first flag shows the photo button.
        scene.updateToolbar(true, false, false, false, false, false, false, 0, 0, 0);
        View photo = activity.findViewById(id("erPhoto"));
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        activity.findViewById(id("erRescan")).performClick();
        // Clicks reach the engine in the order they were made.
        assertTrue(at("nativeOnPhoto()") < at("nativeRescan()"));
    }

    @Test
    public void toolbarShowsOnlyWhatTheEngineAndHostAllow() {
        View toolbar = activity.findViewById(id("erToolbar"));
        // A favourite alone does not show the bar while the host hides the favourite button.
        scene.updateToolbar(false, false, false, false, false, true, true, 1, 2, 3);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(id("erFavorite")).getVisibility());
        assertEquals(View.GONE, activity.findViewById(id("erHistory")).getVisibility());
        // Rescan stays visible even while the bar itself is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(id("erRescan")).getVisibility());

        // Setting the second and fourth flags shows the bar with erGif and erTorch, while erPhoto
        // stays hidden.
        scene.updateToolbar(false, true, false, true, false, false, false, 0, 0, 0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(id("erPhoto")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("erGif")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("erTorch")).getVisibility());
    }

    @Test
    public void hostMessageIsBroadcast() {
        final List<String> got = new ArrayList<String>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getStringExtra(VelvaroEmbed.EXTRA_HOST_MESSAGE));
            }
        }, new IntentFilter(VelvaroEmbed.ACTION_HOST_MESSAGE));
        // The URL text is broadcast locally under ACTION_HOST_MESSAGE. LocalBroadcastManager
        // delivers through the main looper, so the idle below is needed before the receiver sees
        // it.
        scene.launchUrl(7, "score=12");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[score=12]", got.toString());
    }

    @Test
    public void editedTextIsCutToMaxLengthAndCancelSendsNothing() throws InterruptedException {
        // With a maximum length of 5, the entered "Popcorn lover" reaches the engine as "Popco"
        // with flag 0 for OK.
        scene.editText("Name", "Your name", "", 5, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Popcorn lover");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is filtered on the GL thread before it reaches the engine.
        awaitCall("nativePerformEditText(Popco, 0)");

        scene.editText("Name", "Your name", "x", -1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // at is used here without waiting. The cancel path is expected to record its call by the
        // time the idle returns.
        at("nativePerformEditText(, 1)");
    }

    @Test
    public void howToPagesToTheEndThenFinishes() {
        HowToUseActivity howTo = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        ViewPager pager = (ViewPager) howTo.findViewById(id("erHowToViewPager"));
        // Each page's view is tagged with its index. Clicking it moves the pager on, and clicking
        // the third page finishes the activity.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            pager.findViewWithTag(Integer.valueOf(page)).performClick();
        }
        assertTrue(howTo.isFinishing());
    }
}
