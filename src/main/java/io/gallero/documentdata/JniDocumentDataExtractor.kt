/*
 * Wraps a native document data extractor behind a handle created from a cloned configuration. NV21
 * frames, JPEG bytes and bitmaps go, together with a rotation and an extraction mode, to native
 * functions inside `runDisposing`, which supplies the handle. `clear` resets the state the native
 * side collects between calls. NV21 extraction defaults to LIVE mode, while JPEG and bitmap
 * extraction default to SINGLE_SHOT. Every public method is synchronized, so calls on one instance
 * never overlap.
 */
package io.gallero.documentdata

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.documentdata.DocumentDataExtractionMode
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration

/**
 * Document data extractor.
 */
internal class JniDocumentDataExtractor
constructor(parameters: DocumentDataExtractorConfiguration) : SelfDisposable() {

    private external fun ctor(config: DocumentDataExtractorConfiguration): Long
    private external fun clearNative(handle: Long)
    private external fun jniExtractFromNv21(
            handle: Long,
            nv21Data: ByteArray,
            width: Int,
            height: Int,
            rotation: Int,
            mode: DocumentDataExtractionMode,
            area: Rect?
    ): DocumentDataExtractionResult?

    private external fun jniExtractFromJpeg(
            handle: Long,
            jpegData: ByteArray,
            rotation: Int,
            mode: DocumentDataExtractionMode
    ): DocumentDataExtractionResult?

    private external fun jniExtractFromBitmap(
            handle: Long,
            image: Bitmap,
            rotation: Int,
            mode: DocumentDataExtractionMode
    ): DocumentDataExtractionResult?

    override external fun dtor(handle: Long)

    // A clone is kept, so later changes to the caller's configuration object do not reach this
    // extractor.
    val configuration: DocumentDataExtractorConfiguration = parameters.clone()

    // The native side is built from the cloned copy, not from the constructor argument.
    override fun ctor(): Long = ctor(configuration)

    /**
     * Clear internal collected state data.
     */
    @Synchronized
    fun clear() = runDisposing { clearNative(it) }

    /**
     * Extract from NV21 array
     *
     * @param nv21
     * @param width
     * @param height
     * @param rotation
     * @param extractionMode
     * @param area
     */
    @Synchronized
    fun extractFromNv21(
            nv21: ByteArray,
            width: Int,
            height: Int,
            rotation: Int = 0,
            extractionMode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE,
            area: Rect? = null
    ): DocumentDataExtractionResult? = runDisposing {
        // Named arguments map `extractionMode` to `mode` and `nv21` to `nv21Data`. A null area is
        // passed through unchanged to the native call.
        jniExtractFromNv21(
                handle = it,
                nv21Data = nv21,
                width = width,
                height = height,
                rotation = rotation,
                mode = extractionMode,
                area = area)
    }

    /**
     * Extract from JPEG data
     *
     * @param jpeg
     * @param extractionMode
     */
    @Synchronized
    fun extractFromJpeg(
            jpeg: ByteArray,
            rotation: Int,
            extractionMode: DocumentDataExtractionMode = DocumentDataExtractionMode.SINGLE_SHOT
    ): DocumentDataExtractionResult? = runDisposing { jniExtractFromJpeg(it, jpeg, rotation, extractionMode) }

    /**
     * Extract from Bitmap data
     *
     * @param bitmap
     * @param extractionMode
     */
    @Synchronized
    fun extractFromBitmap(
            bitmap: Bitmap,
            rotation: Int,
            extractionMode: DocumentDataExtractionMode = DocumentDataExtractionMode.SINGLE_SHOT
    ): DocumentDataExtractionResult? = runDisposing { jniExtractFromBitmap(it, bitmap, rotation, extractionMode) }
}
