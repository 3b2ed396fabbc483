package io.gallero.sdk.ui_v2.barcode.components

/**
 * The string argument is ignored, so any value, including empty, is accepted.
 */
internal object BottomSheetPreview9 : (String) -> Unit {
  override fun invoke(it: String) {
    // No-op callback for the preview.
  }
}
