/*
 * Singleton string callback whose invoke discards the argument and returns Unit.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal object BarcodeListCounterPreviewCallbackB : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
