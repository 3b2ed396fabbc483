/*
 * Runs the barcode scanner on camera preview frames and fans each result out to an optional view
 * handler and a set of registered result handlers. Each frame first passes a license check. When
 * it passes, the frame is scanned, the optional filter narrows the barcodes, and a detected result
 * is sent out. When it fails, a failure carrying the license error message is sent instead. The
 * enabled flag is cleared at the start of every handled frame and set again only by
 * performSingleShotScan.
 */
package io.gallero.sdk.barcode

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider

/**
 * [FrameHandlerBase] implementation that handles incoming frames and delivers the barcode scan
 * results.
 *
 * Use it with [CameraView.addFrameHandler].
 */
open class BarcodeCounterFrameHandler(
    internal val barcodeScanner: BarcodeScanner
) : FrameHandlerBase() {
    /**
     * Keeps handlers in insertion order and ignores duplicates; every access goes through a lock
     * on this set.
     */
    private val handlers: LinkedHashSet<ResultHandler> = LinkedHashSet()

    /**
     * If set, the view will be notified about barcodes detections
     * This handler is considered "current View Handler" for the Frame Handler
     */
    var viewHandler: ResultHandler? = null

    /**
     * Api Manager
     */
    internal val sapManager: SapManager = SapManagerProvider.get()

    private val logger = LoggerProvider.logger

    abstract class BarcodeCounterResultHandler : ResultHandler

    /**
     * Handler of the barcode scanning results
     */
    fun interface ResultHandler : FrameResultHandler<BarcodeScannerResult, SdkLicenseError>

    /** Delegates frame scanning of this handler to the provided barcode scanner object */
    private fun launchFrameScanning(previewFrame: FrameHandlerBase.PreviewFrame): BarcodeScannerResult? =
        previewFrame.run {
            if (finderRect == null) {
                barcodeScanner.scanFromNv21(
                    data, width, height, frameOrientation, null
                )
            } else {
                barcodeScanner.scanFromNv21(
                    data, width, height, frameOrientation, finderRect
                )
            }
        }

    /**
     * When null, applyFilter passes scan results through unfiltered.
     */
    private var barcodeFilter: IBarcodeFilter? = null

    private fun applyFilter(scanResult: BarcodeScannerResult?): BarcodeScannerResult? {
        // A missing or empty scan becomes null, so handlers then receive a detected result holding
        // null.
        if (scanResult == null || scanResult.barcodes.isEmpty()) {
            return null
        }
        val currentFilter: IBarcodeFilter = barcodeFilter ?: return scanResult
        // Example: three barcodes with one accepted give a new result of one barcode with the
        // original success flag; if none are accepted, the empty result is still returned, not
        // null.
        val filteredResults = scanResult.barcodes.filter { currentFilter.acceptsBarcode(it) }
        return BarcodeScannerResult(filteredResults, scanResult.success)
    }

    private var isEnabled: Boolean = false

    override fun isEnabled() = isEnabled

    override fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    /**
     * Every handler runs, since each return value is computed before the OR; the view handler's
     * return value is ignored. Example: handlers returning false, true, false yield true.
     */
    private fun notifyHandlers(result: FrameResult<BarcodeScannerResult, SdkLicenseError>): Boolean {
        var passToNext = false
        synchronized(handlers) {
            viewHandler?.handle(result)
            handlers.forEach {
                val passToNextInner = it.handle(result)
                passToNext = passToNext || passToNextInner
            }
        }
        return passToNext
    }

    fun addResultHandler(handler: ResultHandler) = synchronized(handlers) {
        handlers.add(handler)
        Unit
    }

    fun removeResultHandler(handler: ResultHandler) = synchronized(handlers) {
        handlers.remove(handler)
        Unit
    }

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
        logger.logMethod()

        // Cleared on every frame, so the flag set by performSingleShotScan is reset by the next
        // handled frame.
        isEnabled = false
        return if (sapManager.checkFeature(SdkFeature.Barcode)) {
            notifyHandlers(
                FrameResult.DetectedResult(
                    applyFilter(
                        launchFrameScanning(previewFrame)
                    )
                )
            )
        } else {
            notifyHandlers(
                FrameResult.ScanFailure(
                    SdkLicenseError(sapManager.licenseState.errorMessage)
                )
            )
            // A license failure always returns false, whatever the handlers return.
            false
        }
    }

    fun performSingleShotScan() {
        isEnabled = true
    }

    fun resetViewState() = viewHandler?.run {
        // Sends an empty, unsuccessful result to the view handler only; nothing happens when none
        // is set.
        handle(FrameResult.DetectedResult(BarcodeScannerResult(emptyList(), false)))
        Unit
    } ?: Unit

    fun setBarcodeFilter(barcodeFilter: IBarcodeFilter?) {
        this.barcodeFilter = barcodeFilter
    }

    companion object {
        /**
         * Attaches an instance of [BarcodeCounterFrameHandler] to [cameraView]
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            barcodeScanner: BarcodeScanner
        ): BarcodeCounterFrameHandler {
            // An already attached handler of this class is reused with its own scanner, and the
            // given scanner is then unused.
            val frameHandler = cameraView.getFrameHandler(BarcodeCounterFrameHandler::class.java)
                ?: BarcodeCounterFrameHandler(barcodeScanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
