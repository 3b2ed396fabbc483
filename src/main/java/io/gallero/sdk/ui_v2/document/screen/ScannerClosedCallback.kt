/*
 * Wraps a plain close handler as a suspend function so coroutines can call it. The result is
 * passed through unchanged.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal class ScannerClosedCallback(
    private val onDocumentScannerClosed: (ScannerCloseResult) -> Unit,
) : suspend (ScannerCloseResult) -> Unit {
    override suspend fun invoke(result: ScannerCloseResult) {
        onDocumentScannerClosed(result)
    }
}
