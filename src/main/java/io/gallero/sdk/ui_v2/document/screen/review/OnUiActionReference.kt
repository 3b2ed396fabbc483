/*
 * Wraps the view model's onUiAction as a function object and passes every action through
 * unchanged.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal class OnUiActionReference(
    private val receiver: ReviewViewModel
) : (ReviewUiAction) -> Unit {
    override fun invoke(action: ReviewUiAction) {
        receiver.onUiAction(action)
    }
}
