/*
 * A ReviewUiAction callback that discards each action it receives.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal object PreviewReviewActionIgnoreB : (ReviewUiAction) -> Unit {
    override fun invoke(it: ReviewUiAction) {}
}
