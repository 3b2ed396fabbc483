/*
 * Holds a view model and one barcode item, passing that item to onArBarcodeItemClick each time it
 * is invoked.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class FindAndPickArViewBarcodeClick1(
    private val viewModel: FindAndPickUseCaseViewModel,
    private val barcodeItem: BarcodeItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onArBarcodeItemClick(barcodeItem)
    }
}
