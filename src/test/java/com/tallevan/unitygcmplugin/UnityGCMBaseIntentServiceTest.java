/*
 * Robolectric tests of the GCM intent service that forwards registrations and messages to Unity
 * and posts notifications. UnityPlayer.messages records each Unity call as an array of object
 * name, method and argument. A notification's id follows its NotificationType, and a message with
 * no title, or with notifications disabled, reaches Unity without a notification. Tapping or
 * dismissing a notification runs its pending intent into UnityNotificationListenerService, which
 * keeps the type of the shown notification in GetNotificationInfo. The message list and
 * notificationsEnabled are static, so setUp resets both before each test.
 */
package com.tallevan.unitygcmplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UnityGCMBaseIntentServiceTest {
    private UnityGCMBaseIntentService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.buildService(UnityGCMBaseIntentService.class).create().get();
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        UnityPlayer.messages.clear();
        UnityBroadcastUtil.notificationsEnabled = true;
    }

    private void receive(String title, String type) {
        // Every message has the same body. The title and type extras are added only when given, to
        // cover the cases where they are missing.
        Intent message = new Intent(GCMBaseIntentService.INTENT_RECEIVE).putExtra("message", "Half price today");
        if (title != null) message.putExtra("title", title);
        if (type != null) message.putExtra("NotificationType", type);
        service.onHandleIntent(message);
    }

    @Test
    public void messageReachesUnityAndTapReopensGame() throws Exception {
        service.onHandleIntent(new Intent(GCMBaseIntentService.INTENT_REGISTRATION).putExtra("registration_id", "reg-2"));
        receive("Sale!", "Sale");

        // The registration is recorded first, so index 0 holds the OnRegistered call with the
        // registration id as its argument.
        assertEquals("OnRegistered:reg-2", UnityPlayer.messages.get(0)[1] + ":" + UnityPlayer.messages.get(0)[2]);
        String[] onMessage = UnityPlayer.messages.get(1);
        assertEquals("AppControllers OnMessage", onMessage[0] + " " + onMessage[1]);
        // The message is passed to Unity as a JSON object whose title field is the title extra.
        assertEquals("Sale!", new JSONObject(onMessage[2]).getString("title"));
        // The type Sale gives notification id 1.
        Notification shown = notifications.getNotification(1);
        assertEquals("Half price today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(com.callaria.popcorn.R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals("Sale", UnityNotificationListenerService.GetNotificationInfo());

        // The tap reaches the listener (from the manifest), which opens the game and clears the info.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals("com.callaria.popcorn.PopcornActivity", opened.getComponent().getClassName());
        assertNull(notifications.getNotification(1));
        assertEquals("", UnityNotificationListenerService.GetNotificationInfo());
    }

    @Test
    public void notificationIdsPerTypeDismissAndNoTitle() throws Exception {
        // Trace: Event gives id 0, and the unknown type gives id 3. The untitled Sale message and
        // the message sent with notifications disabled both reach Unity but show nothing. That
        // makes four Unity calls and two notifications.
        receive("Event!", "Event");
        receive("Other", "Unknown type");
        receive(null, "Sale");
        UnityBroadcastUtil.notificationsEnabled = false;
        receive("Silent", "Global content unlock");

        assertEquals(4, UnityPlayer.messages.size());
        assertEquals(2, notifications.size());
        assertEquals("Event!", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Other", notifications.getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Dismissing clears the notification's info without opening the game.
        notifications.getNotification(0).deleteIntent.send();
        notifications.getNotification(3).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing, unlike tapping, starts no activity.
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());
        assertEquals("", UnityNotificationListenerService.GetNotificationInfo());
        // Both notifications are gone after their delete intents run.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
