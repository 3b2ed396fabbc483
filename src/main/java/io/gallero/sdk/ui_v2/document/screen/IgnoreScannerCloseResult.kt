/*
 * A close handler that takes a ScannerCloseResult and returns Unit without acting on it.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult

internal object IgnoreScannerCloseResult : (ScannerCloseResult) -> Unit {
    override fun invoke(it: ScannerCloseResult) = Unit
}
