/*
 * Stand-in for the TensorFlow Lite runtime (libtflite) as io.gallero.common.util.TensorFlowUtils
 * drives it. There are no models to run here: the switches are kept, precompiling has nothing to
 * compile.
 */
#include <jni.h>

static int gpu_program_caching = 1;
static int gpu_acceleration = 1;
static int xnnpack_acceleration = 1;

JNIEXPORT void JNICALL Java_io_gallero_common_util_TensorFlowUtils_allowGpuProgramCaching(JNIEnv *env, jclass cls, jboolean allow) {
    gpu_program_caching = allow;
}

JNIEXPORT void JNICALL Java_io_gallero_common_util_TensorFlowUtils_allowGpuAcceleration(JNIEnv *env, jclass cls, jboolean allow) {
    gpu_acceleration = allow;
}

JNIEXPORT void JNICALL Java_io_gallero_common_util_TensorFlowUtils_allowXnnpackAcceleration(JNIEnv *env, jclass cls, jboolean allow) {
    xnnpack_acceleration = allow;
}

JNIEXPORT void JNICALL Java_io_gallero_common_util_TensorFlowUtils_precompilePrograms(JNIEnv *env, jclass cls, jstring cacheDir) {
}
