/*
 * Builds the close callback for the barcode scanner, which either dismisses the bottom sheet or
 * reports a cancelled scan.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// An open bottom sheet is hidden first; only otherwise is the scanner closed.
internal fun barcodeScannerCloseAction(
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    onBarcodeScannerClosed: (ScannerCloseResult) -> Unit
): () -> Unit = {
    if (bottomSheetState.isVisible()) {
        // Hiding suspends, so it is launched in the given scope instead of running inside the
        // plain callback.
        scope.launch { hideBottomSheet(bottomSheetState) }
    } else {
        onBarcodeScannerClosed(CancelScanning)
    }
}
