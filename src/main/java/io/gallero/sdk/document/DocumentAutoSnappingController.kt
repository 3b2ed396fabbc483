/*
 * Turns document detections from a DocumentScannerFrameHandler into auto-snap attempts on a
 * CameraView. Construction registers a result handler on the frame handler and registers this
 * object as a camera listener. Each detected frame with a non-null value, received while enabled
 * and resumed, becomes a SnapRequest carrying its detection status and polygon. A taken picture
 * reports the end of auto-snapping to the state listener. The attach factories also add the frame
 * handler to the view, and they mark the controller so that detach later removes the frame handler
 * and the camera listener from the view.
 */
package io.gallero.sdk.document

import android.graphics.PointF
import android.view.View
import io.gallero.sdk.autosnapping.AutoSnappingController
import io.gallero.sdk.camera.CameraListener
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui.camera.CameraView

/**
 * Controller for setting up auto capturing process on the SBCameraView.
 *
 * @param cameraView is an instance of `SBCameraView`.
 * @param documentScannerFrameHandler in an instance of [DocumentScannerFrameHandler] used for
 * document scanning on the incoming camera frames.
 */
class DocumentAutoSnappingController private constructor(
    cameraView: CameraView,
    private val documentScannerFrameHandler: DocumentScannerFrameHandler,
    private val needDetachFromView: Boolean = false
) : AutoSnappingController(cameraView), CameraListener {


    /**
     * Factory function for creating instances
     * @see DocumentAutoSnappingController
     */
    companion object {

        @JvmStatic
        fun attach(
            cameraView: CameraView,
            documentScanner: DocumentScanner
        ): DocumentAutoSnappingController {

            // A handler of this type already on the view is reused, and in that case
            // documentScanner goes unused. Otherwise a new handler is built from the view's
            // context and the given scanner.
            val existingHandler = cameraView.getFrameHandler(DocumentScannerFrameHandler::class.java)
            val documentScannerFrameHandler: DocumentScannerFrameHandler =
                existingHandler ?: DocumentScannerFrameHandler((cameraView as View).context, documentScanner)
            cameraView.addFrameHandler(documentScannerFrameHandler)
            return DocumentAutoSnappingController(cameraView, documentScannerFrameHandler, true)
        }

        @JvmStatic
        fun attach(
            cameraView: CameraView,
            frameHandler: DocumentScannerFrameHandler
        ): DocumentAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return DocumentAutoSnappingController(cameraView, frameHandler, true)
        }
    }

    /**
     * Public path that sets needDetachFromView to false. Registering the frame handler on the view
     * stays the caller's job, and detach only removes the result handler.
     */
    constructor(cameraView: CameraView, documentScannerFrameHandler: DocumentScannerFrameHandler) :
            this(cameraView, documentScannerFrameHandler, false)

    /**
     * Handler of frame results sent from [DocumentScannerFrameHandler].
     */
    private val resultHandler = DocumentScannerFrameHandler.ResultHandler { result ->
        if (!isEnabled) {
            return@ResultHandler false
        }
        if (result is FrameResult.DetectedResult) {
            val frame = (result as FrameResult.DetectedResult).value ?: return@ResultHandler false
            // Frames that arrive while paused are dropped rather than queued, so snapping starts
            // again from the next frame after resume.
            if (isResumed.get())
                trySnap(SnapRequest(frame.detectionStatus, frame.polygon))
        }
        false
    }


    init {
        documentScannerFrameHandler.addResultHandler(resultHandler)
        cameraView.addCameraListener(this)
    }

    override fun onPictureTakenInternal(
        image: ByteArray,
        imageOrientation: Int,
        finderRect: List<PointF>,
        skip: Boolean
    ) {
        stateListener.onAutoSnappingFinished()
    }

    /**
     * Detaches this controller from the [SBCameraView]
     */
    override fun detach() {
        documentScannerFrameHandler.removeResultHandler(resultHandler)
        // Only controllers made by attach take their frame handler and listener off the view.
        if (needDetachFromView) {
            cameraView.removeFrameHandler(documentScannerFrameHandler)
            cameraView.removeCameraListener(this)
        }
    }
}
