/*
 * Stand-in for the document scanner of the SDK's native core (libgallerosdk): the native methods
 * of io.gallero.document.JniDocumentScanner. They are handed on to the Java stand-in
 * io.gallero.document.DocumentDetectionEngine; the "native pointer" is the engine's handle.
 */
#include <jni.h>

#define ENGINE "io/gallero/document/DocumentDetectionEngine"
#define CONFIG "Lio/gallero/sdk/document/DocumentScannerConfiguration;"
#define PARAMS "Lio/gallero/sdk/document/DocumentScannerParameters;"
#define RESULT "Lio/gallero/sdk/document/DocumentDetectionResult;"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_io_gallero_document_JniDocumentScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "create", "(" CONFIG ")J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, configuration);
}

JNIEXPORT void JNICALL Java_io_gallero_document_JniDocumentScanner_dtor(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "destroy", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle);
}

JNIEXPORT void JNICALL Java_io_gallero_document_JniDocumentScanner_setParameters(JNIEnv *env, jobject self, jlong handle, jobject parameters) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "setParameters", "(J" PARAMS ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, parameters);
}

JNIEXPORT void JNICALL Java_io_gallero_document_JniDocumentScanner_resetPolygonHistory(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "resetPolygonHistory", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle);
}

JNIEXPORT jobject JNICALL Java_io_gallero_document_JniDocumentScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong handle, jobject bitmap) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanBitmap", "(JLandroid/graphics/Bitmap;)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, handle, bitmap);
}

JNIEXPORT jobject JNICALL Java_io_gallero_document_JniDocumentScanner_scanInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint orientation, jobject area) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "scanNv21", "(J[BIIILandroid/graphics/Rect;)" RESULT);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, handle, nv21, width, height, orientation, area);
}
