/*
 * Stand-in for the studio engine's native library ("fusion"), which Globals.loadLibraries()
 * loads. The engine is not part of this project; this library holds the natives the Java
 * classes declare, so they can be called.
 */
#include <jni.h>
