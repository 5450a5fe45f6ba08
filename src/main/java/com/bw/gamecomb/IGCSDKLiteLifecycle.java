/*
 * Activity lifecycle events, each carrying the Activity plus the Intent or the request and result
 * codes where they apply. GCSDKLiteUnityProxy implements it by passing each event to GameCombSDK
 * on the UI thread.
 */
package com.bw.gamecomb;

import android.app.Activity;
import android.content.Intent;

public interface IGCSDKLiteLifecycle {
    public void onCreate(final Activity context);

    public void onStart(final Activity context);

    public void onRestart(final Activity context);

    public void onResume(final Activity context);

    public void onPause(final Activity context);

    public void onStop(final Activity context);

    public void onDestory(final Activity context);

    public void onNewIntent(final Activity context, final Intent intent);
    
    public void onActivityResult(final Activity context, final int requestCode, final int resultCode, final Intent data);
}
