/*
 * Wraps a native JniBarcodeScanner behind the BarcodeScanner interface, putting an on/off switch
 * and a license check in front of each scan. When scanning is disabled or the Barcode feature
 * check fails, each scan method returns null without calling the native scanner. Otherwise it
 * forwards to the matching native call. The native scanner starts with the default configuration,
 * and setConfiguration replaces it.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.barcode.JniBarcodeScanner
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider
import java.util.concurrent.atomic.AtomicBoolean

class DefaultBarcodeScanner : BarcodeScanner {

    private val logger: Logger = LoggerProvider.logger

    /**
     * Starts true; as an AtomicBoolean, a change made by enableBarcodeScan on one thread is seen
     * by scans on another.
     */
    private val barcodeScanEnabled: AtomicBoolean

    private val scanner: JniBarcodeScanner

    init {
        barcodeScanEnabled = AtomicBoolean(true)
        scanner = JniBarcodeScanner(BarcodeScannerConfiguration.default())
    }

    private val sapManager: SapManager = SapManagerProvider.get()

    override fun copyCurrentConfiguration(): BarcodeScannerConfiguration {
        // Hands out copy() of the native scanner's configuration rather than the object itself;
        // setConfiguration is how a changed one is applied.
        return scanner.configuration.copy()
    }

    override fun enableBarcodeScan(enabled: Boolean) {
        barcodeScanEnabled.set(enabled)
    }

    override fun scanFromBitmap(bitmap: Bitmap, rotation: Int): BarcodeScannerResult? {
        // compareAndSet(false, false) succeeds exactly when scanning is disabled and never changes
        // the flag, so here it works as a plain read.
        if (barcodeScanEnabled.compareAndSet(false, false)) return null
        if (!sapManager.checkFeature(SdkFeature.Barcode)) return null
        return scanner.scanFromBitmap(bitmap, rotation)
    }

    override fun scanFromJpeg(jpeg: ByteArray, rotation: Int): BarcodeScannerResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) return null
        if (!sapManager.checkFeature(SdkFeature.Barcode)) return null
        return scanner.scanFromJpeg(jpeg, rotation)
    }

    override fun scanFromNv21(nv21: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult? {
        // A null rect makes the five-argument overload scan the full frame.
        return scanFromNv21(nv21, width, height, rotation, null)
    }

    override fun scanFromRgba(img: ByteArray, width: Int, height: Int, rotation: Int): BarcodeScannerResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) return null
        if (!sapManager.checkFeature(SdkFeature.Barcode)) return null
        return scanner.scanFromRgba(img, width, height, rotation)
    }

    override fun setConfiguration(configuration: BarcodeScannerConfiguration) {
        scanner.configuration = configuration
    }

    override fun scanFromNv21(nv21: ByteArray, width: Int, height: Int, rotation: Int, rect: Rect?): BarcodeScannerResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) return null
        if (!sapManager.checkFeature(SdkFeature.Barcode)) return null
        // A rect limits scanning to that area through scanInArea, which takes the rect before the
        // frame dimensions.
        return if (rect != null) {
            scanner.scanInArea(nv21, rect, width, height, rotation)
        } else {
            scanner.scan(nv21, width, height, rotation)
        }
    }

}
