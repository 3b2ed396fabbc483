/*
 * Stores the caller's highlight decision for the element's barcode, overwriting the previous
 * value.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal suspend fun processHighlightJob(
    barcodeElement: BarcodeElement<Any?>,
    shouldHighlight: (BarcodeItem) -> Boolean,
) {
    barcodeElement.shouldHighlight = shouldHighlight(barcodeElement.barcodeItem)
}
