/*
 * Gives a suspend block that copies the bottom sheet's visibility into the view model's
 * cameraHovered each time it runs, true while the sheet shows.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope

internal fun UpdateCameraHovered(
    viewModel: BaseMrzViewModel,
    bottomSheetState: BottomSheetState
): suspend CoroutineScope.() -> Unit = {
    viewModel.cameraHovered.value = bottomSheetState.isVisible()
}
