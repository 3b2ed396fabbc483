package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.StubBarcodeScanner
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The view model of the scanner screen's layout previews: the screen's [configuration] with a
 * scanner that finds nothing, no sound and no flash.
 */
internal class PreviewBarcodeViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    BarcodeNativeConfiguration(),
    Dispatchers.Main,
    false,
    StubSoundController(),
) {
    override val frameHandler = BarcodeScannerFrameHandler(StubBarcodeScanner(null))

    override fun onArBarcodeItemClick(item: BarcodeItem) {}
}
