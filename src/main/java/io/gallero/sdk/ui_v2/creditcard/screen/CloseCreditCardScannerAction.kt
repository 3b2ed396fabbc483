/*
 * Adapts a close callback into a no-argument action that reports the scanner as closed through
 * CancelScanning.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal class CloseCreditCardScannerAction(
    private val onCreditCardScannerClosed: (ScannerCloseResult) -> Unit
) : () -> Unit {
    override fun invoke() {
        onCreditCardScannerClosed(CancelScanning)
    }
}
