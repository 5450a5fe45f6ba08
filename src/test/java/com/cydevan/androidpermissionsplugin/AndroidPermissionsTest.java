/*
 * Checks that the plugin's singleton reports permission answers to Unity as messages naming the
 * object "AndroidPermissions", a callback and the permission. A permission that is already granted
 * is answered at once with PermissionGrantedCallback. A permission that is not granted is asked
 * for through the activity, and a denial comes back as PermissionDeniedCallback. The messages are
 * read from UnityPlayer.messages by index, in the order they were sent.
 */
package com.cydevan.androidpermissionsplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionsTest {

    @Test
    public void grantedAndDeniedRequestsReachUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidPermissions permissions = AndroidPermissions.instance();
        permissions.initialize(activity);
        // Runs any fragment transaction that initialize queued, so a fragment it adds is attached
        // before the first request is made.
        activity.getFragmentManager().executePendingTransactions();
        // Drops any messages sent during setup, so the two answers land at indexes 0 and 1.
        UnityPlayer.messages.clear();

        // Already granted: answered at once.
        ShadowApplication app = Shadows.shadowOf(activity.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA);
        assertTrue(permissions.checkPermission(Manifest.permission.CAMERA));
        permissions.requestPermission(Manifest.permission.CAMERA);
        assertArrayEquals(new String[] { "AndroidPermissions", "PermissionGrantedCallback", Manifest.permission.CAMERA },
                UnityPlayer.messages.get(0));

        // Not granted: asked through the fragment, the user's refusal reaches Unity.
        assertFalse(permissions.checkPermission(Manifest.permission.RECORD_AUDIO));
        assertFalse(permissions.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        permissions.requestPermission(Manifest.permission.RECORD_AUDIO);
        // The fragment asks Android through its activity; the user's answer comes back as that request's result.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the extras a permission result carries: parallel arrays of names and results,
        // with one entry each here.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.RECORD_AUDIO })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED });
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        assertArrayEquals(new String[] { "AndroidPermissions", "PermissionDeniedCallback", Manifest.permission.RECORD_AUDIO },
                UnityPlayer.messages.get(1));

        permissions.shutdown();
    }
}
