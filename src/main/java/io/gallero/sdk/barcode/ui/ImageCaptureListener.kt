package io.gallero.sdk.barcode.ui

import io.gallero.sdk.camera.CaptureCallback

// Stops the camera preview as soon as an image has been captured.
class ImageCaptureListener(private val view: BarcodeScanAndCountView) :
    CaptureCallback {
    override fun onImageCaptured() {
        // Runs once per captured image; nothing in this listener restarts the preview.
        view.binding.galleroCameraView.stopPreview()
    }
}
