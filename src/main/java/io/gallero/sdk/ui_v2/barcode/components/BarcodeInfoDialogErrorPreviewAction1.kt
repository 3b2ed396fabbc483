/*
 * Singleton no-argument callback whose invoke does nothing, so it fits any () -> Unit slot.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeInfoDialogErrorPreviewAction1 : () -> Unit {
  public override operator fun invoke(): Unit {
  }
}
