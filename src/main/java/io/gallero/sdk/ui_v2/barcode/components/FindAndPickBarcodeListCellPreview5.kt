package io.gallero.sdk.ui_v2.barcode.components

/**
 * Accepts any string and does nothing, leaving no state between calls.
 */
internal object FindAndPickBarcodeListCellPreview5 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
