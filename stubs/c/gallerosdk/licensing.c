/*
 * Stand-in for the SDK's native core (libgallerosdk): the licence part of io.gallero.sap.SapManager
 * and the native logger hook of io.gallero.common.util.NativeLogger.
 *
 * The licence core always refuses: it makes no key and checks none. Without an installed key the
 * status is "not set" (10); with a key the status is "corrupted" (11), since nothing here can read
 * a key. No feature is ever enabled and the licence is never active.
 */
#include <jni.h>

static int key_installed = 0;

#define STATUS_FAILURE_NOT_SET 10
#define STATUS_FAILURE_CORRUPTED 11

JNIEXPORT jboolean JNICALL Java_io_gallero_sap_SapManager_active(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_io_gallero_sap_SapManager_enabled(JNIEnv *env, jobject self, jlong feature) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_io_gallero_sap_SapManager_install(JNIEnv *env, jobject self, jobject context, jbyteArray cert) {
    if (cert != NULL && (*env)->GetArrayLength(env, cert) > 1) {
        key_installed = 1;
    }
}

JNIEXPORT jint JNICALL Java_io_gallero_sap_SapManager_getStatusOfLicense(JNIEnv *env, jobject self) {
    return key_installed ? STATUS_FAILURE_CORRUPTED : STATUS_FAILURE_NOT_SET;
}

JNIEXPORT jlong JNICALL Java_io_gallero_sap_SapManager_getLicenseExpiration(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_io_gallero_sap_SapManager_getLicenseErrorMessage(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, key_installed
            ? "The license key could not be verified."
            : "No license key is set.");
}

JNIEXPORT void JNICALL Java_io_gallero_sap_SapManager_setLicenseFailureHandler(JNIEnv *env, jobject self, jobject handler) {
    /* The Java side reports every failed check to its handler itself; the stand-in core has no
       checks of its own to report. */
}

JNIEXPORT void JNICALL Java_io_gallero_common_util_NativeLogger_setNativeLogger(JNIEnv *env, jclass cls, jobject logger) {
    /* The stand-in core writes no log of its own. */
}
