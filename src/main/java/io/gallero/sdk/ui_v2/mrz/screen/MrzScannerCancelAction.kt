/*
 * Turns a close callback into a no-argument action that always reports CancelScanning as the
 * scanner's close result.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal class MrzScannerCancelAction(private val onMrzScannerClosed: (ScannerCloseResult) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onMrzScannerClosed.invoke(CancelScanning)
    }
}
