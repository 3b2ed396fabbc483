package io.gallero.sdk.ui.camera

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.CameraLifecycleListener
import io.gallero.sdk.camera.CameraListener
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.TakePictureListener
import io.gallero.sdk.camera.ZoomCallback
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's camera view, on CameraX: bound to a lifecycle owner ([setLifecycleOwner]), it opens the
 * selected camera ([setCameraModule]) and hands every preview frame, while the preview runs, to
 * the frame handlers added to it (as NV21 [FrameHandlerBase.PreviewFrame]s). [takePicture] turns
 * the next frame into a JPEG for the picture callbacks.
 */
open class GalleroCameraXView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CameraView {

    val logger: Logger = LoggerProvider.logger

    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** The thread the frames are analysed on. */
    val analysisExecutor: ExecutorService
        get() {
            if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
            return executor
        }

    /** The use case that delivers the frames, while a camera is bound. */
    var imageAnalysis: ImageAnalysis? = null
        private set

    val pictureCallbacks: MutableList<CameraListener> = CopyOnWriteArrayList()

    /** The corners of the finder, passed on with each picture. */
    var finderPoints: List<PointF> = emptyList()

    var isFlashEnabled: Boolean = false
        private set

    /** The zoom range of the opened camera, limited by [setPhysicalZoomRange]. */
    var zoomRange: ZoomRange = ZoomRange()
        private set

    override var delayAfterFocusCompleteMs: Long = 0L

    private val frameHandlers = CopyOnWriteArrayList<FrameHandlerBase>()
    private val takePictureListeners = CopyOnWriteArrayList<TakePictureListener>()
    private val lifecycleListeners = CopyOnWriteArrayList<CameraLifecycleListener>()
    private val analyzer = CompoundAnalyzer()

    private var lifecycleOwner: LifecycleOwner? = null
    private var camera: Camera? = null
    private var cameraModule: CameraModule = CameraModule.BACK
    private var previewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN
    private var cameraOpenedListener: (() -> Unit)? = null
    private var cameraOpenCallback: CameraOpenCallback? = null
    private var zoomListener: ZoomCallback? = null

    @Volatile private var previewRunning = true
    @Volatile private var analysisEnabled = true
    @Volatile private var pictureRequested = false
    private var zoomRatio = 1f
    private var pinchToZoomEnabled = true
    private var autoFocusOnTouch = true
    private var continuousFocusEnabled = true
    private var focusLocked = false
    private var exposureLocked = false
    private var minFocusDistanceLocked = false
    private var forceMaxSnappingQuality = false
    private var forceMaxSnappingSize = false
    private var shutterSound = true
    private var closeCapable = true

    /**
     * Hands each analysed frame to the enabled frame handlers, and to a requested picture.
     */
    inner class CompoundAnalyzer : ImageAnalysis.Analyzer {
        /** When the last frame arrived ([System.nanoTime]). */
        var lastTimestamp: Long = 0L
            private set

        override fun analyze(image: ImageProxy) {
            lastTimestamp = System.nanoTime()
            try {
                if (!previewRunning) return
                val frame = FrameHandlerBase.PreviewFrame(
                    data = image.toNv21(),
                    width = image.width,
                    height = image.height,
                    frameOrientation = image.imageInfo.rotationDegrees,
                )
                if (pictureRequested) {
                    pictureRequested = false
                    deliverPicture(frame)
                }
                frameHandlers.forEach { handler ->
                    if (handler.isEnabled()) handler.handleFrame(frame)
                }
            } catch (e: Exception) {
                logger.logException(e)
            } finally {
                image.close()
            }
        }
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
        bindCamera()
    }

    fun setCameraOpenedListener(listener: () -> Unit) {
        cameraOpenedListener = listener
    }

    fun setPictureCallback(callback: CameraListener) {
        pictureCallbacks.clear()
        pictureCallbacks.add(callback)
    }

    /**
     * The screens pass their snap animation flag (playFlashOnSnap) here; this camera plays no snap
     * animation, and the frame handlers get every frame either way.
     */
    fun setImageAnalysisEnabled(enabled: Boolean) {
        analysisEnabled = enabled
    }

