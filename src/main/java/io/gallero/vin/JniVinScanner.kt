package io.gallero.vin

import android.graphics.Rect

import androidx.annotation.WorkerThread

import io.gallero.core.SelfDisposable
import io.gallero.sdk.vin.VinScannerConfiguration
import io.gallero.sdk.vin.VinScannerResult

internal class JniVinScanner(
        configuration: VinScannerConfiguration
) : SelfDisposable() {

    /**
     * Stored as a clone so later edits to the caller's configuration object leave it unchanged.
     */
    var configuration: VinScannerConfiguration = configuration.clone()

    /**
     * Scans a VIN from an image
     * @param nv21 Binary of a nv21 image
     * @param width of the image
     * @param height of the image
     * @param orientation clockwise rotation of the image
     * @param rect region of the image to scan
     * @return [VinScannerResult] of the scan, or null.
     */
    @WorkerThread
    fun scan(nv21: ByteArray,
             width: Int, height: Int,
             orientation: Int = 0,
             rect: Rect? = null): VinScannerResult? {
        return runDisposing {
            jniScan(it, nv21, width, height, orientation, rect)
        }
    }

    override fun ctor(): Long {
        // The native instance is built from the stored configuration, and later assignments to
        // configuration are not sent to native code here.
        return ctor(this.configuration)
    }

    private external fun jniScan(pointer: Long, nv21:ByteArray, width: Int, height: Int,
                                 orientation: Int, rect: Rect?): VinScannerResult

    override external fun dtor(pointer: Long)

    external fun ctor(configuration: VinScannerConfiguration): Long
}
