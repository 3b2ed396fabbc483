/*
 * Tap handler that ignores the tap position and reports ReviewUiAction.ZoomButtonClicked to the
 * given callback.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.geometry.Offset

internal class ZoomButtonClickListener(
    private val onUiAction: (ReviewUiAction) -> Unit
) : (Offset) -> Unit {
    override fun invoke(value: Offset) {
        onUiAction(ReviewUiAction.ZoomButtonClicked)
    }
}
