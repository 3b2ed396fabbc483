package io.gallero.sdk.mc

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

import licensing.SapManagerProvider

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider

/**
 * Frame handler that recognizes medical certificates in preview frames.
 */
class MedicalCertificateFrameHandler : FrameHandlerBase {

    private val medicalCertificateScanner: MedicalCertificateScanner

    /**
     * Parameters used when scanning each preview frame.
     */
    var recognizeParameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default()

    /**
     * Insertion-ordered, so handlers are called in the order they were added, and adding the same
     * handler twice has no effect.
     */
    private val handlers = LinkedHashSet<ResultHandler>()

    fun interface ResultHandler : FrameResultHandler<MedicalCertificateScanningResult, SdkLicenseError>
    abstract class MedicalCertificateResultHandler : ResultHandler

    constructor(medicalCertificateScanner: MedicalCertificateScanner) : super() {
        this.medicalCertificateScanner = medicalCertificateScanner
    }

    @Deprecated("Context not needed anymore, use other constructor without it", ReplaceWith("McScannerFrameHandler(mcScanner)"))
    constructor(context: Context?, medicalCertificateScanner: MedicalCertificateScanner) :
            this(medicalCertificateScanner)

    /**
     * Add a ResultHandler which will receive the scanning results.
     *
     * @param handler the handler.
     */
    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.add(handler) }
    }

    /**
     * Remove a previously added [ResultHandler].
     *
     * @param handler the handler.
     */
    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.remove(handler) }
    }

    private val sapManager: SapManager = SapManagerProvider.get()

    private val logger = LoggerProvider.logger

    /**
     * Frames are processed one at a time, so recognizeParameters and the scanner are never used by
     * two frames at once.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        logger.logMethod()

        // Report a license error instead of scanning when the feature isn't licensed
        if (!sapManager.checkFeature(SdkFeature.MedicalCertRecognition)) {
            notifyHandlers(FrameResult.ScanFailure(
                    SdkLicenseError(sapManager.licenseState.errorMessage)
            ))
            return false
        }

        // A null region is passed on as an empty Rect.
        val roi: Rect? = getRectOfInterest(previewFrame)

        // If the scanner returns null, no handler is notified and the frame counts as unhandled.
        val ret = medicalCertificateScanner.scanInArea(
                previewFrame.data,
                previewFrame.width,
                previewFrame.height,
                previewFrame.frameOrientation,
                recognizeParameters,
                roi ?: Rect()
        ) ?: return false

        return notifyHandlers(FrameResult.DetectedResult(ret))
    }

    private fun notifyHandlers(result: FrameResult<MedicalCertificateScanningResult, SdkLicenseError>): Boolean = processResult {
        // Holding the handlers lock blocks add and remove calls while the set is iterated.
        synchronized(handlers) {
            // every handler is notified, even after one has handled the result
            var handled = false
            for (handler in handlers) {
                handled = handled or handler.handle(result)
            }
            handled
        }
    }

    private fun getRectOfInterest(previewFrame: PreviewFrame): Rect? {
        // get the region of interest that we have set on this PreviewFrame instance: the finder's
        // area, as fractions of the frame
        // need to apply the rotation to get the correct ROI since the scanner will also get the rotated frame images.
        return previewFrame.finderRect?.let { finder ->
            val roi = RectF(
                finder.left.toFloat() / previewFrame.width, finder.top.toFloat() / previewFrame.height,
                finder.right.toFloat() / previewFrame.width, finder.bottom.toFloat() / previewFrame.height
            )

            val rotatedRoi = RectF(roi)
            val w = previewFrame.width.toFloat()
            val h = previewFrame.height.toFloat()
            val rectF = RectF(0F, 0F, w, h)
            val m = Matrix()
            // rotatedRoi holds the rotated fractions; the returned Rect is built from them.
            m.setRotate(previewFrame.frameOrientation.toFloat(), .5F, .5F)
            m.mapRect(rotatedRoi)
            // The rotation is about the frame centre, so mapRect's bounding box swaps width and
            // height for 90 and 270 degrees. For example, a 1280x720 frame at 90 degrees gives
            // 720x1280, and a left edge of 0.1 maps to 72.
            m.setRotate(previewFrame.frameOrientation.toFloat(), rectF.width() / 2, rectF.height() / 2)
            m.mapRect(rectF)
            Rect(
                    (rectF.width() * rotatedRoi.left).toInt(),
                    (rectF.height() * rotatedRoi.top).toInt(),
                    (rectF.width() * rotatedRoi.right).toInt(),
                    (rectF.height() * rotatedRoi.bottom).toInt()
            )
        }
    }

    companion object {
        /**
         * Attach a [MedicalCertificateFrameHandler] to the [CameraView], reusing the one already attached if there is one.
         */
        @JvmStatic
        fun attach(cameraView: CameraView, medicalCertificateScanner: MedicalCertificateScanner) : MedicalCertificateFrameHandler {
            // When a handler is already attached, the scanner argument is ignored and the existing
            // handler keeps its own scanner.
            val handler = cameraView.getFrameHandler(MedicalCertificateFrameHandler::class.java)
                    ?: MedicalCertificateFrameHandler(medicalCertificateScanner)

            cameraView.addFrameHandler(handler)
            return handler
        }
    }
}
