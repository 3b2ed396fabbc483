package io.gallero.sdk.barcode

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.RequiresApi
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui.camera.CameraView
import io.gallero.sdk.util.log.LoggerProvider
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Class represents controller of auto snapping feature. Attach it to a [CameraView] to enable auto shooting.
 */
class BarcodeAutoSnappingController(
    /**
     * Gets CameraView binded to this controller.
     */
    val cameraView: CameraView,
    frameHandler: FrameHandlerBase
) {

    private var autoSnappingCallback: AutoSnappingCallback? = null
    private val captureInterval = AtomicLong(DEFAULT_CAPTURE_INTERVAL_MS)
    private var lastCapture: Long = 0

    private val logger = LoggerProvider.logger

    /**
     * Creates the controller and registers its result handler at [frameHandler].
     */
    constructor(cameraView: CameraView, frameHandler: BarcodeScannerFrameHandler) : this(
        cameraView,
        frameHandler as FrameHandlerBase
    ) {
        // Only this constructor registers the result handler. A controller built through the
        // primary constructor never snaps on detections.
        frameHandler.addResultHandler(AutoSnappingResultHandler())
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    private var isResumed = AtomicBoolean(false)

    @RequiresApi(Build.VERSION_CODES.N)
    private val shouldTryAcquireFocus = false

    private val isAutoSnappingShooting: AtomicBoolean = AtomicBoolean(false)

    /**
     * Switches auto shooting mode. Set to *false*, to temporary disable auto-snapping feature without detaching this controller.
     */
    var isEnabled: Boolean = true

    private val autoSnappingShoot = {
        if (isEnabled) {
            // A true return from the callback vetoes the shot. With no callback set, the picture
            // is always taken.
            val canTakePicture = autoSnappingCallback?.onAutoSnapping()?.not() ?: true
            if (canTakePicture) {
                cameraView.takePicture(shouldTryAcquireFocus, true)
            } else
                isAutoSnappingShooting.set(false)
        } else
            isAutoSnappingShooting.set(false)
    }

    init {
        cameraView.addFrameHandler(frameHandler)
        // These two are plain assignments, so any previously set picture callback or take-picture
        // listener on this view is replaced.
        cameraView.pictureCallback = PictureCallback()
        cameraView.setCameraLifecycleListener(CameraLifecycleListener())
        cameraView.takePictureListener = TakePictureListener()
    }

    private fun barcodesScanned() {
        // Runs only on the main thread through postBarcodesScanned, so this get-then-set cannot
        // race with itself. The flag lets at most one shot be queued until a picture is taken,
        // vetoed, cancelled, or the camera pauses.
        if (!isAutoSnappingShooting.get()) {
            isAutoSnappingShooting.set(true)
            mainThreadHandler.post(autoSnappingShoot)
        }
    }

    /**
     * Sets the callback that is invoked before each auto snapping.
     */
    fun setAutoSnappingCallback(autoSnappingCallback: AutoSnappingCallback?) {
        logger.logMethod()
        this.autoSnappingCallback = autoSnappingCallback
    }

    /**
     * AutoSnappingCallback that is invoked by the controller before calling [CameraView.takePicture]
     */
    interface AutoSnappingCallback {

        /**
         * Is called before capturing.
         * @returns true if capturing should not occur.
         */
        fun onAutoSnapping(): Boolean
    }

    internal inner class PictureCallback : io.gallero.sdk.camera.PictureCallback() {
        override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
            // Drops every pending post on this handler, including queued detection and shoot
            // runnables, before allowing the next snap.
            mainThreadHandler.removeCallbacksAndMessages(null)
            isAutoSnappingShooting.set(false)
        }
    }

    internal inner class TakePictureListener : io.gallero.sdk.camera.TakePictureListener {
        override fun onTakePictureRequested() {}

        override fun onTakePictureCancelled() {
            mainThreadHandler.removeCallbacksAndMessages(null)
            isAutoSnappingShooting.set(false)
        }
    }

    /**
     * Set auto-snapping detection sensitivity.
     * @param sensitivity accepted values range from [0.0, 1.0] whereas any value
     * outside that range is coerced. A value of 1.0 results in the shortest delay between detection and auto snapping, while 0.0 means 3000ms delay.
     */
    fun setSensitivity(sensitivity: Float) {
        logger.logMethod()
        val coercedValue = sensitivity.coerceIn(0.0f, 1.0f)
        // Maps sensitivity linearly onto 3000..0 ms: 0.5 gives 1500 ms, and 1.0 gives 0 ms, so any
        // later detection qualifies. The default of 1000 ms applies until this is called.
        captureInterval.set((MAXIMUM_CAPTURE_INTERVAL * (1 - coercedValue)).toLong())
    }

    /** @suppress */
    internal inner class CameraLifecycleListener : io.gallero.sdk.camera.CameraLifecycleListener {

        override fun onResume() {
            isResumed.set(true)
        }

        override fun onPause() {
            isAutoSnappingShooting.set(false)
            isResumed.set(false)
            // Resetting to zero makes the first detection after resume only start the timer again.
            lastCapture = 0
        }
    }

    /** @suppress */
    internal inner class AutoSnappingResultHandler : BarcodeScannerFrameHandler.ResultHandler {

        fun postBarcodesScanned() {
            mainThreadHandler.post {
                barcodesScanned()
            }
        }

        override fun handle(result: FrameResult<BarcodeScannerResult, SdkLicenseError>): Boolean {
            logger.logMethod()

            val barcodeScannerResult = (result as? FrameResult.DetectedResult)?.value
            if (isResumed.get() && barcodeScannerResult != null && !barcodeScannerResult.barcodes.isEmpty()) {
                val now = SystemClock.elapsedRealtime()
                // The first detection after creation or pause passes this check only to record the
                // time and takes no picture. A snap needs a later detection more than
                // captureInterval after the recorded one. With the default 1000 ms, barcodes seen
                // at 0 ms and again at 1200 ms snap once.
                if (now - lastCapture > captureInterval.get()) {
                    if (lastCapture != 0L) {
                        postBarcodesScanned()
                    }
                    lastCapture = SystemClock.elapsedRealtime()
                }
            }
            return false
        }
    }

    companion object {

        private const val DEFAULT_CAPTURE_INTERVAL_MS = 1000L
        private const val MAXIMUM_CAPTURE_INTERVAL = 3000L

        /**
         * Attaches an instance of BarcodeAutoSnappingController to cameraView
         * @param barcodeScanner scanner object to be used.
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            barcodeScanner: BarcodeScanner
        ): BarcodeAutoSnappingController {
            val frameHandler = cameraView.getFrameHandler(BarcodeScannerFrameHandler::class.java)
                ?: BarcodeScannerFrameHandler(barcodeScanner)
            cameraView.addFrameHandler(frameHandler)
            return attach(cameraView, frameHandler)
        }

        /**
         * Attaches an instance of BarcodeAutoSnappingController to cameraView
         */
        @JvmStatic
        fun attach(
            cameraView: CameraView,
            frameHandler: BarcodeScannerFrameHandler
        ): BarcodeAutoSnappingController = BarcodeAutoSnappingController(cameraView, frameHandler)
    }
}
