package io.gallero.sdk.vin

import android.graphics.Rect

/**
 * Interface that describes a Vehicle Identification Number (VIN) scanner.
 */
interface VinScanner {
    /**
     * Copies the current configuration.
     *
     * @return the current configuration.
     */
    fun copyCurrentConfiguration(): VinScannerConfiguration

    /**
     * Scans the binary content of the camera preview frame's NV21 data and returns the result of the scan.
     *
     * @return the result of the scan, or `null` if the result of the scan could not be obtained.
     */
    fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int = 0, rect: Rect? = null): VinScannerResult?

    /**
     * Sets the configuration of this VIN scanner instance.
     *
     * The configuration of a new instance defaults to what is returned by [VinScannerConfiguration.default].
     */
    fun setConfiguration(configuration: VinScannerConfiguration)

}
