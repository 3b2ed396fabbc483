/*
 * Routes JPEG save results to a camera view: a saved image reaches every picture callback, while a
 * failure is logged and reported to the view.
 */
package io.gallero.sdk.ui.camera

internal class PictureSaveCallback(private val view: GalleroCameraXView) : JPEGImageSaver.SaveCallback {
    override fun onImageSaved(outputImage: ByteArray, orientation: Int) {
        // Each callback also gets the view's current finder points and flash state.
        view.pictureCallbacks.forEach { callback ->
            callback.onPictureTakenInternal(outputImage, orientation, view.finderPoints, view.isFlashEnabled)
        }
        view.logger.d("GalleroCameraXView",
                "'onPictureTaken' method for all pictureCallbacks called, image data passed.")
    }

    override fun onSaveError(error: JPEGImageSaver.SaveError?, msg: String?, t: Throwable?) {
        view.logger.e("GalleroCameraXView",
                "Photo capture (${JPEGImageSaver::class.simpleName}) failed: $msg")
        view.logger.logException(t)
        view.onPictureTakenError()
    }
}
