/*
 * Takes a count and passes it, together with the uuid from the captured dialog's data, to
 * onSetBarcodeCounter.
 */
package io.gallero.sdk.ui_v2.barcode.common

private class FindAndPickUseCaseDialogsSetCounter(
    private val viewModel: FindAndPickUseCaseViewModel,
    private val state: FindAndPickUseCaseViewModel.FindAndPickDialog
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        // The cast runs on every call, so a captured state other than FindAndPickDialogEditCount
        // throws ClassCastException.
        viewModel.onSetBarcodeCounter(
            (state as FindAndPickUseCaseViewModel.FindAndPickDialogEditCount).data.uuid,
            count
        )
    }
}
