/*
 * Runs a CheckScanner over camera preview frames and passes the outcome to registered result
 * handlers. For each frame, handleFrame checks that the handler is enabled and that the Check
 * feature is licensed. It scans the finder area first, falls back to the whole frame, and sends
 * any result through notifyHandlers. Handlers live in an insertion-ordered set, guarded by
 * synchronized blocks, so they can be added or removed from other threads.
 */
package io.gallero.sdk.check

import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider

class CheckScannerFrameHandler internal constructor(
    private val checkScanner: CheckScanner,
) : FrameHandlerBase() {

    companion object {

        /**
         * Creates [CheckScannerFrameHandler] and attaches it to the input [cameraView]
         * @param cameraView the [CameraView] that will be used to capture frames
         * @param checkScanner an implementation of [CheckScanner] to perform scanning operation.
         * @returns created [CheckScannerFrameHandler] instance.
         */
        @JvmStatic
        fun attach(cameraView: CameraView, checkScanner: CheckScanner): CheckScannerFrameHandler {
            // Prefers a handler of this class already on the view over a new one built from
            // checkScanner.
            var handler = cameraView.getFrameHandler(CheckScannerFrameHandler::class.java)
            if (handler == null) {
                handler = CheckScannerFrameHandler(checkScanner)
            }
            cameraView.addFrameHandler(handler)
            return handler
        }
    }

    fun interface ResultHandler : FrameResultHandler<CheckScanningResult, SdkLicenseError>
    abstract class CheckScannerResultHandler : ResultHandler

    /**
     * Passed to the scanner as returnDetectionCropImageForDetectionResult for both the area scan
     * and the full-frame scan.
     */
    private var returnFrameOnSuccess = false

    /**
     * Linked set, so handlers are called in registration order and adding one twice keeps a single
     * entry.
     */
    private val handlers = linkedSetOf<ResultHandler>()

    private val sapManager = SapManagerProvider.get()
    private val logger = LoggerProvider.logger

    private fun notifyHandlers(frameResult: FrameResult<CheckScanningResult, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(handlers) {
                var result = false
                for (h in handlers) {
                    // Non-short-circuit or, so every handler runs even after one returns true; the
                    // frame counts as handled if any handler returned true.
                    result = result or h.handle(frameResult)
                }
                result
            }
        }
    }

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
        logger.logMethod()

        if (!isEnabled())
            return false

        if (!sapManager.checkFeature(SdkFeature.Check)) {
            // A license failure is reported to the handlers, but the frame is still reported as
            // not handled.
            notifyHandlers(FrameResult.ScanFailure(SdkLicenseError(sapManager.licenseState.errorMessage)))
            return false
        }

        var scannerResult = previewFrame.finderRect?.let {
            checkScanner.scanInArea(
                previewFrame.data, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, it, returnFrameOnSuccess
            )
        }

        // Null here means either there was no finder rectangle or nothing was found inside it;
        // both cases fall back to a full-frame scan.
        if (scannerResult == null) {
            scannerResult = checkScanner.scan(
                previewFrame.data, previewFrame.width, previewFrame.height,
                previewFrame.frameOrientation, returnFrameOnSuccess
            )
        }

        return if (scannerResult != null) {
            notifyHandlers(FrameResult.DetectedResult(scannerResult))
        } else {
            false
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    fun setReturnFrameOnSuccess(returnFrameOnSuccess: Boolean) {
        this.returnFrameOnSuccess = returnFrameOnSuccess
    }
}
