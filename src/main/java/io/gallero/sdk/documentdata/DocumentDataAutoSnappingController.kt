/*
 * Drives camera auto-snapping from document data extraction results. A result handler registered
 * on a DocumentDataExtractorFrameHandler receives each detected result while the controller is
 * resumed and calls trySnap with its status. runPredicates passes only SUCCESS on to the base
 * predicates and resets them for any other status. The attach helpers add the frame handler to the
 * camera view and set needDetachFromView, so detach later removes it again.
 */
package io.gallero.sdk.documentdata

import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.ui.camera.CameraView

/**
 * AutoSnappingController for document data extraction with built-in FrameHandler.
 * Snaps automatically when the extraction status is [DocumentDataExtractionStatus.SUCCESS].
 */
class DocumentDataAutoSnappingController @JvmOverloads constructor(
    cameraView: CameraView,
    private val frameHandler: DocumentDataExtractorFrameHandler,
    private val needDetachFromView: Boolean = false
) : BaseAutoSnappingController<DocumentDataAutoSnappingController.Param>(cameraView) {


    data class Param(
        val status: DocumentDataExtractionStatus
    )

    companion object {
        /**
         * Attaches the AutoSnappingController to cameraView.
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            documentDataExtractor: DocumentDataExtractor
        ): DocumentDataAutoSnappingController {
            // Reuses a frame handler already registered on the view; only when none exists is a
            // new LIVE-mode handler created around the given extractor.
            var handler = cameraView.getFrameHandler(DocumentDataExtractorFrameHandler::class.java)
            if (handler == null) {
                handler = DocumentDataExtractorFrameHandler(documentDataExtractor,DocumentDataExtractionMode.LIVE)
            }
            cameraView.addFrameHandler(handler)
            return DocumentDataAutoSnappingController(cameraView, handler, true)
        }

        /**
         * Attaches the AutoSnappingController to cameraView with existing [DocumentDataExtractorFrameHandler].
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            frameHandler: DocumentDataExtractorFrameHandler
        ): DocumentDataAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return DocumentDataAutoSnappingController(cameraView, frameHandler, true)
        }
    }

    /**
     * Only DetectedResult frames are acted on, and their value is cast to
     * DocumentDataExtractionResult. All other frame results are ignored.
     */
    private val resultHandler = DocumentDataExtractorFrameHandler.ResultHandler { frameResult ->
        when (frameResult) {
            is FrameResult.DetectedResult<*> -> {
                val result = frameResult.value as DocumentDataExtractionResult
                if (isResumed.get()) {
                    trySnap(Param(status = result.status))
                }
            }
            else -> {
                // no-op
            }
        }
        false
    }

    /**
     * Turns shake detection off, sets sensitivity to 1.0 and forces autofocus before a snap. It
     * then registers the result handler, so frames are handled from construction onward.
     */
    init {
        setShakeDetectionEnabled(false)
        setSensitivity(1.0F)
        setForceAutofocusBeforeSnap(true)
        frameHandler.addResultHandler(resultHandler)
    }

    /**
     * For example, a frame with status SUCCESS is decided by super.runPredicates. Any other status
     * calls resetPredicates and returns false, so no snap happens.
     */
    override fun runPredicates(param: DocumentDataAutoSnappingController.Param): Boolean {
        val successStatus = setOf(DocumentDataExtractionStatus.SUCCESS)
        return if (param.status in successStatus) {
            super.runPredicates(param)
        } else {
            resetPredicates()
            false
        }

    }


    /**
     * removes automatically added frameHandler from its parent cameraView.
     */
    override fun detach() {
        // The result handler is always unregistered. The frame handler is removed from the view
        // only for instances created through attach, because direct construction defaults
        // needDetachFromView to false.
        frameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView) {
            cameraView.removeFrameHandler(frameHandler)
        }
    }
}
