/*
 * Scans checks by handing each input format to a native JniCheckScanner, then filtering the result
 * against a list of accepted check standards. Every scan method sends a non-null native result
 * through filterResult and passes a null result straight back. setConfiguration rebuilds the
 * native scanner, so a new configuration applies only to scans started after that call.
 */
package io.gallero.sdk.check

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.check.JniCheckScanner
import io.gallero.sdk.check.entity.RootDocumentType

class DefaultCheckScanner : CheckScanner {
    /**
     * Built from its own default() call, separate from the configuration field below;
     * setConfiguration replaces both together, which keeps them in step.
     */
    private var jniCheckScanner: JniCheckScanner = JniCheckScanner(CheckScannerConfiguration.default())
    private var acceptedCheckStandards: ArrayList<RootDocumentType> = ArrayList()
    private var configuration: CheckScannerConfiguration = CheckScannerConfiguration.default()

    /**
     * Returns a copy, so changes the caller makes to it do not reach this scanner until they are
     * passed back through setConfiguration.
     */
    override fun copyCurrentConfiguration(): CheckScannerConfiguration {
        return configuration.copy()
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        init_status: Boolean
    ): CheckScanningResult? {
        // The return inside also leaves scan itself, so a non-null native result comes back
        // filtered, possibly as null; the trailing ?: null only covers a null native result.
        return jniCheckScanner.scan(nv21, width, height, orientation)?.also {
            return filterResult(it)
        } ?: null
    }

    override fun scanFromBgr(
        bgr: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): CheckScanningResult? {
        return jniCheckScanner.scanFromBgr(bgr, width, height, orientation)?.also {
            return filterResult(it)
        } ?: null
    }

    override fun scanFromBitmap(image: Bitmap, orientation: Int): CheckScanningResult? {
        return jniCheckScanner.scanFromBitmap(image, orientation)?.also {
            return filterResult(it)
        } ?: null
    }

    override fun scanFromJpeg(image: ByteArray, orientation: Int): CheckScanningResult? {
        return jniCheckScanner.scanFromJpeg(image, orientation)?.also {
            return filterResult(it)
        } ?: null
    }

    override fun scanInArea(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        areaRect: Rect,
        init_status: Boolean
    ): CheckScanningResult? {
        return jniCheckScanner.scanInArea(nv21, width, height, orientation, areaRect)?.also {
            return filterResult(it)
        } ?: null
    }

    private fun filterResult(checkScanningResult: CheckScanningResult) : CheckScanningResult? {
        // An empty list accepts every result; otherwise only results whose check type matches a
        // listed standard are kept, and a missing check compares as a null type. A dropped result
        // is closed here, as no caller ever gets it.
        if (acceptedCheckStandards.isNotEmpty()) {
            acceptedCheckStandards.find { it.type == checkScanningResult.check?.type } ?: return null.also { checkScanningResult.close() }
        }
        return checkScanningResult
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list alter which
     * results filterResult keeps.
     */
    override fun setAcceptedCheckStandards(acceptedCheckStandards: ArrayList<RootDocumentType>) {
        this.acceptedCheckStandards = acceptedCheckStandards
    }

    override fun setConfiguration(configuration: CheckScannerConfiguration) {
        this.configuration = configuration
        this.jniCheckScanner = JniCheckScanner(configuration)
    }
}
