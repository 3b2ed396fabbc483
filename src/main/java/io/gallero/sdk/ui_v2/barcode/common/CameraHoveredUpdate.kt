/*
 * Mirrors the bottom sheet's visibility into the view model's cameraHovered state, which is true
 * while the sheet is visible.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

internal fun updateCameraHovered(
    viewModel: BaseBarcodeViewModel,
    bottomSheetState: BottomSheetState
) {
    viewModel.cameraHovered.value = bottomSheetState.isVisible()
}
