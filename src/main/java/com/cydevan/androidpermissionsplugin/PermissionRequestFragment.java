/*
 * One-shot fragment that asks for a single permission when started, reports the outcome to Unity's
 * AndroidPermissions object as OnPermissionGranted or OnPermissionDenied, and then removes itself
 * through the fragment manager it was given.
 */
package com.cydevan.androidpermissionsplugin;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

class PermissionRequestFragment extends Fragment
{    
    final String          permission;
    final FragmentManager fragmentManager;
    final AndroidPermissions owner;

    PermissionRequestFragment(AndroidPermissions aOwner, String aPermission, FragmentManager aFragmentManager) 
    {
        owner           = aOwner;
        permission      = aPermission;
        fragmentManager = aFragmentManager;
    }

    public void onStart() 
    {
        super.onStart();
        // Runs on every start, so the request is made again each time the fragment is started.
        requestPermissions(new String[]{ permission }, 0);
    }

    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrandReseults) 
    {
        // Only code 0 is handled, matching the single request made in onStart; the fragment
        // removes itself after either outcome.
        if(aRequestCode == 0) 
        {
            if (aGrandReseults.length > 0 && aGrandReseults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                UnityPlayer.UnitySendMessage("AndroidPermissions", "OnPermissionGranted", permission);
            } 
            else 
            {
                UnityPlayer.UnitySendMessage("AndroidPermissions", "OnPermissionDenied", permission);
            }
            
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }
}
