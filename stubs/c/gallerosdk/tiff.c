/*
 * Stand-in for the TIFF writer of the SDK's native core (libgallerosdk): the native methods of
 * io.gallero.tiff.JniTiffGenerator. They are handed on to the Java stand-in
 * io.gallero.tiff.TiffWriterEngine (javax.imageio's TIFF plugin); the "native pointer" is the
 * engine's handle.
 */
#include <jni.h>

#define ENGINE "io/gallero/tiff/TiffWriterEngine"
#define PARAMS "Lio/gallero/sdk/tiff/model/TiffGeneratorParameters;"
#define BINARIZATION "Lio/gallero/sdk/tiff/model/Binarization;"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL Java_io_gallero_tiff_JniTiffGenerator_ctor(JNIEnv *env, jobject self) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "create", "()J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m);
}

JNIEXPORT void JNICALL Java_io_gallero_tiff_JniTiffGenerator_dtor(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "destroy", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_beginGenerationToFile(JNIEnv *env, jobject self, jlong handle, jstring path, jobject parameters) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "beginToFile", "(JLjava/lang/String;" PARAMS ")Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, path, parameters);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_beginGenerationToBuffer(JNIEnv *env, jobject self, jlong handle, jobject parameters) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "beginToBuffer", "(J" PARAMS ")Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, parameters);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_addPageFromNv21(JNIEnv *env, jobject self, jlong handle, jbyteArray buffer,
        jint width, jint height, jint rotation, jobject binarization) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addNv21", "(J[BIII" BINARIZATION ")Z");
    return m == NULL || buffer == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, buffer, width, height, rotation, binarization);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_addPageFromFile(JNIEnv *env, jobject self, jlong handle, jstring path, jobject binarization) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addFile", "(JLjava/lang/String;" BINARIZATION ")Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, path, binarization);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_addPageFromBuffer(JNIEnv *env, jobject self, jlong handle, jbyteArray buffer, jint rotation, jobject binarization) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addEncoded", "(J[BI" BINARIZATION ")Z");
    return m == NULL || buffer == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, buffer, rotation, binarization);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_addPageFromBitmap(JNIEnv *env, jobject self, jlong handle, jobject bitmap, jint rotation, jobject binarization) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addBitmap", "(JLandroid/graphics/Bitmap;I" BINARIZATION ")Z");
    return m == NULL || bitmap == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle, bitmap, rotation, binarization);
}

JNIEXPORT jboolean JNICALL Java_io_gallero_tiff_JniTiffGenerator_endGenerationToFile(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "endToFile", "(J)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, handle);
}

JNIEXPORT jbyteArray JNICALL Java_io_gallero_tiff_JniTiffGenerator_endGenerationToBuffer(JNIEnv *env, jobject self, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "endToBuffer", "(J)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, handle);
}
