/*
 * Runs the document camera screen as a state machine over UiStep values kept in uiStep. Live
 * frames reach handleFrameResult through the frame handler, which updates the detected polygon and
 * can move the guidance step on to the live step. A taken picture moves through CapturedStep,
 * SaveStep (page creation and still-image detection), AnalyzeStep (license and quality checks) and
 * ResultStep or FinalizeStep, then back to IdleStep. The uiSteps flow is collected in init and
 * calls handleStep for each step, which sets processingFlag and snapEnabled; processingFlag,
 * introduction visibility and session pause together decide whether the frame handler runs.
 * Changes to the session state or the page counter reset the flow to IdleStep, and imported images
 * are added to the document directly.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.viewModelScope
import io.gallero.page.PageImageSource
import io.gallero.sap.SdkFeature
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScanner
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.process.DocumentQuality
import io.gallero.sdk.process.DocumentQualityAnalyzer
import io.gallero.sdk.process.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.process.DocumentQualityAnalyzerResult
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.common.camera.CapturePhotoQualityPrioritization
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.camera.TakePictureAction
import io.gallero.sdk.ui_v2.common.components.CloseAction
import io.gallero.sdk.ui_v2.common.components.FlashAction
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.rotationFromAngle
import io.gallero.sdk.ui_v2.common.utils.rotationFromDegrees
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentFlowAppearanceConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFeedbackNone
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.ui_v2.document.screen.camera.CameraScreenActions.CameraState
import io.gallero.sdk.ui_v2.document.utils.rotateAndDownscale
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import licensing.SapManagerProvider
import kotlin.coroutines.CoroutineContext

/**
 * Hands the camera defaults from the screen configuration to the base camera view model, with zoom
 * steps fixed at 1.0 and 12.0. The capture quality prioritization is carried across by serializing
 * the configuration value to JSON and parsing it with CapturePhotoQualityPrioritization.fromJson.
 */
