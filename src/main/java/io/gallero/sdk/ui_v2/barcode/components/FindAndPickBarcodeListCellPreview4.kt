package io.gallero.sdk.ui_v2.barcode.components

/**
 * Shared singleton that discards its argument, so callers may invoke it freely.
 */
internal object FindAndPickBarcodeListCellPreview4 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
