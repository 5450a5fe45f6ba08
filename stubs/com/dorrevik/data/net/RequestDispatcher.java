/*
 * Stand-in for the pay SDK's request queue (com.dorrevik.data.net.RequestDispatcher): one Volley
 * queue per application.
 */
package com.dorrevik.data.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestDispatcher {
    private static Context s_context;
    private static RequestQueue s_queue;

    public static synchronized void enqueue(Context context, Request<?> request) {
        Context app = context.getApplicationContext();
        if (s_queue == null || s_context != app) {
            if (s_queue != null) {
                s_queue.stop();
            }
            s_context = app;
            s_queue = Volley.newRequestQueue(app);
        }
        s_queue.add(request);
    }
}
