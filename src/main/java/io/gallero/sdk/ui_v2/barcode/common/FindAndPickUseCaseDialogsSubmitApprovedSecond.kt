/*
 * A no-argument callback that forwards each call to the view model's onSubmitApproved.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsSubmitApprovedSecond(
    private val viewModel: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onSubmitApproved()
    }
}
