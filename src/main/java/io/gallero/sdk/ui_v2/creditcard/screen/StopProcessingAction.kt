/*
 * Exposes the view model's stopProcessing call as a plain no-argument action.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

internal class StopProcessingAction (
    private val viewModel: BaseCreditCardViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.stopProcessing()
    }
}
