/*
 * Forwards a method name and text message to the Unity object named AppControllers.
 */
package com.tallevan.unitygcmplugin;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class UnityBroadcastUtil
{
    private static final String RECEIVER_NAME = "AppControllers";
    
    public static boolean notificationsEnabled = true;
    
    public static void SendMessage( String in_method, String in_message )
    {
        // UnsatisfiedLinkError, raised when the native Unity bridge is not linked, is caught and
        // printed rather than thrown to the caller.
        try
        {
        	// Null or empty messages are sent as an empty string.
        	if( TextUtils.isEmpty(in_message) )
        		UnityPlayer.UnitySendMessage( RECEIVER_NAME, in_method, "" );
        	else
        		UnityPlayer.UnitySendMessage( RECEIVER_NAME, in_method, in_message );
        }
        catch( UnsatisfiedLinkError e )
        {
            // Can cause exception, just log it.
            e.printStackTrace();
        }
    }
}
