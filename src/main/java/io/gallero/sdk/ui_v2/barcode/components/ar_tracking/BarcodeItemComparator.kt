/*
 * Orders barcode items by format first, and only when the formats compare equal, by the text from
 * getTextWithExtension.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.getTextWithExtension

private object BarcodeItemComparator : (BarcodeItem, BarcodeItem) -> Int {
    override fun invoke(p1: BarcodeItem, p2: BarcodeItem): Int {
        return p1.format.compareTo(p2.format).let { formatsEqualComparison ->
            if (formatsEqualComparison == 0) {
                // Reached only on a format tie, so two items with the same format and the same
                // extended text compare as 0.
                getTextWithExtension(p1).compareTo(getTextWithExtension(p2))
            } else formatsEqualComparison
        }
    }
}
