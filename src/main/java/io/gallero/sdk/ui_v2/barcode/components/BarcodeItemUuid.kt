/*
 * Function object that returns each barcode item's uuid as an Any value.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

private object BarcodeItemUuid : (BarcodeFormattedData) -> Any {
    override fun invoke(item: BarcodeFormattedData) = item.uuid
}
