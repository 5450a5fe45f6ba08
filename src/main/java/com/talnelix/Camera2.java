/*
 * Streams 640x480 YUV frames from a front or back camera into the native processData method,
 * together with a mirror flag and a clockwise rotation worked out from the display and sensor
 * orientation. Camera work runs on a private looper thread. open() and setActivity() both call
 * tryCameraOpen, which needs the wanted-open flag and an activity, checks the camera permission,
 * then posts the open. The open passes through DeviceStateCallback, which builds the image reader
 * and capture session, then SessionStateCallback, which starts the repeating request through
 * updateSession, then ImageCallback, which hands each frame to native code. close() posts its
 * teardown to the same thread, so it stays in order with pending opens.
 */
package com.talnelix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Camera2 {
	private Context mContext = null;
	private Activity mActivity = null;
	private CameraManager mCameraManager = null;
	private CameraThread mCameraThread = null;
	private CameraDevice mCameraDevice = null;
	private CameraCaptureSession mSession = null;
	private CaptureRequest.Builder mRequestBuilder = null;
	private android.media.ImageReader mImageReader = null;
	/**
	 * Set by open() and cleared by close(); tryCameraOpen does nothing while it is false.
	 */
	private boolean mCameraShouldBeOpen = false;
	private boolean mUseFrontCamera = false;
	private boolean mMirrorFrames = false;
	private boolean mEnabled = true;
	private boolean mTorchActive = false;
	/**
	 * Allows one permission request per activity; setActivity resets it, and a refusal after that
	 * request finishes the activity.
	 */
	private boolean mTriedPermissionThisActivity = false;
	private int mCameraRotation = 0;

	
	public Camera2(Context context) {
		mContext = context;
		// The handler is created inside run(), so mHandler stays null until the thread has started
		// its looper. The constructor waits for that, so posting right after construction is safe.
		final CountDownLatch started = new CountDownLatch(1);
		mCameraThread = new CameraThread(new Runnable() {
			public void run() { started.countDown(); }
		});
		mCameraThread.start();
		try {
			started.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void open() {
		mCameraShouldBeOpen = true;
		tryCameraOpen();
	}
	
	public void setActivity(Activity a) {
		mActivity = a;
		mTriedPermissionThisActivity = false;
		tryCameraOpen();
	}
	
	public void tryCameraOpen() {
		if(!mCameraShouldBeOpen || mActivity == null)
			return;
		
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if(!mTriedPermissionThisActivity) {
				String packageName = mContext.getPackageName();
				Resources res = mContext.getResources();
				// The dialog texts are looked up by resource name at run time in the app's own
				// package.
				int title = res.getIdentifier("erCameraPermissionRequired", "string", packageName);
				int description = res.getIdentifier("erCameraPermissionDetail", "string", packageName);
				mTriedPermissionThisActivity = true;
				Intent i = new Intent(mActivity, PermissionsActivity.class);
				i.putExtra("title", res.getString(title));
				i.putExtra("description", res.getString(description));
				i.putExtra("permission", Manifest.permission.CAMERA);
				mActivity.startActivity(i);
			} else {
				// The permission screen was already shown for this activity and the camera is
				// still not granted, so the activity is closed.
				mActivity.finish();
			}
		} else {
			mCameraThread.mHandler.post(new Runnable() {
				public void run() {
					// A device or session that is still present means the camera is already open
					// or opening, so a repeated open is ignored.
					if (mSession != null || mCameraDevice != null)
						return;
					if (mCameraManager == null)
						mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

					CameraInfo camera = getCameraFacing(mUseFrontCamera ? CameraCharacteristics.LENS_FACING_FRONT	: CameraCharacteristics.LENS_FACING_BACK);
					if (camera == null) {
						Log.e("ASG", "Unable to find suitable camera");
					} else {
						int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
						int screenRotationCW = 0;
						switch (rotation) {
							case Surface.ROTATION_0: screenRotationCW = 0; break;
							case Surface.ROTATION_90: screenRotationCW = 90; break;
							case Surface.ROTATION_180: screenRotationCW = 180; break;
							case Surface.ROTATION_270: screenRotationCW = 270; break;
						}
						// Example: display ROTATION_0 gives 0, plus 90 makes 90; a back sensor at
						// 90 then gives (90 - 90 + 360) % 360 = 0, while ROTATION_90 gives (90 -
						// 180 + 360) % 360 = 270.
						screenRotationCW = (screenRotationCW + 90) % 360;
						int requiredCameraRotationCW = camera.info.get(CameraCharacteristics.SENSOR_ORIENTATION);
						// For the front lens the sensor angle is mirrored, so a sensor at 270
						// becomes 90 before the subtraction.
						if(mUseFrontCamera)
							requiredCameraRotationCW = (360 - requiredCameraRotationCW) % 360;
						mMirrorFrames = mUseFrontCamera;
						mCameraRotation = (requiredCameraRotationCW - screenRotationCW + 360) % 360;
						
						try {
							// A null handler delivers the device callbacks on the calling thread's
							// looper, which here is the camera thread.
							mCameraManager.openCamera(camera.id, new DeviceStateCallback(), null);
						} catch (CameraAccessException e) {
							Log.e("ASG", "Unable to open camera");
						}
					}
				}
			});
		}
	}

	public void close() {
		mCameraShouldBeOpen = false;
		mCameraThread.mHandler.post(new Runnable() {
			public void run() {
				// Teardown runs session, then device, then reader; each field is nulled so the
				// guard in the next open sees a closed camera.
				if (mSession != null) {
					mSession.close();
					mSession = null;
				}
				if (mCameraDevice != null) {
					mCameraDevice.close();
					mCameraDevice = null;
				}
				if (mImageReader != null) {
					mImageReader.close();
					mImageReader = null;
				}
			}
		});
	}

	private void useFrontCamera(boolean front) {
		if(mUseFrontCamera != front) {
			mUseFrontCamera = front;
			// Both steps post to the camera thread in order, so the old camera is closed before
			// the new open task runs.
			close();
			open();
		}
	}
	
	private boolean hasTorch() {
		if (mCameraManager == null)
			mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
		
		try {
			String[] list = mCameraManager.getCameraIdList();
			for (String id : list) {
				CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
				// Only the first back-facing camera in the list is checked; if none is found or
				// access fails, the result is false.
				if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
					return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				}
			}
		} catch (CameraAccessException e) {
		}
		return false;
	}
	
	private void useTorch(boolean active) {
		mTorchActive = active;
		mCameraThread.mHandler.post(new Runnable() {
			public void run() { updateSession(); }
		});
	}
	
	public void updateSession() {
		// Needs a configured session; until then a torch change is only stored in mTorchActive,
		// and it is applied when onConfigured calls this method.
		if (mSession != null && mEnabled) {
			try {
				mRequestBuilder.set(CaptureRequest.FLASH_MODE, mTorchActive ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
				mSession.setRepeatingRequest(mRequestBuilder.build(), null, null);
			} catch (CameraAccessException ex) {
				Log.e("ASG", "Unable to start camera stream");
				mSession = null;
			}
		}
	}

	boolean hasFrontCamera() {
        return getCameraFacing(CameraCharacteristics.LENS_FACING_FRONT) != null;
    }
	
	private CameraInfo getCameraFacing(int type) {
		if (mCameraManager == null)
			mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
		
		try {
			String[] list = mCameraManager.getCameraIdList();
			for (String id : list) {
				CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
				int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing != type)
					continue;
				
				// YUV_420_888 is the format that the image reader requests.
				// Lenses with no such output are skipped.
				android.util.Size[] sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888);
				if(sizes == null)
					continue;
				
				for(android.util.Size s : sizes) {
					Log.e("ASG","Camera Size: " + s.toString()); 
				}
				
				CameraInfo info = new CameraInfo();
				info.id = id;
				info.info = characteristics;
				return info;
			}
		} catch (CameraAccessException e) {
		}

		return null;
	}

	/**
	 * Implemented in native code; it receives the three planes with their row strides, only the U
	 * plane's pixel stride, and the mirror and rotation values worked out at open time.
	 */
	private native void processData(ByteBuffer imageData, int rowStride0, ByteBuffer imageU, int rowStrideU, int pixelStride, ByteBuffer imageV, int rowStrideV, boolean mirror, int rotationCW);
	
	private class CameraInfo {
		String id;
		CameraCharacteristics info;
	}

	class CameraThread extends Thread {
		public Handler mHandler = null;
		private Runnable mOnStarted = null;
		
		public CameraThread(Runnable onStarted) {
			mOnStarted = onStarted;
		}
		
		public void run() {
			// The looper must exist before the Handler is created, since a Handler binds to the
			// current thread's looper.
			Looper.prepare();
			mHandler = new Handler();
			if(mOnStarted != null)
				mOnStarted.run();
			// Blocks for the life of the thread, running each posted task in order.
			Looper.loop();
		}
	}
	
	class DeviceStateCallback extends CameraDevice.StateCallback {
		public void onOpened(CameraDevice camera) {
			try {
				mCameraDevice = camera;
				// At most two images can be held at once, so frames must be closed to free a slot.
				mImageReader = android.media.ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
				mImageReader.setOnImageAvailableListener(new ImageCallback(), null);
				mRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				List<Surface> list = new ArrayList<Surface>();
				list.add(mImageReader.getSurface());
				mRequestBuilder.addTarget(list.get(0));
				// Session callbacks also arrive on this thread's looper, because the handler is
				// null.
				camera.createCaptureSession(list, new SessionStateCallback(), null);
			} catch(CameraAccessException ex) {
				Log.e("ASG","Unable to create camera session");
				mCameraDevice = null;
			}
		}
		// A lost or failed device is closed and forgotten, so a later open is not blocked.
		public void onDisconnected(CameraDevice camera) { onError(camera, 0); }
		public void onError(CameraDevice camera, int error) {
			camera.close();
			mSession = null;
			mCameraDevice = null;
		}
	}
	
	class ImageCallback implements android.media.ImageReader.OnImageAvailableListener {
		public void onImageAvailable(android.media.ImageReader reader) {
			// Takes the newest frame and drops older queued ones, so slow native processing skips
			// frames instead of falling behind.
			Image img = reader.acquireLatestImage();
			if(img == null)
				return;
			
			Image.Plane[] planes = img.getPlanes();
			if(planes == null || planes.length != 3)
				return;
			
			ByteBuffer y = planes[0].getBuffer();
			int ystride = planes[0].getRowStride();
			
			ByteBuffer u = planes[1].getBuffer();
			int ustride = planes[1].getRowStride();
			int upstride = planes[1].getPixelStride();
			
			ByteBuffer v = planes[2].getBuffer();
			int vstride = planes[2].getRowStride();
	
			// The mirror and rotation fields are read here on the camera thread, where the task
			// posted by tryCameraOpen wrote them.
			processData(y, ystride, u, ustride, upstride, v, vstride, mMirrorFrames, mCameraRotation);
			
			// Closing hands the buffer back so the reader can fill it again.
			img.close();
		}
	}
	
	class SessionStateCallback extends CameraCaptureSession.StateCallback {
		public void onConfigured(CameraCaptureSession session) {
			// Stored before updateSession is called, so that method's null check passes.
			mSession = session;
			updateSession();
		}
	
		public void onConfigureFailed(CameraCaptureSession session) {
			mSession = null;
		}
	}
}
