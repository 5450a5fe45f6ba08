/*
 * Full-screen player for the video URL passed in the intent: it shows a progress bar until the
 * media is prepared, then hides it, and closes itself when playback finishes. Playback is started
 * again in onResume when the activity returns to the foreground.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoDisplay extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	public final static String BUNDLE_VIDEO_URL = "videourl";
	
	private VideoView mVideoView = null;
	private ProgressBar mVideoProgress = null;
	private int mVideoViewId = 0;
	private int mVideoProgressId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent i = getIntent();
		String url = i.getStringExtra(BUNDLE_VIDEO_URL);
		
		String packageName = getPackageName();
		Resources res = getResources();
		
		setContentView(res.getIdentifier("ervideoview", "layout", packageName));
		
		mVideoViewId = res.getIdentifier("erVideoView", "id", packageName);
		mVideoProgressId = res.getIdentifier("erVideoProgress", "id", packageName);
		mVideoView = (VideoView) findViewById(mVideoViewId);
		mVideoProgress = (ProgressBar) findViewById(mVideoProgressId);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		// Zero is a fully transparent colour, so the view draws no background of its own.
		mVideoView.setBackgroundColor(0);
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		// Calling start before preparation is allowed; VideoView begins playback once the media is
		// ready, which is also when onPrepared swaps out the progress bar.
		mVideoView.start();
	}
	
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so start is called twice on first launch.
		mVideoView.start();
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("ASG", "Prepared");
		mVideoView.setVisibility(View.VISIBLE);
		mVideoProgress.setVisibility(View.GONE);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("ASG", "Config Changed");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ending playback closes the activity, returning to whichever screen launched it.
		finish();
	}

}
