/*
 * Stand-in for the document detection of the SDK's native core (libgallerosdk, not available):
 * the native methods of io.gallero.document.JniDocumentScanner (stubs/c/gallerosdk/document.c)
 * hand every call on to this object. It finds no document: every scan reports
 * ERROR_NOTHING_DETECTED with no polygon and no lines; only the average brightness of the image
 * is measured. The licence check stays in front of it (DocumentScannerFrameHandler).
 */
package io.gallero.document

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import io.gallero.sdk.document.DocumentDetectionResult
import io.gallero.sdk.document.DocumentDetectionScores
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerConfiguration
import io.gallero.sdk.document.DocumentScannerParameters
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object DocumentDetectionEngine {

    private val nextHandle = AtomicLong(1)
    private val scanners = ConcurrentHashMap<Long, DocumentScannerParameters>()

    /** Creates a scanner with the configuration's parameters; the handle stands for the native pointer. */
    @JvmStatic
    fun create(configuration: DocumentScannerConfiguration): Long {
        val handle = nextHandle.getAndIncrement()
        scanners[handle] = configuration.parameters.clone()
        return handle
    }

    @JvmStatic
    fun destroy(handle: Long) {
        scanners.remove(handle)
    }

    @JvmStatic
    fun setParameters(handle: Long, parameters: DocumentScannerParameters) {
        scanners[handle] = parameters.clone()
    }

    /** There is no polygon history to forget. */
    @JvmStatic
    fun resetPolygonHistory(handle: Long) {
        check(scanners.containsKey(handle)) { "No scanner $handle" }
    }

    /** Scans an NV21 frame ([area] limits the scan to a part of it): the luma plane gives the brightness. */
    @JvmStatic
    fun scanNv21(handle: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int, area: Rect?): DocumentDetectionResult {
        check(scanners.containsKey(handle)) { "No scanner $handle" }
        val region = area ?: Rect(0, 0, width, height)
        var sum = 0L
        var count = 0L
        for (y in region.top.coerceAtLeast(0) until region.bottom.coerceAtMost(height)) {
            for (x in region.left.coerceAtLeast(0) until region.right.coerceAtMost(width)) {
                sum += nv21[y * width + x].toInt() and 0xFF
                count++
            }
        }
        return nothingDetected(if (count == 0L) 0 else (sum / count).toInt())
    }

    @JvmStatic
    fun scanBitmap(handle: Long, bitmap: Bitmap): DocumentDetectionResult {
        check(scanners.containsKey(handle)) { "No scanner $handle" }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val brightness = if (pixels.isEmpty()) 0 else pixels.sumOf { pixel ->
            (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000L
        } / pixels.size
        return nothingDetected(brightness.toInt())
    }

    private fun nothingDetected(averageBrightness: Int) = DocumentDetectionResult(
        status = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
        detectionScores = DocumentDetectionScores(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
        points = emptyList(),
        horizontalLines = emptyList(),
        verticalLines = emptyList(),
        pointsNormalized = emptyList(),
        horizontalLinesNormalized = emptyList(),
        verticalLinesNormalized = emptyList(),
        aspectRatio = 0.0,
        averageBrightness = averageBrightness,
    )
}
