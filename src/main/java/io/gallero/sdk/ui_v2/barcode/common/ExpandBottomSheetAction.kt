/*
 * Turns the sheet's expand call into a plain no-argument callback for UI code.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExpandBottomSheetAction(
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // Launching returns at once, so expansion runs later in the given scope.
        scope.launch {
            bottomSheetState.expand()
        }
    }
}
