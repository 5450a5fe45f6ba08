/*
 * Bridges Unity and Android runtime permissions. A single AndroidPermissions object attaches a
 * headless PermissionFragment to the activity, answers permission checks directly, and reports
 * request outcomes to the Unity object named AndroidPermissions through UnitySendMessage.
 * initialize must run before any other method, because every other method uses the stored activity
 * or fragment; shutdown detaches the fragment again. Requests that need no dialog are answered at
 * once with PermissionGrantedCallback, and the rest go to the fragment, which sends the granted or
 * denied callback later.
 */
package com.cydevan.androidpermissionsplugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class AndroidPermissions
{
    private static AndroidPermissions s_instance;
    private		   PermissionFragment m_fragment;
    private 	   Activity          m_activityContext;
    
    public AndroidPermissions()
    {
        // Each construction replaces the shared instance, so instance() returns the most recently
        // built object.
        s_instance = this;
    }
    
    public static AndroidPermissions instance()
    {
        if(s_instance == null) 
        {
            s_instance = new AndroidPermissions();
        }
        return s_instance;
    }
    
    public void initialize(Activity aActivityContext)
    {
    	m_activityContext = aActivityContext;
    	
    	m_fragment = new PermissionFragment();
    	
    	FragmentManager  fragmentManager     = m_activityContext.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        // Container ID 0 adds the fragment without a view, so it only serves to receive permission
        // results.
        fragmentTransaction.add(0, m_fragment);
        
        fragmentTransaction.commit();
    }
    
    public void shutdown()
    {
    	// Retention is switched off before removal so the detached fragment is not kept across
    	// configuration changes.
    	m_fragment.setRetainInstance(false);
    	
    	FragmentManager fragmentManager     = m_activityContext.getFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	
    	fragmentTransaction.remove(m_fragment);
    	
    	fragmentTransaction.commit();
    }
    
    public boolean checkPermission(String aPermission) 
    {

        int result = ContextCompat.checkSelfPermission(m_activityContext, aPermission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRequestPermissionRationale(String aPermission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(m_activityContext, aPermission);
    }

    public void requestPermission(String aPermission)
    {       
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // runtime permission requests only exist from API 23 on
        {
            UnityPlayer.UnitySendMessage("AndroidPermissions", "PermissionGrantedCallback", aPermission);   
            return;            
        }
    	
    	// An already granted permission skips the system dialog and reports success at once.
    	if(checkPermission(aPermission)) {
            UnityPlayer.UnitySendMessage("AndroidPermissions", "PermissionGrantedCallback", aPermission);
            return;
    	}
    	
    	m_fragment.requestPermission(aPermission);
    }
}
