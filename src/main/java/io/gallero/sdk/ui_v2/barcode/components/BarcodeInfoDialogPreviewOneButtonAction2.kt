/*
 * Empty () -> Unit object that can be passed wherever an ignored action fits.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewOneButtonAction2 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
