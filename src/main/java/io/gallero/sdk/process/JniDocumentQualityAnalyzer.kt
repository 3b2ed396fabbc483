package io.gallero.sdk.process

import android.graphics.Bitmap
import io.gallero.core.SelfDisposable

/**
 * Wraps a native analyzer handle created by ctorNative and released by dtor. Each public call goes
 * through runDisposing, which supplies the handle to the JNI method.
 */
class JniDocumentQualityAnalyzer : SelfDisposable() {

    /**
     * Pushes the stored configuration to a handle, so it gets whatever config was last assigned.
     */
    override fun configureNative(handle: Long) {
        setConfig(handle, config)
    }

    override fun ctor(): Long {
        return ctorNative()
    }

    /**
     * Returns a snapshot of the current analyzer configuration.
     * Modifying the returned object won't affect the ongoing analysis.
     */
    var config: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration.defaultConfiguration()
        get() = runDisposing { field.deepCopy() }
        /**
         * Allows changing the runtime configuration of an currently running analyzer.
         *
         * @param value the analyzer configuration
         */
        set(value) {
            // Storing a clone first keeps later changes to the caller's object out of the stored
            // config. It also means configureNative sees the new value for any handle configured
            // afterwards.
            field = value.deepCopy()
            // Also sends the value to the existing handle, not only to ones configured later.
            runDisposing { setConfig(it, value) }
        }

    // Public methods
    /**
     * Analyses a video image represented by its NV21 buffer.
     *
     * @param nv21      the NV21 pixel buffer
     * @param width     the image width in pixels
     * @param height    the image height in pixels
     * @param rotation  the current image rotation in degrees
     * @return the result of the analysis process
     */
    fun analyze(nv21: ByteArray, width: Int, height: Int, rotation: Int): DocumentQualityAnalyzerResult {
        // An NV21 buffer holds width*height*3/2 bytes; a 640x480 frame is 460800 bytes. The
        // rotation is given in degrees.
        return runDisposing { analyzeOnNv21(it, nv21, width, height, rotation) }
    }

    /**
     * Analyses a video image represented by its BGR buffer.
     *
     * @param bgr       the BGR pixel buffer
     * @param width     the image width in pixels
     * @param height    the image height in pixels
     * @param rotation  the current image rotation in degrees
     * @return the result of the analysis process
     */
    fun analyzeOnBgr(bgr: ByteArray, width: Int, height: Int, rotation: Int): DocumentQualityAnalyzerResult {
        // A BGR buffer holds three bytes per pixel; a 640x480 frame is 921600 bytes.
        return runDisposing { analyzeOnBgr(it, bgr, width, height, rotation) }
    }

    /**
     * Analyses a video image represented by an Android bitmap.
     *
     * @param bitmap   the Bitmap buffer with pixels data
     * @param rotation the current image rotation in degrees
     * @return the result of the analysis process
     */
    fun analyzeOnBitmap(bitmap: Bitmap, rotation: Int): DocumentQualityAnalyzerResult {
        return runDisposing { analyzeOnBitmap(it, bitmap, rotation) }
    }

    /**
     * Analyses a video image represented by a JPEG image buffer.
     *
     * @param jpeg     the JPEG image buffer
     * @param rotation the current image rotation in degrees
     * @return the result of the analysis process
     */
    fun analyzeOnJpeg(jpeg: ByteArray, rotation: Int): DocumentQualityAnalyzerResult {
        return runDisposing { analyzeOnJpeg(it, jpeg, rotation) }
    }

    // Private JNI methods
    private external fun ctorNative(): Long
    override external fun dtor(mNativeHandle: Long)
    private external fun setConfig(mNativeHandle: Long, parameters: DocumentQualityAnalyzerConfiguration?)
    private external fun analyzeOnNv21(
        mNativeHandle: Long,
        nv21Bytes: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int
    ): DocumentQualityAnalyzerResult

    private external fun analyzeOnBgr(
        mNativeHandle: Long,
        rgbBuffer: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int
    ): DocumentQualityAnalyzerResult

    private external fun analyzeOnBitmap(
        mNativeHandle: Long,
        bitmap: Bitmap?,
        rotation: Int
    ): DocumentQualityAnalyzerResult

    private external fun analyzeOnJpeg(
        mNativeHandle: Long,
        imageBuffer: ByteArray?,
        rotation: Int
    ): DocumentQualityAnalyzerResult
}
