package io.gallero.sdk.ui_v2.barcode.components

/**
 * The text passed in is discarded, so empty or repeated values change nothing.
 */
internal object FindAndPickBarcodeListCellPreview2 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
