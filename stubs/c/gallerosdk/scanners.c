/*
 * Stand-in for the recognizers of the SDK's native core (libgallerosdk) that no library here can
 * do: the native methods of io.gallero.mrz.JniMrzScanner, io.gallero.creditcard.JniCreditCardScanner,
 * io.gallero.textpattern.JniTextPatternScanner, io.gallero.vin.JniVinScanner,
 * io.gallero.check.JniCheckScanner, io.gallero.mc.JniMedicalCertificateScanner,
 * io.gallero.documentdata.JniDocumentDataExtractor and io.gallero.ehicscanner.EhicRecognizer.
 *
 * A plain stand-in: each constructor hands out a fresh handle, configuration and cache calls keep
 * nothing, and every recognition finds nothing (null, which every Kotlin caller takes as "no
 * result"). The licence check stays in front of all this (the frame handlers and scanners call
 * SapManager.checkFeature first, and the licence core always refuses).
 */
#include <jni.h>

static jlong next_handle = 0;

static jlong new_handle(void) {
    return __sync_add_and_fetch(&next_handle, 1);
}

/* io.gallero.mrz.JniMrzScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_mrz_JniMrzScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_mrz_JniMrzScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint rowBytes, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scanInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint rowBytes, jint left, jint top, jint areaWidth, jint areaHeight, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scanFromJpegInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint rowBytes, jint left, jint top, jint areaWidth, jint areaHeight, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scanFromBgr(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint rowBytes, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject bitmap, jint targetCodec, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_parseStringNative(JNIEnv *env, jobject self, jlong handle, jstring mrz) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mrz_JniMrzScanner_scanFromJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint rowBytes, jobject mode) {
    return NULL;
}

/* io.gallero.creditcard.JniCreditCardScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_clearResult(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_setConfig(JNIEnv *env, jobject self, jlong handle, jobject configuration) {}
JNIEXPORT jobject JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject image, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_scanFromJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_scanFromBgr(JNIEnv *env, jobject self, jlong handle,
        jbyteArray bgr, jint width, jint height, jint stride) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_scan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_creditcard_JniCreditCardScanner_scanInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jint left, jint top, jint areaWidth, jint areaHeight) {
    return NULL;
}

/* io.gallero.textpattern.JniTextPatternScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_textpattern_JniTextPatternScanner_nativeCtor(JNIEnv *env, jobject self) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_textpattern_JniTextPatternScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_textpattern_JniTextPatternScanner_jniScan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint orientation, jobject region) {
    return NULL;
}
JNIEXPORT void JNICALL Java_io_gallero_textpattern_JniTextPatternScanner_jniSetConfiguration(JNIEnv *env, jobject self, jlong handle, jobject configuration) {}
JNIEXPORT void JNICALL Java_io_gallero_textpattern_JniTextPatternScanner_jniCleanRecognitionQueue(JNIEnv *env, jobject self, jlong handle) {}

/* io.gallero.vin.JniVinScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_vin_JniVinScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_vin_JniVinScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_vin_JniVinScanner_jniScan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint orientation, jobject rect) {
    return NULL;
}

/* io.gallero.check.JniCheckScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_check_JniCheckScanner_ctor(JNIEnv *env, jobject self, jobject configuration) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_check_JniCheckScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_check_JniCheckScanner_scan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_check_JniCheckScanner_scanFromJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_check_JniCheckScanner_scanFromBgr(JNIEnv *env, jobject self, jlong handle,
        jbyteArray bgr, jint width, jint height, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_check_JniCheckScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject image, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_check_JniCheckScanner_scanInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jint left, jint top, jint finderWidth, jint finderHeight) {
    return NULL;
}

/* io.gallero.mc.JniMedicalCertificateScanner */
JNIEXPORT jlong JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_ctor(JNIEnv *env, jobject self, jstring tessDataPath) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_scan(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jobject parameters) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_scanFromBgr(JNIEnv *env, jobject self, jlong handle,
        jbyteArray bgr, jint width, jint height, jint rotation, jobject parameters) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_scanInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jobject parameters, jint left, jint top, jint areaWidth, jint areaHeight) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_scanFromBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject image, jint rotation, jobject parameters) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_mc_JniMedicalCertificateScanner_scanFromJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation, jobject parameters) {
    return NULL;
}

/* io.gallero.documentdata.JniDocumentDataExtractor */
JNIEXPORT jlong JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_ctor(JNIEnv *env, jobject self, jobject configuration) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_clearNative(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT jobject JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_jniExtractFromNv21(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jobject mode, jobject area) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_jniExtractFromJpeg(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation, jobject mode) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_documentdata_JniDocumentDataExtractor_jniExtractFromBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject image, jint rotation, jobject mode) {
    return NULL;
}

/* io.gallero.ehicscanner.EhicRecognizer */
JNIEXPORT jlong JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_ctorNative(JNIEnv *env, jobject self) {
    return new_handle();
}
JNIEXPORT void JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_dtor(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_cleanCache(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_setConfig(JNIEnv *env, jobject self, jlong handle, jobject configuration) {}
JNIEXPORT jobject JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_detectAndRecognizeJPEG(JNIEnv *env, jobject self, jlong handle,
        jbyteArray jpeg, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_detectAndRecognizeBitmap(JNIEnv *env, jobject self, jlong handle,
        jobject image, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_detectAndRecognize(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation) {
    return NULL;
}
JNIEXPORT jobject JNICALL Java_io_gallero_ehicscanner_EhicRecognizer_detectAndRecognizeInArea(JNIEnv *env, jobject self, jlong handle,
        jbyteArray nv21, jint width, jint height, jint left, jint top, jint areaWidth, jint areaHeight, jint rotation) {
    return NULL;
}
