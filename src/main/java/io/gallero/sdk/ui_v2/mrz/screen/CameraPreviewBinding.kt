/*
 * Callback that receives the camera view and attaches it to the view model, except in preview
 * mode, where it stays unattached.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.sdk.ui.camera.GalleroCameraXView

internal class CameraPreviewBinding(
    private val previewMode: Boolean,
    private val viewModel: BaseMrzViewModel,
) : (GalleroCameraXView) -> Unit {

    override fun invoke(camera: GalleroCameraXView) {
        if (!previewMode) {
            viewModel.attachCamera(camera)
        }
    }
}
