/*
 * Expands the sheet if confirmValueChange accepts Expanded, launching the suspending expand in the
 * given scope so invoke returns without waiting.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BottomSheetExpandHandler(
    private val state: BottomSheetState,
    private val scope: CoroutineScope,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        if (state.swipeableState.confirmValueChange(BottomSheetValue.Expanded)) {
            scope.launch { state.expand() }
        }
        // Returns true even when the change was refused.
        return true
    }
}
