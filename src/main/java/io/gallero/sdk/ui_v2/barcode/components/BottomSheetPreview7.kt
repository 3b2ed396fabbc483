package io.gallero.sdk.ui_v2.barcode.components

/**
 * One shared stateless instance; invoking it has no effect and returns Unit.
 */
internal object BottomSheetPreview7 : () -> Unit {
  override fun invoke() {
    // No-op callback for the preview.
  }
}
