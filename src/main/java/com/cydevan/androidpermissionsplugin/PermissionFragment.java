/*
 * Headless fragment that issues runtime permission requests and relays each result to Unity as
 * PermissionGrantedCallback or PermissionDeniedCallback.
 */
package com.cydevan.androidpermissionsplugin;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PermissionFragment  extends Fragment
{
	private ArrayList<String> m_permissions;
    
    public PermissionFragment()
    {
    	m_permissions = new ArrayList<String>();
    }
    
    public void requestPermission(String aPermission)
    {
    	if(!m_permissions.contains(aPermission)) 
    	{ 
    		m_permissions.add(aPermission);
    	}
    	
    	// The request code is the permission's position in m_permissions, which only grows, so a
    	// permission keeps the same code on repeat requests; e.g. requesting CAMERA then
    	// RECORD_AUDIO gives codes 0 and 1.
    	int permissionIndex = m_permissions.indexOf(aPermission);
    	
    	requestPermissions(new String[] { aPermission }, permissionIndex);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Retaining the instance keeps m_permissions across configuration changes, so pending
    	// codes still map to their permission.
    	setRetainInstance(true);
    }
	
	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrandReseults) 
	{
		// Codes outside the list are ignored, and only the first grant result is read because each
		// request carries one permission.
		if(aRequestCode < m_permissions.size()) 
		{
			String permission = m_permissions.get(aRequestCode);
	        if (aGrandReseults.length > 0 && aGrandReseults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
	        	Log.v("AndroidPermissions", "Permission " + permission + " granted");
	            UnityPlayer.UnitySendMessage("AndroidPermissions", "PermissionGrantedCallback", permission);
	        } 
	        else 
	        {
	            Log.v("AndroidPermissions", "Permission " + permission + " denied");
	            UnityPlayer.UnitySendMessage("AndroidPermissions", "PermissionDeniedCallback", permission);
	        }
		}
	}
}
