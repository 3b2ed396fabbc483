/*
 * Feeds camera preview frames to a health insurance card recognizer and passes each outcome to
 * registered result handlers. The camera view calls handleFrame for each frame. It first checks
 * the recognition license and posts a failure carrying the license error message if that check
 * fails. Otherwise it recognizes inside the finder area, or in the whole frame, and posts the
 * detection. Handlers live in an insertion-ordered set guarded by its own lock, so they can be
 * added or removed from other threads while frames are processed.
 */
package io.gallero.sdk.hicscanner

import io.gallero.ehicscanner.EhicRecognizer

import licensing.SapManagerProvider

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameHandlerBase.PreviewFrame
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResult.DetectedResult
import io.gallero.sdk.camera.FrameResult.ScanFailure
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ehicscanner.EuropeanHealthInsuranceCardRecognitionResult
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

import java.util.LinkedHashSet

@Deprecated("Use DocumentDataExtractorFrameHandler instead.")
public class HealthInsuranceCardScannerFrameHandler(
    private val scanner: EhicRecognizer
) : FrameHandlerBase() {

    public companion object {

        @JvmStatic
        public fun obtain(
            cameraView: CameraView,
            healthInsuranceCardScanner: EhicRecognizer
        ): HealthInsuranceCardScannerFrameHandler {
            // Reuses a handler already attached to the view, in which case the scanner passed in
            // is ignored. addFrameHandler is called in both cases.
            var handler = cameraView.getFrameHandler(
                HealthInsuranceCardScannerFrameHandler::class.java
            )
            if (handler == null) {
                handler = HealthInsuranceCardScannerFrameHandler(healthInsuranceCardScanner)
            }
            cameraView.addFrameHandler(handler)
            return handler
        }

    }

    public interface ResultHandler :
        FrameResultHandler<EuropeanHealthInsuranceCardRecognitionResult, SdkLicenseError>

    public abstract class HandlerBase : ResultHandler

    /**
     * Duplicate-free and insertion-ordered: adding the same handler twice registers it once, and
     * handlers are called in the order they were added.
     */
    private val handlers: LinkedHashSet<ResultHandler> =
        LinkedHashSet()

    private val logger: Logger = LoggerProvider.logger

    private val sapManager: SapManager = SapManagerProvider.get()

    public fun addHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    public fun removeHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    /**
     * Every handler is called, even after one returns true, because or does not short-circuit. The
     * block yields true if any handler returned true, and false when there are no handlers. The
     * lock is held during the calls, so addHandler or removeHandler on another thread waits until
     * they finish.
     */
    private fun postResult(result: FrameResult<EuropeanHealthInsuranceCardRecognitionResult, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(handlers) {
                var retValue: Boolean = false
                for (handler in handlers) {
                    retValue = retValue or handler.handle(result)
                }
                retValue
            }
        }
    }

    /**
     * Synchronized on the instance, so only one frame is processed at a time. A license failure
     * returns false whatever the handlers answer, while a detection returns the handlers' combined
     * answer.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        logger.logMethod()
        if (!sapManager.checkFeature(SdkFeature.EHICRecognition)) {
            val licenseError = SdkLicenseError(sapManager.licenseState.errorMessage)
            val error = ScanFailure(licenseError)
            postResult(error)
            return false
        }

        val clip = previewFrame.finderRect
        // Falls back to the whole frame when there is no area or nothing was found inside it
        val result = clip?.let {
            scanner.detectAndRecognizeInAreaFromNV21(
                previewFrame.data,
                previewFrame.width,
                previewFrame.height,
                it,
                previewFrame.frameOrientation
            )
        } ?: scanner.detectAndRecognizeFromNV21(
            previewFrame.data,
            previewFrame.width,
            previewFrame.height,
            previewFrame.frameOrientation
        )
        // Whatever the recognizer returned is wrapped as a detected result; its content is not
        // checked here.
        val detectionSuccessful = DetectedResult(result)

        return postResult(detectionSuccessful)
    }

}
