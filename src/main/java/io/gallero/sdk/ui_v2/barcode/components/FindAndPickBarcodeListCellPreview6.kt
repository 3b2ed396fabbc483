package io.gallero.sdk.ui_v2.barcode.components

/**
 * Stateless; the argument goes unused, so duplicate calls have no effect.
 */
internal object FindAndPickBarcodeListCellPreview6 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
