/*
 * Runs document data extraction on camera preview frames and passes the results to registered
 * listeners. For each frame, handleFrame checks that the license covers each accepted document
 * type from the extractor's common configuration. It then squares the optional viewfinder crop,
 * calls the extractor on the NV21 data and sends any result to every handler. The handler set is
 * shared by handleFrame and the add, remove and clear methods, so each of them locks on it. attach
 * registers an instance with a CameraView, reusing one that is already attached.
 */
package io.gallero.sdk.documentdata

import android.graphics.Rect
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameHandlerBase.PreviewFrame
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.documentdata.entity.RootDocumentType
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Live extraction of document data.
 */
class DocumentDataExtractorFrameHandler(
        private val documentDataExtractor: DocumentDataExtractor,
        private val documentDataExtractionMode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE
) : FrameHandlerBase() {
    /**
     * Single-method interface, so callers can pass a lambda. The Boolean each handler returns
     * feeds the combined handled flag in notifyHandlers.
     */
    fun interface ResultHandler : FrameResultHandler<DocumentDataExtractionResult, SdkLicenseError>

    abstract class DocumentDataExtractorResultHandler : ResultHandler

    /**
     * Because this is a set, adding the same handler twice has no effect. Every method that
     * touches it locks on the set itself.
     */
    private val resultHandlers = mutableSetOf<ResultHandler>()
    private val sapManager = SapManagerProvider.get()
    private val logger = LoggerProvider.logger

    /**
     * Turns the viewfinder rectangle into a square centered on it, with a side equal to its longer
     * edge capped at the smaller preview dimension, then shifts it back inside the frame. A
     * rectangle that is already square is returned unchanged, without any bounds check.
     */
    private fun calculateSquareRect(previewWidth: Int, previewHeight: Int, isPortrait: Boolean, viewFinderRect: Rect): Rect {
        if (viewFinderRect.width() == viewFinderRect.height()) {
            return viewFinderRect
        }

        // The division by two makes this the half-side around the center. Example: a 400x200
        // viewfinder on a 1280x720 landscape preview gives min(400, 720) / 2 = 200.
        val squareSide = max(viewFinderRect.height(), viewFinderRect.width())
                .coerceAtMost(min(previewWidth, previewHeight)) / 2
        val cX = viewFinderRect.centerX()
        val cY = viewFinderRect.centerY()
        var left = cX - squareSide
        var top = cY - squareSide
        var right = cX + squareSide
        var bottom = cY + squareSide

        // When isPortrait is set, the bounds use the preview height as the width and the preview
        // width as the height.
        val maxWidth = if (isPortrait) {
            previewHeight
        } else {
            previewWidth
        }
        val maxHeight = if (isPortrait) {
            previewWidth
        } else {
            previewHeight
        }

        if (left >= 0 && top >= 0 && right <= maxWidth && bottom <= maxHeight) {
            return Rect(left, top, right, bottom)
        } // else shift rect into a frame area.

        // Continuing the example with center (640, 100): top is -100, so the top offset is 100 and
        // the square moves down to (440, 0, 840, 400). The side never exceeds the smaller preview
        // dimension, so at most one edge per axis overflows and the shift keeps the size.
        val additionalOffsetLeft = if (left < 0) abs(left) else 0
        val additionalOffsetTop = if (top < 0) abs(top) else 0
        val additionalOffsetRight = if (right > maxWidth) right - maxWidth else 0
        val additionalOffsetBottom = if (bottom > maxHeight) bottom - maxHeight else 0


        left += additionalOffsetLeft - additionalOffsetRight
        top += additionalOffsetTop - additionalOffsetBottom
        right += additionalOffsetLeft - additionalOffsetRight
        bottom += additionalOffsetTop - additionalOffsetBottom

        return Rect(left, top, right, bottom)
    }

    private fun notifyHandlers(frameResult: FrameResult<DocumentDataExtractionResult, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(resultHandlers) {
                var handled = false
                for (handler in resultHandlers) {
                    // The argument is evaluated whatever the flag is, so every handler receives
                    // the result even after one returns true. The combined value is true if any
                    // handler returned true.
                    handled = handled or handler.handle(frameResult)
                }
                handled
            }
        }
    }

    /**
     * Adds a handler for document data extraction results.
     */
    fun addResultHandler(resultHandler: ResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.add(resultHandler)
        }
    }

    /**
     * Removes all previously added result handlers
     */
    fun clearResultHandlers() {
        synchronized(resultHandlers) {
            resultHandlers.clear()
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        logger.logMethod()

        // Only the first common configuration is checked. If none is present, no license check
        // happens and extraction goes ahead.
        documentDataExtractor.copyCurrentConfiguration().configurations
                .filterIsInstance(DocumentDataExtractorCommonConfiguration::class.java).firstOrNull()?.let {

                    it.acceptedDocumentTypes.forEach {
                        // A return inside these inline lambdas leaves handleFrame itself. An
                        // accepted type with no mapped feature therefore ends the frame with false
                        // before extraction.
                        val requiredSdkFeature = when (it) {
                            RootDocumentType.DeIdCardFront.type.name -> SdkFeature.IdCardScanning
                            RootDocumentType.DeIdCardBack.type.name -> SdkFeature.IdCardScanning
                            RootDocumentType.DePassport.type.name -> SdkFeature.IdCardScanning
                            RootDocumentType.DeDriverLicenseFront.type.name -> SdkFeature.FeatureDriverLicenseRecognition
                            RootDocumentType.DeDriverLicenseBack.type.name -> SdkFeature.FeatureDriverLicenseRecognition
                            RootDocumentType.DeResidencePermitFront.type.name -> SdkFeature.IdCardScanning
                            RootDocumentType.DeResidencePermitBack.type.name -> SdkFeature.IdCardScanning
                            RootDocumentType.EuropeanHealthInsuranceCard.type.name -> SdkFeature.EHICRecognition
                            RootDocumentType.DeHealthInsuranceCardFront.type.name -> SdkFeature.EHICRecognition
                            RootDocumentType.MRZ.type.name -> SdkFeature.MRZRecognition
                            else -> return false
                        }

                        // A missing feature is reported to handlers as a ScanFailure carrying the
                        // license state's message, and the frame is not extracted.
                        if (!sapManager.checkFeature(requiredSdkFeature)) {
                            notifyHandlers(FrameResult.ScanFailure(SdkLicenseError(sapManager.licenseState.errorMessage)))
                            return false
                        }
                    }
                }

        // check square viewfinder:
        val cropRect = previewFrame.finderRect?.let { cropRect ->
            calculateSquareRect(
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation in listOf(90, 270),
                    cropRect)
        }

        // Orientation 90 or 270 counts as portrait for the crop. A null finderRect passes a null
        // crop to the extractor.
        val result = documentDataExtractor.extractFromNv21(
                previewFrame.data,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation,
                documentDataExtractionMode, cropRect)

        // A null result counts as handled and sends nothing to handlers. Otherwise the frame's
        // outcome is what notifyHandlers returns.
        return when {
            result != null -> notifyHandlers(FrameResult.DetectedResult(result))
            else -> true
        }
    }

    /**
     * Removes a previously added result handler.
     */
    fun removeResultHandler(resultHandler: ResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.remove(resultHandler)
        }
    }

    companion object {

        /**
         * @param cameraView CameraView instance
         * @return DocumentDataExtractorFrameHandler instance
         */
        @JvmStatic
        fun attach(cameraView: CameraView,
                   documentDataExtractor: DocumentDataExtractor,
                   documentDataExtractionMode: DocumentDataExtractionMode = DocumentDataExtractionMode.LIVE
        ): DocumentDataExtractorFrameHandler {
            // If a handler of this class is already attached, it is returned with its own
            // extractor and mode, and the arguments given here are not used. addFrameHandler is
            // called in both cases.
            val retval = cameraView.getFrameHandler(DocumentDataExtractorFrameHandler::class.java) ?:
            DocumentDataExtractorFrameHandler(documentDataExtractor, documentDataExtractionMode)
            cameraView.addFrameHandler(retval)
            return retval
        }
    }

}
