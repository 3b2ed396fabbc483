/*
 * Stateless singleton satisfying () -> Unit; calling it has no effect at all.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogErrorPreviewAction2 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
