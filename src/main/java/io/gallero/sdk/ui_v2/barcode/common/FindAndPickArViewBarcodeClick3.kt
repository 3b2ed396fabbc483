/*
 * Binds one barcode item to a view model, and each invocation reports that item through
 * onArBarcodeItemClick.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class FindAndPickArViewBarcodeClick3(
    private val viewModel: FindAndPickUseCaseViewModel,
    private val barcodeItem: BarcodeItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onArBarcodeItemClick(barcodeItem)
    }
}
