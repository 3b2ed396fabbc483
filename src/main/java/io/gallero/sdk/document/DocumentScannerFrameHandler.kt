/*
 * Runs document detection on each camera preview frame and passes the outcome to registered result
 * handlers. handleFrame first checks the edge-detection license feature, then scans the whole
 * frame or only the preview frame's finder rect, and packs the status, polygon, scores and frame
 * geometry into a DetectedFrame. With a finder rect, the polygon points are remapped from
 * rect-relative to whole-frame normalized coordinates. Handlers live in one shared set, and every
 * access to it locks on that set, so they can be added or removed from other threads while frames
 * are processed.
 */
package io.gallero.sdk.document

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import licensing.SapManagerProvider
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.util.Collections
import java.util.LinkedHashSet

/**
 * DocumentScanner Frame handler
 * <p>
 * Use it to add {@link ResultHandler} that
 * will notify about {@link DetectedFrame detected documents} on each camera frame
 *
 * @see CameraView#addFrameHandler(FrameHandlerBase)
 */
class DocumentScannerFrameHandler(context: Context, private val documentScanner: DocumentScanner) : FrameHandlerBase() {

    /**
     * Detected camera frame data
     *
     * @see ResultHandler
     */
    class DetectedFrame {
        /**
         * Document Detection Status
         */
        @JvmField
        val detectionStatus: DocumentDetectionStatus

        /**
         * Orientation of the frame
         */
        @JvmField
        val frameOrientation: Int

        /**
         * Frame width
         */
        @JvmField
        val frameWidth: Int

        /**
         * Frame height
         */
        @JvmField
        val frameHeight: Int

        /**
         * Polygon of the detected document border
         */
        @JvmField
        val polygon: List<PointF>

        /**
         * The detection scores.
         */
        @JvmField
        val detectionScores: DocumentDetectionScores?

        @JvmField
        val finderRect: Rect?

        @Deprecated(
            message = "Constructor is deprecated due to detectionScore value missing, use another constructor or replace it directly with:",
            replaceWith = ReplaceWith("DetectedFrame(detectionStatus, polygon, frameOrientation, frameWidth, frameHeight, detectionScore, finderRect, requiredPageAspectRatios)")
        )
        /**
         * Delegates to the full constructor with null detection scores and a null finder rect.
         */
        constructor(
            detectionStatus: DocumentDetectionStatus,
            polygon: List<PointF>?,
            frameOrientation: Int,
            frameWidth: Int,
            frameHeight: Int
        ) : this(detectionStatus, polygon, frameOrientation, frameWidth, frameHeight, null, null)

        constructor(
            detectionStatus: DocumentDetectionStatus,
            polygon: List<PointF>?,
            frameOrientation: Int,
            frameWidth: Int,
            frameHeight: Int,
            detectionScores: DocumentDetectionScores?,
            finderRect: Rect?
        ) {
            this.detectionStatus = detectionStatus
            this.frameOrientation = frameOrientation
            this.frameWidth = frameWidth
            this.frameHeight = frameHeight
            // Stores a read-only view of the given list rather than a copy, so later changes to
            // that list by its owner still show through.
            this.polygon = Collections.unmodifiableList(polygon)
            this.detectionScores = detectionScores
            this.finderRect = finderRect
        }
    }

    /**
     * Declared as a fun interface so that a lambda can be passed wherever a handler is expected.
     */
    fun interface ResultHandler : FrameResultHandler<DetectedFrame, SdkLicenseError>

    abstract class DocumentScannerResultHandler : ResultHandler

    /**
     * LinkedHashSet calls handlers in the order they were added and ignores a handler that is
     * added twice.
     */
    private val handlers: MutableSet<ResultHandler> = LinkedHashSet()

    private val sapManager: SapManager = SapManagerProvider.get()

    private val logger: Logger = LoggerProvider.logger

