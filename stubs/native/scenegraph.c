/*
 * Stand-in for the AR scene-graph engine (libscenegraph), a native renderer that is not part of
 * this project. Each native the com.talnelix classes declare reports its call to
 * com.talnelix.EngineCalls (printed and kept) and returns a neutral value. The two word-regex
 * natives return Base64 of a pattern that matches nothing. The package natives keep a real record
 * of installed packages: <packagesDir>/<name>.pkg holds the package file and
 * <packagesDir>/packages.list one "name version" line per installed package.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void rec(JNIEnv *env, const char *fmt, ...)
{
    char call[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(call, sizeof call, fmt, ap);
    va_end(ap);
    jclass calls = (*env)->FindClass(env, "com/talnelix/EngineCalls");
    jmethodID called = (*env)->GetStaticMethodID(env, calls, "called", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, calls, called, (*env)->NewStringUTF(env, call));
}

/* A Java string as C text, in one of a few per-thread buffers (enough for one call's args). */
static const char *s(JNIEnv *env, jstring js)
{
    static __thread char bufs[8][1024];
    static __thread int next;
    if (js == NULL) return "null";
    char *buf = bufs[next++ % 8];
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    snprintf(buf, sizeof bufs[0], "%s", c);
    (*env)->ReleaseStringUTFChars(env, js, c);
    return buf;
}

#define J(cls, name) JNIEXPORT void JNICALL Java_com_talnelix_##cls##_##name
#define V0(cls, name) J(cls, name)(JNIEnv *e, jobject o) { rec(e, #name "()"); }
#define VS(cls, name) J(cls, name)(JNIEnv *e, jobject o, jstring a) { rec(e, #name "(%s)", s(e, a)); }

/* com.talnelix.SceneGraph */
VS(SceneGraph, setHostAppData)
JNIEXPORT jint JNICALL Java_com_talnelix_SceneGraph_nativeGetSceneGraphApiVersion(JNIEnv *e, jclass c)
{
    rec(e, "nativeGetSceneGraphApiVersion()");
    return 0;
}
J(SceneGraph, initWithoutContext)(JNIEnv *e, jclass c, jstring pkgs, jstring fonts, jstring files,
        jstring locale, jstring lang, jstring name, jobject ctx, jboolean camera2)
{
    rec(e, "initWithoutContext(%s, %s, %s, %s, %d)", s(e, pkgs), s(e, locale), s(e, lang), s(e, name), camera2);
}

/* com.talnelix.AndroidSceneGraph.SceneGraph (the fragment) */
J(AndroidSceneGraph_SceneGraph, nativePerformEditText)(JNIEnv *e, jclass c, jstring text, jboolean cancelled)
{
    rec(e, "nativePerformEditText(%s, %d)", s(e, text), cancelled);
}
V0(AndroidSceneGraph_SceneGraph, nativePerformUpdateToolbar)
JNIEXPORT jstring JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeGetPartWordRegex(JNIEnv *e, jclass c)
{
    rec(e, "nativeGetPartWordRegex()");
    return (*e)->NewStringUTF(e, "KD8hKQ=="); /* "(?!)" */
}
JNIEXPORT jstring JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeGetWordRegex(JNIEnv *e, jclass c)
{
    rec(e, "nativeGetWordRegex()");
    return (*e)->NewStringUTF(e, "KD8hKQ==");
}
J(AndroidSceneGraph_SceneGraph, nativeStartLink)(JNIEnv *e, jclass c, jstring link, jint method)
{
    rec(e, "nativeStartLink(%s, %d)", s(e, link), method);
}
J(AndroidSceneGraph_SceneGraph, nativeOnCreate)(JNIEnv *e, jobject o, jstring pkg, jbyteArray key)
{
    rec(e, "nativeOnCreate(%s, %d)", s(e, pkg), key ? (*e)->GetArrayLength(e, key) : -1);
}
J(AndroidSceneGraph_SceneGraph, nativeSetActivity)(JNIEnv *e, jobject o, jobject activity)
{
    rec(e, "nativeSetActivity()");
}
V0(AndroidSceneGraph_SceneGraph, nativeOnPhoto)
V0(AndroidSceneGraph_SceneGraph, nativeOnGif)
V0(AndroidSceneGraph_SceneGraph, nativeOnSwitchCamera)
V0(AndroidSceneGraph_SceneGraph, nativeToggleTorch)
V0(AndroidSceneGraph_SceneGraph, nativeRescan)
V0(AndroidSceneGraph_SceneGraph, nativeOnDestroy)
J(AndroidSceneGraph_SceneGraph, nativeOnSnapshotCallback)(JNIEnv *e, jclass c, jboolean saved, jboolean shared)
{
    rec(e, "nativeOnSnapshotCallback(%d, %d)", saved, shared);
}
V0(AndroidSceneGraph_SceneGraph, nativeConstructStandardController)
V0(AndroidSceneGraph_SceneGraph, nativeClearResources)

