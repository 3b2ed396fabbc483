/*
 * Stand-in for the text recognition of the SDK's native core (libgallerosdk): the native methods
 * of io.gallero.ocr.JniTldrOcrEngine. They are handed on to the Java stand-in
 * io.gallero.ocr.TextRecognitionEngine, which finds no text; the "native pointer" is the
 * engine's handle.
 */
#include <jni.h>

#define ENGINE "io/gallero/ocr/TextRecognitionEngine"
#define PAGE "Lio/gallero/sdk/ocr/model/Page;"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jobject sized(JNIEnv *env, jlong handle, jint width, jint height) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "recognizeSized", "(JII)" PAGE);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, handle, width, height);
}

static jobject encoded(JNIEnv *env, jlong handle, jbyteArray image) {
    jclass cls;
    jmethodID m;
    if (image == NULL) return NULL;
    m = engine_method(env, &cls, "recognizeEncoded", "(J[B)" PAGE);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, handle, image);
}

static jobject bitmap_sized(JNIEnv *env, jlong handle, jobject bitmap) {
    jclass bitmap_class;
    jint width, height;
    if (bitmap == NULL) return NULL;
    bitmap_class = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getHeight", "()I"));
    return sized(env, handle, width, height);
}

JNIEXPORT jlong JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_ctor(JNIEnv *env, jobject self) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "create", "()J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m);
}

JNIEXPORT void JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_dtor(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "destroy", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognize(JNIEnv *env, jobject self, jlong handle, jbyteArray data,
        jint width, jint height, jint rowBytes) {
    return sized(env, handle, width, height);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognizeFromNv21InArea(JNIEnv *env, jobject self, jlong handle, jbyteArray data,
        jint width, jint height, jint rowBytes, jint areaLeft, jint areaTop, jint areaWidth, jint areaHeight) {
    return sized(env, handle, areaWidth, areaHeight);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognizeFromBitmap(JNIEnv *env, jobject self, jlong handle, jobject bitmap, jint targetCodec) {
    return bitmap_sized(env, handle, bitmap);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognizeFromJpeg(JNIEnv *env, jobject self, jlong handle, jbyteArray jpeg, jint targetCodec) {
    return encoded(env, handle, jpeg);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognizeFromJpegInArea(JNIEnv *env, jobject self, jlong handle, jbyteArray jpeg, jint targetCodec,
        jint areaLeft, jint areaTop, jint areaWidth, jint areaHeight) {
    return jpeg == NULL ? NULL : sized(env, handle, areaWidth, areaHeight);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_JniTldrOcrEngine_recognizeFromBgr(JNIEnv *env, jobject self, jlong handle, jbyteArray bgr,
        jint width, jint height, jint rowBytes) {
    return sized(env, handle, width, height);
}
