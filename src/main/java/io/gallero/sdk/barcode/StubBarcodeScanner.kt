/*
 * Implements BarcodeScanner without doing any scanning. Each scan method, whether it takes NV21,
 * JPEG, Bitmap or RGBA input, only asks the optional SapManager to check SdkFeature.Barcode and
 * then returns null. The enable and configuration calls keep no state.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature

class StubBarcodeScanner(private val sapManager: SapManager?) : BarcodeScanner {

    override fun enableBarcodeScan(enabled: Boolean) {}

    /**
     * Always returns BarcodeScannerConfiguration.default(), so a configuration passed to
     * setConfiguration is never read back.
     */
    override fun copyCurrentConfiguration(): BarcodeScannerConfiguration = BarcodeScannerConfiguration.default()

    override fun setConfiguration(configuration: BarcodeScannerConfiguration) {}

    override fun scanFromNv21(nv21: ByteArray, width: Int, height: Int, rotation: Int, rect: Rect?): BarcodeScannerResult? {
        // With a null sapManager no check is made, and the call just returns null.
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }

    override fun scanFromNv21(nv21: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult? {
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }

    override fun scanFromJpeg(jpeg: ByteArray, rotation: Int): BarcodeScannerResult? {
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }

    override fun scanFromBitmap(bitmap: Bitmap, rotation: Int): BarcodeScannerResult? {
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }

    override fun scanFromRgba(img: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult? {
        sapManager?.checkFeature(SdkFeature.Barcode)
        return null
    }
}
