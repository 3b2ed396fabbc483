package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentDetectionStatus

/**
 * Applies the crop screen's result to [page]: the [rotation] and, when it was changed, the
 * [normalizedPolygon] (null keeps the page's polygon); the page renders its document image again
 * and the document's metadata is written. Then the page's quality is judged again on the new
 * document image.
 */
internal fun applyCropping(
    page: Page,
    rotation: ImageRotation,
    normalizedPolygon: List<PointF>?,
    viewModel: CroppingViewModel,
) {
    page.rotate(rotation, normalizedPolygon)
    val image = page.documentImage ?: return
    val result = viewModel.documentQualityAnalyzer.analyzeOnBitmap(image, 0)
    if (result != null) {
        page.setQuality(result.quality)
    }
}

/**
 * Looks for the document on the crop screen's preview bitmap and puts what was found into the
 * screen's state: the polygon (as a detection, with its status), and the lines that the polygon's
 * corners snap to. When nothing is found the polygon is left as it is and detection stays off.
 */
internal fun detectPolygonInBackground(viewModel: CroppingViewModel) {
    val bitmap = viewModel.previewBitmap.value ?: return
    val result = viewModel.documentScanner.scanFromBitmap(bitmap) ?: return
    viewModel.state.lineSegments.value = result.verticalLinesNormalized
    viewModel.state.detectedLineSegmentsFlow.value = result.horizontalLinesNormalized
    if (result.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED || result.pointsNormalized.size != 4) {
        viewModel.detectedPolygon.value = null
        return
    }
    viewModel.detectedPolygon.value = result.pointsNormalized
    viewModel.state.updatePolygon(
        polygon = result.pointsNormalized,
        status = result.status,
        changeType = CroppingState.PolygonType.DETECTION,
    )
}
