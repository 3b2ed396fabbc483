/*
 * Scan-and-count event hooks; each has an empty default body, so implementers override only the
 * events they need.
 */
package io.gallero.sdk.barcode.ui

import io.gallero.sdk.barcode.BarcodeItem

interface IBarcodeScanCountViewCallback {
    fun onScanAndCountStarted() {
    }

    fun onScanAndCountFinished(barcodes: List<BarcodeItem>) {
    }

    fun onLicenseError() {
    }

    fun onCameraOpen() {
    }
}
