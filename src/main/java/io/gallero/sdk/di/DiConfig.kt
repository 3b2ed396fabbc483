package io.gallero.sdk.di

import extraction.Extractor
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.ui.camera.CameraSettings

/**
 * The configuration that GalleroSDKInitializer.initialize hands to the SDK's services.
 */
class DiConfig private constructor() {

    @Volatile
    private var configuredExtractor: Extractor? = null

    fun getExtractor(): Extractor? = configuredExtractor

    @Volatile
    private var configuredOcrSettings: OcrSettings? = null

    fun getOcrSettings(): OcrSettings? = configuredOcrSettings

    @Volatile
    private var configuredCameraSettings: CameraSettings = CameraSettings(true)

    fun getCameraSettings(): CameraSettings = configuredCameraSettings

    @Volatile
    private var configuredDocumentScannerConfiguration: DocumentScannerConfiguration? = null

    fun getDocumentScannerConfiguration(): DocumentScannerConfiguration? = configuredDocumentScannerConfiguration

    @Volatile
    private var configuredPdfImagesExtractorSettings: PdfImagesExtractorSettings? = null

    fun getPdfImagesExtractorSettings(): PdfImagesExtractorSettings? = configuredPdfImagesExtractorSettings


    fun setExtractor(extractor: Extractor?) {
        configuredExtractor = extractor
    }

    fun setOcrSettings(settings: OcrSettings) {
        configuredOcrSettings = settings
    }

    fun setCameraSettings(settings: CameraSettings) {
        configuredCameraSettings = settings
    }

    fun setDocumentScannerConfiguration(configuration: DocumentScannerConfiguration) {
        configuredDocumentScannerConfiguration = configuration
    }

    fun setPdfImagesExtractorSettings(settings: PdfImagesExtractorSettings) {
        configuredPdfImagesExtractorSettings = settings
    }

    companion object {
        @JvmStatic
        val instance: DiConfig = DiConfig()
    }
}
