/*
 * Hosts a camera preview, a document polygon overlay and a finder overlay, all inflated from a
 * layout binding into this FrameLayout, and drives them through four controller objects that
 * mostly forward calls. initCamera picks the camera backend and wires the camera-open and picture
 * callbacks. initScanningBehavior attaches a frame handler and an auto-snapping controller to the
 * camera view, starts both disabled, and sends auto-snapping state to both overlays. The scanner,
 * frame handler and auto-snapping controller are lateinit and set only in initScanningBehavior, so
 * controller methods that touch them must not run before that call. Scanner parameter setters read
 * the current configuration, copy it with one field changed and write it back.
 */
package io.gallero.sdk.document.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import databinding.DocumentScannerViewBinding
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.ImageCapturedCallback
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.camera.autosnapping.AutoSnapper
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.document.DocumentScanner
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.document.DocumentScannerParameters
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * An open view: subclasses can extend it, and callers reach its behaviour through the four getters
 * rather than through the inflated child views.
 */
open class DocumentScannerView(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IDocumentScannerView {

    companion object {
        /**
         * Width 21 by height 29.7, the A4 sheet proportions; initCamera uses it only as the finder
         * overlay's default required ratio, not as a scanner parameter.
         */
        private val A4_ASPECT_RATIO = AspectRatio(21.0, 29.7)
        /**
         * Wait applied only on the non-CameraX backend before doOnCameraOpen runs; the CameraX
         * path calls it at once.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
    }

    /**
     * Inflated with attachToParent true, so the camera view and both overlays become children of
     * this layout during construction, before any controller object below is built.
     */
    private val binding: DocumentScannerViewBinding =
        DocumentScannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Accessing this before initScanningBehavior throws UninitializedPropertyAccessException, for
     * example from setRequiredAspectRatios on the view controller.
     */
    private lateinit var documentScanner: DocumentScanner
    private lateinit var documentScannerFrameHandler: DocumentScannerFrameHandler
    private lateinit var autoSnappingController: DocumentAutoSnappingController
    /**
     * Null until initScanningBehavior assigns it; until then, camera-open and picture events reach
     * no one because every use is a safe call.
     */
    private var documentScannerViewInterface: IDocumentScannerViewCallback? = null
    /**
     * doOnCameraOpen runs on every camera-open callback, and this flag keeps the
     * ImageCapturedCallback from being registered more than once for this view.
     */
    private var imageCapturedCallbackAdded = false

    /**
     * The four getters return the private object singletons declared below, so each call hands
     * back the same instance.
     */
    override fun getViewController(): IDocumentScannerViewController {
        return viewController
    }

    override fun getCameraConfiguration(): IDocumentScannerViewCameraConfiguration {
        return cameraConfiguration
    }

    override fun getPolygonConfiguration(): IDocumentScannerPolygonViewController {
        return polygonConfiguration
    }

    override fun getFinderViewController(): IDocumentFinderViewController {
        return finderViewController
    }

    /**
     * Call before the camera starts; it sets the backend, the preview mode, the open and picture
     * callbacks and the finder's default aspect ratio.
     */
    override fun initCamera(cameraUiSettings: CameraUiSettings) {
        binding.galleroCameraView.setCameraType(
            if (cameraUiSettings.useCameraX()) {
                // CameraX needs a LifecycleOwner. If the view is not yet in a tree with an owner,
                // findViewTreeLifecycleOwner returns null and none is set here; the view
                // controller's setLifecycleOwner can supply one later.
                findViewTreeLifecycleOwner()?.let { binding.galleroCameraView.setLifecycleOwner(it) }
                GalleroCameraContainerView.CameraType.CAMERA_X
            } else
                GalleroCameraContainerView.CameraType.CWAC_CAMERA
        )

        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        // For CameraX, doOnCameraOpen runs inside the callback. For the other backend it is posted
        // on the camera view with a 300 ms delay, so it runs on the UI thread after that wait.
        binding.galleroCameraView.setCameraOpenCallback {
            if (cameraUiSettings.useCameraX()) {
                doOnCameraOpen()
            } else {
                binding.galleroCameraView.postDelayed({
                    doOnCameraOpen()
                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        }
        // Passes the captured bytes and capture info straight to the callback; if
        // initScanningBehavior has not run yet, the picture is dropped.
        binding.galleroCameraView.addPictureCallback(object : PictureCallback {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                documentScannerViewInterface?.onPictureTaken(image, captureInfo)
            }
        })

        // Default finder shape; IDocumentFinderViewController.setRequiredAspectRatios replaces it
        // later.
        binding.finderOverlay.setRequiredAspectRatios(listOf(A4_ASPECT_RATIO))
    }

    /**
     * Binds a scanner to the camera view; the result handler and the view callback may both be
     * null.
     */
    override fun initScanningBehavior(
        documentScanner: DocumentScanner,
        scannedHandler: DocumentScannerFrameHandler.ResultHandler?,
        documentScannerViewInterface: IDocumentScannerViewCallback?
    ) {
        this.documentScanner = documentScanner
        this.documentScannerFrameHandler =
            DocumentScannerFrameHandler.attach(binding.galleroCameraView, documentScanner)
        this.autoSnappingController =
            DocumentAutoSnappingController.attach(binding.galleroCameraView, documentScanner)

        // Frame analysis and auto-snapping both start off; the caller turns them on through the
        // view controller.
        this.documentScannerFrameHandler.setEnabled(false)
        // The polygon view's result handler is registered before the caller's optional handler, so
        // the outline gets the same detection results the caller does.
        this.documentScannerFrameHandler.addResultHandler(binding.polygonView.resultHandler)
        if (scannedHandler != null) {
            this.documentScannerFrameHandler.addResultHandler(scannedHandler)
        }
        this.autoSnappingController.setEnabled(false)
        // Every auto-snapping state change goes to both overlays, so their progress displays stay
        // in step.
        this.autoSnappingController.setStateListener(object : AutoSnapper.AutoSnappingListener {
            override fun onAutoSnappingCanceled() {
                binding.polygonView.onAutoSnappingCanceled()
                binding.finderOverlay.onAutoSnappingCanceled()
            }

            override fun onAutoSnappingFinished() {
                binding.polygonView.onAutoSnappingFinished()
                binding.finderOverlay.onAutoSnappingFinished()
            }

            override fun onAutoSnappingIn(autoSnappingTimeMillis: Long) {
                binding.polygonView.onAutoSnappingIn(autoSnappingTimeMillis)
                binding.finderOverlay.onAutoSnappingIn(autoSnappingTimeMillis)
            }
        })
        // Assigned last, after the handlers and listener are in place.
        this.documentScannerViewInterface = documentScannerViewInterface
    }

    /**
     * Runs after each camera open: it notifies the callback, adds the capture hook once and turns
     * on continuous focus.
     */
    private fun doOnCameraOpen() {
        documentScannerViewInterface?.onCameraOpen()
        if (!imageCapturedCallbackAdded) {
            imageCapturedCallbackAdded = true
            // After each capture the preview is stopped; the caller resumes it through
            // startPreview or restartPreview on the view controller.
            binding.galleroCameraView.addImageCapturedCallback(object : ImageCapturedCallback {
                override fun onImageCaptured() {
                    binding.galleroCameraView.stopPreview()
                }
            })
        }
        // Re-applied on every open, since each open runs this method again.
        binding.galleroCameraView.continuousFocus()
    }

    /**
     * Mostly thin forwarding. The frame, auto-snap and parameter methods depend on the lateinit
     * fields that initScanningBehavior sets.
     */
    private val viewController: IDocumentScannerViewController =
        object : IDocumentScannerViewController {
            override fun startPreview() {
                binding.galleroCameraView.startPreview()
            }

            override fun stopPreview() {
                binding.galleroCameraView.stopPreview()
            }

            override fun setFrameProcessingEnabled(enabled: Boolean) {
                documentScannerFrameHandler.setEnabled(enabled)
            }

            override val isFrameProcessingEnabled: Boolean
                get() = documentScannerFrameHandler.isEnabled

            override fun setAutoSnappingEnabled(enabled: Boolean) {
                autoSnappingController.setEnabled(enabled)
                // On disable, only the polygon view gets the cancel call; the finder overlay is
                // not told here and receives cancels only through the state listener.
                if (!enabled) {
                    binding.polygonView.onAutoSnappingCanceled()
                }
            }

            override val autoSnappingEnabled: Boolean
                get() = autoSnappingController.isEnabled

            override fun setAutoSnappingSensitivity(sensitivity: Float) {
                autoSnappingController.setSensitivity(sensitivity)
            }

            override fun takePicture(useAutoSnapping: Boolean) {
                binding.galleroCameraView.takePicture(useAutoSnapping)
            }

            override fun continuousFocus() {
                binding.galleroCameraView.continuousFocus()
            }

            override fun useFlash(flashEnabled: Boolean) {
                binding.galleroCameraView.useFlash(flashEnabled)
            }

            override fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>?) {
                // Read-copy-write: takes a copy of the current configuration, replaces one
                // parameter field and writes it back. A null list becomes an empty list.
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        requiredAspectRatios = requiredAspectRatios ?: emptyList()
                    ))
            }

            override fun setAcceptedSizeScore(acceptedScore: Double) {
                // toInt truncates toward zero, so 79.9 is stored as 79 and -0.5 as 0; the score
                // stays integral even though the API takes a Double.
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        acceptedSizeScore = acceptedScore.toInt()
                    ))
            }

            override fun setAcceptedAngleScore(acceptedScore: Double) {
                // Same truncation as the size score: 45.7 becomes 45.
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        acceptedAngleScore = acceptedScore.toInt()
                    ))
            }

            override fun setAcceptedAspectRatioScore(acceptedScore: Double) {
                // Same truncation: 0.9 becomes 0, so fractional inputs below one all become zero.
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        acceptedAspectRatioScore = acceptedScore.toInt()
                    ))

            }

            // The threshold is stored as an integer as well, so 127.6 becomes 127.
            override fun setAcceptedBrightnessThreshold(acceptedScore: Double) {
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        acceptedBrightnessThreshold = acceptedScore.toInt()
                    ))
            }

            // Needed when initCamera chose CameraX but found no view-tree lifecycle owner.
            override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
                binding.galleroCameraView.setLifecycleOwner(lifecycleOwner)
            }

            // The host's lifecycle callbacks are forwarded so the camera view can release and
            // reacquire the camera.
            override fun onPause() {
                binding.galleroCameraView.onPause()
            }

            override fun onResume() {
                binding.galleroCameraView.onResume()
            }

            override fun closeCamera() {
                binding.galleroCameraView.closeCamera()
            }

            override fun restartPreview() {
                binding.galleroCameraView.restartPreview()
            }

            // Changes only this scanner parameter, using the same read-copy-write as the score
            // setters.
            override fun setIgnoreOrientationMismatch(ignoreOrientationMismatch: Boolean) {
                documentScanner.setParameters(documentScanner.copyCurrentConfiguration()
                    .parameters.copy(
                        ignoreOrientationMismatch = ignoreOrientationMismatch
                    ))
            }
        }

    /**
     * Every method forwards to the camera view; none touches the scanner, so these can be called
     * before initScanningBehavior.
     */
    private val cameraConfiguration: IDocumentScannerViewCameraConfiguration =
        object : IDocumentScannerViewCameraConfiguration {
            override fun setCameraModule(cameraModule: CameraModule) {
                binding.galleroCameraView.setCameraModule(cameraModule)
            }

            override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
                binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
            }

            override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
                // Only PORTRAIT and LANDSCAPE issue a lock call. Any other mode does nothing, and
                // it does not undo a lock set earlier.
                when (cameraOrientationMode) {
                    CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
                    CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
                    else -> {} // no-op
                }
            }

            override fun setShutterSound(enabled: Boolean) {
                binding.galleroCameraView.setShutterSound(enabled)
            }

            override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
                binding.galleroCameraView.setAutoFocusOnTouch(autoFocusOnTouch)
            }

            override fun setForceMaxSnappingSize(enabled: Boolean) {
                binding.galleroCameraView.setForceMaxSnappingSize(enabled)
            }

            override fun setForceMaxSnappingQuality(enabled: Boolean) {
                binding.galleroCameraView.setForceMaxSnappingQuality(enabled)
            }

            override fun setPhysicalZoomRatio(ratio: Float) {
                binding.galleroCameraView.setPhysicalZoomRatio(ratio)
            }

            override fun setPhysicalZoomRange(range: ZoomRange) {
                binding.galleroCameraView.setPhysicalZoomRange(range)
            }

            override fun setAnalyzerFpsLimit(fps: Float) {
                binding.galleroCameraView.setAnalyzerFpsLimit(fps)
            }

            override fun setDelayAfterFocusCompleteMs(delayAfterFocusCompleteMs: Long) {
                binding.galleroCameraView.setDelayAfterFocusCompleteMs(delayAfterFocusCompleteMs)
            }

            // Reads the value back from the camera view instead of caching it here.
            override fun getDelayAfterFocusCompleteMs(): Long {
                return binding.galleroCameraView.getDelayAfterFocusCompleteMs()
            }

            override fun lockMinFocusDistance(lock: Boolean) {
                binding.galleroCameraView.lockMinFocusDistance(lock)
            }
        }

    /**
     * Styling for the detected-document outline; each setter forwards one value to the polygon
     * view.
     */
    private val polygonConfiguration: IDocumentScannerPolygonViewController =
        object : IDocumentScannerPolygonViewController {
            override fun setPolygonFillColor(fillColor: Int) {
                binding.polygonView.setFillColor(fillColor)
            }

            override fun setPolygonStrokeColor(strokeColor: Int) {
                binding.polygonView.setStrokeColor(strokeColor)
            }

            override fun setPolygonStrokeWidth(strokeWidth: Int) {
                binding.polygonView.setStrokeWidth(strokeWidth)
            }

            // The OK variants are separate fill and stroke values kept alongside the normal ones
            // by the polygon view.
            override fun setPolygonFillColorOK(fillColor: Int) {
                binding.polygonView.setFillColorOK(fillColor)
            }

            override fun setPolygonStrokeColorOK(strokeColor: Int) {
                binding.polygonView.setStrokeColorOK(strokeColor)
            }

            override fun setPolygonAutoSnapProgressEnabled(autoSnappingProgressEnabled: Boolean) {
                binding.polygonView.setAutoSnapProgressEnabled(autoSnappingProgressEnabled)
            }

            override fun setPolygonAutoSnappingProgressStrokeColor(autoSnappingProgressStrokeColor: Int) {
                binding.polygonView.setAutoSnappingProgressStrokeColor(autoSnappingProgressStrokeColor)
            }

            override fun setPolygonAutoSnappingProgressStrokeWidth(autoSnappingProgressStrokeWidth: Int) {
                binding.polygonView.setAutoSnappingProgressStrokeWidth(autoSnappingProgressStrokeWidth)
            }

            override fun setPolygonDrawShadows(polygonDrawShadows: Boolean) {
                binding.polygonView.setDrawShadows(polygonDrawShadows)
            }

            override fun setPolygonCornerRadius(polygonCornerRadius: Int) {
                binding.polygonView.setCornerRadius(polygonCornerRadius)
            }

            // GONE rather than INVISIBLE, so a hidden polygon view takes no layout space; its
            // result handler stays registered.
            override fun setPolygonViewVisible(visible: Boolean) {
                binding.polygonView.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

    /**
     * Forwards finder styling, insets and placeholders to the finder overlay.
     */
    private val finderViewController: IDocumentFinderViewController =
        object : IDocumentFinderViewController {
            override fun setOverlayColor(overlayColor: Int) {
                binding.finderOverlay.setOverlayColor(overlayColor)
            }

            // Disabling hides the overlay with GONE; auto-snapping events still reach it through
            // the state listener.
            override fun setFinderEnabled(enabled: Boolean) {
                binding.finderOverlay.visibility = if (enabled) View.VISIBLE else View.GONE
            }

            override fun setStrokeColor(strokeColor: Int) {
                binding.finderOverlay.setStrokeColor(strokeColor)
            }

            override fun setStrokeWidth(strokeWidth: Int) {
                binding.finderOverlay.setStrokeWidth(strokeWidth)
            }

            // Null edges are passed through unchanged, and the overlay decides what null means for
            // each edge.
            override fun setFinderInset(
                leftEdge: Int?,
                topEdge: Int?,
                rightEdge: Int?,
                bottomEdge: Int?
            ) {
                binding.finderOverlay.setFinderInset(leftEdge, topEdge, rightEdge, bottomEdge)
            }

            override fun setFinderMinPadding(finderMinPadding: Int) {
                binding.finderOverlay.setFinderMinPadding(finderMinPadding)
            }

            // Also takes nullable edges; kept separate from the finder inset and passed through as
            // given.
            override fun setSafeAreaInset(
                leftSafeArea: Int?,
                topSafeArea: Int?,
                rightSafeArea: Int?,
                bottomSafeArea: Int?
            ) {
                binding.finderOverlay.setSafeAreaInset(leftSafeArea, topSafeArea, rightSafeArea, bottomSafeArea)
            }

            override fun setAutoSnappingProgressStrokeWidth(autoSnappingProgressStrokeWidth: Int) {
                binding.finderOverlay.setAutoSnappingProgressStrokeWidth(autoSnappingProgressStrokeWidth)
            }

            override fun setAutoSnappingProgressStrokeColor(autoSnappingProgressStrokeColor: Int) {
                binding.finderOverlay.setAutoSnappingProgressStrokeColor(autoSnappingProgressStrokeColor)
            }

            override fun setAutoSnapProgressEnabled(autoSnapProgressEnabled: Boolean) {
                binding.finderOverlay.setAutoSnapProgressEnabled(autoSnapProgressEnabled)
            }

            // The placeholder views are handed to the overlay, which places them in its top,
            // finder and bottom regions.
            override fun addTopPlaceholder(placeholder: View) {
                binding.finderOverlay.addTopPlaceholder(placeholder)
            }

            override fun addFinderPlaceholder(placeholder: View) {
                binding.finderOverlay.addFinderPlaceholder(placeholder)
            }

            override fun addBottomPlaceholder(placeholder: View) {
                binding.finderOverlay.addBottomPlaceholder(placeholder)
            }

            // Changes only the overlay's drawn shape, replacing the A4 default. The scanner's
            // accepted ratios are set separately through the view controller's
            // setRequiredAspectRatios.
            override fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>) {
                binding.finderOverlay.setRequiredAspectRatios(requiredAspectRatios)
            }
        }
}
