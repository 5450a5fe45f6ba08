/*
 * Tests the sharing screen that the engine opens with createSharingView. Setup starts the game and
 * lets createSharingView launch SocialSharingViewWrapper. It then builds that activity from the
 * started intent and takes the dialog it shows, whose controls are found by view tag. Starting a
 * share, its result and closing the screen each reach the engine as a call with handle 7, recorded
 * in EngineCalls.calls. A share cancelled by leaving the app leaves only the start call and keeps
 * the dialog open.
 */
package com.cydevan.rcs.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevan.fusion.EngineCalls;
import com.cydevan.rcs.CydevanUnityActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialSharingViewWrapperTest {
    private ActivityController<SocialSharingViewWrapper> sharing;
    private Dialog dialog;
    private View view;

    @Before
    public void openSharingView() {
        CydevanUnityActivity game = Robolectric.buildActivity(CydevanUnityActivity.class).setup().get();
        EngineCalls.calls.clear();
        // The prefix and link wrap the user's text in the posted message; the expected post id
        // below is derived from that joined string.
        SocialSharingViewWrapper.createSharingView("My video", "Look at this", "http://example.com/v", "", "@popcorn", 7L);
        // createSharingView only records the started activity, so the test builds
        // SocialSharingViewWrapper from that intent.
        sharing = Robolectric.buildActivity(SocialSharingViewWrapper.class, shadowOf(game).getNextStartedActivity()).setup();
        // Runs the main-looper work queued during setup, after which the dialog is expected to be
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view = dialog.getWindow().getDecorView();
    }

    private void click(String tag) {
        view.findViewWithTag(tag).performClick();
    }

    @Test
    public void shareThroughOneServiceReachesEngine() {
        assertEquals("Share My video", ((TextView) view.findViewWithTag("video_Title")).getText().toString());
        ((EditText) view.findViewWithTag("edit_text")).setText("My text");
        // The share button stays hidden until a service is picked.
        assertEquals(View.INVISIBLE, view.findViewWithTag("button_share").getVisibility());
        click("button_weibo");
        assertEquals(View.VISIBLE, view.findViewWithTag("button_share").getVisibility());
        click("button_share");
        shadowOf(Looper.getMainLooper()).idle();

        // The expected id is "weibo-" plus the hex hash code of the prefix, the user's text and
        // the link, joined by spaces.
        String postId = "weibo-" + Integer.toHexString("@popcorn My text http://example.com/v".hashCode());
        assertEquals("[onSharingViewStartSharing(7), onSharingViewShared(7, [Weibo], [" + postId + "])]",
                EngineCalls.calls.toString());
    }

    @Test
    public void sharedResultsWithANullResponseReachEngine() throws Exception {
        // Walks up from the text field to the SocialSharingView that holds it, so its private
        // callback can be reached by reflection.
        View v = view.findViewWithTag("edit_text");
        while (!(v instanceof SocialSharingView)) {
            v = (View) v.getParent();
        }
        Field callback = SocialSharingView.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((SocialSharingView.Callback) callback.get(v)).onShared(new SocialServiceResponse[] {
                new SocialServiceResponse("Weibo", new SocialServiceObject.SocialSharingResult("weibo-1"), null), null });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onSharingViewShared(7, [Weibo, ], [weibo-1, ])]", EngineCalls.calls.toString());
    }

    @Test
    public void closeIsReportedOnce() {
        click("button_close");
        shadowOf(Looper.getMainLooper()).idle();
        // Closing reports once, with 2 and the names of the offered services, and finishes the
        // activity.
        assertEquals("[onSharingViewClosed(7, 2, [Facebook, Weibo])]", EngineCalls.calls.toString());
        assertTrue(sharing.get().isFinishing());
    }

    @Test
    public void cancelledShareIsNotReported() {
        click("button_facebook");
        click("button_share");
        // Leaving the app before the service answers cancels the post; the view is back for another try.
        sharing.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onSharingViewStartSharing(7)]", EngineCalls.calls.toString());
        assertFalse(sharing.get().isFinishing());
        assertTrue(dialog.isShowing());
        // Every other dialog shown during the test has been closed; only the sharing dialog is
        // still up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == dialog || !shown.isShowing());
        }
    }
}
