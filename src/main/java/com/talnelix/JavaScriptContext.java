package com.talnelix;

import android.app.Activity;

/**
 * The Activity that the engine's scripts run against; SceneGraph hands one to the engine.
 */
public class JavaScriptContext {
    private Activity mActivity;

    /**
     * Holds the Activity for as long as this object lives.
     */
    public JavaScriptContext(Activity activity) {
        mActivity = activity;
    }
}