    /**
     * Add handler that will be notified about {@link DetectedFrame detected frames}
     */
    fun addResultHandler(handler: ResultHandler) {
        // Locks on the same set that notifyHandlers locks, so an add during a notification waits
        // until every handler has been called.
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    /**
     * Removes the result handler.
     */
    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    /**
     * Removes all result handlers
     */
    fun clearResultHandlers() {
        synchronized(handlers) {
            handlers.clear()
        }
    }

    /**
     * Scans frames for document objects
     */
    @Synchronized
    override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {
        logger.logMethod()
        // Without the EdgeDetection feature, no scan runs: handlers get a ScanFailure carrying the
        // license error message, and the frame is reported as not handled.
        if (!sapManager.checkFeature(SdkFeature.EdgeDetection)) {
            val error = SdkLicenseError(sapManager.getLicenseState().errorMessage)
            notifyHandlers(FrameResult.ScanFailure(error))
            return false
        }

        // A non-null finder rect limits detection to that area of the frame, and the result's
        // points are then relative to the rect.
        val finderRect = previewFrame.finderRect

        /* run the detection */
        val detectionResult: DocumentDetectionResult? =
            if (finderRect != null) {
                documentScanner.scanInArea(
                    previewFrame.data,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation,
                    finderRect
                )
            } else {
                documentScanner.scan(
                    previewFrame.data,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation
                )
            }

        // A null detection result is reported as ERROR_NOTHING_DETECTED with an empty polygon.
        val detectionStatus = detectionResult?.status
            ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED

        val polygonResult = when {
            // Points from an area scan are converted to whole-frame coordinates; null points give
            // an empty list.
            finderRect != null && detectionResult != null -> {
                detectionResult.pointsNormalized?.let { points ->
                    mapPolygonToPointsArray(
                        list = points,
                        imageWidth = previewFrame.width,
                        imageHeight = previewFrame.height,
                        orientation = previewFrame.frameOrientation,
                        rect = RectF(finderRect)
                    )
                } ?: emptyList()
            }
            else -> {
                // A full-frame scan already yields whole-frame normalized points, so they pass
                // through unchanged.
                detectionResult?.pointsNormalized ?: emptyList()
            }
        }

        val frame = DetectedFrame(
            detectionStatus,
            polygonResult,
            previewFrame.frameOrientation,
            previewFrame.width,
            previewFrame.height,
            detectionResult?.detectionScores,
            previewFrame.finderRect
        )

        // Returns whether any handler reported the frame as handled.
        return notifyHandlers(FrameResult.DetectedResult(frame))
    }

    fun notifyHandlers(result: FrameResult<DetectedFrame, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(handlers) {
                // handle is evaluated before the accumulator, so every handler is called even
                // after one returns true; the result is true if any handler returned true.
                handlers.fold(false) { acc, handler ->
                    handler.handle(result) || acc
                }
            }
        }
    }

    /**
     * Maps normalized points inside the finder rect to points normalized to the whole frame,
     * swapping frame width and height for rotated frames.
     */
    private fun mapPolygonToPointsArray(
        list: List<PointF>,
        imageWidth: Int,
        imageHeight: Int,
        orientation: Int,
        rect: RectF
    ): List<PointF> {
        // For 90 or 270 degrees, width and height swap. Example: a 1280x720 frame at orientation
        // 90 gives width 720 and height 1280. The point (0.5, 0.5) in a rect with left 100, top
        // 200, width 400 and height 600 then maps to x = (200 + 100) / 720 ≈ 0.417 and y = (300 +
        // 200) / 1280 ≈ 0.391.
        val imageWidthResult = if (orientation % 180 == 0) imageWidth else imageHeight
        val imageHeightResult = if (orientation % 180 == 0) imageHeight else imageWidth

        val rectWidth = rect.width()
        val rectHeight = rect.height()
        val rectX = rect.left
        val rectY = rect.top

        return list.map { point ->
            PointF((point.x * rectWidth + rectX) / imageWidthResult, (point.y * rectHeight + rectY) / imageHeightResult)
        }
    }

    /**
     * Rotates a copy around (px, py), which defaults to the centre of a normalized 0..1 space.
     * mapRect replaces the copy with the axis-aligned bounds of the rotated rect, and the input
     * rect is left unchanged.
     */
    private fun rotateRect(degree: Int, rect: RectF?, px: Float = .5f, py: Float = .5f): RectF? {
        rect ?: return null

        val copy = RectF(rect)
        val matrix = Matrix()
        matrix.setRotate(degree.toFloat(), px, py)
        matrix.mapRect(copy)

        return copy
    }

    companion object {

        /**
         * Attaches FrameHandler to camera view.
         * If camera view already has one, returns that instance.
         */
        @JvmStatic
        fun attach(cameraView: CameraView, detector: DocumentScanner): DocumentScannerFrameHandler {
            // Reuses a handler of this class already registered on the view, so a repeat attach
            // keeps its result handlers; the given detector is used only when a new handler is
            // created.
            val handler = cameraView.getFrameHandler(DocumentScannerFrameHandler::class.java)
                ?: DocumentScannerFrameHandler((cameraView as View).context, detector)
            cameraView.addFrameHandler(handler)
            return handler
        }
    }
}
