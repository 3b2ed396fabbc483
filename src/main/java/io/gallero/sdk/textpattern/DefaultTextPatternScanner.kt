/*
 * Wraps a JniTextPatternScanner, passing scans and queue cleanup to it while keeping a Kotlin-side
 * copy of the configuration.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect
import io.gallero.textpattern.JniTextPatternScanner

internal class DefaultTextPatternScanner : TextPatternScanner {

    private var jniTextPatternScanner = JniTextPatternScanner()

    private var configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration.default()

    override fun cleanRecognitionQueue() {
        jniTextPatternScanner.cleanRecognitionQueue()
    }

    override fun copyCurrentConfiguration(): TextPatternScannerConfiguration {
        return configuration.copy()
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        cropRect: Rect?
    ): TextPatternScannerResult? {
        return jniTextPatternScanner.scan(nv21, width, height, orientation, cropRect)
    }

    override fun setConfiguration(configuration: TextPatternScannerConfiguration) {
        // Both copies are set together because copyCurrentConfiguration reads the local field, not
        // the native scanner, and skipping either step would leave them out of step.
        this.configuration = configuration
        jniTextPatternScanner.configuration = configuration
    }
}
