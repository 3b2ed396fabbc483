/*
 * Close handler for the card scanner screen. A press while the bottom sheet is visible only
 * dismisses the sheet, and a press with no sheet shown reports CancelScanning to the close
 * callback.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Close action: hides the bottom sheet if it is visible, otherwise closes the scanner
 */
internal class CloseBottomSheetAction(
    private val bottomSheetState: BottomSheetState,
    private val scope: CoroutineScope,
    private val onCreditCardScannerClosed: (ScannerCloseResult) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (bottomSheetState.isVisible()) {
            // hide() is a suspend call, so it runs in the supplied scope, and the close callback
            // is not called on this press.
            scope.launch {
                bottomSheetState.hide()
            }
        } else {
            onCreditCardScannerClosed(CancelScanning)
        }
    }
}
