/*
 * Copies the bottom sheet's current visibility into the view model's cameraHovered flag on each
 * call.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

internal suspend fun syncCameraHovered(
    viewModel: BaseTextPatternViewModel,
    bottomSheetState: BottomSheetState,
) {
    viewModel.cameraHovered.value = bottomSheetState.isVisible()
}
