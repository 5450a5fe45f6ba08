/*
 * Stand-in for the DMS audio watermark detector ("DMSAudioWatermark"), which
 * com.talbemex.dms.audioreader.DMSIAudioNative loads. The real detector is not part of this
 * project. This one finds a plain marker in the PCM bytes it receives: the ASCII text
 * "DMS:<payload>" where the payload is 1..32 characters of [0-9A-Za-z_-] ended by any other byte.
 * A marker may span buffers. For each buffer it calls back DMSIAudioNative.parseResultString
 * with a JSON array: one detect=1 entry per marker found, or one detect=0 entry.
 * While idle (nativeSetIdle) it scans nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE 16000
#define MAX_PAYLOAD 32
#define CARRY 40 /* longer than "DMS:" + MAX_PAYLOAD + terminator */

typedef struct {
    int idle;
    int diagnostics;
    long long sample_index;
    int carry_len;
    unsigned char carry[CARRY];
} Detector;

static int payload_char(unsigned char c)
{
    return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-';
}

JNIEXPORT jlong JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeInitialize(JNIEnv *env, jobject thiz)
{
    return (jlong)(size_t)calloc(1, sizeof(Detector));
}

JNIEXPORT void JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeDeinitialize(JNIEnv *env, jobject thiz, jlong handle)
{
    free((Detector *)(size_t)handle);
}

JNIEXPORT void JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeReset(JNIEnv *env, jobject thiz, jlong handle)
{
    ((Detector *)(size_t)handle)->carry_len = 0;
}

JNIEXPORT void JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeSetIdle(JNIEnv *env, jobject thiz, jlong handle, jint idle)
{
    ((Detector *)(size_t)handle)->idle = idle;
}

JNIEXPORT void JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeEnableDiagnostics(JNIEnv *env, jobject thiz, jlong handle)
{
    ((Detector *)(size_t)handle)->diagnostics = 1;
}

/* Appends one result object to json. */
static void add_result(char *json, Detector *d, const char *payload, int size)
{
    sprintf(json + strlen(json), "%s{\"detect\":%d,\"cpm_path\":\"%s\",\"idle\":%d,\"sample_index\":%lld,"
            "\"sample_rate\":%d,\"input_array_size\":%d}", json[1] ? "," : "", payload ? 1 : 0,
            payload ? payload : "", d->idle, d->sample_index, SAMPLE_RATE, size);
}

JNIEXPORT void JNICALL Java_com_talbemex_dms_audioreader_DMSIAudioNative_nativeReceiveData(JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint size)
{
    Detector *d = (Detector *)(size_t)handle;
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, buffer);
    unsigned char *scan = malloc(d->carry_len + size);
    char *json = malloc(4096 + (size / 5 + 1) * 160);
    int len = 0, keep = 0, i = 0;

    memcpy(scan, d->carry, d->carry_len);
    memcpy(scan + d->carry_len, data, size);
    len = d->carry_len + size;
    d->sample_index += size / 2;
    strcpy(json, "[");
    keep = len > CARRY ? len - CARRY : 0;
    while (!d->idle && i + 4 <= len) {
        int n = 0;
        if (memcmp(scan + i, "DMS:", 4) != 0) {
            i++;
            continue;
        }
        while (i + 4 + n < len && n <= MAX_PAYLOAD && payload_char(scan[i + 4 + n]))
            n++;
        if (i + 4 + n == len) { /* may go on in the next buffer */
            keep = i < keep ? i : keep;
            break;
        }
        if (n > 0 && n <= MAX_PAYLOAD) {
            char payload[MAX_PAYLOAD + 1];
            memcpy(payload, scan + i + 4, n);
            payload[n] = 0;
            add_result(json, d, payload, size);
        }
        i += 4 + n;
        keep = i > keep ? i : keep;
    }
    if (d->idle)
        keep = len;
    d->carry_len = len - keep;
    memcpy(d->carry, scan + keep, d->carry_len);
    if (json[1] == 0)
        add_result(json, d, NULL, size);
    strcat(json, "]");
    if (d->diagnostics)
        fprintf(stderr, "DMSAudioWatermark: %s\n", json);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID parse = (*env)->GetMethodID(env, cls, "parseResultString", "(Ljava/lang/String;)V");
    jstring str = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, thiz, parse, str);
    (*env)->DeleteLocalRef(env, str);
    (*env)->DeleteLocalRef(env, cls);
    free(json);
    free(scan);
}
