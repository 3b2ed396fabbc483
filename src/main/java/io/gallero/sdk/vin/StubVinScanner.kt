/*
 * A VinScanner that never finds anything: scan returns null for every frame, setConfiguration
 * ignores its argument, and copyCurrentConfiguration always returns
 * VinScannerConfiguration.default().
 */
package io.gallero.sdk.vin

import android.graphics.Rect

/**
 * Stub implementation of the [VinScanner] interface.
 */
class StubVinScanner : VinScanner {

    override fun copyCurrentConfiguration(): VinScannerConfiguration {
        return VinScannerConfiguration.default()
    }

    override fun scan(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        rect: Rect?
    ): VinScannerResult? {
        return null
    }

    override fun setConfiguration(configuration: VinScannerConfiguration) {
        // NOOP
    }
}
