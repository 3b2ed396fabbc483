/*
 * Orders barcode items by format, then by text with extension when formats tie; a zero result
 * makes two items the same key in sorted collections using it.
 */
package io.gallero.sdk.barcode.ui

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.getTextWithExtension

internal object BarcodeItemComparator : Comparator<BarcodeItem> {
    override fun compare(a: BarcodeItem, b: BarcodeItem): Int =
            a.format.compareTo(b.format)
                    .takeIf { it != 0 }
                    ?: a.getTextWithExtension().compareTo(b.getTextWithExtension())
}
