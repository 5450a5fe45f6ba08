/*
 * Runs a camera preview whose lifecycle follows the preview surface, and hands each frame,
 * together with the camera index and rotation, to native methods. surfaceCreated opens the chosen
 * camera and computes the rotation, surfaceChanged configures size, scene, flash and frame rate,
 * queues two callback buffers and starts the preview, and surfaceDestroyed releases the camera.
 * updateSession closes and, when enabled, reopens; switching cameras and enable() both go through
 * it on the UI thread. Each frame buffer goes back to the camera after the native call so the two
 * buffers keep cycling. Focus uses continuous picture mode where available, otherwise an autofocus
 * request repeated every 1.5 seconds. If configuration throws, a dialog offers to email support
 * and then finishes the activity.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/*
 * Streams front and back camera preview frames to native code and
 * provides auto focus.
 */
public class FroyoCamera implements SurfaceHolder.Callback, PreviewCallback, AutoFocusCallback {

	
	private Camera mCamera = null;
	private Parameters mParameters = null;
	
	private Activity mActivity = null;
	boolean mSurfaceCreated = false;
	/**
	 * Camera index: 0 or 1, and 1 is reported to native code as the front camera.
	 */
	int mCurrentCamera = 0;
	/**
	 * Computed in open(); native code expects 0 or 180.
	 */
	int mCurrentCameraRotation = 0;
	private static final int BUFFER_NUM = 2;
	/**
	 * Two preview buffers, sized in startPreview to match the chosen preview size.
	 */
	byte[][] mBuffer;
	
	SurfaceView mCameraPreview;
	
	int mMeteringAreas = 0;
	
	boolean mCanFocus = false;
	boolean mIsFocussing = false;
	boolean mCanPictureFocus = false;
	boolean mCanVideoFocus = false;
	/**
	 * True while the autofocus loop should keep re-arming; close() and doFocusIntensive(false)
	 * clear it.
	 */
	boolean mIntensiveFocus = false;
	
	boolean mFlashSupported = false;
	boolean mFlashOn = false;

	boolean mEnabled = true;


	public FroyoCamera(Activity activity, SurfaceView cameraPreview) {
		mActivity = activity;
		mCameraPreview = cameraPreview;
		mCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Surface callbacks drive open(), startPreview() and close().
		mCameraPreview.getHolder().addCallback(this);
	}
	
	@SuppressLint("NewApi")
	public boolean supportsFrontCamera() {
		// The multi-camera API exists from Gingerbread on; a second camera means index 1 can be
		// opened.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > 1;
	}
		
	public void updateSession() {
		// Closing first lets open() pick up a changed mCurrentCamera.
		close();
		if (mEnabled) open();
	}
	
