/*
 * Forwards a next-page click to the review view model as NextPageClicked.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal class NextPageClickAction(
    private val viewModel: ReviewViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onUiAction(ReviewUiAction.NextPageClicked)
    }
}
