/*
 * Implements DocumentDataExtractor as a no-op: configuration writes and clear are ignored, the
 * configuration read returns an empty one, and every extraction method returns null.
 */
package io.gallero.sdk.documentdata

import android.graphics.Bitmap
import android.graphics.Rect

class StubDocumentDataExtractor : DocumentDataExtractor {

    override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration {
        // A new empty configuration is built on each call, so nothing passed to setConfiguration
        // ever shows up here.
        return DocumentDataExtractorConfiguration(configurations = emptyList())
    }

    override fun setConfiguration(configuration: DocumentDataExtractorConfiguration) {
        // Do nothing
    }

    override fun extractFromBitmap(
        bitmap: Bitmap,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode,
    ): DocumentDataExtractionResult? {
        // Callers get null, so they must handle a missing result.
        return null
    }

    override fun extractFromJpeg(
        jpeg: ByteArray,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode,
    ): DocumentDataExtractionResult? {
        return null
    }

    override fun extractFromNv21(
        nv21: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode,
        documentRectangle: Rect?,
    ): DocumentDataExtractionResult? {
        return null
    }

    override fun clear() {
        // Do nothing
    }
}
