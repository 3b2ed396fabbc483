/*
 * Stand-in for the car-recorder board's native library libmmqcar_qcar_jni (the JNI side of the board's
 * camera, audio, JPEG and OSD hardware; not available off the board). The app loads it with
 * System.loadLibrary("mmqcar_qcar_jni") before it opens the cameras. The Java stand-ins in
 * stubs/java/com/galrenex play the board, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