	public void useFrontCamera(final boolean frontCamera) {
		// Posted to the UI thread, where the camera is opened and closed.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (supportsFrontCamera()) {
					int newCamera = frontCamera ? 1 : 0; 
					if (newCamera != mCurrentCamera) {
						mCurrentCamera = newCamera;
						updateSession();
					}					
				}
			}
		});
	}
	
	public void enable(final boolean enable) {
		// The flag changes on the caller's thread at once, and repeated calls with the same value
		// post nothing.
		if (mEnabled == enable) return;
		
		mEnabled = enable;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSession();
			}
		});
	}
	
	public boolean isFrontCamera() {
		return (mCurrentCamera == 1);
	}
	
	@SuppressLint("NewApi")
	void open() {
		// Needs a live surface and no open camera; otherwise only the visibility changes below.
		if (mSurfaceCreated && mCamera == null) {

			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Another app may hold the camera: it then stays closed, and a preview start
				// shows the unsupported-camera dialog.
				try {
					mCamera = Camera.open(mCurrentCamera);
				} catch (RuntimeException e) {
					Log.e("ASG", "Unable to open camera");
					return;
				}
				
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCurrentCamera, info);
				
				int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
				int degrees = 0;
				switch (rotation) {
					case Surface.ROTATION_0: degrees = 0; 		break;
					case Surface.ROTATION_90: degrees = 90; 	break;
					case Surface.ROTATION_180: degrees = 180; 	break;
					case Surface.ROTATION_270: degrees = 270; 	break;
				}
				// Example: display ROTATION_0 gives degrees 90; a back camera at 90 gives
				// (90-90+360)%360 = 0, a front camera at 270 mirrors to 90 and also gives 0;
				// display ROTATION_180 gives 270 and a back camera at 90 gives 180.
				degrees = (degrees + 90) % 360;
				
				// The native code can only deal with a rotation of 0 (portrait) and 180 (upsidedown)
				int mirroredOrientation = info.orientation;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mirroredOrientation = (360 - mirroredOrientation) % 360;  // compensate the mirror
				}
				int result = (mirroredOrientation - degrees + 360) % 360;
				
				mCurrentCameraRotation = result;
				
				Log.i("ASG","Screen rotation: " + degrees
						+ ", Camera orientation raw: " + info.orientation
						+ ", Camera orientation with mirror: " + mirroredOrientation
						+ ", Computed rotation: " + result);
				
				if( result != 0  && result != 180)
					Log.e("ASG","Unexpected camera rotation of " + result + ", should be 0 or 180");
			} else {
				// Before Gingerbread the default camera opens and the rotation keeps its earlier
				// value.
				mCamera = Camera.open();
			}
			
			try {
				// On IOException the camera stays open without a display.
				mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mCameraPreview.setVisibility(SurfaceView.VISIBLE);
	}
	
	void openIfNecessary() {
		// The native side is opened before the camera session starts.
		nativeOpen();
		updateSession();
	}
	
	void closeAll() {
		nativeClose();
		close();
	}
	
	void close() {
		mIntensiveFocus = false;
		if (mCamera != null) {
			// Preview is stopped before release so no further frame callbacks arrive.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		mIsFocussing = false;
		
		mParameters = null;
		
		mCameraPreview.setVisibility(SurfaceView.INVISIBLE);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		processData(data, mCurrentCamera == 1, mCurrentCameraRotation);
		// Returns the buffer to the queue; without it the camera would run out of its two buffers
		// and stop delivering frames.
		camera.addCallbackBuffer(data);
	}
	
	@SuppressLint("InlinedApi")
	public void doFocusIntensive(boolean on) { 
		
		if (mCamera != null) {
			
			if (on) {
				
				
				// Continuous picture mode focuses by itself, so no autofocus loop is started.
				if (mCanPictureFocus) {
					mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					mCamera.setParameters(mParameters);
				} else if (mCanFocus) {
							
				
					mIntensiveFocus = true;
				
					// mIsFocussing keeps a second request from starting while one is pending.
					if (!mIsFocussing) {
						mIsFocussing = true;
						mCamera.autoFocus(this);
					}
				}
			} else {
				
				// Turning off switches to continuous video where supported; otherwise only the
				// loop stops and the mode stays.
				if (mCanVideoFocus) {
					mIntensiveFocus = false;
					mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					mCamera.setParameters(mParameters);
				} else {
					mIntensiveFocus = false;
				}
			}
		}
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		mIsFocussing = false;
		
		
		if (mIntensiveFocus) {		
			Handler handler = new Handler(Looper.getMainLooper());
			
			// The flag is checked again when this runs, so a close() or switch-off during the 1500
			// ms delay stops the loop.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {									
					if (mIntensiveFocus) {
						mIsFocussing = true;
						mCamera.autoFocus(FroyoCamera.this);
					}
					
				}
			}, 1500);
			
		}
	}
	
	public void setCameraPointOfInterest(float x, float y) {
		
	}
	
	public boolean supportsTorch() {
		return false;
	}
	
	public void setTorchActive(boolean active){
		
	}

	
	private native void processData(byte[] data, boolean isFrontCamera, int cameraRotation);
	private native void nativeOpen();
	private native void nativeClose();
	private native void setCameraDimensions(int width, int height);

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every surface change reconfigures and restarts the preview; if open() left no camera,
		// the resulting exception shows the dialog.
		this.startPreview();
		
	}
	
	@SuppressLint("NewApi")
	private void startPreview() {
		try {
			mParameters = mCamera.getParameters();
			List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
			boolean setPreviewSize640x480 = false;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Camera.Size equality compares width and height.
				setPreviewSize640x480= previewSizes.contains(mCamera.new Size(640, 480));
								
				mMeteringAreas = mParameters.getMaxNumMeteringAreas();
			}
			
			// 640x480 is chosen when it is listed on Ice Cream Sandwich or later, or whenever
			// 320x240 is missing; otherwise 320x240.
			if (!previewSizes.contains(mCamera.new Size(320, 240))) setPreviewSize640x480 = true;
			
			
			// Preview frames take one and a half bytes per pixel
			if (setPreviewSize640x480) {
				mParameters.setPreviewSize(640, 480);
				setCameraDimensions(640, 480);
				// 640*480*3/2 = 460800 bytes per buffer; for 320x240 it is 115200.
				mBuffer = new byte[BUFFER_NUM][640 * 480 * 3 / 2];	
			} else {				
				mParameters.setPreviewSize(320, 240);
				setCameraDimensions(320, 240);
				mBuffer = new byte[BUFFER_NUM][320 * 240 * 3 / 2];
			}
			
			boolean setExposure = false;
			List<String> sceneModes = mParameters.getSupportedSceneModes();
			if (sceneModes != null) {
				String bestSceneMode = "";
				// The last matching entry in list order wins between action and sports.
				for (int i = 0; i < sceneModes.size(); ++i) {
					if (sceneModes.get(i).equals(Camera.Parameters.SCENE_MODE_ACTION)) {
						bestSceneMode = Camera.Parameters.SCENE_MODE_ACTION; 
					} else if (sceneModes.get(i).equals(Camera.Parameters.SCENE_MODE_SPORTS)) {
						bestSceneMode = Camera.Parameters.SCENE_MODE_SPORTS;
					}
				}
				
				if (bestSceneMode.length() > 0) {
					mParameters.setSceneMode(bestSceneMode);
				} else {
					setExposure = true;
				}
			} else {
				setExposure = true;
			}
			
			if (setExposure) {
				mParameters.getMaxExposureCompensation();
				mParameters.getMinExposureCompensation();
			}
			
			List<String> flashModes = mParameters.getSupportedFlashModes();
			if (flashModes != null) {
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) mFlashSupported = true;
				// Flash is forced off where possible; mFlashSupported is only recorded.
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (Build.MODEL.compareTo("Nexus 4") == 0) mParameters.setRecordingHint(true);
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				List<int[]> fpsRanges = mParameters.getSupportedPreviewFpsRange();
				
				// Uses the last range the camera lists; for [[15000,15000],[15000,30000]] that is
				// 15000 to 30000.
				int lastIndex = fpsRanges.size() - 1;
				
				int minFps = fpsRanges.get(lastIndex)[0];
				int maxFps = fpsRanges.get(lastIndex)[1];
				
				mParameters.setPreviewFpsRange(minFps, maxFps);
			}

			// Parameters are applied before buffers are queued and the preview starts.
			mCamera.setParameters(mParameters);
			
			for (int i = 0; i < mBuffer.length; ++i) {
				mCamera.addCallbackBuffer(mBuffer[i]);
			}

			
			// In buffered mode frames arrive only while a queued buffer is free.
			mCamera.setPreviewCallbackWithBuffer(this);
			
			
			mCamera.startPreview();
			
			List<String> focusModes = mParameters.getSupportedFocusModes();
			
			// Focus abilities are recomputed on each preview start.
			mCanFocus = mCanPictureFocus = mCanVideoFocus = false;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {				
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) mCanPictureFocus = true;
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) mCanVideoFocus = true;
			}
			
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) mCanFocus = true;
			mIsFocussing = false;
			doFocusIntensive(true);

		} catch (final Exception exception) {
			
			// Any exception during setup, including a camera that failed to open, ends up here.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("Unsupported Camera");
			String message = "It looks like we can't access the camera :-( It would be great if you could email support and tell us the make and model of your device.";			
			builder.setMessage(message);
			builder.setPositiveButton("Email Support", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/html");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
					String emailMessage ="My device is: " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n";
					String s = exception.getLocalizedMessage();
					if (s != null) emailMessage += "The error was:\n" + s;
					i.putExtra(Intent.EXTRA_TEXT, emailMessage);
					i.putExtra(Intent.EXTRA_SUBJECT, "Unsupported Camera");
					mActivity.startActivity(i);
					mActivity.finish();
				}
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					mActivity.finish();					
				}
			});
			
			builder.show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		open();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first so no open() runs until a new surface exists.
		mSurfaceCreated = false;
		close();		
	}

}
