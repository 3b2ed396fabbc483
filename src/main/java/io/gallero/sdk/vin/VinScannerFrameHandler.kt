package io.gallero.sdk.vin

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import licensing.SapManagerProvider

/**
 * [VinScannerFrameHandler] is useful to process scanning results on the camera frames.
 *
 * Attach it to a [CameraView] with [attach] and receive the results through a [ResultHandler].
 */
class VinScannerFrameHandler(
    private val vinScanner: VinScanner
) : FrameHandlerBase() {

    /**
     * @exclude
     */
    fun interface ResultHandler : FrameResultHandler<VinScannerResult, SdkLicenseError>

    /**
     * Java binary compatible abstract class for scan results.
     */
    abstract class TextRecognitionScannerResultHandler : ResultHandler

    private val resultHandlers: MutableSet<ResultHandler> = LinkedHashSet()

    private val sapManager: SapManager = SapManagerProvider.get()

    private fun notifyHandlers(frameResult: FrameResult<VinScannerResult, SdkLicenseError>) = processResult {
        synchronized(resultHandlers) {
            // The handler is called before `|| acc`, so every handler runs even after an earlier one
            // returns true. The result is true if any handler returned true.
            resultHandlers.fold(false) { acc, handler -> handler.handle(frameResult) || acc }
        }
    }

    /**
     * Add a new result handler.
     *
     * @param resultHandler [ResultHandler] instance to add.
     */
    fun addResultHandler(resultHandler: ResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.add(resultHandler)
        }
    }

    /**
     * Clear all result handlers set before.
     */
    fun clearResultHandlers() {
        synchronized(resultHandlers) {
            resultHandlers.clear()
        }
    }

    /**
     * @exclude
     */
    @Synchronized
    override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
        // When the feature is not licensed, no scan runs and every frame sends handlers a license
        // error instead.
        if (!sapManager.checkFeature(SdkFeature.TextLineRecognition)) {
            notifyHandlers(
                FrameResult.ScanFailure(
                    SdkLicenseError(
                        sapManager.licenseState.errorMessage
                    )
                )
            )
            // Whatever the handlers return is discarded on this path, which always returns false.
            return false
        }

        // A null scan result notifies no handler and returns true.
        val scanningResult = vinScanner.scan(
            nv21 = previewFrame.data,
            width = previewFrame.width,
            height = previewFrame.height,
            orientation = previewFrame.frameOrientation,
            rect = previewFrame.finderRect
        ) ?: return true

        return notifyHandlers(FrameResult.DetectedResult(scanningResult))
    }

    /**
     * Remove previously added result handler.
     *
     * @param resultHandler [ResultHandler] instance to remove.
     */
    fun removeResultHandler(resultHandler: ResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.remove(resultHandler)
        }
    }

    companion object {
        /**
         * Attach [VinScannerFrameHandler] to the [cameraView].
         *
         * @param cameraView [CameraView] to attach to.
         * @param vinScanner The concrete [VinScanner] instance to process camera frames.
         * @return an instance of attached [VinScannerFrameHandler].
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            vinScanner: VinScanner
        ) = VinScannerFrameHandler(vinScanner).apply {
            // Frames can arrive as soon as the handler is registered, which may be before the
            // caller adds result handlers. Results from those frames reach no one.
            cameraView.addFrameHandler(this)
        }
    }

}
