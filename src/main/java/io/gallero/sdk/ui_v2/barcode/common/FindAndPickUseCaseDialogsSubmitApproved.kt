/*
 * Invoking it with no arguments calls onSubmitApproved on the captured view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsSubmitApproved(
    private val viewModel: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onSubmitApproved()
    }
}
