/*
 * Captures a view model and one barcode item, then forwards that fixed item to
 * onArBarcodeItemClick on each no-argument invocation.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class DefaultArViewBarcodeClick(
    private val viewModel: BaseBarcodeViewModel,
    private val barcodeItem: BarcodeItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.onArBarcodeItemClick(barcodeItem)
    }
}
