/*
 * Stand-in for the install and event tracking service (com.adjust.sdk.Adjust). No tracking
 * server is reached: what the service would send (the start, sessions, events) is printed and
 * kept in `sent`, one line each. As the service does, it drops events and sessions until
 * onCreate has started it.
 */
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<String> sent = new CopyOnWriteArrayList<String>();

    private static AdjustConfig sm_config = null;

    public static void onCreate(AdjustConfig config) {
        sm_config = config;
        send("start " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        send("session start");
    }

    public static void onPause() {
        send("session end");
    }

    public static void trackEvent(AdjustEvent event) {
        send(event.revenue == null ? "event " + event.token : "event " + event.token + " " + event.revenue);
    }

    private static void send(String what) {
        if (sm_config == null) {
            System.out.println("Adjust: not started, dropped: " + what);
        } else {
            if (sm_config.logLevel == LogLevel.VERBOSE) System.out.println("Adjust: " + what);
            sent.add(what);
        }
    }
}
