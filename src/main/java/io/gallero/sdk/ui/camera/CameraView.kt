package io.gallero.sdk.ui.camera

import io.gallero.sdk.camera.CameraLifecycleListener
import io.gallero.sdk.camera.CameraListener
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.TakePictureListener
import io.gallero.sdk.camera.ZoomCallback
import io.gallero.sdk.camera.ZoomRange

/**
 * A camera preview that hands its preview frames to the [FrameHandlerBase]s added to it and takes
 * pictures.
 */
interface CameraView {
    fun <T : FrameHandlerBase> getFrameHandler(clazz: Class<T>): T?

    fun addFrameHandler(frameHandler: FrameHandlerBase)

    fun removeFrameHandler(frameHandler: FrameHandlerBase)

    fun clearFrameHandlers()

    fun continuousFocus()

    fun setAutoFocus(active: Boolean)

    fun setAutoFocusOnTouch(isAutoFocusOnTouch: Boolean)

    fun setFocusLocked(isFocusLocked: Boolean)

    fun setFocusOptions(continuousFocusEnabled: Boolean, focusOnTouchEnabled: Boolean)

    fun lockMinFocusDistance(lock: Boolean)

    /** Milliseconds to wait after focusing before a picture is taken. */
    var delayAfterFocusCompleteMs: Long

    fun addTakePictureListener(cameraTakePictureCallback: TakePictureListener)

    fun removeTakePictureListener(cameraTakePictureCallback: TakePictureListener)

    fun setCameraStateListener(cameraStateCallback: CameraLifecycleListener)

    fun setCameraStateCallbackRemoved(cameraStateCallback: CameraLifecycleListener)

    fun addCameraListener(pictureCallback: CameraListener)

    fun removeCameraListener(pictureCallback: CameraListener)

    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback)

    fun setCameraCloseCapable(isCloseCapable: Boolean)

    fun closeCamera()

    fun setCameraModule(cameraModule: CameraModule)

    fun setPreviewMode(mode: CameraPreviewMode)

    fun startPreview()

    fun stopPreview()

    fun restartPreview()

    fun takePicture(isFromTakePictureButton: Boolean)

    fun setZoom(zoom: Float)

    fun setZoomListener(zoomListener: ZoomCallback?)

    fun setPhysicalZoomRange(zoomRange: ZoomRange)

    fun setForceMaxSnappingQuality(mode: Boolean)

    fun setForceMaxSnappingSize(mode: Boolean)

    fun setShutterSound(enable: Boolean)

    fun setExposureLocked(locked: Boolean)

    fun useFlash(enabled: Boolean)

    fun isFlashSupported(): Boolean
}
