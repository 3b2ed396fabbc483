/*
 * Implements CreditCardScanner by forwarding each call to one JniCreditCardScanner that is created
 * with the instance, so configuration and stored results persist between calls. Scans take NV21 or
 * BGR frames with an explicit size, a Bitmap, or JPEG bytes, each with an orientation, and return
 * whatever the native scanner returns, which may be null.
 */
package io.gallero.sdk.creditcard

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.creditcard.JniCreditCardScanner

class DefaultCreditCardScanner : CreditCardScanner {

    /**
     * One native scanner per instance; clearResult and setConfiguration act on this same object
     * that later scans use.
     */
    private val scanner: JniCreditCardScanner = JniCreditCardScanner()

    override fun clearResult() {
        scanner.clearResult()
    }

    override fun copyCurrentConfiguration(): CreditCardScannerConfiguration {
        // Hands back a copy rather than the live configuration, so changes reach the scanner only
        // through setConfiguration.
        return scanner.configuration.copy()
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int
    ): CreditCardScanningResult? {
        return scanner.scan(nv21, width, height, imageOrientation)
    }

    override fun scanFromBgr(
        bgr: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int
    ): CreditCardScanningResult? {
        return scanner.scanFromBgr(bgr, width, height, imageOrientation)
    }

    override fun scanFromBitmap(
        image: Bitmap,
        imageOrientation: Int
    ): CreditCardScanningResult? {
        return scanner.scanFromBitmap(image, imageOrientation)
    }

    override fun scanFromJpeg(
        image: ByteArray,
        imageOrientation: Int
    ): CreditCardScanningResult? {
        return scanner.scanFromJpeg(image, imageOrientation)
    }

    override fun scanInArea(
        nv21: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int,
        areaRect: Rect
    ): CreditCardScanningResult? {
        // The area rectangle is passed on unchanged along with the frame.
        return scanner.scanInArea(nv21, width, height, imageOrientation, areaRect)
    }

    override fun setConfiguration(configuration: CreditCardScannerConfiguration) {
        scanner.configuration = configuration
    }
}
