/*
 * Click handler that discards the tap Offset and always emits ZoomButtonClicked through
 * onUiAction.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.ui.geometry.Offset

private class ReviewPagerZoomClickListener(val onUiAction: (ReviewUiAction) -> Unit) :
    (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onUiAction(ReviewUiAction.ZoomButtonClicked)
    }
}
