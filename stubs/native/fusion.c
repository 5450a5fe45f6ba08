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

/* Push (RemoteNotificationsClientWrapper) and the sharing view (SocialSharingViewWrapper). */
#include <stdio.h>
#include <string.h>

#define CALL_SIZE 8192

static void call_add(char *call, const char *text)
{
    strncat(call, text, CALL_SIZE - strlen(call) - 1);
}

static void call_add_string(JNIEnv *env, char *call, jstring s)
{
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    call_add(call, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Adds ", [a, b]". */
static void call_add_strings(JNIEnv *env, char *call, jobjectArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    call_add(call, ", [");
    for (jsize i = 0; i < n; i++) {
        if (i) call_add(call, ", ");
        call_add_string(env, call, (jstring)(*env)->GetObjectArrayElement(env, a, i));
    }
    call_add(call, "]");
}

JNIEXPORT void JNICALL Java_com_cydevan_fusion_RemoteNotificationsClientWrapper_onRegistrationIDReceived(JNIEnv *env, jclass cls, jstring id)
{
    char call[CALL_SIZE] = "onRegistrationIDReceived(";
    call_add_string(env, call, id);
    call_add(call, ")");
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_fusion_RemoteNotificationsClientWrapper_onMessageReceived(JNIEnv *env, jclass cls, jstring payload)
{
    char call[CALL_SIZE] = "onMessageReceived(";
    call_add_string(env, call, payload);
    call_add(call, ")");
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_socialnetwork_SocialSharingViewWrapper_onSharingViewStartSharing(JNIEnv *env, jobject self, jlong handle)
{
    char call[CALL_SIZE];
    snprintf(call, CALL_SIZE, "onSharingViewStartSharing(%lld)", (long long)handle);
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_socialnetwork_SocialSharingViewWrapper_onSharingViewShared(JNIEnv *env, jobject self, jlong handle, jobjectArray serviceNames, jobjectArray sharedPostIds)
{
    char call[CALL_SIZE];
    snprintf(call, CALL_SIZE, "onSharingViewShared(%lld", (long long)handle);
    call_add_strings(env, call, serviceNames);
    call_add_strings(env, call, sharedPostIds);
    call_add(call, ")");
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_socialnetwork_SocialSharingViewWrapper_onSharingViewClosed(JNIEnv *env, jobject self, jlong handle, jint numOfServices, jobjectArray serviceNames)
{
    char call[CALL_SIZE];
    snprintf(call, CALL_SIZE, "onSharingViewClosed(%lld, %d", (long long)handle, (int)numOfServices);
    call_add_strings(env, call, serviceNames);
    call_add(call, ")");
    record(env, call);
}

/* Ads (AdsSdkListener): the events of the engine's ad placement "handle"; "args" follow it. */
static void record_ad(JNIEnv *env, const char *event, jlong handle, const char *args)
{
    char call[CALL_SIZE];
    snprintf(call, CALL_SIZE, "%s(%lld%s)", event, (long long)handle, args);
    record(env, call);
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_ads_AdsSdkListener_onNativeAdReady(JNIEnv *env, jobject self, jlong handle, jboolean ready)
{
    record_ad(env, "onNativeAdReady", handle, ready ? ", true" : ", false");
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_ads_AdsSdkListener_onNativeAdShown(JNIEnv *env, jobject self, jlong handle)
{
    record_ad(env, "onNativeAdShown", handle, "");
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_ads_AdsSdkListener_onNativeAdHidden(JNIEnv *env, jobject self, jlong handle, jboolean shown)
{
    record_ad(env, "onNativeAdHidden", handle, shown ? ", true" : ", false");
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_ads_AdsSdkListener_onNativeClick(JNIEnv *env, jobject self, jlong handle)
{
    record_ad(env, "onNativeClick", handle, "");
}

JNIEXPORT void JNICALL Java_com_cydevan_rcs_ads_AdsSdkListener_onNativeAdSizeChanged(JNIEnv *env, jobject self, jlong handle, jint width, jint height)
{
    char size[32];
    snprintf(size, sizeof size, ", %d, %d", (int)width, (int)height);
    record_ad(env, "onNativeAdSizeChanged", handle, size);
}
