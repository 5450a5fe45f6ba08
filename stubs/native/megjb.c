/*
 * Stand-in for the China Mobile billing SDK's native library (libmegjb), which
 * smwyouxijidi's GamecombApplicationSub loads at start. The billing SDK stand-in is plain Java,
 * so this library is empty: loading it is all that the code does with it.
 */
#include <jni.h>
