/*
 * Test channel that reports init success at once and has no channel id; payment falls back to the
 * base class, which reports code 32.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class ImplTest extends GameCombSDKBase {

    /**
     * Lifecycle hooks are left empty, the same as in the base class.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestory(Activity activity) {
        
    }

    @Override
    public void onStart(Activity activity) {
    
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    
    }

    @Override
    protected String getChannelType() {
        // The test channel's type string.
        return "test";
    }

	@Override
	protected void doInit(Activity activity, String gid, String cid,
			int orientation, boolean testMode, Map<String, String> extraArgs,
			com.bw.gamecomb.stub.Callback callback) {
		// Succeeds at once with null message and data, without using any argument.
		notifyFinished(callback, 0, null, null );
	}

	@Override
	public String getChannelId() {
		return null;
	}

}
