/*
 * Wraps a GLSurfaceView around a NativeRenderer that also receives the camera preview view.
 * Touches are copied into the renderer's first- and second-finger fields under its touch lock, and
 * soft-keyboard and hardware-key input become keyPress and backspacePress calls. The view reports
 * itself as a text editor so an input method connects to it, and showKeyboard and hideKeyboard
 * post their work to the view's thread. Pause and resume go both to GLSurfaceView and to the
 * renderer.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * The scene's GL view: renders through NativeRenderer, hands touches and typed keys to it.
 */
public class MySurface extends GLSurfaceView {
    private NativeRenderer mRenderer;

    public MySurface(Activity activity, SurfaceView cameraPreview) {
        super(activity);
        mRenderer = new NativeRenderer(activity, cameraPreview);
        // The config chooser has to be set before setRenderer, because GLSurfaceView throws if it
        // is set afterwards.
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(mRenderer);
        // Lets requestFocus in showKeyboard give this view focus while in touch mode, so the soft
        // keyboard can attach.
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Every field is written under the renderer's touchLock, so a reader holding the same lock
        // sees one event's values together.
        synchronized (mRenderer.touchLock) {
            // The first two pointers are tracked; a lifted pointer is inactive.
            for (int i = 0; i < e.getPointerCount() && i < 2; ++i) {
                // For example, ACTION_POINTER_UP with action index 1 marks finger 1 inactive while
                // finger 0 stays active, and ACTION_UP or ACTION_CANCEL marks every tracked finger
                // inactive.
                boolean active = !(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                        || (action == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == i));
                if (i == 0) {
                    mRenderer.f0active = active;
                    mRenderer.f0touchX = (int) e.getX(i);
                    mRenderer.f0touchY = (int) e.getY(i);
                } else {
                    mRenderer.f1active = active;
                    mRenderer.f1touchX = (int) e.getX(i);
                    mRenderer.f1touchY = (int) e.getY(i);
                }
            }
            // With only one pointer the loop never reaches finger 1, so it is cleared here.
            if (e.getPointerCount() < 2) {
                mRenderer.f1active = false;
            }
        }
        return true;
    }

    /** Runs r once the next frame has been rendered. */
    public void afterFrame(Runnable r) {
        // Only one callback is held, so a second call before the next frame replaces the first.
        mRenderer.mAfterFrame = r;
    }

    // The engine asks from its own thread: the keyboard is shown and hidden on the UI thread.
    public void showKeyboard() {
        post(new Runnable() {
            public void run() {
                // Focus comes first, because the input method attaches only to the focused view.
                requestFocus();
                imm().showSoftInput(MySurface.this, 0);
            }
        });
    }

    public void hideKeyboard() {
        post(new Runnable() {
            public void run() {
                imm().hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Makes the input method treat this view as a text field and call onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // Keeps the keyboard from opening its full-screen editing area in landscape.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // With false, this is not a full editor: text reaches the renderer only through
        // commitText.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // The whole committed text, which may be several characters, goes to the renderer
                // as one keyPress.
                mRenderer.keyPress(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each character deleted before the cursor becomes one backspace, and afterLength
                // has no effect.
                for (int i = 0; i < beforeLength; ++i) {
                    mRenderer.backspacePress();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware delete becomes one backspace. Other keys with a Unicode character are typed,
        // and keys whose getUnicodeChar is 0 fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            mRenderer.backspacePress();
            return true;
        }
        int c = event.getUnicodeChar();
        if (c != 0) {
            mRenderer.keyPress(String.valueOf((char) c));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // super pauses the GL thread, and the renderer is then told separately.
        super.onPause();
        mRenderer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderer.onResume();
    }
}
