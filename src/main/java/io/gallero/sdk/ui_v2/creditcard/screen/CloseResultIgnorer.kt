/*
 * Close callback that discards every ScannerCloseResult, for callers needing no close handling.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal object CloseResultIgnorer : (ScannerCloseResult) -> Unit {

    override fun invoke(it: ScannerCloseResult) {
        // IGNORED
    }
}
