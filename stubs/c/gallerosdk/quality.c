/*
 * Stand-in for the document quality analyzer of the SDK's native core (libgallerosdk): the native
 * methods of io.gallero.sdk.process.JniDocumentQualityAnalyzer. No library here judges the
 * quality of a document image: each analyzer gets a fresh handle, its configuration is kept
 * nowhere, and every analysis reports that no document was found (no quality, no orientation, an
 * empty histogram, no heat map). The licence check stays in front of it (the callers check the
 * image processing feature first, and the licence core always refuses).
 */
#include <jni.h>

static jlong next_handle = 0;

static jobject no_document(JNIEnv *env) {
    jclass result = (*env)->FindClass(env, "io/gallero/sdk/process/DocumentQualityAnalyzerResult");
    jclass collections = (*env)->FindClass(env, "java/util/Collections");
    if (result == NULL || collections == NULL) return NULL;
    jmethodID empty = (*env)->GetStaticMethodID(env, collections, "emptyList", "()Ljava/util/List;");
    jmethodID ctor = (*env)->GetMethodID(env, result, "<init>",
            "(ZLio/gallero/sdk/process/DocumentQuality;Ljava/lang/Double;Ljava/util/List;Lio/gallero/sdk/core/ImageRef;)V");
    if (empty == NULL || ctor == NULL) return NULL;
    jobject histogram = (*env)->CallStaticObjectMethod(env, collections, empty);
    return (*env)->NewObject(env, result, ctor, JNI_FALSE, NULL, NULL, histogram, NULL);
}

JNIEXPORT jlong JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_ctorNative(JNIEnv *env, jobject self) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT void JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_dtor(JNIEnv *env, jobject self, jlong handle) {}

JNIEXPORT void JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_setConfig(JNIEnv *env, jobject self, jlong handle, jobject config) {}

JNIEXPORT jobject JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_analyzeOnNv21(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation) {
    return no_document(env);
}

JNIEXPORT jobject JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_analyzeOnBgr(JNIEnv *env, jobject self, jlong handle,
        jbyteArray bgr, jint width, jint height, jint rotation) {
    return no_document(env);
}

JNIEXPORT jobject JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_analyzeOnBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject bitmap, jint rotation) {
    return no_document(env);
}

JNIEXPORT jobject JNICALL Java_io_gallero_sdk_process_JniDocumentQualityAnalyzer_analyzeOnJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation) {
    return no_document(env);
}
