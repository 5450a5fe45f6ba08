/*
 * Tracks shown notifications by ID in a static map and handles the broadcast sent when one is
 * acted on. AddNotificationInfo records an ID's type. onReceive optionally reopens
 * PopcornActivity, then cancels the notification and drops its entry. GetNotificationInfo reports
 * the stored types as one comma-separated string. CalculateNotificationID turns a type name into
 * an ID, so each type maps to a fixed ID.
 */
package com.tallevan.unitygcmplugin;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callaria.popcorn.PopcornActivity;

import java.util.HashMap;
import java.util.Map;

public class UnityNotificationListenerService extends BroadcastReceiver 
{
	private static final String TAG = "UnityNotificationListenerService";
    /**
     * Array positions match the NotificationTypes values, so an index found here equals the enum's
     * value.
     */
    private static final String[] k_notificationTypes = { "Event", "Sale", "Global content unlock", "other" };
    
    private enum NotificationTypes
    {
    	EVENT (0),
    	SALE (1),
    	GLOBAL_CONTENT_UNLOCK (2),
    	OTHER (3);
    	
    	private final int value;
    	private NotificationTypes(int value)
    	{
    		this.value = value;
    	}
    	
    	public int getValue() 
    	{
    		return value;
    	}
    }
 
    public static class NotificationInfo
    {
    	public String message; 
    	public String notificationType;
    }

    /**
     * Static, so every receiver instance and caller in the process shares these entries.
     */
    private static HashMap<Integer, NotificationInfo> m_notificationInfo = new HashMap<Integer, NotificationInfo>();
    
    public static void AddNotificationInfo(int in_id, String in_type) 
    {
    	Log.v(TAG,  "jar : " + TAG + " : AddNotificationInfo - Type: " + in_type);
    	
    	NotificationInfo newNotificationInfo = new NotificationInfo();
    	newNotificationInfo.notificationType = in_type;
    	
    	// A second record for an existing ID is refused and logged, keeping the first; with IDs
    	// from CalculateNotificationID, two notifications of the same type share one entry.
    	if( m_notificationInfo.containsKey(in_id)) 
    	{
    		Log.e(TAG, "jar : " + TAG + " :Invalid ID");
    	}
    	else 
    	{
    		m_notificationInfo.put(in_id, newNotificationInfo);
    	}
    }
     
    private void DeleteNotificationInfo(int in_ID)
    {
    	Log.v(TAG, "jar : " + TAG + " : DeleteNotificationInfo - ID: " + in_ID);
        
        if( m_notificationInfo.containsKey(in_ID)) 
        {
        	m_notificationInfo.remove(in_ID);
        }
        else
        {
            Log.e(TAG, "jar : " + TAG + " : DeleteNotificationInfo Map doesn't contain key");
        }
    }
     
    // Called when the broadcast is received
    @Override
    public void onReceive( Context in_context, Intent in_intent )
    {
    	Log.v(TAG, "jar : " + TAG + " : onReceive");
    	Bundle extras = in_intent.getExtras();
        if ( extras == null )
        {
        	Log.v(TAG, "jar : " + TAG + " : onReceive - No bundle data!");
        }
        else
        {
            // Absent keys read as false and 0, so an intent without them cancels notification ID 0
            // without launching anything.
            final boolean isSuccess = extras.getBoolean("SUCCESS");
            final int ID = extras.getInt("ID");
            if (isSuccess)
            {
            	Log.v(TAG, "jar : " + TAG + " : onReceive - Success call!");
                
                Intent unityIntent = new Intent(in_context, PopcornActivity.class);
                // NEW_TASK is required when starting an activity from a context that is not an
                // activity, as a receiver's context is.
                unityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                unityIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                
                try {
                    in_context.startActivity(unityIntent);
                    // The launched-from-notification flag is set only after startActivity returns
                    // without throwing.
                    UnityGCMNotificationManager.setWasLaunchedFromNotification(true);
                    Log.v(TAG, "jar : " + TAG + " : contentIntent.send() Success!");
                } catch (Exception e) {
                    Log.v(TAG, "jar : " + TAG + " : contentIntent.send() FAILED!");
                    e.printStackTrace();
                }
            }
            
            // Cancelling and deleting run whether or not a launch was attempted or succeeded.
            NotificationManager notificationManager = (NotificationManager)in_context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancel(ID);
            DeleteNotificationInfo(ID);
            Log.v(TAG, "jar : " + TAG + " : onReceive - Delete call!");
        }
    }
    
    // Returns the types of all stored notifications, comma-separated
    public static String GetNotificationInfo()
    {
    	String concatedString = "";
    	final char seperator = ',';
        
        // HashMap order is unspecified, so entries Event and Sale give either "Event,Sale" or
        // "Sale,Event".
        for (Map.Entry<Integer, NotificationInfo> entry : m_notificationInfo.entrySet()) 
        {
        	concatedString += entry.getValue().notificationType;
        	concatedString += seperator;
        }
        
        // Trim the end if there is a ',' on the end of the string
        if (concatedString.length() > 0 && concatedString.charAt(concatedString.length()-1)==seperator)
        {
        	// Drops the single trailing comma; an empty map skips the loop and returns the empty
        	// string.
        	concatedString = concatedString.substring(0, concatedString.length()-1);
        }
        
        return concatedString;
    }
    
    // Creates a unique ID for the notification type
    public static int CalculateNotificationID(String in_notificationType) 
    {
    	// Unmatched names default to OTHER's value 3. Matching is exact and case-sensitive, e.g.
    	// Sale gives 1 but sale gives 3.
    	int newID = NotificationTypes.OTHER.getValue();
    	
    	for( int i = 0; i < k_notificationTypes.length ; i++ )
    	{
    		if ( in_notificationType.equals( k_notificationTypes[i]) )
    		{
    			newID = i;
    			break;
    		}
    	}
    	
    	return newID;
    }
}
