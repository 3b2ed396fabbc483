/*
 * Wraps a click callback taking a barcode item as a no-argument action that passes the element's
 * barcodeItem.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

private class BarcodeClickAction(
    private val onClick: (BarcodeItem) -> Unit,
    private val barcodeElement: BarcodeElement<*>,
) : (() -> Unit) {
    override fun invoke() {
        onClick.invoke(barcodeElement.barcodeItem)
    }
}
