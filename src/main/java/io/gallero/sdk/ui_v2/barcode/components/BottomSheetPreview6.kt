package io.gallero.sdk.ui_v2.barcode.components

/**
 * Stateless singleton, so every caller shares one instance and calling it changes nothing.
 */
internal object BottomSheetPreview6 : () -> Unit {
  override fun invoke() {
    // No-op callback for the preview.
  }
}
