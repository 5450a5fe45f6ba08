/*
 * Receives GCM push events: registration IDs are handed to RemoteNotificationsClientWrapper, and
 * each incoming message, unless the static sm_enabled flag has been turned off, has its "payload"
 * extra parsed as JSON. Fields of the nested "gcm" object fill a notification, with defaults for
 * the optional ones. While RemoteNotificationsClientWrapper.sm_paused is set, the message is shown
 * through LocalNotificationsWrapper; otherwise the raw payload is forwarded to the running app.
 */
package com.cydevan.fusion;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService
{
    private static final String TAG = "GCMIntentService";
    /**
     * Static, so one switch covers every service instance; it starts true, so messages are handled
     * until setEnabled(false) is called.
     */
    private static boolean sm_enabled = true;
    
    public GCMIntentService()
    {
        super("YOUR_GCM_SENDER_ID");
        Log.i(TAG, "GCMIntentService");
    }

    public static void setEnabled(boolean enabled)
    {
        sm_enabled = enabled;
    }

    @Override
    public void onRegistered(Context context, String registrationId)
    {
        Log.i(TAG, "Received registration ID: " + registrationId);
        // The ID is passed on as received; nothing here stores it.
        RemoteNotificationsClientWrapper.announceRegistrationID(registrationId);
    }

    @Override
    public void onUnregistered(Context context, String registrationId)
    {
        Log.i(TAG, "onUnregistered() ID: " + registrationId);
    }

    @Override
    public void onMessage(Context context, Intent intent)
    {
        if (sm_enabled)
        {
            Log.d(TAG, "Received message: ");
            Log.d(TAG, "payload: " + intent.getStringExtra("payload"));
            Globals.loadLibraries();
            String parameter_alert = null;
            String parameter_title = null;
            String parameter_sound = null;
            String parameter_icon = null;
            String parameter_picture = null;
            // Never taken from the payload, so every notification posted below carries a badge of
            // 0.
            int parameter_badge = 0;
            // Messages without a payload extra are dropped with no log beyond the lines above.
            if (intent.getStringExtra("payload") != null)
            {
                try
                {
                    String payload = intent.getStringExtra("payload");
                    JSONObject jsonPayload = new JSONObject(payload);
                    // getJSONObject and getString throw when the key is absent, so a payload
                    // lacking the gcm object or its alert falls through to the outer catch and is
                    // discarded.
                    JSONObject gcmObject = jsonPayload.getJSONObject("gcm");
                    parameter_alert = gcmObject.getString("alert");
                    try {
                        parameter_title = gcmObject.getString("title");
                    } catch (Exception e) {
                        // title not always present in payload
                    }
                    // The title stays null only when getString threw, in which case the name from
                    // LocalNotificationsWrapper.getNameFor is used.
                    if (parameter_title == null) {
                        parameter_title = LocalNotificationsWrapper.getNameFor(context);
                    }
                    // Each optional field gets its default first, so a failed lookup leaves it in
                    // place: sound "default", both icons empty.
                    parameter_sound = "default";
                    try {
                        parameter_sound = gcmObject.getString("sound");
                    } catch (Exception e) {
                        // sound not always present in payload
                    }
                    parameter_icon = "";
                    try {
                        parameter_icon = gcmObject.getString("small-icon");
                    } catch (Exception e) {
                        // small icon not always present in payload
                    }
                    parameter_picture = "";
                    try {
                        parameter_picture = gcmObject.getString("large-icon");
                    } catch (Exception e) {
                        // large icon not always present in payload
                    }
                    // if application is paused, show a notification instead of forwarding the message
                    if (RemoteNotificationsClientWrapper.sm_paused) {
                        LocalNotificationsWrapper.notifyImmediately(
                                context,
                                "com.cydevan.fusion:remoteMessage",
                                parameter_title,
                                parameter_alert,
                                parameter_badge,
                                parameter_icon,
                                parameter_sound,
                                parameter_picture,
                                payload
                                );
                    } else {
                        // The full raw payload string is forwarded, not the fields extracted
                        // above.
                        RemoteNotificationsClientWrapper.announceMessage(payload);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Notification payload parsing error: malformed payload.");
                }
            }
        }
    }

    @Override
    public void onError(Context context, String errorId)
    {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    public boolean onRecoverableError(Context context, String errorId)
    {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return true;
    }
}
