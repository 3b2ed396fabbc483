/*
 * Zero-argument click callback that forwards its captured barcode item to the view model's
 * onArBarcodeItemClick.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class FindAndPickArViewBarcodeClick2(
    private val viewModel: FindAndPickUseCaseViewModel,
    private val barcodeItem: BarcodeItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onArBarcodeItemClick(barcodeItem)
    }
}
