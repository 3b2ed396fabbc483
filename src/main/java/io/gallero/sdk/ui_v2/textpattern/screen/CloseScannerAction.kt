/*
 * A close handler that can be passed as a plain function value. When the bottom sheet is showing,
 * it only dismisses the sheet. Cancellation is reported only when no sheet is visible.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseScannerAction(
    private val bottomSheetState: BottomSheetState,
    private val scope: CoroutineScope,
    private val onTextPatternScannerClosed: (ScannerCloseResult) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (bottomSheetState.isVisible()) {
            // invoke is not suspending, so hide runs in the given scope. The scanner stays open
            // until a later call finds the sheet hidden.
            scope.launch { bottomSheetState.hide() }
        } else {
            onTextPatternScannerClosed(CancelScanning)
        }
    }
}
