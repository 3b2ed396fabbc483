/*
 * Provides a close callback that discards every ScannerCloseResult it receives, for callers that
 * need no close handling.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal object IgnoreScannerCloseResult : (ScannerCloseResult) -> Unit {
    override fun invoke(result: ScannerCloseResult) {
        // ignore it
    }
}
