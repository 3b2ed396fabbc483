/*
 * Shared do-nothing callback object; invoking it returns Unit without side effects.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewAction1 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
