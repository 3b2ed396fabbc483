/*
 * A stateless no-op callback; calling it has no effect and returns Unit.
 */
package io.gallero.sdk.ui_v2.barcode.common

private object BarcodeInfoDialogPreviewNoButtonsAction2 : () -> Unit {
    override fun invoke() {}
}
