/*
 * Adapts a JniDocumentDataExtractor to the DocumentDataExtractor interface. It keeps the current
 * configuration next to the native extractor built from it, and forwards all extraction and clear
 * calls unchanged. Changing the configuration builds a new native extractor rather than changing
 * the existing one.
 */
package io.gallero.sdk.documentdata

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.documentdata.JniDocumentDataExtractor

class DefaultDocumentDataExtractor : DocumentDataExtractor {

    private var jniDocumentDataExtractor: JniDocumentDataExtractor
    private var configuration: DocumentDataExtractorConfiguration

    /**
     * Starts from the default configuration, so extraction works before setConfiguration is ever
     * called.
     */
    init {
        this.configuration = DocumentDataExtractorConfigurationBuilder.defaultConfiguration
        this.jniDocumentDataExtractor = JniDocumentDataExtractor(this.configuration)
    }

    /**
     * Both fields are replaced together, so copyCurrentConfiguration always reflects the
     * configuration the active native extractor was built with.
     */
    override fun setConfiguration(configuration: DocumentDataExtractorConfiguration) {
        this.configuration = configuration
        this.jniDocumentDataExtractor = JniDocumentDataExtractor(configuration)
    }

    override fun extractFromBitmap(
        bitmap: Bitmap,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode
    ): DocumentDataExtractionResult? {
        return this.jniDocumentDataExtractor.extractFromBitmap(bitmap, rotation, documentDataExtractionMode)
    }

    override fun extractFromJpeg(
        jpeg: ByteArray,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode
    ): DocumentDataExtractionResult? {
        return this.jniDocumentDataExtractor.extractFromJpeg(jpeg, rotation, documentDataExtractionMode)
    }

    override fun extractFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        documentDataExtractionMode: DocumentDataExtractionMode,
        imageRegion: Rect?
    ): DocumentDataExtractionResult? {
        // A null imageRegion is passed through as is.
        return this.jniDocumentDataExtractor.extractFromNv21(
            nv21,
            width,
            height,
            rotation,
            documentDataExtractionMode,
            imageRegion
        )
    }

    /**
     * Hands back copy() of the stored configuration rather than the stored reference.
     */
    override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration {
        return this.configuration.copy()
    }

    /**
     * Only the native extractor is cleared; the stored configuration is kept.
     */
    override fun clear() {
        this.jniDocumentDataExtractor.clear()
    }
}