class DocumentCameraViewModel(
    config: CameraScreenConfiguration,
    appearance: DocumentFlowAppearanceConfiguration,
    private val filter: ParametricFilter?,
    acknowledgmentMode: AcknowledgementMode,
    private val contentResolver: ContentResolver,
    private val cameraSession: CameraSession,
    private val frameHandler: DocumentScannerFrameHandler,
    private val documentScanner: DocumentScanner,
    private val documentQualityAnalyzer: DocumentQualityAnalyzer,
    flashAvailable: Boolean,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    private val soundController: SoundController,
    arguments: Bundle
) : GalleroComposeCameraViewModel(
    initialCameraModule = config.cameraConfiguration.cameraModule,
    initialZoomSteps = listOf(1.0, 12.0),
    defaultZoomFactor = config.cameraConfiguration.defaultZoomFactor,
    initialFlashEnabled = config.cameraConfiguration.flashEnabled,
    initialMinFocusDistanceLock = config.cameraConfiguration.minFocusDistanceLock,
    initialTouchToFocusEnabled = config.cameraConfiguration.touchToFocusEnabled,
    initialPinchToZoomEnabled = config.cameraConfiguration.pinchToZoomEnabled,
    initialPlayFlashOnSnap = config.captureFeedback.cameraBlinkEnabled,
    initialOrientationLockMode = appearance.orientationLockMode,
    initialCameraPreviewMode = config.cameraConfiguration.cameraPreviewMode,
    flashAvailable = flashAvailable,
    captureQualityPrioritization = CapturePhotoQualityPrioritization.fromJson(
        config.cameraConfiguration.captureQualityPrioritization.toJson()
    ),
) {

    private val configuration: CameraScreenConfiguration = config
    private val appearanceConfiguration: DocumentFlowAppearanceConfiguration = appearance
    private val acknowledgementMode = acknowledgmentMode

    // True in the guidance, live, error and limit-reached steps and false in every other step that
    // handleStep sets.
    val snapEnabled = MutableStateFlow(false)
    // Together with introductionVisible and the session pause flag, this decides whether the frame
    // handler is enabled (see initSettings); only the guidance, live and captured steps set it to
    // true.
    private val processingFlag = MutableStateFlow(false)
    // The single writable step. Button handlers, frame results and background coroutines all write
    // it, and readers act on whatever value was written last.
    private val uiStep = MutableStateFlow<UiStep>(initialStep())

    // Falls back to the initial step while the preview is off or paused; an idle step moves on to scanning.
    val uiSteps: StateFlow<UiStep> = combine(
        uiStep,
        previewEnabled,
        cameraSession.isPaused()
    ) { step, isPreviewEnabled, paused ->
        if (!isPreviewEnabled || paused) {
            // Writing the initial step back means that scanning restarts from the delay or idle
            // step once the preview runs again, not from the step that was active when it stopped.
            val initial = initialStep()
            uiStep.value = initial
            return@combine initial
        }
        // Only IdleStep is routed onward; any other step passes through unchanged.
        if (step != IdleStep) {
            return@combine step
        }
        // showScanLimit is true only when no pages remain and the session is not in Captured. For
        // example, 0 remaining pages in the Idle state leads to LimitReachedStep.
        if (showScanLimit()) {
            uiStep.value = LimitReachedStep
        } else if (!configuration.scanAssistanceOverlay.visible) {
            uiStep.value = LiveStep
        } else if (!userGuidanceShown) {
            // The flag passed in is true when the viewfinder is hidden.
            uiStep.value = UserGuidanceStep(!configuration.viewFinder.visible)
            userGuidanceShown = true
            if (configuration.introduction.showAutomatically) {
                introductionVisible.value = true
            }
        } else {
            uiStep.value = LiveStep
        }
        // Returns the idle step itself. The routed step written above arrives through the next
        // uiStep emission.
        step
    }.stateIn(viewModelScope, SharingStarted.Eagerly, IdleStep)

    val documentCounter = cameraSession.documentCounter()
    val lastPageImageUri = cameraSession.lastPageImageUri()
    // Latest detected polygon frame. handleFrameResult and handleStep set it to null outside the
    // live, guidance and captured steps.
    private val detectedFrame = MutableStateFlow<DocumentScannerFrameHandler.DetectedFrame?>(null)

    // Non-null only while the step is a ResultStep. It reads uiStep directly, not the routed
    // uiSteps.
    val snapPreview: StateFlow<SnapPreview?> = uiStep
        .map { step -> (step as? ResultStep)?.preview }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Drives the progress indicator during the save and analyze steps only.
    val showProgress: StateFlow<Boolean> = uiStep
        .map { step -> step is SaveStep || step is AnalyzeStep }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // User toggle flipped by ActionToggleAuto. autoSnappingEnabled derives from it but is forced
    // to false at the page limit.
    private val autoSnapping = MutableStateFlow(configuration.cameraConfiguration.autoSnappingEnabled)

    val autoSnappingEnabled: StateFlow<Boolean> = combine(autoSnapping, uiStep) { enabled, step ->
        enabled && step !is LimitReachedStep
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Draws only in LiveStep. With ENABLED it always draws; with AUTO_CAPTURE_ONLY it draws only
    // while auto snapping is toggled on; with DISABLED it never draws. The middle != DISABLED
    // check is already implied by the AUTO_CAPTURE_ONLY comparison.
    val drawPolygon: StateFlow<Boolean> = combine(autoSnapping, uiStep) { autoSnappingOn, step ->
        step is LiveStep && (configuration.polygon.visibility == UserGuidanceVisibility.ENABLED ||
            configuration.polygon.visibility != UserGuidanceVisibility.DISABLED &&
            configuration.polygon.visibility == UserGuidanceVisibility.AUTO_CAPTURE_ONLY && autoSnappingOn)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // The shutter stays usable while auto snapping is off, or when the configuration allows it in
    // auto mode.
    val shutterButtonEnabled: StateFlow<Boolean> = autoSnappingEnabled
        .map { enabled -> !enabled || configuration.bottomBar.shutterButton.enabledInAutoSnappingMode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val counterVisible = MutableStateFlow(true)
    // Kept as one instance so that bindCamera can remove and re-add the same handler without
    // registering it twice.
    private val frameResultHandler = DocumentScannerFrameHandler.ResultHandler { result ->
        handleFrameResult(result)
    }
    // While true, the frame handler is disabled through initSettings. It can also be set
    // automatically with the first guidance step.
    val introductionVisible = MutableStateFlow(false)

    // initSettings wires the frame handler gate before initStateMachine starts collecting steps,
    // so the gate already follows processingFlag when the first step is handled.
    init {
        initSettings()
        initStateMachine()
        cameraSession.imports()
            .onEach { uri -> handleImportedImages(uri) }
            .launchIn(viewModelScope)
        handleCameraReinitOnStateChanges()
        handleCounterVisibility()
    }

    private fun initialStep(): UiStep {
        // A positive delay, for example 500, starts in DelayStep; onDelayStep then waits 500 ms
        // before switching to IdleStep.
        val hasInitialDelay = configuration.timeouts.initialScanDelay > 0
        return if (hasInitialDelay) {
            DelayStep(!configuration.viewFinder.visible)
        } else {
            IdleStep
        }
    }

    // combine emits once both flows have a value and again on every change to either. Each
    // emission forces IdleStep, which uiSteps then routes to the limit, guidance or live step.
    private fun handleCameraReinitOnStateChanges() {
        // Restart the scanning flow whenever the session state or the page counter changes
        combine(cameraSession.state(), cameraSession.documentCounter()) { _, _ -> }
            .onEach { uiStep.value = IdleStep }
            .launchIn(viewModelScope)
    }

    // Re-evaluates counter visibility on every counter or state change. The launched call also
    // applies the state that is current right now.
    private fun handleCounterVisibility() {
        combine(cameraSession.documentCounter(), cameraSession.state()) { _, state ->
            updateCounterVisibility(state)
        }.launchIn(viewModelScope)
        viewModelScope.launch {
            updateCounterVisibility(state = cameraSession.state().value)
        }
    }

    // Enables frame processing only while processing is on, no introduction is shown and the
    // session is not paused. The scanner parameters and the quality analyzer's orientation
    // detection are set once, from the configuration.
    private fun initSettings() {
        combine(
            processingFlag,
            introductionVisible,
            cameraSession.isPaused()
        ) { processing, introduction, paused ->
            frameHandler.setEnabled(processing && !introduction && !paused)
        }.launchIn(viewModelScope)
        soundController.setVibrationEnabled(configuration.vibration.enabled)
        documentScanner.setParameters(configuration.scannerParameters)
        documentQualityAnalyzer.setConfiguration(
            DocumentQualityAnalyzerConfiguration(
                detectOrientation = configuration.autoRotateImages
            )
        )
    }


    // ---------- State Machine ----------
    private fun initStateMachine() {
        uiSteps
            .onEach { step -> handleStep(step) }
            .launchIn(viewModelScope)
    }

    // Runs inside the onEach of uiSteps, so a suspending branch such as the delay, save, analyze
    // or finalize step holds back the handling of later steps. Because the source is a StateFlow,
    // steps written during that time can be skipped, and only the latest one is handled
    // afterwards.
    private suspend fun handleStep(step: UiStep) {
        when (step) {
            is DelayStep -> onDelayStep()
            IdleStep -> {
                detectedFrame.value = null
                processingFlag.value = false
                snapEnabled.value = false
            }

            is UserGuidanceStep -> {
                processingFlag.value = true
                snapEnabled.value = true
            }

            is LiveStep -> {
                processingFlag.value = true
                snapEnabled.value = true
            }

            is CapturedStep -> {
                processingFlag.value = true
                snapEnabled.value = false
            }

            is SaveStep -> {
                processingFlag.value = false
                snapEnabled.value = false
                onSaveStep(step)
            }

            is AnalyzeStep -> {
                processingFlag.value = false
                snapEnabled.value = false
                onAnalyzeStep(step)
            }

            is ResultStep -> {
                processingFlag.value = false
                snapEnabled.value = false
                detectedFrame.value = null
            }

            is FinalizeStep -> {
                processingFlag.value = false
                snapEnabled.value = false
                detectedFrame.value = null
                onFinalizeStep(step)
            }

            ErrorStep -> {
                processingFlag.value = false
                snapEnabled.value = true
                detectedFrame.value = null
            }

            LimitReachedStep -> {
                processingFlag.value = false
                snapEnabled.value = true
                detectedFrame.value = null
            }

            else -> Unit
        }
    }

    // The timeout is cast to Long milliseconds for delay.
    private suspend fun onDelayStep() {
        delay(configuration.timeouts.initialScanDelay.toLong())
        uiStep.value = IdleStep
    }

    // Runs on the background dispatcher and first checks the ImageProcessing license; without it
    // the step becomes ErrorStep. The bitmap to analyze is loaded on the IO dispatcher. A missing
    // bitmap or a missing analyzer result falls back to a result with no quality and no
    // orientation.
    private suspend fun onAnalyzeStep(step: AnalyzeStep) {
        withContext(backgroundDispatcher) {
            processingFlag.value = false
            snapEnabled.value = false

            val page = step.page
            if (!SapManagerProvider.get().checkFeature(SdkFeature.ImageProcessing)) {
                cameraSession.logError("License is not valid or Feature SdkFeature.ImageProcessing not licensed!")
                uiStep.value = ErrorStep
                return@withContext
            }
            val qualityResult = withContext(ioDispatcher) { previewBitmapFor(page) }?.let { bitmap ->
                withContext(backgroundDispatcher) { analyzeQuality(bitmap) }
            } ?: DocumentQualityAnalyzerResult(false, null, null, emptyList(), null)

            if (configuration.autoRotateImages) {
                // A missing orientation is treated as the angle 0.0. The page is rotated only when
                // the mapped rotation is not NONE.
                val rotation = rotationFromAngle(qualityResult.orientation ?: 0.0)
                if (rotation != ImageRotation.NONE) page.rotate(rotation)
            }
            // A missing quality maps to 0, which is below every minimum, because qualityToInt
            // returns 1 to 5.
            val qualityIdx = qualityResult.quality?.let { qualityToInt(it) } ?: 0
            val minIdx = qualityToInt(configuration.acknowledgement.minimumQuality)

            // Example: POOR (2) against a minimum of REASONABLE (3) fails, so in NONE mode a
            // result is emitted and in other modes the page is saved and the flow goes back to
            // idle. If the quality meets the minimum, only ALWAYS saves directly and every other
            // mode emits a result.
            if (qualityIdx >= minIdx) {
                when (acknowledgementMode) {
                    AcknowledgementMode.ALWAYS -> {
                        uiStep.value = IdleStep
                        page.setQuality(qualityResult.quality)
                        cameraSession.savePage(page)
                    }
                    else -> emitResult(page, 0)
                }
            } else {
                when (acknowledgementMode) {
                    AcknowledgementMode.NONE -> emitResult(page, 0)
                    else -> {
                        uiStep.value = IdleStep
                        page.setQuality(qualityResult.quality)
                        cameraSession.savePage(page)
                    }
                }
            }
        }
    }

    // In Captured or Showing state, review opens on the new page. In any other state, review opens
    // with no page and LimitReachedStep is set once no pages remain; otherwise the method waits
    // for autoSnappingDelay (for example 1000 ms) when auto snapping is on before resuming at
    // IdleStep.
    private suspend fun onFinalizeStep(step: FinalizeStep) {
        withContext(backgroundDispatcher) {
            processingFlag.value = false
            snapEnabled.value = false
            val page = step.page

            when (cameraSession.state().value) {
                is CameraState.Captured -> {
                    cameraSession.finishCapturing()
                    cameraSession.openReview(page.uuid)
                    uiStep.value = IdleStep
                }

                is CameraState.Showing -> {
                    cameraSession.openReview(page.uuid)
                    uiStep.value = IdleStep
                }

                else -> {
                    if (cameraSession.remainingPageCount() <= 0) {
                        cameraSession.openReview(null)
                        uiStep.value = LimitReachedStep
                        return@withContext
                    }
                    if (autoSnapping.value) {
                        delay(configuration.cameraConfiguration.autoSnappingDelay.toLong())
                    }
                    uiStep.value = IdleStep
                }
            }
        }
    }

    // toPage adds the page to the document, and the decoded bitmap is recycled right after that
    // call, so nothing later in this method may use step.bitmap.
    private suspend fun onSaveStep(step: SaveStep) {
        withContext(backgroundDispatcher) {
            processingFlag.value = false
            snapEnabled.value = false

            val bitmap = step.bitmap
            val rotation = step.rotation
            val autoRotate = step.autoRotate
            val page = toPage(bitmap)
            bitmap.recycle()
            // A manual snap without auto-crop skips edge detection. The page is only rotated and
            // tagged with its source.
            if (step.source == PageImageSource.MANUAL_SNAP &&
                configuration.cameraConfiguration.autoCropOnManualSnap.not()) {
                page.rotate(rotation.rotationFromDegrees())
                page.setSource(step.source)
                addPageAndEmit(page, autoRotate)
                return@withContext
            }

            val hasPerm = SapManagerProvider.get().checkFeature(SdkFeature.EdgeDetectionUI)
            if (!hasPerm) {
                cameraSession.logError("License is not valid or Feature SdkFeature.EdgeDetectionUI || SdkFeature.ImageProcessing not licensed!")
                return@withContext
            }
            val hasPerm2 = SapManagerProvider.get().checkFeature(SdkFeature.ImageProcessing)
            if (!hasPerm2) {
                cameraSession.logError("License is not valid or Feature SdkFeature.EdgeDetectionUI || SdkFeature.ImageProcessing not licensed!")
                return@withContext
            }
            // The page's preview image is what gets scanned for edges. Without one, the step
            // becomes ErrorStep.
            val previewBitmap = page.documentPreviewImage
            if (previewBitmap != null) {
                val scanner = documentScanner
                // Aspect ratio limits are cleared on a copy of the current parameters and written
                // back, so the still image is scanned without them. The previous parameters are
                // set again once the scan is done.
                val previousParameters = documentScanner.copyCurrentConfiguration().parameters.clone()
                val parameter = documentScanner.copyCurrentConfiguration().parameters
                parameter.aspectRatios = emptyList()
                scanner.setParameters(parameter)

                // A null detection result falls back to the full-page polygon with the status
                // ERROR_NOTHING_DETECTED.
                val detectionResult = documentScanner.scanFromBitmap(previewBitmap)
                scanner.setParameters(previousParameters)
                if (detectionResult != null) {
                    // An empty point list is replaced by the full-page polygon. The optional
                    // filter is passed as a one-element list, or null when no filter is set.
                    page.rotate(
                        rotation.rotationFromDegrees(),
                        detectionResult.pointsNormalized.ifEmpty { emptyList() }.ifEmpty { PolygonHelper.getFullPolygon() },
                        filter?.let { listOf(it) }
                    )
                    page.setStatus(detectionResult.status)
                } else {
                    page.rotate(rotation.rotationFromDegrees(), PolygonHelper.getFullPolygon())
                    page.setStatus(DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
                }
                page.setSource(step.source)
                addPageAndEmit(page, autoRotate)
            } else {
                uiStep.value = ErrorStep
            }
        }
    }

    // The autoRotate flag from the save step decides the path: true goes on to quality analysis,
    // false emits the result without analysis.
    private suspend fun addPageAndEmit(page: Page, fromCamera: Boolean) {
        if (fromCamera) {
            uiStep.value = AnalyzeStep(page)
        } else {
            emitResult(page, 0)
        }
    }

    // Animated feedback modes show a ResultStep with the page preview; the UI then calls
    // onResultShown, which moves on to FinalizeStep. With no feedback, the method goes straight to
    // FinalizeStep.
    private fun emitResult(page: Page, rotation: Int) {
        when (configuration.captureFeedback.snapFeedbackMode) {
            is PageSnapCheckMarkAnimation, is PageSnapFunnelAnimation -> {
                page.documentPreviewImage?.let { thumb ->
                    uiStep.value = ResultStep(SnapPreview(thumb, rotation), page)
                }
            }

            is PageSnapFeedbackNone -> uiStep.value = FinalizeStep(page)

            else -> Unit
        }
    }

    // Outside Captured state the counter is always shown. In Captured state it is shown only when
    // the session holds exactly one page, so with 3 pages it is hidden.
    private suspend fun updateCounterVisibility(state: CameraState) {
        if (state !is CameraState.Captured) {
            counterVisible.value = true
            return
        }
        counterVisible.value = cameraSession.pageCount() == 1
    }

    // Snapping is allowed only in the guidance or live step. In Idle state with no remaining
    // pages, the limit dialog is shown instead. While auto snapping is active and the shutter is
    // not enabled for auto mode, the call is ignored.
    override suspend fun toggleSnap() {
        if (uiStep.value !is UserGuidanceStep && uiStep.value !is LiveStep) return
        if (cameraSession.state().value is CameraState.Idle && cameraSession.remainingPageCount() <= 0) {
            showLimitDialog()
            return
        }
        if (autoSnappingEnabled.value && !configuration.bottomBar.shutterButton.enabledInAutoSnappingMode) return
        super.toggleSnap()
    }

    // Hides both extra buttons on the configured dialog object itself before showing it. Pressing
    // OK opens review with no page selected.
    private suspend fun showLimitDialog() {
        val limitAlert = configuration.limitReachedAlertDialog
        limitAlert.actionButton.visible = false
        limitAlert.cancelButton.visible = false
        cameraSession.showDialog(
            GalleroDialogHandler(
                config = limitAlert,
                okButtonClick = {
                    viewModelScope.launch { cameraSession.openReview(null) }
                },
            )
        )
    }

    // True only when no pages remain and the session is not in Captured. With 0 remaining in
    // Captured state, for example, it returns false.
    private suspend fun showScanLimit(): Boolean {
        return !(cameraSession.remainingPageCount() > 0 ||
            cameraSession.state().value is CameraState.Captured)
    }

    // ---------- Helpers ----------
    private fun qualityToInt(q: DocumentQuality): Int {
        // The ranks rise with quality, so onAnalyzeStep can compare a result with the configured
        // minimum using >=.
        return when (q) {
            DocumentQuality.VERY_POOR -> 1
            DocumentQuality.POOR -> 2
            DocumentQuality.REASONABLE -> 3
            DocumentQuality.GOOD -> 4
            DocumentQuality.EXCELLENT -> 5
        }
    }

    // In Idle state the bitmap is appended after rotateAndDownscale(0). In Captured or Showing
    // state the new page is inserted right after the page with the state's id: with pages [a, b,
    // c] and id b, the index is 1 and the page goes in at 2, between b and c. An unknown id
    // appends the bitmap without downscaling.
    private fun toPage(bitmap: Bitmap): Page {
        return when (val state = cameraSession.state().value) {
            CameraState.Idle -> cameraSession.document.addImagePage(bitmap.rotateAndDownscale(0))
            is CameraState.Captured -> {
                val idx = indexOfPage(state.pageId)
                if (idx != -1) cameraSession.document.insertPage(bitmap, idx + 1)
                else cameraSession.document.addImagePage(bitmap)
            }
            is CameraState.Showing -> {
                val idx = indexOfPage(state.pageId)
                if (idx != -1) cameraSession.document.insertPage(bitmap, idx + 1)
                else cameraSession.document.addImagePage(bitmap)
            }
        }
    }

    // Returns -1 when no page has the given uuid.
    private fun indexOfPage(id: String): Int = cameraSession.document.pages.indexOfFirst { it.uuid == id }

    // A detected frame is kept only in the live, guidance or captured step. In the guidance step,
    // any of the OK statuses listed in shouldClearForStatus moves the flow to LiveStep. Any other
    // frame result clears the polygon and sets ErrorStep from a coroutine on viewModelScope. The
    // method always returns false.
    private fun handleFrameResult(frameResult: FrameResult<DocumentScannerFrameHandler.DetectedFrame, *>): Boolean {
        if (frameResult is FrameResult.DetectedResult) {
            if (uiStep.value !is LiveStep && uiStep.value !is UserGuidanceStep && uiStep.value !is CapturedStep) {
                detectedFrame.value = null
            } else {
                detectedFrame.value = frameResult.value
            }
            if (uiStep.value is UserGuidanceStep && frameResult.value?.let { shouldClearForStatus(it.detectionStatus) } == true) {
                uiStep.value = LiveStep
            }
        } else {
            detectedFrame.value = null
            viewModelScope.launch { uiStep.value = ErrorStep }
        }
        return false
    }

    private fun shouldClearForStatus(status: DocumentDetectionStatus): Boolean {
        // Only the statuses listed here end the guidance step; any other detection status keeps
        // it.
        return status == DocumentDetectionStatus.OK_BUT_OFF_CENTER
            || status == DocumentDetectionStatus.OK
            || status == DocumentDetectionStatus.OK_BUT_BAD_ANGLES
            || status == DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO
            || status == DocumentDetectionStatus.OK_BUT_TOO_SMALL
            || status == DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH
            || status == DocumentDetectionStatus.OK_BUT_TOO_DARK
    }

    // ---------- Bitmap helpers ----------
    private suspend fun analyzeQuality(bitmap: Bitmap): DocumentQualityAnalyzerResult {
        return withContext(backgroundDispatcher) {
            // A null analyzer result becomes a default result with no quality, which onAnalyzeStep
            // ranks as 0.
            documentQualityAnalyzer.analyzeOnBitmap(bitmap, 0)
                ?: DocumentQualityAnalyzerResult(false, null, null, emptyList(), null)
        }
    }

    private fun previewBitmapFor(page: Page): Bitmap? {
        // FILTERED_DOCUMENT mode analyzes the page's document image; every other mode analyzes the
        // original image.
        return if (cameraSession.analysisMode() == DocumentAnalysisMode.FILTERED_DOCUMENT)
            page.documentImage
        else
            page.originalImage
    }

    // ---------- Import ----------
    private suspend fun handleImportedImages(uri: Uri?) {
        // A null uri is ignored.
        if (uri != null) {
            withContext(backgroundDispatcher) { importUri(uri) }
        }
    }

    private fun importUri(uri: Uri) {
        // If decoding fails, nothing is added. Imported images are appended after
        // rotateAndDownscale(0), with no detection, analysis or step change.
        val bitmap = contentResolver.openInputStream(uri).use { stream ->
            BitmapFactory.decodeStream(stream)
        } ?: return
        cameraSession.document.addImagePage(bitmap.rotateAndDownscale(0))
    }

    override suspend fun processAction(action: ActionBarAction) {
        // Review opens only when the document already has pages. The auto toggle flips the user
        // setting that autoSnappingEnabled and drawPolygon read.
        when (action) {
            ActionShowIntroduction -> showIntroduction()
            ActionOpenReview -> if (cameraSession.document.pages.isNotEmpty()) cameraSession.openReview(null)
            ActionToggleAuto -> autoSnapping.value = !autoSnapping.value
            ActionReset -> cameraSession.reset()
            else -> Unit
        }
    }

    private suspend fun emitFromSnap(bitmap: Bitmap, autoRotate: Boolean, rotation: Int, source: PageImageSource) {
        // Hands the decoded bitmap to onSaveStep through the state machine, which also turns on
        // showProgress.
        uiStep.value = SaveStep(bitmap = bitmap, autoRotate = autoRotate, rotation = rotation, source = source)
    }

    fun onCameraOpened() {}

    fun onResetClicked() {
        // Resetting is ignored unless scanning is in the guidance or live step.
        if (uiStep.value is LiveStep || uiStep.value is UserGuidanceStep) {
            onAction(ActionReset)
        }
    }

    fun onIntroductionClicked() {
        onAction(ActionShowIntroduction)
    }

    fun onKeyCode(keyEvent: KeyEvent): Boolean {
        // The volume keys act as a shutter under the same auto snapping rule as the on-screen
        // button. toggleSnap still applies its own step and limit checks. Returning true consumes
        // the key event.
        if (configuration.cameraConfiguration.captureWithHardwareButtonsEnabled &&
            (!autoSnappingEnabled.value || configuration.bottomBar.shutterButton.enabledInAutoSnappingMode) &&
            (keyEvent.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyEvent.keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        ) {
            viewModelScope.launch { toggleSnap() }
            return true
        }
        return false
    }

    fun onOpenReviewClicked() {
        onAction(ActionOpenReview)
    }

    fun onPictureTaken(image: ByteArray, data: CaptureInfo) {
        // A picture taken during guidance or live scanning moves to CapturedStep. A picture that
        // arrives in any other step, such as ResultStep, resets the flow to IdleStep and the image
        // is dropped.
        if (uiStep.value is UserGuidanceStep || uiStep.value is LiveStep) {
            uiStep.value = CapturedStep
        }
        if (uiStep.value !is CapturedStep && uiStep.value !is LiveStep) {
            uiStep.value = IdleStep
            return
        }
        // Decoding happens off the main thread. autoRotate is true whenever an acknowledgement
        // mode other than NONE is set or auto rotation is on, which sends the page through
        // AnalyzeStep after saving. A failed decode sets ErrorStep.
        viewModelScope.launch(backgroundDispatcher) {
            soundController.playBleepSound()
            val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            if (bitmap != null) {
                emitFromSnap(
                    bitmap = bitmap,
                    autoRotate = acknowledgementMode != AcknowledgementMode.NONE || configuration.autoRotateImages,
                    rotation = data.imageOrientation,
                    source = if (data.isCapturedAutomatically) {
                        PageImageSource.AUTO_SNAP
                    } else {
                        PageImageSource.MANUAL_SNAP
                    }
                )
            } else {
                uiStep.value = ErrorStep
            }
        }
    }

    fun onSnapClicked() {
        // In LimitReachedStep the snap button shows the limit dialog instead of taking a picture.
        if (uiStep.value is LiveStep || uiStep.value is UserGuidanceStep) onAction(TakePictureAction)
        if (uiStep.value == LimitReachedStep) viewModelScope.launch { showLimitDialog() }
    }

    fun onToggleAutoSnapping() {
        onAction(ActionToggleAuto)
    }

    fun onImportClicked() {
        viewModelScope.launch { cameraSession.requestImageImport() }
    }

    fun onTorchClicked() {
        onAction(FlashAction)
    }

    fun onCloseClicked() {
        onAction(CloseAction)
    }

    // Moves on from a ResultStep only after the session has handled resultShown; in any other
    // step, only resultShown is called.
    fun onResultShown() {
        viewModelScope.launch {
            cameraSession.resultShown()
            val step = uiStep.value
            if (step is ResultStep) {
                uiStep.value = FinalizeStep(page = step.page)
            }
        }
    }

    fun onPermissionDeny() {
        viewModelScope.launch { cameraSession.permissionDenied() }
    }

    // Removing the result handler before adding it keeps exactly one registration of
    // frameResultHandler when the camera is bound more than once.
    fun bindCamera(camera: GalleroCameraXView) {
        camera.addFrameHandler(screenSizeFrameHandler)

        camera.addFrameHandler(frameHandler)

        frameHandler.removeResultHandler(frameResultHandler)
        frameHandler.addResultHandler(frameResultHandler)
    }

    // Setting this pauses frame processing through the gate in initSettings until hideIntroduction
    // clears it.
    suspend fun showIntroduction() {
        introductionVisible.value = true
    }

    fun hideIntroduction() {
        introductionVisible.value = false
    }

    // Read-only access for the screen's UI; detectedFrameState and counterVisibleState expose the
    // mutable flows themselves.
    val appearanceConfig: DocumentFlowAppearanceConfiguration get() = appearanceConfiguration
    val configurationState: CameraScreenConfiguration get() = configuration
    val scanner: DocumentScanner get() = documentScanner
    val frameState get() = frameHandler
    val detectedFrameState get() = detectedFrame
    val counterVisibleState get() = counterVisible
}
