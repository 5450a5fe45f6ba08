package com.tallevan.unitygcmplugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a push message in the status bar, one notification per notification type. Tapping it
 * (SUCCESS true) or dismissing it (SUCCESS false) reaches UnityNotificationListenerService with
 * the notification's ID.
 */
public class UnityGCMNotificationManager
{
    private static boolean sm_wasLaunchedFromNotification = false;

    public static void showNotification(Context in_context, String in_title, String in_text, String in_notificationType, String in_ticker)
    {
        // While notifications are off, nothing is shown and no ID is recorded.
        if (!UnityBroadcastUtil.notificationsEnabled)
        {
            return;
        }
        // There is one ID per notification type, so a new message of the same type replaces the
        // one already shown.
        int id = UnityNotificationListenerService.CalculateNotificationID(in_notificationType);
        // The ID is recorded before notify, so the listener can look up the type when the tap or
        // dismiss arrives.
        UnityNotificationListenerService.AddNotificationInfo(id, in_notificationType);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(in_context)
                .setSmallIcon(in_context.getApplicationInfo().icon)
                .setContentTitle(in_title)
                .setContentText(in_text)
                .setTicker(in_ticker)
                .setContentIntent(listenerIntent(in_context, id, true))
                .setDeleteIntent(listenerIntent(in_context, id, false))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) in_context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    private static PendingIntent listenerIntent(Context in_context, int in_id, boolean in_success)
    {
        Intent intent = new Intent(in_context, UnityNotificationListenerService.class);
        // SUCCESS tells a tap (true) from a dismiss (false); for ID 5 the request codes are 11 and
        // 10.
        intent.putExtra("SUCCESS", in_success);
        intent.putExtra("ID", in_id);
        // Request codes differ per ID and kind, so each notification keeps its own two intents.
        return PendingIntent.getBroadcast(in_context, in_id * 2 + (in_success ? 1 : 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setWasLaunchedFromNotification(boolean in_launched)
    {
        sm_wasLaunchedFromNotification = in_launched;
    }
}
