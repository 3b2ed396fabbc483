/*
 * Wraps a close callback as a no-argument function that, each time it is invoked, passes
 * CancelScanning to it.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.activity.CancelScanning

internal class BarcodeScannerClosedAction(private val onBarcodeScannerClosed: (ScannerCloseResult) -> Unit, ) :
    () -> Unit {
    override fun invoke() {
        onBarcodeScannerClosed(CancelScanning)
    }
}
