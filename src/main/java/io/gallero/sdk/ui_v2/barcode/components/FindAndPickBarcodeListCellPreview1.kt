package io.gallero.sdk.ui_v2.barcode.components

/**
 * Ignores its string argument; holds no state, so any call order is fine.
 */
internal object FindAndPickBarcodeListCellPreview1 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
