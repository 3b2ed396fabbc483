/*
 * Defines the extractor contract. A configuration is set or copied out, then a frame is passed as
 * a Bitmap, JPEG bytes or an NV21 buffer with its width and height, and each call gives a nullable
 * result. Rotation defaults to 0 and mode to LIVE, and only NV21 input takes an optional crop
 * Rect.
 */
package io.gallero.sdk.documentdata

import android.graphics.Bitmap
import android.graphics.Rect

interface DocumentDataExtractor {
    fun setConfiguration(configuration: DocumentDataExtractorConfiguration)

    fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration

    fun extractFromBitmap(
        bitmap: Bitmap,
        rotation: Int = 0,
        mode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE
    ): DocumentDataExtractionResult?

    fun extractFromJpeg(
        jpeg: ByteArray,
        rotation: Int = 0,
        mode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE
    ): DocumentDataExtractionResult?

    fun extractFromNv21(
        data: ByteArray,
        width: Int,
        height: Int,
        rotation: Int = 0,
        mode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE,
        imageCrop: Rect? = null
    ): DocumentDataExtractionResult?

    fun clear()
}
