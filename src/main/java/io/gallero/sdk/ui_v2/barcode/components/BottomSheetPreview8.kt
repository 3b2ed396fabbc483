package io.gallero.sdk.ui_v2.barcode.components

/**
 * Singleton with no state, so repeated or concurrent calls behave identically.
 */
internal object BottomSheetPreview8 : () -> Unit {
  override fun invoke() {
    // No-op callback for the preview.
  }
}
