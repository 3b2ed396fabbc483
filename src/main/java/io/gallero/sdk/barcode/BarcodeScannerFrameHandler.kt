/*
 * Runs barcode recognition on camera preview frames and passes each outcome to the registered
 * listeners. handleFrame first asks a success debouncer whether to skip the frame, then checks the
 * license, then scans the frame and applies the optional barcode filter. It hands either a
 * DetectedResult or a ScanFailure to notifyHandlers. After a frame yields at least one barcode,
 * the debouncer skips later frames for the scanning interval. Camera callbacks and add/remove
 * calls share the handler set, so every access locks on it.
 */
package io.gallero.sdk.barcode

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider

open class BarcodeScannerFrameHandler(
        internal val barcodeScanner: BarcodeScanner
) : FrameHandlerBase() {

    /**
     * Being a set, registering the same handler twice keeps one entry, and removing it once
     * unregisters it.
     */
    private val handlers: MutableSet<ResultHandler> = mutableSetOf()

    internal val sapManager: SapManager = SapManagerProvider.get()

    private val logger: Logger = LoggerProvider.logger

    /**
     * The interval starts at 10000 ms until setScanningInterval replaces it.
     */
    private val successFrameDebouncer = SuccessFrameDebouncer(DEFAULT_BARCODE_SCANNING_INTERVAL_IN_MS.toLong())

    private var isEnabled = true

    private fun launchFrameScanning(frame: FrameHandlerBase.PreviewFrame): BarcodeScannerResult? {
        // With no finder rectangle the whole frame is scanned; otherwise only the area inside
        // finderRect is passed on.
        return if (frame.finderRect == null) {
            barcodeScanner.scanFromNv21(
                    frame.data,
                    frame.width,
                    frame.height,
                    frame.frameOrientation)
        } else {
            barcodeScanner.scanFromNv21(
                    frame.data,
                    frame.width,
                    frame.height,
                    frame.frameOrientation,
                    frame.finderRect)
        }
    }

    private fun notifyHandlers(b: FrameResult<BarcodeScannerResult, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(handlers) {
                var result = false
                handlers.forEach {
                    // The non-short-circuit or makes every handler run even after one has returned
                    // true; the frame reports true if any handler did.
                    result = result or it.handle(b)
                }
                result
            }
        }
    }

    private fun applyFilter(result: BarcodeScannerResult?): BarcodeScannerResult? {
        // A missing result or one without barcodes becomes null, so handlers then receive a
        // DetectedResult wrapping null.
        if (result == null || result.barcodes.isEmpty()) {
            return null
        }
        // A filter may reject every barcode; the result then keeps its success flag but carries an
        // empty list.
        return barcodeFilter?.let { barcodeFilter ->
            val filteredBarcodes = result.barcodes.filter { barcodeFilter.acceptsBarcode(it) }
            BarcodeScannerResult(filteredBarcodes, result.success)
        } ?: result
    }

    private var barcodeFilter: IBarcodeFilter? = null

    fun setBarcodeFilter(barcodeFilter: IBarcodeFilter?) {
        this.barcodeFilter = barcodeFilter
    }

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
        logger.logMethod()
        // While a recent success is within the interval, the frame is dropped without scanning or
        // notifying anyone.
        if (successFrameDebouncer.shouldSkip()) {
            return false
        }
        // On a failed license check, handlers get a ScanFailure carrying the license state's
        // message, no scan runs, and the frame reports false.
        if (!sapManager.checkFeature(SdkFeature.Barcode)) {
            notifyHandlers(
                FrameResult.ScanFailure(
                    SdkLicenseError(
                        sapManager.getLicenseState().errorMessage
                    )
                )
            )
            return false
        }

        val rawResult = launchFrameScanning(previewFrame)
        val filteredResult = applyFilter(rawResult)
        // Only a non-empty list after filtering starts the quiet period, so frames whose barcodes
        // were all filtered out keep scanning going.
        if (filteredResult != null && filteredResult.barcodes.isNotEmpty()) {
            successFrameDebouncer.activate()
        }
        return notifyHandlers(FrameResult.DetectedResult(filteredResult))
    }

    override fun isEnabled() = isEnabled

    override fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    fun setScanningInterval(interval: Long) {
        successFrameDebouncer.interval = interval
        // Changing the interval also resets the debouncer's state.
        successFrameDebouncer.reset()
    }

    abstract class BarcodeScannerResultHandler : ResultHandler

    fun interface ResultHandler : FrameResultHandler<BarcodeScannerResult, SdkLicenseError>

    companion object {
        /**
         * The default interval in milliseconds for frame processing.
         */
        private const val DEFAULT_BARCODE_SCANNING_INTERVAL_IN_MS = 10000

        @JvmStatic
        fun attach(cameraView: CameraView, barcodeScanner: BarcodeScanner): BarcodeScannerFrameHandler {
            // If the view already has a handler of this class, it is reused and the barcodeScanner
            // argument goes unused; either way it is added to the view.
            var frameHandler = cameraView.getFrameHandler(BarcodeScannerFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = BarcodeScannerFrameHandler(barcodeScanner)
            }
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
