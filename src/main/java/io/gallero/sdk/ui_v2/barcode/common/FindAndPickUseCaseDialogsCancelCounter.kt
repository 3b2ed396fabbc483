/*
 * Invoking it with no arguments calls onCancelBarcodeCounter on the captured view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsCancelCounter(
    private val viewModel: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelBarcodeCounter()
    }
}
