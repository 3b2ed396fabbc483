/*
 * Drives automatic snapping from check scanning results. At construction the controller registers
 * a result handler on a CheckScannerFrameHandler. Each detected result with SUCCESS status that
 * arrives while the controller is resumed goes to the inherited trySnap as a Param. runPredicates
 * then lets only a true status reach the base predicates. The companion attach functions put the
 * frame handler on the CameraView and mark the controller so that detach takes it off again, while
 * direct construction leaves the view's frame handlers alone.
 */
package io.gallero.sdk.check

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.ui.camera.CameraView

/**
 * A convenience [AutoSnappingController] implementation for [CheckScannerFrameHandler]
 */
class CheckAutoSnappingController(
    cameraView: CameraView,
    private val checkFrameHandler: CheckScannerFrameHandler,
    private val needDetachFromView: Boolean = false
) : BaseAutoSnappingController<CheckAutoSnappingController.Param>(cameraView) {

    /**
     * Java-facing constructor that leaves needDetachFromView false, so detach removes only the
     * result handler.
     */
    constructor(cameraView: CameraView, frameHandler: CheckScannerFrameHandler) : this(
        cameraView,
        frameHandler,
        false
    )

    companion object {
        /**
         * Creates [CheckAutoSnappingController] and attaches [CheckScannerFrameHandler]
         * to this [CameraView].
         * @param cameraView the [CameraView] to attach controller and frame handler to.
         * @param checkScanner an implementation of [CheckScanner] to perform scanning.
         */
        @JvmStatic
        fun attach(cameraView: CameraView, checkScanner: CheckScanner): CheckAutoSnappingController {
            // Reuses a CheckScannerFrameHandler already on the view, so checkScanner is used only
            // when none exists.
            var frameHandler = cameraView.getFrameHandler(CheckScannerFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = CheckScannerFrameHandler(checkScanner)
            }
            cameraView.addFrameHandler(frameHandler)
            return CheckAutoSnappingController(cameraView, frameHandler, true)
        }

        /**
         * Creates [CheckAutoSnappingController] and attaches [frameHandler] to this [CameraView].
         * @param cameraView the [CameraView] to attach controller and frame handler to.
         * @param frameHandler an implementation of [CheckScannerFrameHandler] to perform scanning.
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            frameHandler: CheckScannerFrameHandler
        ): CheckAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return CheckAutoSnappingController(cameraView, frameHandler, true)
        }
    }

    /**
     * Declared before the init block that registers it, because Kotlin runs property initializers
     * and init blocks in order; below init it would not yet be initialized when passed to
     * addResultHandler.
     */
    private val resultHandler =
        CheckScannerFrameHandler.ResultHandler { handleResult(it) }

    data class Param(
        val status: Boolean
    )

    private fun handleResult(frameResult: FrameResult<CheckScanningResult, SdkLicenseError>): Boolean {
        if (frameResult is FrameResult.DetectedResult) {
            val result = frameResult.value ?: return false

            if (isResumed.get()) {

                if (result.status == CheckMagneticInkStripScanningStatus.SUCCESS) {
                    trySnap(Param(result.status == CheckMagneticInkStripScanningStatus.SUCCESS))
                }
            }
        }
        /**
         * Always false, so this handler never makes CheckScannerFrameHandler.handleFrame report
         * the frame as handled.
         */
        return false
    }

    init {
        setShakeDetectionEnabled(true)
        setSensitivity(1.0f)
        setForceAutofocusBeforeSnap(false)
        checkFrameHandler.addResultHandler(resultHandler)
    }

    override fun detach() {
        checkFrameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView) {
            cameraView.removeFrameHandler(checkFrameHandler)
        }
    }

    /**
     * A false status resets the predicates and refuses the snap instead of evaluating them.
     */
    override fun runPredicates(param: Param): Boolean {
        return if (param.status) {
            super.runPredicates(param)
        } else {
            resetPredicates()
            false
        }
    }
}