/* com.talnelix.NativeRenderer */
VS(NativeRenderer, nativeKeyPress)
V0(NativeRenderer, nativeBackspacePress)
J(NativeRenderer, nativeResize)(JNIEnv *e, jclass c, jint w, jint h)
{
    rec(e, "nativeResize(%d, %d)", w, h);
}
V0(NativeRenderer, nativeSurfaceCreated)
V0(NativeRenderer, nativeOnPause)
V0(NativeRenderer, nativeOnResume)
J(NativeRenderer, nativeRender)(JNIEnv *e, jclass c, jboolean a0, jint x0, jint y0, jboolean a1, jint x1, jint y1)
{
    rec(e, "nativeRender(%d, %d, %d, %d, %d, %d)", a0, x0, y0, a1, x1, y1);
}

/* com.talnelix.FroyoCamera and Camera2: preview frames */
J(FroyoCamera, processData)(JNIEnv *e, jobject o, jbyteArray data, jboolean front, jint rotation)
{
    rec(e, "processData(%d, %d, %d)", (*e)->GetArrayLength(e, data), front, rotation);
}
V0(FroyoCamera, nativeOpen)
V0(FroyoCamera, nativeClose)
J(FroyoCamera, setCameraDimensions)(JNIEnv *e, jobject o, jint w, jint h)
{
    rec(e, "setCameraDimensions(%d, %d)", w, h);
}
J(Camera2, processData)(JNIEnv *e, jobject o, jobject y, jint ys, jobject u, jint us, jint ps,
        jobject v, jint vs, jboolean mirror, jint rotation)
{
    rec(e, "processData(%ld, %d, %d, %d, %d, %d)", (long)(*e)->GetDirectBufferCapacity(e, y), ys, us, ps, mirror, rotation);
}

