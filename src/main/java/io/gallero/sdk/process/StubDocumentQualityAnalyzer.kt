/*
 * Implements a DocumentQualityAnalyzer that does no analysis: each entry point, whatever the image
 * format, builds a new result reporting no document found, with null quality, orientation and
 * heatmap and an empty histogram. It holds no state, so its calls can come in any order.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap

internal class StubDocumentQualityAnalyzer : DocumentQualityAnalyzer {
    /**
     * The configuration is discarded, so it has no effect on any later result.
     */
    override fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration) = Unit

    /**
     * The result is never null, even though the type allows it. The NV21 bytes, size and
     * orientation are never read.
     */
    override fun analyze(nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? =
        DocumentQualityAnalyzerResult(
            documentFound = false,
            quality = null,
            orientation = null,
            cumulativeQualityHistogram = emptyList(),
            qualityHeatmap = null,
        )

    override fun analyzeOnBgr(bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? =
        DocumentQualityAnalyzerResult(
            documentFound = false,
            quality = null,
            orientation = null,
            cumulativeQualityHistogram = emptyList(),
            qualityHeatmap = null,
        )

    override fun analyzeOnJpeg(jpeg: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityAnalyzerResult? =
        DocumentQualityAnalyzerResult(
            documentFound = false,
            quality = null,
            orientation = null,
            cumulativeQualityHistogram = emptyList(),
            qualityHeatmap = null,
        )

    /**
     * The bitmap is neither read nor recycled, so the caller still owns it.
     */
    override fun analyzeOnBitmap(bitmap: Bitmap, orientation: Int): DocumentQualityAnalyzerResult? =
        DocumentQualityAnalyzerResult(
            documentFound = false,
            quality = null,
            orientation = null,
            cumulativeQualityHistogram = emptyList(),
            qualityHeatmap = null,
        )
}
