package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal class CloseScannerAction(
    private val onTextPatternScannerClosed: (ScannerCloseResult) -> Unit
): () -> Unit {
    /**
     * Closing through this action always reports CancelScanning, never a scan result.
     */
    override fun invoke() {
        onTextPatternScannerClosed(CancelScanning)
    }
}
