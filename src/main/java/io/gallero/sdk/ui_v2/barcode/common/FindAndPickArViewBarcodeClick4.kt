/*
 * Invoking this callback sends the barcode item fixed at construction to the view model's
 * onArBarcodeItemClick handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class FindAndPickArViewBarcodeClick4(
    private val viewModel: FindAndPickUseCaseViewModel,
    private val barcodeItem: BarcodeItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onArBarcodeItemClick(barcodeItem)
    }
}
