package io.gallero.sdk.ui_v2.barcode.components

/**
 * Non-null String parameter; the value is never read and nothing is stored.
 */
internal object FindAndPickBarcodeListCellPreview3 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
