/*
 * An activity that asks for one runtime permission, named by an intent extra, and returns whether
 * it was granted. A result of not granted is set first, so every way out reports false unless the
 * permission callback replaces it with true. While the request is pending a "trying" panel is
 * shown. After a reply the denied panel is shown, where Retry asks again and Cancel closes the
 * screen. The title and description come from optional extras.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PermissionsActivity
    extends Activity
    implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    // Input extras (all Strings)
    public static final String EXTRA_TITLE = "title";
    /**
     * Optional text for the description view; the layout's own text is kept when absent.
     */
    public static final String EXTRA_DESCRIPTION = "description";
    /**
     * Required; without it the activity finishes at once with granted set to false.
     */
    public static final String EXTRA_PERMISSION = "permission";

    /**
     * Boolean result extra: true only after the system reports the permission as granted.
     */
    public static final String EXTRA_PERMISSION_GRANTED = "permissiongranted";

    // Data
    private String mPermission = null;

    // Layout
    private View mTrying = null;
    private View mDenied = null;
    private Button mCancel = null;
    private Button mRetry = null;


    /**
     * Create the permissions activity.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything can fail, so leaving early, pressing back or tapping Cancel all
        // return granted=false.
        Intent output = new Intent();
        output.putExtra(EXTRA_PERMISSION_GRANTED, false);
        setResult(Activity.RESULT_OK, output);

        // Set the content view to the layout (see res/layout/erpermissionsactivity.xml)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String resPackage = getPackageName();
        Resources res = getResources();
        // The layout and the view ids below are looked up by name in the app's own package, so
        // resources with exactly these names must exist.
        setContentView(res.getIdentifier("erpermissionsactivity", "layout", resPackage));

        // Get access to layout elements
        int tryingId = res.getIdentifier("erPermissionTrying", "id", resPackage);
        mTrying = findViewById(tryingId);

        int deniedId = res.getIdentifier("erPermissionDenied", "id", resPackage);
        mDenied = findViewById(deniedId);

        int cancelId = res.getIdentifier("erPermissionCancelButton", "id", resPackage);
        mCancel = (Button)findViewById(cancelId);
        mCancel.setOnClickListener(this);

        int retryId = res.getIdentifier("erPermissionRetryButton", "id", resPackage);
        mRetry = (Button)findViewById(retryId);
        mRetry.setOnClickListener(this);

        int titleId = res.getIdentifier("erCameraAccessDeniedText", "id", resPackage);
        TextView titleView = (TextView)findViewById(titleId);

        int descriptionId = res.getIdentifier("erPermissionsDetail", "id", resPackage);
        TextView descriptionView = (TextView)findViewById(descriptionId);

        // Read data from intent
        Intent data = getIntent();
        // With no intent there is no permission to ask for, so the activity closes with the
        // default result.
        if (data == null) {
            finish();
            return;
        }

        String title = data.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            titleView.setText(title);
        }

        String description = data.getStringExtra(EXTRA_DESCRIPTION);
        if (description != null) {
            descriptionView.setText(description);
        }

        mPermission = data.getStringExtra(EXTRA_PERMISSION);
        if (mPermission == null) {
            finish();
            return;
        }

        // Start the request
        performRequest();
    }

    /**
     * Shows the trying panel and hides the denied one, then asks the system; the reply arrives in
     * onRequestPermissionsResult. Request code 0 is not checked there.
     */
    private void performRequest() {
        mTrying.setVisibility(View.VISIBLE);
        mDenied.setVisibility(View.INVISIBLE);

        ActivityCompat.requestPermissions(this, new String[]{mPermission}, 0);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // An empty result array, as when the request is interrupted, counts as not granted.
        if (result.length > 0 && result[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Access was granted
            Intent output = new Intent();
            output.putExtra(EXTRA_PERMISSION_GRANTED, true);
            setResult(Activity.RESULT_OK, output);
            finish();
        }

        // Switches to the denied panel with its Retry and Cancel buttons.
        mTrying.setVisibility(View.GONE);
        mDenied.setVisibility(View.VISIBLE);

        super.onRequestPermissionsResult(requestCode, permissions, result);
    }

    /**
     * Buttons are matched by object identity with the views found in onCreate.
     */
    @Override public void onClick(View view) {
        if (view == mCancel) {
            finish();
        } else if (view == mRetry) {
            performRequest();
        }
    }

}
