/*
 * A no-op zero-argument function object; each invocation simply returns Unit.
 */
package io.gallero.sdk.ui_v2.barcode.common

private object BarcodeInfoDialogPreviewOneButtonAction2 : () -> Unit {
    override fun invoke() {}
}
