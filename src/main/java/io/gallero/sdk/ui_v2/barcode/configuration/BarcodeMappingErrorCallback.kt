package io.gallero.sdk.ui_v2.barcode.configuration

/**
 * Told by a [BarcodeItemMapper] that it could not map a barcode.
 */
fun interface BarcodeMappingErrorCallback {
    fun onError()
}
