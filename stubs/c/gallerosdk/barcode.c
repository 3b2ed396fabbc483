/*
 * Stand-in for the barcode part of the SDK's native core (libgallerosdk): the native methods of
 * io.gallero.barcode.JniBarcodeScanner. Decoding is handed on to the Java stand-in
 * io.gallero.barcode.ZxingBarcodeEngine (ZXing); the "native pointer" is the engine's handle.
 * The licence check stays in front of all this (DefaultBarcodeScanner, BarcodeScannerFrameHandler).
 */
#include <jni.h>

#define ENGINE "io/gallero/barcode/ZxingBarcodeEngine"
#define CONFIG "Lio/gallero/sdk/barcode/BarcodeScannerConfiguration;"
#define RESULT "Lio/gallero/sdk/barcode/BarcodeScannerResult;"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_io_gallero_barcode_JniBarcodeScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "create", "(" CONFIG ")J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, configuration);
}

JNIEXPORT void JNICALL Java_io_gallero_barcode_JniBarcodeScanner_setConfig(JNIEnv *env, jobject self, jlong addr, jobject configuration) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "configure", "(J" CONFIG ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, addr, configuration);
}

JNIEXPORT void JNICALL Java_io_gallero_barcode_JniBarcodeScanner_dtor(JNIEnv *env, jobject self, jlong addr) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "destroy", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, addr);
}

JNIEXPORT jobject JNICALL Java_io_gallero_barcode_JniBarcodeScanner_scan(JNIEnv *env, jobject self, jlong addr,
        jbyteArray nv21, jint width, jint height, jint rotation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanNv21", "(J[BIIIIIII)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, addr, nv21, width, height, 0, 0, 0, 0, rotation);
}

JNIEXPORT jobject JNICALL Java_io_gallero_barcode_JniBarcodeScanner_scanInArea(JNIEnv *env, jobject self, jlong addr,
        jbyteArray nv21, jint width, jint height, jint left, jint top, jint areaWidth, jint areaHeight, jint rotation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanNv21", "(J[BIIIIIII)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, addr, nv21, width, height, left, top, areaWidth, areaHeight, rotation);
}

JNIEXPORT jobject JNICALL Java_io_gallero_barcode_JniBarcodeScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong addr,
        jobject bitmap, jint rotation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanBitmap", "(JLandroid/graphics/Bitmap;I)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, addr, bitmap, rotation);
}

JNIEXPORT jobject JNICALL Java_io_gallero_barcode_JniBarcodeScanner_scanFromJpeg(JNIEnv *env, jobject self, jlong addr,
        jbyteArray jpeg, jint rotation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanJpeg", "(J[BI)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, addr, jpeg, rotation);
}

JNIEXPORT jobject JNICALL Java_io_gallero_barcode_JniBarcodeScanner_scanFromRgba(JNIEnv *env, jobject self, jlong addr,
        jbyteArray image, jint width, jint height, jint rotation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanRgba", "(J[BIII)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, addr, image, width, height, rotation);
}
