/*
 * Holds the chosen PdfImagesExtractor type as settings.
 */
package io.gallero.sdk.pdf

data class PdfImagesExtractorSettings(
    val extractorType: PdfImagesExtractor.Type
)
