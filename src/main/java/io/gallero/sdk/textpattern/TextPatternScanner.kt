/*
 * A scanner takes an NV21 frame with its size, its orientation (default 0) and an optional region
 * (default null). It returns a result, or null.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect

interface TextPatternScanner {

    fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int = 0, rect: Rect? = null): TextPatternScannerResult?

    fun cleanRecognitionQueue()

    fun setConfiguration(configuration: TextPatternScannerConfiguration)

    fun copyCurrentConfiguration(): TextPatternScannerConfiguration

}
