/*
 * Singleton () -> Unit implementation with an empty body, so calls are harmless no-ops.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogPreviewAction2 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
