/*
 * Implements DocumentQualityAnalyzer by forwarding each call to one held
 * JniDocumentQualityAnalyzer, so a configuration set through setConfiguration sits on the same
 * instance that every later analyze call uses.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap

class DefaultDocumentQualityAnalyzer : DocumentQualityAnalyzer {

    /**
     * Created once per analyzer and shared by the configuration setter and all four analyze
     * methods.
     */
    private val documentQualityAnalyzer = JniDocumentQualityAnalyzer()

    override fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration) {
        documentQualityAnalyzer.config = configuration
    }

    override fun analyze(nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? {
        // A null result from the delegate is returned as is, as in every method below.
        return documentQualityAnalyzer.analyze(nv21, width, height, orientation)
    }

    override fun analyzeOnJpeg(jpeg: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? {
        return documentQualityAnalyzer.analyzeOnJpeg(jpeg, orientation)
    }

    override fun analyzeOnBitmap(bitmap: Bitmap, orientation: Int): DocumentQualityAnalyzerResult? {
        return documentQualityAnalyzer.analyzeOnBitmap(bitmap, orientation)
    }

    override fun analyzeOnBgr(bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? {
        return documentQualityAnalyzer.analyzeOnBgr(bgr, width, height, orientation)
    }
}
