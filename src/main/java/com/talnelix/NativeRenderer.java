/*
 * A GLSurfaceView renderer that forwards text input, two-finger touch state and lifecycle events
 * to native code. Key and backspace presses are queued under a lock on the queue by keyPress and
 * backspacePress, and the queue is drained on the render thread at the start of each onDrawFrame,
 * before nativeRender draws the frame. The public touch fields are read as they stand on every
 * frame. mAfterFrame is a one-shot callback run after a frame is drawn. onPause and onResume close
 * and reopen the optional camera before the matching native calls.
 */
package com.talnelix;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class NativeRenderer implements GLSurfaceView.Renderer {
    /**
     * Pending input in arrival order; a null entry stands for a backspace. All access synchronizes
     * on the list itself.
     */
    private ArrayList<String> keyPresses = new ArrayList<String>();
    public Object touchLock = new Object();

    /**
     * Passed unchanged to nativeRender on every frame; -1 until a touch is stored.
     */
    public int f0touchX = -1;
    public int f0touchY = -1;

    public int f1touchX = -1;
    public int f1touchY = -1;

    /**
     * Flags sent with the coordinates so native code can tell a live finger from stale positions.
     */
    public boolean f0active = false;
    public boolean f1active = false;

    private FroyoCamera mCamera = null;

    /**
     * Set by callers; run once after the first full frame drawn after it was set, then cleared.
     */
    public Runnable mAfterFrame = null;

    public NativeRenderer(Activity activity, SurfaceView froyoPreview) {
        // For API levels 5, 6 and 7, mCamera stays null, so onPause and onResume skip all camera
        // calls.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR |
                Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1 |
                Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            // On Android v2.0, v2.0.1 and v2.1 the camera is never used.
        } else {
            // A null preview also leaves mCamera null.
            if (froyoPreview != null) {
                mCamera = new FroyoCamera(activity, froyoPreview);
            }
        }
    }

    public void keyPress(String key) {
        synchronized (keyPresses) {
            keyPresses.add(key);
        }
    }

    public void backspacePress() {
        synchronized (keyPresses) {
            // The null marker is decoded by processPresses into nativeBackspacePress.
            keyPresses.add(null);
        }
    }

    /**
     * Replays the queue in order, so "a", null, "b" becomes key a, backspace, key b. The native
     * calls run while the lock is held, so keyPress callers wait until the drain finishes.
     */
    public void processPresses() {
        synchronized (keyPresses) {
            int pressCount = keyPresses.size();

            for (int i = 0; i < pressCount; ++i) {
                if (keyPresses.get(i) == null) {
                    nativeBackspacePress();
                } else {
                    nativeKeyPress(keyPresses.get(i));
                }
            }
            // Emptying the list under the same lock forwards each press once, with none lost
            // between the loop and the clear.
            keyPresses.clear();
        }
    }

    // Generate a 64-bit UID
	public long generateUid() {
		// Elapsed time goes into the upper 32 bits and the low 32 bits of wall-clock millis are
		// added on. An elapsedRealtime of 2 gives 2 << 32 = 8589934592 before the addition.
		long value = (~0L & SystemClock.elapsedRealtime());
		value = (value << 32) + (0xFFFFFFFFL & System.currentTimeMillis());

		return value;
	}

    @Override public void onDrawFrame(GL10 gl) {
        // Sampled before rendering, so a callback set while this frame is drawn waits until the
        // next frame has been rendered.
        boolean requestedAfterFrame = mAfterFrame != null;

        processPresses();
        
        nativeRender(f0active, f0touchX, f0touchY, f1active, f1touchX, f1touchY);

        // mAfterFrame is a process that should run immediate after the next frame is rendered.
        if (requestedAfterFrame && mAfterFrame != null) {
            mAfterFrame.run();
            // Cleared after running so it fires once.
            mAfterFrame = null;
        }
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @Override public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        nativeSurfaceCreated();
    }

    /**
     * The camera is released before native pause; onResume reopens it before native resume.
     */
    public void onPause() {
        if (mCamera != null) {
            mCamera.closeAll();
        }

        nativeOnPause();
    }

    public void onResume() {
        if (mCamera != null) {
            mCamera.openIfNecessary();
        }

        nativeOnResume();
    }

    private static native void nativeKeyPress(String name);
    private static native void nativeBackspacePress();

    private static native void nativeResize(int w, int h);
    private static native void nativeSurfaceCreated();
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeRender(
        boolean f0active, int f0touchX, int f0touchY,
        boolean f1active, int f1touchX, int f1touchY
    );
}
