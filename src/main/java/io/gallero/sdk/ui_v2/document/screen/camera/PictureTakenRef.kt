/*
 * Forwards each captured photo's bytes and capture info unchanged to the view model's
 * picture-taken handler.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.camera.CaptureInfo

internal class PictureTakenRef(private val viewModel: DocumentCameraViewModel) : (ByteArray, CaptureInfo) -> Unit {
    override fun invoke(photo: ByteArray, captureInfo: CaptureInfo) {
        viewModel.onPictureTaken(photo, captureInfo)
    }
}
