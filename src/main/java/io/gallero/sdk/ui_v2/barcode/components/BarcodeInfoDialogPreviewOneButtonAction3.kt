/*
 * Reusable singleton callback; invoke takes no arguments and performs no work at all.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewOneButtonAction3 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
