/*
 * Stands in for the check scanner: each scan method and setAcceptedCheckStandards only call
 * sapManager.checkFeature with SdkFeature.Check, and every scan call that returns yields null. It
 * holds no state beyond the SapManager, so a configuration is ignored and always reads back as the
 * default.
 */
package io.gallero.sdk.check

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.check.entity.RootDocumentType

internal class StubCheckScanner(private var sapManager: SapManager) : CheckScanner {
    override fun copyCurrentConfiguration(): CheckScannerConfiguration {
        return CheckScannerConfiguration.default()
    }

    override fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int, init_status: Boolean): CheckScanningResult? {
        // Whatever checkFeature does for this feature, the method never yields a result, and the
        // image data is not read.
        sapManager.checkFeature(SdkFeature.Check)
        return null
    }

    override fun scanFromBgr(bgr: ByteArray, width: Int, height: Int, orientation: Int): CheckScanningResult? {
        sapManager.checkFeature(SdkFeature.Check)
        return null
    }

    override fun scanFromBitmap(image: Bitmap, orientation: Int): CheckScanningResult? {
        sapManager.checkFeature(SdkFeature.Check)
        return null
    }

    override fun scanFromJpeg(image: ByteArray, orientation: Int): CheckScanningResult? {
        sapManager.checkFeature(SdkFeature.Check)
        return null
    }

    override fun scanInArea(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        areaRect: Rect,
        init_status: Boolean
    ): CheckScanningResult? {
        sapManager.checkFeature(SdkFeature.Check)
        return null
    }

    /**
     * Does nothing, and unlike the other members it makes no feature check, so
     * copyCurrentConfiguration still returns the default afterwards.
     */
    override fun setConfiguration(configuration: CheckScannerConfiguration) {
    }

    override fun setAcceptedCheckStandards(acceptedCheckStandards: ArrayList<RootDocumentType>) {
        sapManager.checkFeature(SdkFeature.Check)
    }

}