/* com.talnelix.Download */
J(Download, setLength)(JNIEnv *e, jobject o, jlong ptr, jlong length)
{
    rec(e, "setLength(%ld, %ld)", (long)ptr, (long)length);
}
J(Download, setStatus)(JNIEnv *e, jobject o, jlong ptr, jint status)
{
    rec(e, "setStatus(%ld, %d)", (long)ptr, status);
}
J(Download, supplyData)(JNIEnv *e, jobject o, jlong ptr, jbyteArray data, jlong length)
{
    char hex[2049];
    jbyte *b = (*e)->GetByteArrayElements(e, data, NULL);
    int n = length > 1024 ? 1024 : (int)length;
    for (int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02x", (unsigned char)b[i]);
    hex[2 * n] = 0;
    (*e)->ReleaseByteArrayElements(e, data, b, JNI_ABORT);
    rec(e, "supplyData(%ld, %ld, %s)", (long)ptr, (long)length, hex);
}

/* com.talnelix.PackageManager */

/* Rewrites <dir>/packages.list without the lines of package "drop", then appends "add". */
static void rewriteList(const char *dir, const char *drop, const char *add)
{
    char path[1100], line[1100], *kept = calloc(1, 1);
    size_t len = 0, n = strlen(drop);
    snprintf(path, sizeof path, "%s/packages.list", dir);
    FILE *f = fopen(path, "r");
    while (f && fgets(line, sizeof line, f)) {
        if (strncmp(line, drop, n) == 0 && line[n] == ' ') continue;
        kept = realloc(kept, len + strlen(line) + 1);
        strcpy(kept + len, line);
        len += strlen(line);
    }
    if (f) fclose(f);
    f = fopen(path, "w");
    if (f) {
        fputs(kept, f);
        if (add) fprintf(f, "%s\n", add);
        fclose(f);
    }
    free(kept);
}

J(PackageManager, removeEntryFromPackageList)(JNIEnv *e, jclass c, jstring name, jstring dir)
{
    const char *n = s(e, name), *d = s(e, dir);
    rec(e, "removeEntryFromPackageList(%s)", n);
    rewriteList(d, n, NULL);
}

J(PackageManager, performInstall)(JNIEnv *e, jclass c, jstring file, jstring dir, jstring name, jint version)
{
    const char *f = s(e, file), *d = s(e, dir), *n = s(e, name);
    char path[1100], entry[1100], buf[4096];
    size_t got;
    rec(e, "performInstall(%s, %d)", n, version);
    snprintf(path, sizeof path, "%s/%s.pkg", d, n);
    FILE *in = fopen(f, "rb"), *out = fopen(path, "wb");
    while (in && out && (got = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, got, out);
    if (in) fclose(in);
    if (out) fclose(out);
    snprintf(entry, sizeof entry, "%s %d", n, version);
    rewriteList(d, n, entry);
}

JNIEXPORT jboolean JNICALL Java_com_talnelix_PackageManager_isPackageInstalled(JNIEnv *e, jclass c, jstring name, jstring dir, jint version)
{
    const char *n = s(e, name), *d = s(e, dir);
    char path[1100], line[1100], entry[1100];
    int found = 0;
    snprintf(path, sizeof path, "%s/packages.list", d);
    snprintf(entry, sizeof entry, "%s %d\n", n, version);
    FILE *f = fopen(path, "r");
    while (f && !found && fgets(line, sizeof line, f)) found = strcmp(line, entry) == 0;
    if (f) fclose(f);
    rec(e, "isPackageInstalled(%s, %d) = %d", n, version, found);
    return found ? JNI_TRUE : JNI_FALSE;
}

/* com.talnelix.StatsManager */
VS(StatsManager, nativeInit)
J(StatsManager, nativeSetGlobalData)(JNIEnv *e, jclass c, jstring app, jstring rev, jstring platform, jstring fw, jstring brand)
{
    rec(e, "nativeSetGlobalData(%s, %s, %s, %s, %s)", s(e, app), s(e, rev), s(e, platform), s(e, fw), s(e, brand));
}
JNIEXPORT jlong JNICALL Java_com_talnelix_StatsManager_postZapSessionStart(JNIEnv *e, jclass c, jstring id)
{
    rec(e, "postZapSessionStart(%s)", s(e, id));
    return 0;
}
J(StatsManager, postZapSessionEnd)(JNIEnv *e, jclass c, jlong id)
{
    rec(e, "postZapSessionEnd(%ld)", (long)id);
}
J(StatsManager, postCustomEvent)(JNIEnv *e, jclass c, jlong id, jstring key)
{
    rec(e, "postCustomEvent(%ld, %s)", (long)id, s(e, key));
}
V0(StatsManager, appSessionStart)
V0(StatsManager, appSessionEnd)
V0(StatsManager, persistAppSession)
JNIEXPORT jboolean JNICALL Java_com_talnelix_StatsManager_isFirstRun(JNIEnv *e, jclass c)
{
    rec(e, "isFirstRun()");
    return JNI_FALSE;
}
V0(StatsManager, submitStats)

/* com.talnelix.module.Standard and Zapcode */
J(module_Standard, nativeStartPackage)(JNIEnv *e, jclass c, jstring name, jstring dir)
{
    rec(e, "nativeStartPackage(%s, %s)", s(e, name), s(e, dir));
}
J(module_Zapcode, nativeConstructModule)(JNIEnv *e, jobject o, jstring link, jint method)
{
    rec(e, "nativeConstructModule(%s, %d)", s(e, link), method);
}
