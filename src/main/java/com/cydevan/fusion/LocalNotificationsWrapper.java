package com.cydevan.fusion;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Shows notifications in the status bar for the engine; tapping one opens the game with the
 * notification's payload (extra "payload").
 */
public class LocalNotificationsWrapper
{
    /** The application's name, as shown under its icon. */
    public static String getNameFor(Context context)
    {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Shows the notification at once. The name identifies it: a new one under the same name
     * replaces the old. icon and picture name drawables of the app (an unknown small icon gives
     * the app's icon), sound "default" is the device's sound, another names a raw resource.
     */
    public static void notifyImmediately(Context context, String name, String title, String alert, int badge,
                                         String icon, String sound, String picture, String payload)
    {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier gives 0 for a name the app has no drawable for, and the checks below treat
        // 0 as none.
        int iconId = res.getIdentifier(icon, "drawable", packageName);
        int pictureId = res.getIdentifier(picture, "drawable", packageName);

        // The package must have a launcher activity, otherwise this intent is null.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.putExtra("payload", payload);
        // The name's hash as request code keeps each name's PendingIntent apart.
        // FLAG_UPDATE_CURRENT puts the newest payload into an existing one with the same name.
        PendingIntent contentIntent = PendingIntent.getActivity(context, name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once it is tapped, and badge sets the number shown
        // with it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId != 0 ? iconId : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setTicker(alert)
                .setNumber(badge)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (pictureId != 0)
        {
            builder.setLargeIcon(BitmapFactory.decodeResource(res, pictureId));
        }
        // A null or empty sound gives a silent notification.
        if ("default".equals(sound))
        {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        else if (sound != null && sound.length() > 0)
        {
            builder.setSound(Uri.parse("android.resource://" + packageName + "/raw/" + sound));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag is the name and the id is always 0, so the name alone decides what gets
        // replaced.
        manager.notify(name, 0, builder.build());
    }
}
