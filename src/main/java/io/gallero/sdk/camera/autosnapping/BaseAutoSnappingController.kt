/*
 * Decides when the camera takes a picture on its own. trySnap runs the predicates: stability
 * counts only while the shake detector is satisfied. When they pass and no snap is pending,
 * trySnap marks one as scheduled and posts performAutoSnap to the main looper. performAutoSnap
 * lets the callback claim the snap, or else calls takePicture(false). Listeners registered in init
 * clear the pending flag, the queued runnables and the stability state after a picture or a
 * cancelled picture, and cleanup unregisters them.
 */
package io.gallero.sdk.camera.autosnapping

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.CallSuper
import io.gallero.sdk.camera.CameraLifecycleListener
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.TakePictureListener
import io.gallero.sdk.camera.autosnapping.AutoSnapper.AutoSnapCallback
import io.gallero.sdk.camera.autosnapping.AutoSnapper.AutoSnappingListener
import io.gallero.sdk.ui.camera.CameraView
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseAutoSnappingController<T : Any>(internal val cameraView: CameraView) :
    AutoSnapper<T> {

    protected open val handler = Handler(Looper.getMainLooper())
    /**
     * Set by trySnap just before posting. It is cleared by capture, cancellation, pause, a shake
     * or disabling. While it is true, trySnap returns without running the predicates.
     */
    protected open val snapScheduled = AtomicBoolean(false)
    protected open var autoSnapCallback: AutoSnapCallback = AutoSnapCallback.Companion.noOpCallback()
    val shakeDetector: ShakeDetector = ShakeDetector((cameraView as View).context) {
        refocusAndCancelSnap()
    }
    protected open val stabilityDetector: StabilityDetector = StabilityDetector()
    open var stateListener: AutoSnappingListener = AutoSnappingListener.Companion.noOpListener()
        set(value) {
            stabilityDetector.setListener(value)
            field = value
        }
    private val predicates: List<SnapPredicate<*>> = listOf(shakeDetector, stabilityDetector)

    val isResumed = AtomicBoolean(false)
    var isEnabled = true
        set(value) {
            // Only a change from true to false drops the pending snap, the queued callbacks and
            // the stability state. Enabling again does nothing extra.
            if (field && !value) {
                snapScheduled.set(false)
                handler.removeCallbacksAndMessages(null)
                resetPredicates()
            }
            field = value
        }

    private var forceAutofocusBeforeSnap: Boolean =
        FORCE_AUTOFOCUS_BEFORE_SNAP_DEFAULT

    private val snapRunnable = Runnable {
        // Hands this controller to the companion helper, which checks isEnabled again when the
        // runnable actually runs.
        performAutoSnap(this)
    }

    private val lifecycleListener =
        object : CameraLifecycleListener {
            override fun onResume() {
                isResumed.set(true)
                shakeDetector.resume()
            }

            override fun onPause() {
                isResumed.set(false)
                // Clearing the flag on pause means a new snap can be scheduled after resume.
                snapScheduled.set(false)
                shakeDetector.pause()
            }
        }

    private val takePictureListener = object : TakePictureListener {
        override fun onTakePictureRequested() {
            // no-op
        }

        override fun onTakePictureCancelled() {
            handler.removeCallbacksAndMessages(null)
            snapScheduled.set(false)
            resetPredicates()
        }
    }

    private val pictureCallback = object : PictureCallback() {
        override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
            handler.removeCallbacksAndMessages(null)
            snapScheduled.set(false)
            resetPredicates()
        }
    }

    init {
        cameraView.addCameraListener(pictureCallback)
        cameraView.setCameraStateListener(lifecycleListener)
        cameraView.addTakePictureListener(takePictureListener)
    }

    fun refocusAndCancelSnap() {
        // Does nothing unless the camera is resumed and a snap is pending. In that case it
        // restarts continuous focus and drops the queued snap, so the predicates must pass again
        // on a later trySnap.
        if (isResumed.get()) {
            if (snapScheduled.get()) {
                cameraView.continuousFocus()

                handler.removeCallbacksAndMessages(null)
                snapScheduled.set(false)
            }
        }
    }

    @CallSuper
    open fun resetPredicates() {
        stabilityDetector.reset()
    }

    /**
     * runs the auto snap predicates
     * @param param optional param, which might be used by some implementations
     * @return true if auto snap is going to be performed
     */
    @CallSuper
    open fun runPredicates(param: T): Boolean {
        // A failed shake check resets stability, so stability has to build up again once shaking
        // stops.
        return if (shakeDetector.isSatisfied()) {
            stabilityDetector.isSatisfied()
        } else {
            stabilityDetector.reset()
            false
        }
    }

    fun setAutoSnappingCallback(callback: AutoSnapCallback?) {
        // Null falls back to a no-op callback, so performAutoSnap can call it without a null
        // check.
        this.autoSnapCallback = callback ?: AutoSnapCallback.Companion.noOpCallback()
    }

    fun setForceAutofocusBeforeSnap(forceAutofocusBeforeSnap: Boolean) {
        this.forceAutofocusBeforeSnap = forceAutofocusBeforeSnap
    }

    fun setSensitivity(sensitivity: Float) {
        stabilityDetector.setSensitivity(sensitivity)
    }

    fun setShakeDetectionEnabled(enabled: Boolean) {
        shakeDetector.setEnabled(enabled)
    }

    override fun trySnap(param: T) {
        // The early return keeps the predicates from running while disabled or while a snap is
        // already queued.
        if (!isEnabled || snapScheduled.get()) {
            return
        }
        if (runPredicates(param)) {
            snapScheduled.set(true)
            handler.post(snapRunnable)
        }
    }

    fun cleanup() {
        // Undoes the three registrations made in init.
        cameraView.removeCameraListener(pictureCallback)
        cameraView.setCameraStateCallbackRemoved(lifecycleListener)
        cameraView.removeTakePictureListener(takePictureListener)
    }

    abstract fun detach()

    companion object {
        @Deprecated("Check GalleroCameraView.options.forceAutoFocusBeforeSnap",
            ReplaceWith("GalleroCameraView.options.forceAutoFocusBeforeSnap"))
        const val FORCE_AUTOFOCUS_BEFORE_SNAP_DEFAULT = false

        private fun performAutoSnap(controller: BaseAutoSnappingController<*>) {
            // If the controller was disabled between posting and running, this only clears the
            // pending flag. A callback that returns true takes over the snap. Otherwise
            // takePicture(false) runs, and snapScheduled stays set until the picture or
            // cancellation listener clears it.
            if (controller.isEnabled) {
                if (!controller.autoSnapCallback.onAutoSnapping()) {
                    controller.cameraView.takePicture(false)
                }
            } else {
                controller.snapScheduled.set(false)
            }
        }
    }
}
