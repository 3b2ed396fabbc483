/*
 * Carries the arguments of one area scan so runDisposing can call it with the scanner handle;
 * invoke turns the Rect into left, top, width and height, e.g. Rect(10, 20, 110, 70) gives 10, 20,
 * 100, 50.
 */
package io.gallero.barcode

import android.graphics.Rect
import android.graphics.RectF
import io.gallero.sdk.barcode.BarcodeScannerResult

internal class ScanInAreaFunction(
        private val areaRect: Rect,
        private val scanner: JniBarcodeScanner,
        private val nv21: ByteArray,
        private val width: Int,
        private val height: Int,
        private val rotation: Int
) : Function1<Long, BarcodeScannerResult?> {
    override fun invoke(handle : Long): BarcodeScannerResult? {
        val rect = RectF(areaRect)
        return scanner.scanInArea(handle, nv21, width, height, rect.left.toInt(), rect.top.toInt(), rect.width().toInt(), rect.height().toInt(), rotation)
    }
}
