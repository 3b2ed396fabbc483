/*
 * Tap callback that ignores the Offset and always sends ReviewUiAction.ZoomButtonClicked to
 * onUiAction.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.geometry.Offset

private class ReviewOnePageZoomClickListener(val onUiAction: (ReviewUiAction) -> Unit) :
    (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onUiAction(ReviewUiAction.ZoomButtonClicked)
    }
}
