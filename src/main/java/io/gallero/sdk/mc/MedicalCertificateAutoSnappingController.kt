package io.gallero.sdk.mc

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.ui.camera.CameraView

import factory.DefaultFactory

/**
 * [AutoSnappingController] that automatically [snaps][SnappingController.snap] the medical certificate scanning result.
 * @constructor Create controller that attaches to the [MedicalCertificateFrameHandler]
 * @property cameraView CameraView with added [medicalCertificateFrameHandler]
 * @property medicalCertificateFrameHandler frame handler that will be used to detect medical certificate on the frames from the CameraView
 * @property needDetachFromView [Boolean] field if [MedicalCertificateFrameHandler] needed to be detached from [CameraView]
 */
class MedicalCertificateAutoSnappingController(
        cameraView: CameraView,
        private val medicalCertificateFrameHandler: MedicalCertificateFrameHandler,
        private val needDetachFromView: Boolean = false
) : BaseAutoSnappingController<MedicalCertificateAutoSnappingController.Param>(cameraView) {

    data class Param(val status: Boolean)

    /**
     * Create controller which attaches to the [frameHandler]
     * @param cameraView CameraView with added [frameHandler]
     * @param frameHandler frame handler that will be used to detect medical certificate on the frames from the CameraView
     */
    constructor(cameraView: CameraView, frameHandler: MedicalCertificateFrameHandler)
            : this(cameraView, frameHandler, false)

    /**
     * The lambda is kept in a field so detach() can remove this exact instance. A newly created
     * lambda would not match the registered one.
     */
    private val resultHandler: MedicalCertificateFrameHandler.ResultHandler =
            MedicalCertificateFrameHandler.ResultHandler { result -> handleResult(result) }

    /**
     * These defaults are applied on every construction, and callers may override them afterwards.
     */
    init {
        setShakeDetectionEnabled(true)
        setSensitivity(1.0.toFloat())
        setForceAutofocusBeforeSnap(true)

        // Attach scanner to the Frame Handler.
        medicalCertificateFrameHandler.addResultHandler(resultHandler)
    }

    /**
     * Only a detected result that scanned successfully while the controller is resumed leads to a
     * snap attempt. Error results, such as a license error, are ignored.
     */
    private fun handleResult(medicalCertificateResult: FrameResult<MedicalCertificateScanningResult, SdkLicenseError>): Boolean {
        if (medicalCertificateResult is FrameResult.DetectedResult<*>) {
            val mcResult = medicalCertificateResult.value as MedicalCertificateScanningResult
            if (isResumed.get() && mcResult.scanningSuccessful) {
                trySnap(Param(mcResult.scanningSuccessful))
            }
        }
        return false
    }

    /**
     * needDetachFromView is true only through the attach factories. A controller built with the
     * public constructor leaves its handler on the view.
     */
    override fun detach() {
        medicalCertificateFrameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView) {
            cameraView.removeFrameHandler(medicalCertificateFrameHandler)
        }
    }

    /**
     * A false status resets the predicates, so the next successful frame starts from a reset
     * state.
     */
    override fun runPredicates(param: Param): Boolean {
        return if (param.status) {
            super.runPredicates(param)
        } else {
            resetPredicates()
            false
        }
    }

    companion object {
        /**
         * Attach controller and frame handler to the [CameraView]
         * @param cameraView CameraView to attach
         * @param medicalCertificateScanner [MedicalCertificateScanner] that will be used in [MedicalCertificateFrameHandler]
         * @return a [MedicalCertificateAutoSnappingController], attached to the [CameraView]
         */
        @JvmStatic
        @DefaultFactory
        fun attach(cameraView: CameraView, medicalCertificateScanner: MedicalCertificateScanner): MedicalCertificateAutoSnappingController {
            // A handler already on the view is reused, and in that case medicalCertificateScanner
            // is not used.
            val mcFrameHandler = (cameraView.getFrameHandler(MedicalCertificateFrameHandler::class.java)
                    ?: MedicalCertificateFrameHandler(medicalCertificateScanner))

            cameraView.addFrameHandler(mcFrameHandler)
            return MedicalCertificateAutoSnappingController(cameraView, mcFrameHandler, true)
        }

        /**
         * Attach controller and attach to the frameHandler
         * @param cameraView CameraView to attach
         * @param frameHandler frame handler to attach to
         * @return a [MedicalCertificateAutoSnappingController], attached to the given [frameHandler]
         */
        @JvmStatic
        @DefaultFactory
        fun attach(cameraView: CameraView, frameHandler: MedicalCertificateFrameHandler): MedicalCertificateAutoSnappingController {
            // This passes true, so detach() also removes this handler from the view, even if it
            // was added elsewhere earlier.
            cameraView.addFrameHandler(frameHandler)
            return MedicalCertificateAutoSnappingController(cameraView, frameHandler, true)
        }
    }
}
