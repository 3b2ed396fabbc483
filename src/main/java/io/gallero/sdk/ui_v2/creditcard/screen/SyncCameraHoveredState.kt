package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine that sets the camera hovered state to the bottom sheet visibility
 */
internal class SyncCameraHoveredState(
    private val viewModel: BaseCreditCardViewModel,
    private val bottomSheetState: BottomSheetState
) : suspend (CoroutineScope) -> Unit {

    /**
     * Copies the visibility once per call; later visibility changes are not observed here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.cameraHovered.value = bottomSheetState.isVisible()
    }
}
