/*
 * Wraps a native barcode scanner whose handle is managed through SelfDisposable: ctor builds it
 * from the current configuration, dtor releases it, and each public scan runs through
 * runDisposing, which supplies the handle as a Long to the matching external call. Image sources
 * are NV21 frames, a cropped NV21 area, Bitmaps, RGBA bytes and JPEG bytes, each with a rotation.
 * Configuration changes are pushed to the native side through setConfig.
 */
package io.gallero.barcode

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult

internal class JniBarcodeScanner(parameters: BarcodeScannerConfiguration = BarcodeScannerConfiguration.default()) : SelfDisposable() {

    var configuration : BarcodeScannerConfiguration = parameters
        // Callers get a copy, never the stored instance
        get() = field.clone()
        set(value) {
            // The stored value is a clone, so later changes to the caller's object don't reach the
            // scanner without another assignment; setConfig below reads through the getter and so
            // receives a further clone.
            field = value.clone()
            runDisposing {
                setConfig(it, configuration)
            }
        }

    /**
     * Each scan method locks this instance, so two of them never run at once on the same scanner.
     */
    @Synchronized
    fun scan(nv21: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult? = runDisposing {
        scan(it, nv21, width, height, rotation)
    }

    /**
     * The area is passed as a ScanInAreaFunction object, which unpacks the Rect into left, top,
     * width and height for the native call.
     */
    @Synchronized
    fun scanInArea(nv21: ByteArray, areaRect: Rect, width: Int, height: Int, rotation: Int): BarcodeScannerResult? = runDisposing(
            ScanInAreaFunction(
                    areaRect, this,
                    nv21,
                    width,
                    height,
                    rotation
            )
    )

    @Synchronized
    fun scanFromBitmap(bitmap: Bitmap, rotation: Int) : BarcodeScannerResult? = runDisposing {
        scanFromBitmap(it, bitmap, rotation)
    }

    @Synchronized
    fun scanFromRgba(img : ByteArray, width : Int, height : Int, rotation : Int) : BarcodeScannerResult? = runDisposing {
        scanFromRgba(it, img, width, height, rotation)
    }

    @Synchronized
    fun scanFromJpeg(jpeg: ByteArray, rotation: Int): BarcodeScannerResult? = runDisposing {
        scanFromJpeg(it, jpeg, rotation)
    }

    override fun ctor(): Long {
        return ctor(configuration)
    }

    private external fun ctor(configuration: BarcodeScannerConfiguration): Long

    private external fun setConfig(scannerAddr: Long, configuration: BarcodeScannerConfiguration)

    override external fun dtor(scannerAddr: Long)

    private external fun scan(scannerAddr: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult?
    private external fun scanFromBitmap(scannerAddr : Long, bitmap: Bitmap, rotation: Int) : BarcodeScannerResult?
    private external fun scanFromJpeg(scannerAddr : Long, jpeg : ByteArray, rotation: Int) : BarcodeScannerResult?
    private external fun scanFromRgba(scannerAddr : Long, image : ByteArray, width : Int, height : Int, rotation : Int) : BarcodeScannerResult?

    // Called from ScanInAreaFunction, so it can't be private; rotation comes after the area
    external fun scanInArea(scannerAddr: Long, nv21: ByteArray, width: Int, height: Int, areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int, rotation: Int): BarcodeScannerResult?
}
