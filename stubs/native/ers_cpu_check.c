/*
 * Stand-in for the AR engine's CPU check library (ers_cpu_check), loaded by
 * com.talnelix.SceneGraph before the engine itself. It reports no NEON support, so the plain
 * "scenegraph" build (stubs/native/scenegraph.c) is loaded.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_talnelix_SceneGraph_nativeSupportsNEON(JNIEnv *e, jclass c)
{
    return JNI_FALSE;
}
