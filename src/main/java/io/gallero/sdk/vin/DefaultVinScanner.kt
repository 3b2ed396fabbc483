/*
 * Passes NV21 camera frames to a native-backed JniVinScanner and keeps the configuration that
 * scanner was built with. It starts from the default configuration. setConfiguration replaces both
 * the stored configuration and the JniVinScanner, so later scans use the new settings.
 */
package io.gallero.sdk.vin

import android.graphics.Rect
import io.gallero.vin.JniVinScanner

/**
 * Implementation of the [VinScanner] interface.
 */
class DefaultVinScanner : VinScanner {
    private var jniVinScanner: JniVinScanner
    private var configuration: VinScannerConfiguration

    init {
        jniVinScanner = JniVinScanner(VinScannerConfiguration.default())
        configuration = VinScannerConfiguration.default()
    }

    override fun copyCurrentConfiguration(): VinScannerConfiguration {
        // Returns configuration.copy() instead of the stored object; the stored configuration
        // changes only through setConfiguration.
        return configuration.copy()
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        rect: Rect?
    ): VinScannerResult? {
        return jniVinScanner.scan(nv21, width, height, orientation, rect)
    }

    override fun setConfiguration(configuration: VinScannerConfiguration) {
        this.configuration = configuration
        // A fresh JniVinScanner is built from the new configuration rather than updating the
        // existing one.
        jniVinScanner = JniVinScanner(configuration)
    }
}
