/*
 * Hosts a camera preview, a finder overlay and a barcode polygon overlay, and exposes them through
 * four controller objects that mostly pass calls through to those child views. initCamera picks
 * the camera backend and registers the camera-open listener. initScanningBehavior attaches the
 * frame handler and auto-snapping controller. The listener reads frameHandler, so
 * initScanningBehavior must run before the camera opens. Frames flow from the camera into
 * BarcodeScannerFrameHandler, whose results go to the polygon overlay and to the optional caller
 * handler. Polygon clicks and taken pictures are forwarded to the callback.
 * frameProcessingRequested carries the caller's enable choice across camera opens.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import io.gallero.sdk.barcode.BarcodeAutoSnappingController
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerEngineMode
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler.ResultHandler
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.databinding.GalleroSdkBarcodeScannerViewBinding
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.BarcodeAppearanceDelegate
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.BarcodeHighlightDelegate
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.BarcodeItemViewBinder
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.BarcodeItemViewFactory
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.BarcodeItemViewPositionHandler
import io.gallero.sdk.barcode.ui.BarcodePolygonsView.PolygonValueClickListener
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.ImageCapturedListener
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

open class BarcodeScannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IBarcodeScannerView {

    companion object {
        /**
         * Starting value of viewController.barcodeScanningInterval, copied into the frame handler
         * in initScanningBehavior and on each camera open.
         */
        private const val DEFAULT_SCANNING_INTERVAL = 1000L
    }

    /**
     * Inflated with attachToParent set to true, so the camera, finder and polygon views become
     * children of this layout during construction.
     */
    internal var binding: GalleroSdkBarcodeScannerViewBinding = GalleroSdkBarcodeScannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    private lateinit var engineMode: BarcodeScannerEngineMode
    /**
     * Assigned only in initScanningBehavior. Any call that reads frameHandler,
     * autoSnappingController or barcodeScanner before then throws
     * UninitializedPropertyAccessException, including getAutoSnappingEnabled and
     * isFrameProcessingEnabled.
     */
    private lateinit var frameHandler: BarcodeScannerFrameHandler
    private lateinit var autoSnappingController: BarcodeAutoSnappingController
    private lateinit var barcodeScanner: BarcodeScanner
    /**
     * Each forward through this callback uses a safe call, so a null callback silently drops
     * camera-open, picture and click events.
     */
    private var barcodeScannerViewInterface: IBarcodeScannerViewCallback? = null
    /**
     * Starts true, so the first camera open enables frame processing unless
     * setFrameProcessingEnabled(false) has already been called.
     */
    private var frameProcessingRequested = true

    override fun initCamera(cameraUiSettings: CameraUiSettings) {

        // The CameraX branch takes the lifecycle owner from the view tree. If the view is not yet
        // attached, get returns null, nothing is set, and the owner must be supplied through
        // viewController.setLifecycleOwner.
        binding.galleroCameraView.cameraType = if (cameraUiSettings.useCameraX()) {
            ViewTreeLifecycleOwner.get(this)?.let { binding.galleroCameraView.setLifecycleOwner(it) }
            GalleroCameraContainerView.CameraType.CAMERA_X
        } else {
            GalleroCameraContainerView.CameraType.CWAC_CAMERA
        }

        // Sets a square finder by default. A later finderViewController.setRequiredAspectRatios
        // call replaces it.
        binding.finderOverlay.setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.0)))
        binding.galleroCameraView.setCameraPreviewMode(CameraPreviewMode.FILL_IN)

        // Runs on every camera open, so the interval, enable flag, shutter sound and focus mode
        // set here are reapplied each time. Shutter settings made earlier through
        // cameraConfiguration are overwritten to false.
        binding.galleroCameraView.setOnCameraOpenedListener {
            barcodeScannerViewInterface?.onCameraOpen()
            binding.galleroCameraView.setImageCapturedListener(object : ImageCapturedListener {
                override fun onImageCaptured() {
                    // Stopping the preview after a capture means the caller must use startPreview
                    // or restartPreview to resume the live feed.
                    binding.galleroCameraView.stopPreview()
                }
            })
            // barcodeScanningInterval is a plain stored property, so a new value reaches the frame
            // handler only here or at initScanningBehavior, not when it is assigned.
            frameHandler.scanningInterval = viewController.barcodeScanningInterval
            // Reapplies the last requested state because the handler is attached disabled.
            frameHandler.isEnabled = frameProcessingRequested
            binding.galleroCameraView.setShutterSound(false)
            binding.galleroCameraView.continuousFocus()
        }

        binding.galleroCameraView.setPictureCallback(object : PictureCallback {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                barcodeScannerViewInterface?.onPictureTaken(image, captureInfo)
            }
        })

        // Overlay processing starts off, and only selectionOverlayController.setEnabled(true)
        // turns it on.
        binding.barcodesPolygonView.setProcessingEnabled(false)
    }

    override fun initScanningBehavior(
        barcodeScanner: BarcodeScanner,
        handler: ResultHandler?,
        barcodeScannerViewInterface: IBarcodeScannerViewCallback?
    ) {
        this.barcodeScanner = barcodeScanner
        engineMode = barcodeScanner.copyCurrentConfiguration().engineMode

        // Attached disabled. The camera-open listener turns it on unless viewController has
        // turned it off, and viewController can toggle it afterwards.
        frameHandler = BarcodeScannerFrameHandler.attach(binding.galleroCameraView, barcodeScanner).apply {
            isEnabled = false
            scanningInterval = viewController.barcodeScanningInterval
        }
        autoSnappingController = BarcodeAutoSnappingController.attach(binding.galleroCameraView, frameHandler).apply {
            isEnabled = false
        }

        // The polygon overlay's result handler is registered before the caller's handler. The
        // overlay also gets its own camera frame handler on the next lines.
        frameHandler.addResultHandler(binding.barcodesPolygonView.getBarcodesResultHandler())
        if (handler != null) frameHandler.addResultHandler(handler)
        binding.galleroCameraView.addFrameHandler(binding.barcodesPolygonView.getFrameHandler())
        // Inside this object the name barcodeScannerViewInterface resolves to the method
        // parameter, not the field. Clicks therefore go to the callback passed in this call.
        binding.barcodesPolygonView.setPolygonValueClickListener(object : PolygonValueClickListener {
            override fun onClick(barcodeItem: BarcodeItem) {
                barcodeScannerViewInterface?.onSelectionOverlayBarcodeClicked(barcodeItem)
            }
        })
        this.barcodeScannerViewInterface = barcodeScannerViewInterface
        // Takes a fresh copy of the configuration and writes it back, so only
        // isOptimizedForOverlays changes. It follows the overlay's current visibility, e.g. GONE
        // gives false.
        val configuration = barcodeScanner.copyCurrentConfiguration()
        configuration.isOptimizedForOverlays = binding.barcodesPolygonView.visibility == View.VISIBLE
        barcodeScanner.setConfiguration(configuration)
    }

    override fun usesCameraX(): Boolean {
        return binding.galleroCameraView.cameraType == GalleroCameraContainerView.CameraType.CAMERA_X
    }

    /**
     * Thin pass-through to the camera view, plus the frame-handler and auto-snapping state, which
     * require initScanningBehavior to have run.
     */
    override val viewController: IBarcodeScannerViewController = object : IBarcodeScannerViewController {
        override fun closeCamera() {
            binding.galleroCameraView.closeCamera()
        }

        override fun continuousFocus() {
            binding.galleroCameraView.continuousFocus()
        }

        override fun getAutoSnappingEnabled(): Boolean = autoSnappingController.isEnabled

        // The default is 1000. Changing it takes effect at the next camera open, not immediately.
        override var barcodeScanningInterval: Long = DEFAULT_SCANNING_INTERVAL

        override fun isFrameProcessingEnabled(): Boolean = frameHandler.isEnabled

        override fun onPause() {
            binding.galleroCameraView.onPause()
        }

        override fun onResume() {
            binding.galleroCameraView.onResume()
        }

        override fun restartPreview() {
            binding.galleroCameraView.restartPreview()
        }

        override fun setAutoSnappingEnabled(enabled: Boolean) {
            autoSnappingController.isEnabled = enabled
        }

        override fun setAutoSnappingSensitivity(sensitivity: Float) {
            autoSnappingController.setSensitivity(sensitivity)
        }

        override fun setBarcodeFilter(filter: IBarcodeFilter?) {
            frameHandler.setBarcodeFilter(filter)
        }

        override fun setFrameProcessingEnabled(enabled: Boolean) {
            // Storing the request first keeps the camera-open listener from re-enabling processing
            // the caller switched off.
            frameProcessingRequested = enabled
            frameHandler.isEnabled = enabled
        }

        override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
            binding.galleroCameraView.setLifecycleOwner(lifecycleOwner)
        }

        override fun startPreview() {
            binding.galleroCameraView.startPreview()
        }

        override fun stopPreview() {
            binding.galleroCameraView.stopPreview()
        }

        override fun takePicture(useAutoFocus: Boolean) {
            binding.galleroCameraView.takePicture(useAutoFocus)
        }

        override fun useFlash(enabled: Boolean) {
            binding.galleroCameraView.useFlash(enabled)
        }
    }

    /**
     * Forwards finder styling and layout calls to the finder overlay. Only setFinderEnabled acts
     * on the view itself.
     */
    override val finderViewController: IBarcodeScannerFinderViewController = object : IBarcodeScannerFinderViewController {
        override fun addBottomPlaceholder(view: View) {
            binding.finderOverlay.addBottomPlaceholder(view)
        }

        override fun addFinderPlaceholder(view: View) {
            binding.finderOverlay.addFinderPlaceholder(view)
        }

        override fun addTopPlaceholder(view: View) {
            binding.finderOverlay.addTopPlaceholder(view)
        }

        override fun setAutoSnapProgressEnabled(enabled: Boolean) {
            binding.finderOverlay.setAutoSnapProgressEnabled(enabled)
        }

        override fun setOverlayColor(color: Int) {
            binding.finderOverlay.setOverlayColor(color)
        }

        override fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>) {
            binding.finderOverlay.setRequiredAspectRatios(requiredAspectRatios)
        }

        override fun setStrokeColor(color: Int) {
            binding.finderOverlay.setStrokeColor(color)
        }

        override fun setAutoSnappingProgressStrokeColor(color: Int) {
            binding.finderOverlay.setAutoSnappingProgressStrokeColor(color)
        }

        override fun setAutoSnappingProgressStrokeWidth(width: Int) {
            binding.finderOverlay.setAutoSnappingProgressStrokeWidth(width)
        }

        override fun setFinderInset(insetLeft: Int?, insetTop: Int?, insetRight: Int?, insetBottom: Int?) {
            binding.finderOverlay.setFinderInset(insetLeft, insetTop, insetRight, insetBottom)
        }

        override fun setFinderMinPadding(padding: Int) {
            binding.finderOverlay.setFinderMinPadding(padding)
        }

        override fun setStrokeWidth(width: Int) {
            binding.finderOverlay.setStrokeWidth(width)
        }

        override fun setFinderEnabled(enabled: Boolean) {
            // GONE rather than INVISIBLE, so a disabled finder also takes no layout space.
            binding.finderOverlay.visibility = if (enabled) VISIBLE else GONE
        }

        override fun setSafeAreaInset(insetLeft: Int?, insetTop: Int?, insetRight: Int?, insetBottom: Int?) {
            binding.finderOverlay.setSafeAreaInset(insetLeft, insetTop, insetRight, insetBottom)
        }
    }

    /**
     * Forwards camera tuning calls unchanged to the camera container view.
     */
    override val cameraConfiguration: IBarcodeScannerViewCameraConfiguration = object : IBarcodeScannerViewCameraConfiguration {
        override fun getDelayAfterFocusCompleteMs(): Long {
            return binding.galleroCameraView.getDelayAfterFocusCompleteMs()
        }

        override fun lockMinFocusDistance(lock: Boolean) {
            binding.galleroCameraView.lockMinFocusDistance(lock)
        }

        override fun setAnalyzerFpsLimit(fpsLimit: Float) {
            binding.galleroCameraView.setAnalyzerFpsLimit(fpsLimit)
        }

        override fun setAutoFocusOnTouch(enabled: Boolean) {
            binding.galleroCameraView.setAutoFocusOnTouch(enabled)
        }

        override fun setCameraModule(cameraModule: CameraModule) {
            binding.galleroCameraView.setCameraModule(cameraModule)
        }

        override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
            // Only PORTRAIT and LANDSCAPE are applied, each by passing true. Any other mode leaves
            // the current orientation setting as it was.
            when (cameraOrientationMode) {
                CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.setPortraitOrientation(true)
                CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.setLandscapeOrientation(true)
                else -> {}
            }
        }

        override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
            binding.galleroCameraView.setCameraPreviewMode(cameraPreviewMode)
        }

        override fun setDelayAfterFocusCompleteMs(delay: Long) {
            binding.galleroCameraView.setDelayAfterFocusCompleteMs(delay)
        }

        override fun setForceMaxSnappingQuality(enabled: Boolean) {
            binding.galleroCameraView.setForceMaxSnappingQuality(enabled)
        }

        override fun setForceMaxSnappingSize(enabled: Boolean) {
            binding.galleroCameraView.setForceMaxSnappingSize(enabled)
        }

        override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
            binding.galleroCameraView.setPhysicalZoomRange(zoomRange)
        }

        override fun setPhysicalZoomRatio(zoomRatio: Float) {
            binding.galleroCameraView.setPhysicalZoomRatio(zoomRatio)
        }

        override fun setShutterSound(play: Boolean) {
            binding.galleroCameraView.setShutterSound(play)
        }
    }

    /**
     * Configures how detected barcodes are drawn and which item views represent them, all on the
     * polygon overlay.
     */
    override val selectionOverlayController: IBarcodeScannerSelectionOverlayController = object : IBarcodeScannerSelectionOverlayController {
        override fun setBarcodeAppearanceDelegate(delegate: BarcodeAppearanceDelegate) {
            binding.barcodesPolygonView.setBarcodeAppearanceDelegate(delegate)
        }

        override fun setBarcodeHighlightedDelegate(delegate: BarcodeHighlightDelegate?) {
            binding.barcodesPolygonView.setBarcodeHighlightDelegate(delegate)
        }

        override fun setBarcodeItemViewBinder(binder: BarcodeItemViewBinder?) {
            binding.barcodesPolygonView.setBarcodeItemViewBinder(binder)
        }

        override fun setBarcodeItemViewFactory(factory: BarcodeItemViewFactory?) {
            binding.barcodesPolygonView.setBarcodeItemViewFactory(factory)
        }

        override fun setBarcodeItemViewPositionHandler(handler: BarcodeItemViewPositionHandler?) {
            binding.barcodesPolygonView.setBarcodeItemPositionHandler(handler)
        }

        // Keeps visibility, overlay processing and the scanner's overlay optimization in step. If
        // this runs before initScanningBehavior, that method later reads the visibility set here,
        // so the configuration still matches.
        override fun setEnabled(enabled: Boolean) {
            binding.barcodesPolygonView.visibility = if (enabled) VISIBLE else GONE
            binding.barcodesPolygonView.setProcessingEnabled(enabled)

            // The scanner is only set once initScanningBehavior has run
            if (this@BarcodeScannerView::barcodeScanner.isInitialized) {
                barcodeScanner.setConfiguration(barcodeScanner.copyCurrentConfiguration().apply {
                    isOptimizedForOverlays = enabled
                })
            }
        }
    }
}
