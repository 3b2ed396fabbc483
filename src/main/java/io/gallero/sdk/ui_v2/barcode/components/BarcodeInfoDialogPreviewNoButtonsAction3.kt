/*
 * No-op singleton callback: every call to invoke returns immediately with Unit.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewNoButtonsAction3 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
