/*
 * Wraps one JniDocumentScanner and forwards every DocumentScanner call to it while holding this
 * object's lock, so calls from different threads on the same wrapper run one at a time. Changing
 * the configuration swaps in a new native scanner; changing parameters updates the current one.
 */
package io.gallero.sdk.document

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.document.JniDocumentScanner
import java.io.IOException

internal class DefaultDocumentScanner(initialConfig: DocumentScannerConfiguration) : DocumentScanner {

    private var scanner = JniDocumentScanner(initialConfig)

    @Synchronized override fun copyCurrentConfiguration() =
        scanner.config.copy()

    @Synchronized override fun resetPolygonHistory() {
        scanner.resetPolygonHistory()
    }

    /**
     * Passing a null area makes this behave like scanInArea over the whole image.
     */
    @Synchronized override fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int) =
        scanner.scanInArea(nv21, width, height, orientation, null)

    @Synchronized override fun scanFromBitmap(bitmap: Bitmap) =
        scanner.scanFromBitmap(bitmap)

    @Synchronized @Throws(IOException::class) override fun scanFromFile(filePath: String) =
        scanner.scanFromFile(filePath)

    @Synchronized override fun scanFromJpeg(data: ByteArray) =
        scanner.scanFromJpeg(data)

    @Synchronized override fun scanInArea(nv21: ByteArray, width: Int, height: Int, orientation: Int, rect: Rect?) =
        scanner.scanInArea(nv21, width, height, orientation, rect)

    @Synchronized override fun setConfiguration(configuration: DocumentScannerConfiguration) {
        // Builds a new scanner from the given configuration instead of changing the current one.
        // Later calls go to the new instance.
        scanner = JniDocumentScanner(configuration)
    }

    @Synchronized override fun setParameters(scanningParameters: DocumentScannerParameters) {
        scanner.setParameters(scanningParameters)
    }
}