    fun setZoomRatio(ratio: Float) {
        zoomRatio = ratio.coerceIn(zoomRange.minZoomRatio, zoomRange.maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(zoomRatio)
    }

    fun setPinchToZoomEnabled(enabled: Boolean) {
        pinchToZoomEnabled = enabled
    }

    fun lockLandscape(lock: Boolean) {
        requestOrientation(if (lock) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    fun lockPortrait(lock: Boolean) {
        requestOrientation(if (lock) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    fun unlockOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    private fun requestOrientation(orientation: Int) {
        (context as? Activity)?.requestedOrientation = orientation
    }

    private fun bindCamera() {
        val owner = lifecycleOwner ?: return
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            val provider = providerFuture.get()
            imageAnalysis?.let { provider.unbind(it) }
            val analysis = ImageAnalysis.Builder().build()
            analysis.setAnalyzer(analysisExecutor, analyzer)
            val selector = if (cameraModule == CameraModule.FRONT) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            val opened = provider.bindToLifecycle(owner, selector, analysis)
            camera = opened
            imageAnalysis = analysis
            val info = opened.cameraInfo
            zoomRange = ZoomRange(info.minZoomRatio, info.maxZoomRatio)
            zoomRatio = zoomRatio.coerceIn(zoomRange.minZoomRatio, zoomRange.maxZoomRatio)
            opened.cameraControl.setZoomRatio(zoomRatio)
            opened.cameraControl.enableTorch(isFlashEnabled)
            cameraOpenedListener?.invoke()
            cameraOpenCallback?.onCameraOpened()
            lifecycleListeners.forEach { it.onResume() }
        }, ContextCompat.getMainExecutor(context))
    }

    private fun deliverPicture(frame: FrameHandlerBase.PreviewFrame) {
        val jpeg = ByteArrayOutputStream().use { out ->
            YuvImage(frame.data, ImageFormat.NV21, frame.width, frame.height, null)
                .compressToJpeg(Rect(0, 0, frame.width, frame.height), if (forceMaxSnappingQuality) 100 else 90, out)
            out.toByteArray()
        }
        post {
            pictureCallbacks.forEach { it.onPictureTakenInternal(jpeg, frame.frameOrientation, finderPoints, false) }
        }
    }

    override fun onDetachedFromWindow() {
        imageAnalysis?.let { analysis ->
            analysis.clearAnalyzer()
            ProcessCameraProvider.getInstance(context).get().unbind(analysis)
        }
        imageAnalysis = null
        camera = null
        executor.shutdown()
        lifecycleListeners.forEach { it.onPause() }
        super.onDetachedFromWindow()
    }

    // CameraView

    override fun <T : FrameHandlerBase> getFrameHandler(clazz: Class<T>): T? =
        frameHandlers.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }

    override fun addFrameHandler(frameHandler: FrameHandlerBase) {
        frameHandlers.addIfAbsent(frameHandler)
    }

    override fun removeFrameHandler(frameHandler: FrameHandlerBase) {
        frameHandlers.remove(frameHandler)
    }

    override fun clearFrameHandlers() {
        frameHandlers.clear()
    }

    override fun continuousFocus() {
        continuousFocusEnabled = true
        focusLocked = false
    }

    override fun setAutoFocus(active: Boolean) {
        continuousFocusEnabled = active
    }

    override fun setAutoFocusOnTouch(isAutoFocusOnTouch: Boolean) {
        autoFocusOnTouch = isAutoFocusOnTouch
    }

    override fun setFocusLocked(isFocusLocked: Boolean) {
        focusLocked = isFocusLocked
    }

    override fun setFocusOptions(continuousFocusEnabled: Boolean, focusOnTouchEnabled: Boolean) {
        this.continuousFocusEnabled = continuousFocusEnabled
        autoFocusOnTouch = focusOnTouchEnabled
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        minFocusDistanceLocked = lock
    }

    override fun addTakePictureListener(cameraTakePictureCallback: TakePictureListener) {
        takePictureListeners.addIfAbsent(cameraTakePictureCallback)
    }

    override fun removeTakePictureListener(cameraTakePictureCallback: TakePictureListener) {
        takePictureListeners.remove(cameraTakePictureCallback)
    }

    override fun setCameraStateListener(cameraStateCallback: CameraLifecycleListener) {
        lifecycleListeners.addIfAbsent(cameraStateCallback)
    }

    override fun setCameraStateCallbackRemoved(cameraStateCallback: CameraLifecycleListener) {
        lifecycleListeners.remove(cameraStateCallback)
    }

    override fun addCameraListener(pictureCallback: CameraListener) {
        pictureCallbacks.add(pictureCallback)
    }

    override fun removeCameraListener(pictureCallback: CameraListener) {
        pictureCallbacks.remove(pictureCallback)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback
    }

    override fun setCameraCloseCapable(isCloseCapable: Boolean) {
        closeCapable = isCloseCapable
    }

    override fun closeCamera() {
        if (!closeCapable) return
        imageAnalysis?.let { ProcessCameraProvider.getInstance(context).get().unbind(it) }
        imageAnalysis = null
        camera = null
        lifecycleListeners.forEach { it.onPause() }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        if (this.cameraModule == cameraModule) return
        this.cameraModule = cameraModule
        if (camera != null) bindCamera()
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        previewMode = mode
    }

    override fun startPreview() {
        previewRunning = true
    }

    override fun stopPreview() {
        previewRunning = false
    }

    override fun restartPreview() {
        stopPreview()
        startPreview()
    }

    override fun takePicture(isFromTakePictureButton: Boolean) {
        takePictureListeners.forEach { it.onTakePictureRequested() }
        pictureRequested = true
    }

    override fun setZoom(zoom: Float) {
        setZoomRatio(zoom)
        zoomListener?.onZoom(zoomRatio)
    }

    override fun setZoomListener(zoomListener: ZoomCallback?) {
        this.zoomListener = zoomListener
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        val info = camera?.cameraInfo
        this.zoomRange = if (info == null) zoomRange else ZoomRange(
            zoomRange.minZoomRatio.coerceAtLeast(info.minZoomRatio),
            zoomRange.maxZoomRatio.coerceAtMost(info.maxZoomRatio),
        )
        setZoomRatio(zoomRatio)
    }

    override fun setForceMaxSnappingQuality(mode: Boolean) {
        forceMaxSnappingQuality = mode
    }

    override fun setForceMaxSnappingSize(mode: Boolean) {
        forceMaxSnappingSize = mode
    }

    override fun setShutterSound(enable: Boolean) {
        shutterSound = enable
    }

    override fun setExposureLocked(locked: Boolean) {
        exposureLocked = locked
    }

    override fun useFlash(enabled: Boolean) {
        isFlashEnabled = enabled && isFlashSupported()
        camera?.cameraControl?.enableTorch(isFlashEnabled)
    }

    override fun isFlashSupported(): Boolean = camera?.cameraInfo?.hasFlashUnit() ?: true
}

/**
 * The image as NV21: the Y plane row by row, then V and U interleaved at half resolution.
 */
internal fun ImageProxy.toNv21(): ByteArray {
    val ySize = width * height
    val out = ByteArray(ySize + 2 * (width / 2) * (height / 2))
    val (yPlane, uPlane, vPlane) = planes
    var pos = 0
    val y = yPlane.buffer.duplicate().apply { rewind() }
    for (row in 0 until height) {
        for (col in 0 until width) {
            out[pos++] = y.get(row * yPlane.rowStride + col * yPlane.pixelStride)
        }
    }
    val u = uPlane.buffer.duplicate().apply { rewind() }
    val v = vPlane.buffer.duplicate().apply { rewind() }
    for (row in 0 until height / 2) {
        for (col in 0 until width / 2) {
            out[pos++] = v.get(row * vPlane.rowStride + col * vPlane.pixelStride)
            out[pos++] = u.get(row * uPlane.rowStride + col * uPlane.pixelStride)
        }
    }
    return out
}
