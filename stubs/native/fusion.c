/*
 * Stand-in for the studio engine's native library ("fusion"), which Globals.loadLibraries()
 * loads. The engine is not part of this project: each native the Java classes declare only
 * reports its call to com.cydevan.fusion.EngineCalls, which prints and keeps it.
 */
#include <jni.h>

/* Hands "call" to EngineCalls.called(String). */
static void record(JNIEnv *env, const char *call)
{
    jclass calls = (*env)->FindClass(env, "com/cydevan/fusion/EngineCalls");
    jmethodID called = (*env)->GetStaticMethodID(env, calls, "called", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, calls, called, (*env)->NewStringUTF(env, call));
}
