/*
 * Tests how GCMIntentService routes push messages depending on the game activity's state. While
 * the activity is paused, a message with an alert is posted as a notification, and a tap on it
 * opens the launcher activity with the payload. While the activity is running, the same message
 * goes to the engine instead, after the registration id. Engine calls are posted to the GL thread
 * and recorded in EngineCalls.calls, so checks first wait for that thread. Messages with no alert,
 * text that is not JSON, and messages received while the service is disabled post no notification.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydevan.rcs.CydevanUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * A title and an alert under the gcm key; the assertions expect them as the notification's
     * title and text.
     */
    private static final String PAYLOAD = "{\"gcm\":{\"alert\":\"New level\",\"title\":\"Popcorn news\"}}";

    private ActivityController<CydevanUnityActivity> game;
    private GCMIntentService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(CydevanUnityActivity.class).setup();
        service = Robolectric.buildService(GCMIntentService.class).create().get();
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game's launcher activity, which a tap on the notification opens.
        ComponentName launcher = new ComponentName(service, "com.callaria.popcorn.PopcornActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager knows no launcher activity until one is registered with a
        // MAIN/LAUNCHER filter; the tap intent is expected to point at it.
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // EngineCalls and the enabled flag are static, so both are reset before each test.
        EngineCalls.calls.clear();
        GCMIntentService.setEnabled(true);
    }

    private void receive(String payload) {
        service.onHandleIntent(new Intent(GCMIntentService.INTENT_RECEIVE).putExtra("payload", payload));
    }

    /**
     * Queues a latch countdown on the GL thread behind what was posted there, and fails the test
     * if it has not run within five seconds.
     */
    private static void waitForEngineThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Globals.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void messageIsNotifiedWhilePausedAndHandedToEngineWhileRunning() throws Exception {
        // The registration id is expected as the first engine call in the final check below.
        service.onHandleIntent(new Intent(GCMIntentService.INTENT_REGISTRATION).putExtra("registration_id", "reg-1"));

        game.pause();
        receive(PAYLOAD);
        waitForEngineThread();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Popcorn news", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New level", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(com.callaria.popcorn.R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.callaria.popcorn.PopcornActivity", tap.getComponent().getClassName());
        assertEquals(PAYLOAD, tap.getStringExtra("payload"));

        game.resume();
        receive(PAYLOAD);
        waitForEngineThread();
        // The payload received after resume adds no second notification; only the one posted while
        // paused remains.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("[onRegistrationIDReceived(reg-1), onMessageReceived(" + PAYLOAD + ")]", EngineCalls.calls.toString());
    }

    @Test
    public void droppedMessagesAndDefaultTitle() throws Exception {
        game.pause();
        // This message has no alert, so nothing is posted even though the game is paused.
        receive("{\"gcm\":{\"title\":\"No alert\"}}");
        receive("not json");
        GCMIntentService.setEnabled(false);
        receive(PAYLOAD);
        // None of the three messages above posted a notification.
        assertEquals(0, shadowOf(notifications).size());

        GCMIntentService.setEnabled(true);
        receive("{\"gcm\":{\"alert\":\"Hi\"}}");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The payload has no title, so the notification falls back to the default title.
        assertEquals("Popcorn", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        waitForEngineThread();
        // The game was paused, so the alert went to a notification and nothing reached the engine.
        assertTrue(EngineCalls.calls.isEmpty());
    }
}
