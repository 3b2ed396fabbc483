/*
 * Each invocation forwards to the captured view model's onConfirmationDiscarded, taking no
 * arguments and returning Unit.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsConfirmationDiscardedSecond(
    private val viewModel: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onConfirmationDiscarded()
    }
}
