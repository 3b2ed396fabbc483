/*
 * Forwards whichever barcode item it receives to the captured view model's onArBarcodeItemClick,
 * so one instance serves many items.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem

private class DefaultArViewItemClick(
    private val viewModel: BaseBarcodeViewModel,
) : (BarcodeItem) -> Unit {
    override fun invoke(item: BarcodeItem) {
        viewModel.onArBarcodeItemClick(item)
    }
}
