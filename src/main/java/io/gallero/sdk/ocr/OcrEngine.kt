package io.gallero.sdk.ocr

import io.gallero.sdk.entity.Language

/**
 * The SDK's text recognition (OCR) as the PDF generator asks for it: which engine reads the text
 * ([EngineMode]) and in which languages ([OcrConfig]). The recognition itself is native in the
 * SDK's core (io.gallero.ocr.JniTldrOcrEngine).
 */
interface OcrEngine {

    enum class EngineMode {
        /** The SDK's own engine: it needs no installed language data. */
        GALLERO_OCR,

        /** The engine that reads with the language data installed on the device (blobs). */
        TESSERACT,
    }

    /**
     * [languages] to read (with [EngineMode.TESSERACT] each must be installed) and the
     * [engineMode].
     */
    data class OcrConfig(
        val languages: Set<Language> = emptySet(),
        val engineMode: EngineMode = EngineMode.GALLERO_OCR,
    )
}
