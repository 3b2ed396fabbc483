@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

/**
 * Animates the sheet to [target].
 */
suspend fun animateAnchorChange(state: BottomSheetState, target: BottomSheetValue) {
    state.animateTo(target)
}

/**
 * Moves the sheet to [target] without animation.
 */
suspend fun settleAnchorChange(state: BottomSheetState, target: BottomSheetValue) {
    // Unlike animateAnchorChange, this jumps to target with no intermediate frames.
    state.snapTo(target)
}
