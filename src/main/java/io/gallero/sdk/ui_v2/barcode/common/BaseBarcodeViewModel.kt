package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Point

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandlerBase.PreviewFrame): Float {
    val itemCenter = item.quad.getCenterOfPoints()
    // With a crop rect the centre is half its size, so a 400x300 crop gives (200, 150). Otherwise
    // a 1280x720 frame gives (640, 360).
    val frameCenter = frame.cropRect?.let {
        ResultPoint(it.width() / 2f, it.height() / 2f)
    } ?: ResultPoint(frame.width.toFloat() / 2f, frame.height.toFloat() / 2f)

    return ResultPoint.distance(itemCenter, frameCenter)
}

/**
 * Mean of the corners, so (0,0), (4,0), (4,2), (0,2) give (2,1). An empty list divides by zero and
 * yields NaN.
 */
private fun List<Point>.getCenterOfPoints(): ResultPoint {
    var sumX = 0f
    var sumY = 0f
    for (point in this) {
        sumX += point.x.toFloat()
        sumY += point.y.toFloat()
    }
    val averageX = sumX / this.size
    val averageY = sumY / this.size

    return ResultPoint(averageX, averageY)
}

internal fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandlerBase.PreviewFrame): BarcodeItem? {
    // Returns null for an empty list. On a tie, the first item wins.
    return this.minByOrNull { averagePointDistanceToFrameCenter(it, frame) }
}

internal suspend fun loadData(mapper: BarcodeItemMapper, item: BarcodeScannerUiItem): BarcodeMappedData {
    // Suspends until the mapper calls one of the callbacks, and stays suspended until cancelled if
    // neither is ever called. A mapping error is thrown to the caller as IllegalStateException.
    return suspendCancellableCoroutine { cont ->
        mapper.mapBarcodeItem(item.barcode, object : BarcodeMappingResultCallback {
            override fun onResult(data: BarcodeMappedData) {
                cont.resume(data)
            }
        }, object : BarcodeMappingErrorCallback {
            override fun onError() {
                cont.resumeWithException(IllegalStateException("Mapping failed"))
            }
        })
    }
}
