/*
 * Stands in for a real MRZ scanner. Every scan and parse call runs the MRZ recognition license
 * check through the optional SapManager and then returns null, so nothing is ever recognized.
 * Configuration is not stored, and reading it yields the default.
 */
package io.gallero.sdk.mrz

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature

/**
 * Stub implementation of MRZ Scanner just for license check.
 */
class StubMrzScanner(private var sapManager: SapManager?) : MrzScanner {

    override fun scan(data: ByteArray?, width: Int, height: Int, stride: Int): MrzScannerResult? {
        // The check's result is discarded; a null manager skips the check, and the call still
        // returns null.
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }

    override fun scanFromBitmap(image: Bitmap?, stride: Int): MrzScannerResult? {
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }

    override fun scanFromJpeg(data: ByteArray?, width: Int, height: Int, stride: Int): MrzScannerResult? {
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }
    override fun scanFromBgr(data: ByteArray?, width: Int, height: Int, stride: Int): MrzScannerResult? {
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }

    override fun scanFromJpegInArea(
        data: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        areaRect: Rect
    ): MrzScannerResult? {
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }

    override fun scanInArea(
        data: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        areaRect: Rect
    ): MrzScannerResult? {
        sapManager?.checkFeature(SdkFeature.MRZRecognition)
        return null
    }

    override fun parseString(mrzString: String): MrzScannerResult? {
        if (this.sapManager != null) {
            // The property is a var, so it cannot be smart-cast after the null test and needs !!.
            this.sapManager!!.checkFeature(SdkFeature.MRZRecognition)
        }
        return null


    }

    override fun copyCurrentConfiguration(): MrzScannerConfiguration {
        // Returns the default configuration, since setConfiguration keeps nothing.
        return MrzScannerConfiguration.default_()
    }

    /**
     * Discards the given configuration.
     */
    override fun setConfiguration(configuration: MrzScannerConfiguration) {
    }

}
