package io.gallero.sdk.camera

import android.graphics.PointF

/** Told when a picture was taken, with the image as the camera delivered it. */
interface CameraListener {
    fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>, isCapturedAutomatically: Boolean)
}

/**
 * A [CameraListener] that gets the picture with its [CaptureInfo].
 */
abstract class PictureCallback : CameraListener {
    abstract fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo)

    override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>, isCapturedAutomatically: Boolean) {
        onPictureTaken(image, CaptureInfo(imageOrientation, isCapturedAutomatically))
    }
}

/** Told when the camera resumes and pauses. */
interface CameraLifecycleListener {
    fun onResume()

    fun onPause()
}

/** Told once the camera has been opened. */
fun interface CameraOpenCallback {
    fun onCameraOpened()
}

/** Told when a picture is requested and when a request is cancelled. */
interface TakePictureListener {
    fun onTakePictureRequested()

    fun onTakePictureCancelled()
}

/** Told when the zoom changes (e.g. by a pinch), with the new zoom ratio. */
interface ZoomCallback {
    fun onZoom(value: Float)
}
