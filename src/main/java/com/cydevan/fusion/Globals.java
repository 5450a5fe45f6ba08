package com.cydevan.fusion;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the runtime's classes share: the game activity, the root view group they add their views
 * to, the engine's (GL) thread and the listeners of the activity's lifecycle. The game activity
 * sets them in its onCreate.
 */
public class Globals
{
    private static Activity sm_activity;
    private static ViewGroup sm_rootViewGroup;
    private static Handler sm_glThreadHandler;
    private static boolean sm_librariesLoaded = false;
    /**
     * Copy-on-write, so the activity can iterate while listeners register; each loop sees a
     * snapshot.
     */
    private static final List<IActivityListener> sm_activityListeners = new CopyOnWriteArrayList<IActivityListener>();

    /**
     * Replaces all three values each time, so a later activity's onCreate overwrites the earlier
     * one's.
     */
    public static void setActivity(Activity activity, ViewGroup rootViewGroup, Handler glThreadHandler)
    {
        sm_activity = activity;
        sm_rootViewGroup = rootViewGroup;
        sm_glThreadHandler = glThreadHandler;
    }

    public static Activity getActivity()
    {
        return sm_activity;
    }

    public static ViewGroup getRootViewGroup()
    {
        return sm_rootViewGroup;
    }

    /** Runs the task on the engine's thread; with no engine thread yet, on the caller's. */
    public static void runOnGLThread(Runnable task)
    {
        if (sm_glThreadHandler != null)
        {
            // post returns at once, and the task runs later in queue order.
            sm_glThreadHandler.post(task);
        }
        else
        {
            task.run();
        }
    }

    public static void registerActivityListener(IActivityListener listener)
    {
        sm_activityListeners.add(listener);
    }

    public static List<IActivityListener> getActivityListeners()
    {
        return sm_activityListeners;
    }

    /** Loads the engine's native library once; the push service may call it before any activity. */
    public static synchronized void loadLibraries()
    {
        // synchronized, so two threads calling at the same moment cannot both load the library.
        if (!sm_librariesLoaded)
        {
            System.loadLibrary("fusion");
            sm_librariesLoaded = true;
        }
    }
}
