/*
 * Builds the scanner's close action: when run, it hides a visible bottom sheet and otherwise
 * reports CancelScanning to the callback.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CloseMrzScanner(
    bottomSheetState: BottomSheetState,
    scope: CoroutineScope,
    onMrzScannerClosed: (ScannerCloseResult) -> Unit,
): () -> Unit = {
    if (bottomSheetState.isVisible()) {
        // The hide call suspends, so it runs in the given scope, and the callback is not called,
        // so closing with the sheet open takes a second run.
        scope.launch { bottomSheetState.hide() }
    } else {
        onMrzScannerClosed(CancelScanning)
    }
}
