/*
 * Implements DocumentScanner without detecting anything: every scan variant calls checkFeature
 * with EdgeDetection on the SapManager, if one was given, and then returns null. The configuration
 * and parameter setters discard their input. copyCurrentConfiguration returns a fresh default
 * configuration on each call, whatever was set before.
 */
package io.gallero.sdk.document

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature

class StubDocumentScanner(private var sapManager: SapManager?) : DocumentScanner {
    override fun copyCurrentConfiguration(): io.gallero.sdk.document.DocumentScannerConfiguration {
        return DocumentScannerConfiguration.default()
    }

    override fun setConfiguration(configuration: DocumentScannerConfiguration) {

    }

    override fun setParameters(scanningParameters: DocumentScannerParameters) {

    }

    override fun scan(nv21: ByteArray, imageWidth: Int, imageHeight: Int, imageRotation: Int): DocumentDetectionResult? {
        // With a null sapManager the check is skipped, and null is still returned.
        sapManager?.checkFeature(SdkFeature.EdgeDetection)

        return null
    }

    override fun scanFromJpeg(data: ByteArray): DocumentDetectionResult? {
        sapManager?.checkFeature(SdkFeature.EdgeDetection)

        return null
    }

    override fun scanFromBitmap(bitmap: Bitmap): DocumentDetectionResult? {
        sapManager?.checkFeature(SdkFeature.EdgeDetection)

        return null
    }
    override fun scanFromFile(filePath: String): DocumentDetectionResult? {
        sapManager?.checkFeature(SdkFeature.EdgeDetection)

        return null
    }

    /**
     * Does nothing, because this class keeps no polygon state.
     */
    override fun resetPolygonHistory() {}
    /**
     * The zoomed area is ignored and the result is null, as with the whole-frame scan.
     */
    override fun scanInArea(nv21: ByteArray, imageWidth: Int, imageHeight: Int, imageRotation: Int, zoomedImageRect: Rect?): DocumentDetectionResult? {
        sapManager?.checkFeature(SdkFeature.EdgeDetection)

        return null
    }
}
