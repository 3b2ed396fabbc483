/*
 * Runs the credit card scanner on camera preview frames and passes the outcome to registered
 * result handlers. Each frame first goes through a license check for credit card recognition, and
 * a failed check is sent to handlers as a ScanFailure. Otherwise the frame is scanned whole, or
 * only inside its finder rectangle, and the card polygon is converted into frame-normalized
 * coordinates before a DetectedResult is sent. Every access to the handler set holds a lock on
 * that set.
 */
package io.gallero.sdk.creditcard

import android.graphics.PointF
import android.graphics.RectF
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider

class CreditCardScannerFrameHandler(private val creditCardScanner: CreditCardScanner) : FrameHandlerBase() {

    fun interface ResultHandler : FrameResultHandler<CreditCardScanningResult, SdkLicenseError>

    abstract class CreditCardScannerResultHandler : ResultHandler

    private val handlers = mutableSetOf<ResultHandler>()
    private val sapManager: SapManager = SapManagerProvider.get()

    private val logger: Logger = LoggerProvider.logger

    /**
     * Converts points normalized to the finder rect into points normalized to the whole oriented
     * frame: it scales by the rect size, shifts by the rect's top-left corner, then divides by the
     * frame size. For a 1920x1080 frame at rotation 90, the size becomes 1080x1920, so (0.5, 0.5)
     * in a rect at (100, 200) sized 800x500 becomes (500/1080, 450/1920), about (0.463, 0.234).
     */
    private fun mapPolygonToPointsArray(
        polygon: List<PointF>,
        width: Int,
        height: Int,
        rotation: Int,
        rect: RectF
    ): List<PointF> {
        // Only multiples of 180 keep width and height as they are. Rotations of 90, 270 or -90
        // swap them.
        val isPortret = rotation % 180 == 0

        val imageWidth = if (isPortret) width else height
        val imageHeight = if (isPortret) height else width

        val previewResizeRatioX = rect.width()
        val previewResizeRatioY = rect.height()

        val previewOffsetX = rect.left
        val previewOffsetY = rect.top

        return polygon.map { p ->
            val normX = (p.x * previewResizeRatioX + previewOffsetX) / imageWidth
            val normY = (p.y * previewResizeRatioY + previewOffsetY) / imageHeight
            PointF(normX, normY)
        }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        logger.logMethod()
        if(!sapManager.checkFeature(SdkFeature.CreditCardRecognition)) {
            notifyHandlers(FrameResult.ScanFailure(SdkLicenseError(sapManager.licenseState.errorMessage)))
            return false
        }

        var rotatedSuccessResult: CreditCardScanningResult? = null

        val rect = previewFrame.finderRect

        val startTime = System.currentTimeMillis()

        // Without a finder rect, the whole frame is scanned and the quad is rotated back by the
        // frame orientation. A missing quad becomes an empty list.
        rotatedSuccessResult = if (rect == null) {
            creditCardScanner.scan(previewFrame.data, previewFrame.width, previewFrame.height, previewFrame.frameOrientation)?.let {
                val quad = it.quadNormalized?.let { polygon ->
                    PolygonHelper.rotatePolygon(polygon, -previewFrame.frameOrientation.toFloat())
                } ?: listOf()
                it.copy(quadNormalized = quad)
            }

        } else {
            creditCardScanner.scanInArea(previewFrame.data, previewFrame.width, previewFrame.height, previewFrame.frameOrientation, rect)?.let {
                it.copy(
                    quadNormalized = mapPolygonToPointsArray(
                        it.quadNormalized ?: listOf(), previewFrame.width,
                        previewFrame.height, previewFrame.frameOrientation, RectF(rect)
                    )
                )
            }
        }

        // A frame counts as a success only when a result was found and at least one handler
        // reported it as handled.
        val isSuccess = if (rotatedSuccessResult != null) {
            notifyHandlers(FrameResult.DetectedResult(rotatedSuccessResult))
        } else {
            false
        }

        return isSuccess
    }

    fun addResultHandler(resultHandler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(resultHandler)
        }
    }

    fun removeResultHandler(resultHandler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(resultHandler)
        }
    }

    private fun notifyHandlers(frameResult: FrameResult<CreditCardScanningResult, SdkLicenseError>): Boolean {
        return processResult {
            synchronized(handlers) {
                var result = false
                // The non-short-circuit or calls every handler, even after one has returned true.
                for (handler in handlers) {
                    result = result or handler.handle(frameResult)
                }
                return@processResult result
            }
        }
    }

    companion object {
        @JvmStatic
        fun attach(cameraView: CameraView, creditCardScanner: CreditCardScanner): CreditCardScannerFrameHandler {
            // If a handler of this class is already on the view, it is reused and the given
            // scanner goes unused.
            val handler = cameraView.getFrameHandler(CreditCardScannerFrameHandler::class.java)
                ?: CreditCardScannerFrameHandler(creditCardScanner)

            cameraView.addFrameHandler(handler)

            return handler
        }
    }
}
