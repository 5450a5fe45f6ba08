/*
 * Handles GCM callbacks by forwarding registration results, errors and message payloads to Unity
 * through UnityBroadcastUtil under fixed method names. For each incoming message, all intent
 * extras are copied into one JSON object and sent as OnMessage. The same JSON then decides whether
 * a status bar notification is shown through UnityGCMNotificationManager, and which title, text,
 * ticker and type it gets.
 */
package com.tallevan.unitygcmplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is GCM intent service implementation. This is meet the requirement of
 * GCMBroadcastReceiver.
 */
public class UnityGCMBaseIntentService extends GCMBaseIntentService
{

    private static final String TAG             = "UnityGCMBaseIntentService";

    private static final String ON_MESSAGE      = "OnMessage";
    private static final String ON_REGISTER_ERROR       = "OnRegistrationError";
    private static final String ON_REGISTERED   = "OnRegistered";
    private static final String ON_UNREGISTERED = "OnUnregistered";

    /**
     * Error
     */
    @Override
    protected void onError( Context in_context, String in_errorId )
    {
        Log.v(TAG, "jar : UnityGCMBaseIntentService : onError");
        // Only the error ID is forwarded, as the OnRegistrationError message text.
        UnityBroadcastUtil.SendMessage( ON_REGISTER_ERROR, in_errorId );
    }

    /**
     * Receive message from GCM server.
     */
    @Override
    protected void onMessage( Context in_context, Intent in_intent )
    {
        Log.v(TAG, "jar : UnityGCMBaseIntentService : onMessage");
        Bundle bundle = in_intent.getExtras();
        Set<String> keys = bundle.keySet();
        JSONObject json = new JSONObject();
        try
        {
            for( String key : keys )
            {
                Log.v(TAG, key + ": " + bundle.get(key));
                // Each extra becomes a JSON field with its raw value, keyed by the extra's name.
                json.put(key, bundle.get(key));
            }
            UnityBroadcastUtil.SendMessage(ON_MESSAGE, json.toString());
        }
        catch( JSONException e )
        {
            // A failed put stops the copy and the OnMessage send, but not the method: the
            // notification step below still runs on whatever fields were copied.
            e.printStackTrace();
        }
        
        // Show in notification bar in Android
        String content_title, content_text, ticker;
        // A title is required for a notification; message falls back to an empty string and ticker
        // falls back to the title. For example, extras title=Sale and message=Half off give text
        // Half off and ticker Sale.
        try
        {
	        content_title = json.getString("title");
	        try
	        {
	        	content_text = json.getString("message");
	        }
	        catch( JSONException e )
	        {
	        	content_text = "";
	        }
	        try
	        {
	        	ticker = json.getString("ticker");
	        }
	        catch( JSONException e )
	        {
	        	ticker = content_title;
	        }
        }
        catch( JSONException e )
        {
        	// Without a title nothing is shown, although Unity has already received the OnMessage
        	// payload.
        	Log.v(TAG, "jar : UnityGCMBaseIntentService : No content_title specified, not showing anything in Android status bar");
        	return;
        }
       
        String notificationType;
        try
        {
        	// A missing NotificationType becomes an empty string and is passed on as is.
        	notificationType = json.getString("NotificationType");
        }
        catch( JSONException e )
        {
        	notificationType = "";
        }
        UnityGCMNotificationManager.showNotification(this, content_title, content_text, notificationType, ticker);
    }

    /**
     * Register ID
     */
    @Override
    protected void onRegistered( Context in_context, String in_registrationId )
    {
        Log.v(TAG, "jar : UnityGCMBaseIntentService : onRegistered");
        // The registration ID is passed to Unity as the message text.
        UnityBroadcastUtil.SendMessage(ON_REGISTERED, in_registrationId);
    }

    /**
     * Unregister ID
     */
    @Override
    protected void onUnregistered( Context in_context, String in_registrationId )
    {
        Log.v(TAG, "jar : UnityGCMBaseIntentService : onUnregistered");
        UnityBroadcastUtil.SendMessage(ON_UNREGISTERED, in_registrationId);
    }
}
