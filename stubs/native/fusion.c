/*
 * Stand-in for the studio engine's native library ("fusion"), which Globals.loadLibraries()
 * loads. The engine is not part of this project: each native the Java classes declare only
 * reports its call to com.cydevan.fusion.EngineCalls, which prints and keeps it.
 */
#include <jni.h>
#include <stdio.h>

/* Hands "call" to EngineCalls.called(String). */
static void record(JNIEnv *env, const char *call)
{
    jclass calls = (*env)->FindClass(env, "com/cydevan/fusion/EngineCalls");
    jmethodID called = (*env)->GetStaticMethodID(env, calls, "called", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, calls, called, (*env)->NewStringUTF(env, call));
}

/* AgeGenderQuery: the user's answer to the engine's query "handle". */
JNIEXPORT void JNICALL Java_com_cydevan_rcs_AgeGenderQuery_onNativeCancel(JNIEnv *env, jobject query, jlong handle)
{
    char call[64];
    snprintf(call, sizeof call, "onNativeCancel(%lld)", (long long) handle);
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_AgeGenderQuery_onNativeCompleted(JNIEnv *env, jobject query, jlong handle, jint age, jstring dateOfBirth, jstring gender)
{
    const char *date = (*env)->GetStringUTFChars(env, dateOfBirth, NULL);
    const char *sex = (*env)->GetStringUTFChars(env, gender, NULL);
    char call[256];
    snprintf(call, sizeof call, "onNativeCompleted(%lld, %d, %s, %s)", (long long) handle, (int) age, date, sex);
    (*env)->ReleaseStringUTFChars(env, dateOfBirth, date);
    (*env)->ReleaseStringUTFChars(env, gender, sex);
    record(env, call);
}
