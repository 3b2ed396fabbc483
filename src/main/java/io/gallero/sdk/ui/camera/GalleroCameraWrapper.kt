/*
 * Implements CameraView on a FrameLayout by forwarding each call to a separate CameraView held in
 * cameraDelegate, and it also owns an optional lifecycle controller. Almost every forwarding
 * method first calls ensureCameraAttached, which throws when no delegate is set, so cameraDelegate
 * must be assigned before use. getFrameHandler and delayAfterFocusCompleteMs skip that check and
 * fall back to null and 0 instead. The controller is driven by releaseController, resumeController
 * and suspendController, and detaching from the window calls releaseController. bindLifecycle
 * clears the controller and keeps a LifecycleOwner instead; after that, the three controller
 * methods only run the delegate check.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraListener
import io.gallero.sdk.camera.CameraLifecycleListener
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.TakePictureListener
import io.gallero.sdk.camera.ZoomCallback
import io.gallero.sdk.camera.ZoomRange

/**
 * Requires a non-null AttributeSet, unlike the nullable one FrameLayout itself accepts.
 */
abstract class GalleroCameraWrapper(context: Context, val attributes: AttributeSet) :
    FrameLayout(context, attributes),
    CameraView {

    /**
     * Target of all forwarding; it stays null until assigned, and while it is null most calls
     * throw.
     */
    var cameraDelegate: CameraView? = null

    /**
     * Stored by bindLifecycle at the same moment the controller is cleared.
     */
    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Created eagerly, so the controller methods act on this default instance until bindLifecycle
     * sets it to null.
     */
    var controller: CameraLifecycleController? = CameraLifecycleController()

    /**
     * The delegate check runs before the null-safe call, so this throws without a delegate even
     * when controller is null.
     */
    fun releaseController() {
        ensureCameraAttached()
        controller?.release()
    }

    fun resumeController() {
        ensureCameraAttached()
        controller?.resume()
    }

    fun suspendController() {
        ensureCameraAttached()
        controller?.pause()
    }

    /** Hands the camera lifecycle over to [lifecycleOwner] instead of the built-in controller. */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // The controller is dropped here; later release, resume and suspend calls do nothing
        // beyond the delegate check.
        this.controller = null
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * No attach check: returns null when no delegate is set, otherwise whatever the delegate
     * returns for that class.
     */
    override fun <T : FrameHandlerBase> getFrameHandler(clazz: Class<T>): T? =
        cameraDelegate?.getFrameHandler(clazz)

    override fun addFrameHandler(frameHandler: FrameHandlerBase) {
        ensureCameraAttached()
        cameraDelegate?.addFrameHandler(frameHandler)
    }

    override fun removeFrameHandler(frameHandler: FrameHandlerBase) {
        ensureCameraAttached()
        cameraDelegate?.removeFrameHandler(frameHandler)
    }

    override fun continuousFocus() {
        ensureCameraAttached()
        cameraDelegate?.continuousFocus()
    }

    override fun setAutoFocus(active: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setAutoFocus(active)
    }

    override fun addTakePictureListener(cameraTakePictureCallback: TakePictureListener) {
        ensureCameraAttached()
        cameraDelegate?.addTakePictureListener(cameraTakePictureCallback)
    }

    override fun setCameraStateListener(cameraStateCallback: CameraLifecycleListener) {
        ensureCameraAttached()
        cameraDelegate?.setCameraStateListener(cameraStateCallback)
    }

    override fun addCameraListener(pictureCallback: CameraListener) {
        ensureCameraAttached()
        cameraDelegate?.addCameraListener(pictureCallback)
    }

    /**
     * Reads 0 when no delegate is set, and writes are silently dropped in that case; this property
     * has no attach check.
     */
    override var delayAfterFocusCompleteMs: Long
        get() = cameraDelegate?.delayAfterFocusCompleteMs ?: 0L
        set(value) {
            cameraDelegate?.delayAfterFocusCompleteMs = value
        }

    /**
     * error() throws IllegalStateException with this message when cameraDelegate is null; every
     * CameraView override except getFrameHandler and delayAfterFocusCompleteMs calls this first.
     */
    fun ensureCameraAttached() {
        cameraDelegate ?: error("CameraView is not set")
    }

    /**
     * Closes the camera on the delegate only; controller and lifecycleOwner are left untouched.
     */
    override fun closeCamera() {
        ensureCameraAttached()
        cameraDelegate?.closeCamera()
    }

    override fun removeCameraListener(pictureCallback: CameraListener) {
        ensureCameraAttached()
        cameraDelegate?.removeCameraListener(pictureCallback)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        ensureCameraAttached()
        cameraDelegate?.setCameraOpenCallback(cameraOpenCallback)
    }

    override fun setFocusLocked(isFocusLocked: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setFocusLocked(isFocusLocked)
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.lockMinFocusDistance(lock)
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        ensureCameraAttached()
        cameraDelegate?.setPreviewMode(mode)
    }

    override fun setZoomListener(zoomListener: ZoomCallback?) {
        ensureCameraAttached()
        cameraDelegate?.setZoomListener(zoomListener)
    }

    override fun removeTakePictureListener(cameraTakePictureCallback: TakePictureListener) {
        ensureCameraAttached()
        cameraDelegate?.removeTakePictureListener(cameraTakePictureCallback)
    }

    /**
     * Detaching calls releaseController, which throws if no delegate was ever set; the controller
     * is released before the superclass handles the detach.
     */
    override fun onDetachedFromWindow() {
        releaseController()
        super.onDetachedFromWindow()
    }

    override fun setCameraCloseCapable(isCloseCapable: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setCameraCloseCapable(isCloseCapable)
    }

    /**
     * The zoom value is passed through here without any range check.
     */
    override fun setZoom(zoom: Float) {
        ensureCameraAttached()
        cameraDelegate?.setZoom(zoom)
    }

    override fun restartPreview() {
        ensureCameraAttached()
        cameraDelegate?.restartPreview()
    }

    /**
     * Clears handlers on the delegate only; this wrapper keeps no handler list of its own.
     */
    override fun clearFrameHandlers() {
        ensureCameraAttached()
        cameraDelegate?.clearFrameHandlers()
    }

    override fun setAutoFocusOnTouch( isAutoFocusOnTouch: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setAutoFocusOnTouch(isAutoFocusOnTouch)
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        ensureCameraAttached()
        cameraDelegate?.setCameraModule(cameraModule)
    }

    override fun setForceMaxSnappingQuality(mode: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setForceMaxSnappingQuality(mode)
    }

    override fun setForceMaxSnappingSize(mode: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setForceMaxSnappingSize(mode)
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        ensureCameraAttached()
        cameraDelegate?.setPhysicalZoomRange(zoomRange)
    }

    override fun setShutterSound( enable: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setShutterSound(enable)
    }

    override fun startPreview() {
        ensureCameraAttached()
        cameraDelegate?.startPreview()
    }

    override fun stopPreview() {
        ensureCameraAttached()
        cameraDelegate?.stopPreview()
    }

    /**
     * Both focus flags go to the delegate unchanged in a single call.
     */
    override fun setFocusOptions(continuousFocusEnabled: Boolean, focusOnTouchEnabled: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setFocusOptions(continuousFocusEnabled, focusOnTouchEnabled)
    }

    /**
     * Forwards isFromTakePictureButton unchanged; how the flag is used is up to the delegate.
     */
    override fun takePicture(isFromTakePictureButton: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.takePicture(isFromTakePictureButton)
    }

    override fun setExposureLocked(locked: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.setExposureLocked(locked)
    }

    override fun useFlash(enabled: Boolean) {
        ensureCameraAttached()
        cameraDelegate?.useFlash(enabled)
    }

    /**
     * After the check the delegate is non-null, so the false fallback only satisfies the nullable
     * type.
     */
    override fun isFlashSupported(): Boolean {
        ensureCameraAttached()
        return cameraDelegate?.isFlashSupported() ?: false
    }

    override fun setCameraStateCallbackRemoved(cameraStateCallback: CameraLifecycleListener) {
        ensureCameraAttached()
        cameraDelegate?.setCameraStateCallbackRemoved(cameraStateCallback)
    }
}
