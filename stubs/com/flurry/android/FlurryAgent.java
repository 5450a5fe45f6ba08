/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): sends nothing, only
 * keeps whether a session is under way.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean s_logEnabled;
    private static int s_sessions;

    public static void setLogEnabled(boolean enabled) {
        s_logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (s_logEnabled) {
            Log.d("FlurryAgent", "init " + apiKey);
        }
    }

    public static synchronized void onStartSession(Context context) {
        s_sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (s_sessions > 0) {
            s_sessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return s_sessions > 0;
    }
}
