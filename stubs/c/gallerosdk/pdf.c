/*
 * Stand-in for the PDF writer of the SDK's native core (libgallerosdk): the native methods of
 * io.gallero.pdf.JniPdfGenerator and of io.gallero.ocr.pdf.JniTldrPdfGenerator. They are handed
 * on to the Java stand-in io.gallero.pdf.PdfWriterEngine (OpenPDF); the "native pointer" is the
 * engine's handle. The OCR variant writes the images only; it hands back the OCR page it was given.
 */
#include <jni.h>

#define ENGINE "io/gallero/pdf/PdfWriterEngine"
#define CONFIG "Lio/gallero/pdf/model/PdfConfiguration;"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jlong create(JNIEnv *env) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "create", "()J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m);
}

static void destroy(JNIEnv *env, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "destroy", "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle);
}

static void begin_to_stream(JNIEnv *env, jlong handle, jobject stream, jobject config) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "beginToStream", "(JLjava/io/OutputStream;" CONFIG ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, stream, config);
}

static void begin_to_file(JNIEnv *env, jlong handle, jstring path, jobject config) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "beginToFile", "(JLjava/lang/String;" CONFIG ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, path, config);
}

static void add_rgba(JNIEnv *env, jlong handle, jbyteArray image, jint width, jint height, jint orientation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addRgba", "(J[BIII)V");
    if (m != NULL && image != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, image, width, height, orientation);
}

static void add_encoded(JNIEnv *env, jlong handle, jbyteArray image, jint orientation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addEncoded", "(J[BI)V");
    if (m != NULL && image != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, image, orientation);
}

static void add_bitmap(JNIEnv *env, jlong handle, jobject bitmap, jint orientation) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addBitmap", "(JLandroid/graphics/Bitmap;I)V");
    if (m != NULL && bitmap != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, bitmap, orientation);
}

static void add_path(JNIEnv *env, jlong handle, jstring path) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "addPath", "(JLjava/lang/String;)V");
    if (m != NULL && path != NULL) (*env)->CallStaticVoidMethod(env, cls, m, handle, path);
}

static jbyteArray end(JNIEnv *env, jlong handle) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "end", "(J)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, handle);
}

/* io.gallero.pdf.JniPdfGenerator */

JNIEXPORT jlong JNICALL Java_io_gallero_pdf_JniPdfGenerator_ctor(JNIEnv *env, jobject self) { return create(env); }

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_dtor(JNIEnv *env, jobject self, jlong handle) { destroy(env, handle); }

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_beginGeneration(JNIEnv *env, jobject self, jlong handle, jobject stream, jobject config) {
    begin_to_stream(env, handle, stream, config);
}

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_beginGenerationToFilePath(JNIEnv *env, jobject self, jlong handle, jstring path, jobject config) {
    begin_to_file(env, handle, path, config);
}

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_addPage(JNIEnv *env, jobject self, jlong handle, jbyteArray image, jint width, jint height, jint orientation) {
    add_rgba(env, handle, image, width, height, orientation);
}

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_addPageJPEG(JNIEnv *env, jobject self, jlong handle, jbyteArray image, jint orientation) {
    add_encoded(env, handle, image, orientation);
}

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_addPageBitmap(JNIEnv *env, jobject self, jlong handle, jobject bitmap, jint orientation) {
    add_bitmap(env, handle, bitmap, orientation);
}

JNIEXPORT void JNICALL Java_io_gallero_pdf_JniPdfGenerator_addPageImagePath(JNIEnv *env, jobject self, jlong handle, jstring path) {
    add_path(env, handle, path);
}

JNIEXPORT jbyteArray JNICALL Java_io_gallero_pdf_JniPdfGenerator_endGeneration(JNIEnv *env, jobject self, jlong handle) {
    return end(env, handle);
}

/* io.gallero.ocr.pdf.JniTldrPdfGenerator: the same PDF; rowBytes of a raw image is width * 4 */

JNIEXPORT jlong JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_ctor(JNIEnv *env, jobject self) { return create(env); }

JNIEXPORT void JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_dtor(JNIEnv *env, jobject self, jlong handle) { destroy(env, handle); }

JNIEXPORT void JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_beginGeneration(JNIEnv *env, jobject self, jlong handle, jobject stream, jobject config) {
    begin_to_stream(env, handle, stream, config);
}

JNIEXPORT void JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_beginGenerationToFilePath(JNIEnv *env, jobject self, jlong handle, jstring path, jobject config) {
    begin_to_file(env, handle, path, config);
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_addPage(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint width, jint height, jint rowBytes, jobject page) {
    add_rgba(env, handle, data, width, height, 0);
    return page;
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_addPageJPEG(JNIEnv *env, jobject self, jlong handle, jbyteArray jpeg, jint targetCodec, jobject page) {
    add_encoded(env, handle, jpeg, 0);
    return page;
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_addPageImagePath(JNIEnv *env, jobject self, jlong handle, jstring path, jobject page) {
    add_path(env, handle, path);
    return page;
}

JNIEXPORT jobject JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_addPageBitmap(JNIEnv *env, jobject self, jlong handle, jobject bitmap, jint targetCodec, jobject page) {
    add_bitmap(env, handle, bitmap, 0);
    return page;
}

JNIEXPORT jbyteArray JNICALL Java_io_gallero_ocr_pdf_JniTldrPdfGenerator_endGeneration(JNIEnv *env, jobject self, jlong handle) {
    return end(env, handle);
}
