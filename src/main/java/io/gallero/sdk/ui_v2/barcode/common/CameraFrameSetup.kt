/*
 * When applied to a camera view outside preview mode, attaches the view model's screen-size
 * handler and frameHandler to it. If the AR overlay is enabled, it also routes frameHandler's
 * results to the AR result handler.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.ui.camera.GalleroCameraXView

/** Configures the camera's frame handling. */
internal class CameraFrameSetup(
    private val previewMode: Boolean,
    private val viewModel: BaseBarcodeViewModel,
    private val arOverlayEnabled: Boolean,
    private val barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
) : (GalleroCameraXView) -> Unit {
    override fun invoke(camera: GalleroCameraXView) {
        // Preview mode registers nothing, leaving the camera's handlers as they were.
        if (!previewMode) {
            // Each handler is removed before it is added so it is never registered twice.
            camera.removeFrameHandler(viewModel.screenSizeFrameHandler)
            camera.addFrameHandler(viewModel.screenSizeFrameHandler)

            if (arOverlayEnabled) {
                // The AR handler is attached to frameHandler, not to the camera, so it only gets
                // what frameHandler passes on.
                viewModel.frameHandler.removeResultHandler(barcodesArResultHandler)
                viewModel.frameHandler.addResultHandler(barcodesArResultHandler)
            }

            camera.removeFrameHandler(viewModel.frameHandler)
            camera.addFrameHandler(viewModel.frameHandler)
        }
    }
}
