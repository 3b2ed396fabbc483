/*
 * Chooses a Composer per document, testing three cases in order: a JPEG name, then an OCR status
 * that needs OCR, then the rest. In the JPEG and fallback cases, a document with size above zero
 * gets a new DummyComposer, and a size of zero or below gets the injected composer.
 */
package io.gallero.sdk.process.compose

import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.util.device.DeviceUtils
import javax.inject.Inject
import q7.OcrComposer
import v6.Composer
import v6.ComposerFactory
import v6.JpegComposer
import v6.SimpleComposer

class P2ComposerFactory @Inject constructor(
    private val deviceUtils: DeviceUtils,
    private val ocrComposer: OcrComposer,
    private val simpleComposer: SimpleComposer,
    private val jpegComposer: JpegComposer
) : ComposerFactory {
    private fun buildJpegOrDummyComposer(document: Document): Composer {
        return if (document.size > 0) {
            ComposerFactory.DummyComposer()
        } else {
            jpegComposer
        }
    }

    private fun buildSimpleOrDummyComposer(document: Document): Composer {
        return if (document.size > 0) {
            ComposerFactory.DummyComposer()
        } else {
            simpleComposer
        }
    }

    private fun isJpeg(document: Document): Boolean {
        // Lowercasing makes the test case-insensitive, and contains matches anywhere in the name,
        // so "scan.JPG.pdf" also counts as JPEG.
        return document.name.lowercase().let { path ->
            path.contains(".jpg") || path.contains(".jpeg")
        }
    }

    /**
     * PENDING_ON_CHARGER qualifies only while the device is on a charger, and this is checked
     * again on every call.
     */
    private fun OcrStatus.needsOcrComposer(): Boolean =
        (
                listOf(
                    OcrStatus.PENDING_FORCED,
                    OcrStatus.PENDING
                ).contains(this)
                        ||
                        this == OcrStatus.PENDING_ON_CHARGER && deviceUtils.isDeviceOnCharger
                )

    override fun composerForDocument(document: Document): Composer {
        return when {
            // Order matters: a JPEG with PENDING status takes this branch and never gets
            // ocrComposer.
            isJpeg(document) -> buildJpegOrDummyComposer(document)
            document.ocrStatus.needsOcrComposer() -> ocrComposer
            else -> buildSimpleOrDummyComposer(document)
        }
    }
}
