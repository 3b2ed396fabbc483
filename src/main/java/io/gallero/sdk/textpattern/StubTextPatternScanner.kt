/*
 * Does nothing. Setting the configuration and clearing the queue are no-ops, scan always returns
 * null, and the reported configuration is always a fresh default.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect

class StubTextPatternScanner : TextPatternScanner {

    /** Stub has no configuration **/
    override fun copyCurrentConfiguration(): TextPatternScannerConfiguration =
        TextPatternScannerConfiguration.default()


    override fun cleanRecognitionQueue() = Unit

    override fun setConfiguration(configuration: TextPatternScannerConfiguration) = Unit

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        rect: Rect?
    ): TextPatternScannerResult? = null
}
