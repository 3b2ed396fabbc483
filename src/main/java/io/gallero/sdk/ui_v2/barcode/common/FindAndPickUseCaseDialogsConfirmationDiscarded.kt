/*
 * A no-argument callback that calls onConfirmationDiscarded on the view model it was built with.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsConfirmationDiscarded(
    private val viewModel: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onConfirmationDiscarded()
    }
}
