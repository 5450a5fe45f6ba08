/*
 * Part of the AR scene-graph engine's stand-in (stubs/native/scenegraph.c and its two companion
 * libraries): each call that reaches the engine's natives is printed and kept here as
 * "name(arg, ...)", so a run can see what the engine was told.
 */
package com.talnelix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineCalls {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void called(String call) {
        System.out.println("scenegraph: " + call);
        calls.add(call);
    }
}
