/*
 * Runs MRZ recognition on camera preview frames and passes each outcome to the registered result
 * handlers. Every frame first passes a license feature check. A failed check sends a license error
 * to the handlers; otherwise the frame is scanned and any hit is delivered. The handler set is
 * guarded by its own lock, while frame handling is serialized on the instance.
 */
package io.gallero.sdk.mrz

import android.content.Context
import licensing.SapManagerProvider
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider

/**
 * Frame handler that scans camera preview frames for machine readable zones
 * and passes the results to the registered [ResultHandler]s.
 *
 * To use it, attach it to the [io.gallero.sdk.ui.camera.CameraView] with [attach].
 */
class MrzScannerFrameHandler(
    private val mrzScanner: MrzScanner
) : FrameHandlerBase() {

    @Deprecated(
        "Context not needed anymore, use other constructor without it",
        ReplaceWith("MRZScannerFrameHandler(mrzScanner)")
    )
    /**
     * The context argument is ignored; only the scanner is kept.
     */
    constructor(context: Context, mrzScanner: MrzScanner) : this(mrzScanner)

    abstract class MrzScannerResultHandler : ResultHandler

    fun interface ResultHandler : FrameResultHandler<MrzScannerResult, SdkLicenseError>

    /**
     * Insertion-ordered, so handlers are called in the order they were added; adding the same
     * handler twice keeps a single entry.
     */
    private val handlers: MutableSet<ResultHandler> = LinkedHashSet()

    /**
     * Adds ResultHandler to be notified about extraction results.
     * @param  handler: Handler to be added
     */
    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    /**
     * Removes ResultHandler.
     * @param  handler: Handler to be removed
     */
    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    private val sapManager = SapManagerProvider.get()
    private val logger = LoggerProvider.logger
    private fun notifyHandlers(frameResult: FrameResult<MrzScannerResult, SdkLicenseError>): Boolean {
        return processResult {
            var result = false
            synchronized(handlers) {
                // Kotlin's Boolean or does not short-circuit, so every handler is called; the
                // result is true if any handler returned true, and false for an empty set.
                handlers.forEach { handler -> result = result or handler.handle(frameResult) }
            }
            result
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        logger.logMethod()
        // Checked on every frame; on failure the handlers get a ScanFailure with the license error
        // message, and false is returned whatever they answer.
        if (!sapManager.checkFeature(SdkFeature.MRZRecognition)) {
            val errorResult: FrameResult<MrzScannerResult, SdkLicenseError> =
                FrameResult.ScanFailure(SdkLicenseError(sapManager.licenseState.errorMessage))
            notifyHandlers(errorResult)
            return false
        }
        // If the area scan returns null, the elvis operator falls through and the whole frame is
        // scanned; without a finder rect only the full scan runs.
        val result = previewFrame.finderRect?.let {
            mrzScanner.scanInArea(
                previewFrame.data,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation,
                it
            )
        } ?: mrzScanner.scan(
                previewFrame.data,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation
        )

        // No detection returns true without calling any handler.
        return if (result != null)
            notifyHandlers(FrameResult.DetectedResult(result))
        else true

    }

    companion object {
        @JvmStatic
        fun attach(cameraView: CameraView, mrzScanner: MrzScanner): MrzScannerFrameHandler {
            // An existing handler of this class on the view is reused, and the given scanner then
            // goes unused.
            val handler = cameraView.getFrameHandler(MrzScannerFrameHandler::class.java)
                ?: MrzScannerFrameHandler(mrzScanner)
            cameraView.addFrameHandler(handler)

            return handler
        }
    }
}
