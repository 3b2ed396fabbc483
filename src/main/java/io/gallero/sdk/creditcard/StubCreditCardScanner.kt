/*
 * Implements CreditCardScanner without performing any recognition. Each of the five scan methods
 * asks the optional SapManager to check the CreditCardRecognition feature and then returns null.
 * The configuration calls do nothing, and copyCurrentConfiguration returns the default
 * configuration, so a value given to setConfiguration is never read back. Without a SapManager,
 * the scans skip the check and simply return null.
 */
package io.gallero.sdk.creditcard

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature

/**
 * Helper class which does nothing: it only checks the feature license and returns no result.
 */
class StubCreditCardScanner(private var sapManager: SapManager? = null) : CreditCardScanner {

    override fun copyCurrentConfiguration(): CreditCardScannerConfiguration {
        return CreditCardScannerConfiguration.default()
    }

    /**
     * Nothing is cleared because no result is ever stored.
     */
    override fun clearResult() {
    }

    override fun setConfiguration(configuration: CreditCardScannerConfiguration) {
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int,
    ): CreditCardScanningResult? {

        // The return value of checkFeature is not used; when the call returns, the method yields
        // null whatever the feature state.
        sapManager?.checkFeature(SdkFeature.CreditCardRecognition)

        return null
    }

    override fun scanFromBgr(
        bgr: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int,
    ): CreditCardScanningResult? {

        sapManager?.checkFeature(SdkFeature.CreditCardRecognition)

        return null
    }

    override fun scanFromBitmap(
        image: Bitmap,
        imageOrientation: Int,
    ): CreditCardScanningResult? {

        sapManager?.checkFeature(SdkFeature.CreditCardRecognition)

        return null
    }

    override fun scanFromJpeg(
        image: ByteArray,
        imageOrientation: Int,
    ): CreditCardScanningResult? {

        sapManager?.checkFeature(SdkFeature.CreditCardRecognition)

        return null
    }

    override fun scanInArea(
        nv21: ByteArray,
        width: Int,
        height: Int,
        imageOrientation: Int,
        areaRect: Rect
    ): CreditCardScanningResult? {

        sapManager?.checkFeature(SdkFeature.CreditCardRecognition)

        return null
    }
}
