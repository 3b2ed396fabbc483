package io.gallero.sdk.ocr.intelligence

/**
 * The OCR settings that the SDK is initialised with (GalleroSDKInitializer.setOcrSettings).
 */
class OcrSettings private constructor() {

    class Builder {
        fun build(): OcrSettings = OcrSettings()
    }
}
