/*
 * Object implementing () -> Unit whose invoke runs no code when called.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewNoButtonsAction2 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
