/*
 * Accepts any string and does nothing; it fills a (String) -> Unit slot.
 */
package io.gallero.sdk.ui_v2.barcode.components

private object BottomSheetPreviewCallback10 : (String) -> Unit {
    override fun invoke(value: String) {
        // NOP
    }
}
