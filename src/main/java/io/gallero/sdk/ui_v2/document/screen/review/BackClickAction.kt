/*
 * Forwards a back-click to the review view model as ReviewUiAction.BackClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal class BackClickAction(
    private val viewModel: ReviewViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onUiAction(ReviewUiAction.BackClicked)
    }
}
