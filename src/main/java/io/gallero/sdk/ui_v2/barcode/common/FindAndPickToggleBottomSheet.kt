/*
 * Turns a plain callback into a coroutine, launched in the given scope, that flips the bottom
 * sheet between shown and hidden.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hides the bottom sheet when it is visible, shows it otherwise. */
internal class FindAndPickToggleBottomSheet(
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Visibility is read when the coroutine runs, not when invoke is called.
            if (bottomSheetState.isVisible()) {
                bottomSheetState.hide()
            } else {
                bottomSheetState.show()
            }
        }
    }
}
