/*
 * Drives a text-pattern scanning screen: camera frames go to a TextPatternScannerFrameHandler, and
 * its results move a UiState machine through Scanning, Presentation and Success, or to Error on a
 * scan failure. The private uiStateFlow holds the screen state. A collector started in init turns
 * each state into camera enablement, the busy flag, the frozen-preview animation and result
 * emissions, while uiState and dialogHandler derive what the screen shows. Frames are processed
 * only while cameraEnabled is true and scanning is false. bindCamera must attach the handlers to
 * the camera view before any results arrive.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.R as SdkR
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerFrameHandler
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.animation.FrozenPreviewAnimator
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Camera settings default to configuration.cameraConfiguration; initialPreviewEnabled is passed on
 * as flashAvailable, and playing the flash on snap is always off.
 */
abstract class BaseTextPatternViewModel(
    val configuration: TextPatternScannerScreenConfiguration,
    textPatternScanner: TextPatternScanner,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    val dispatcher: CoroutineContext,
    initialPreviewEnabled: Boolean,
    beeper: SoundController
) : GalleroComposeCameraViewModel(
    initialCameraModule = cameraConfiguration.cameraModule,
    initialZoomSteps = cameraConfiguration.zoomSteps,
    defaultZoomFactor = cameraConfiguration.defaultZoomFactor,
    initialFlashEnabled = cameraConfiguration.flashEnabled,
    initialMinFocusDistanceLock = cameraConfiguration.minFocusDistanceLock,
    initialTouchToFocusEnabled = cameraConfiguration.touchToFocusEnabled,
    initialPinchToZoomEnabled = cameraConfiguration.pinchToZoomEnabled,
    initialPlayFlashOnSnap = false,
    initialOrientationLockMode = cameraConfiguration.orientationLockMode,
    initialCameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    flashAvailable = initialPreviewEnabled
) {
    /**
     * Presentation becomes Success either after the success overlay timeout or through the
     * confirmation dialog; Error is entered only on a ScanFailure from the frame handler.
     */
    sealed interface UiState {
        /**
         * Initial state.
         */
        data object Initial : UiState

        /**
         * Scanning is in progress.
         */
        data object Scanning : UiState

        /**
         * A validated result is shown before it becomes a success.
         */
        data class Presentation(val result: TextPatternScannerResult) : UiState

        /**
         * Success state; the result is emitted to [scanResults].
         */
        data class Success(val result: TextPatternScannerResult) : UiState

        /**
         * Error state.
         */
        data object Error : UiState
    }

    private val soundController = beeper

    /**
     * Holds the running bleep coroutine so playBleepSound can skip overlapping sounds; it is reset
     * to null when the sound call returns.
     */
    var beepJob: Job? = null

    private val uiStateFlow = MutableStateFlow<UiState>(UiState.Initial)

    val frameHandler = TextPatternScannerFrameHandler(textPatternScanner)

    val activityEvents = MutableSharedFlow<ScannerCloseResult>()

    /** Results that reached the success state. */
    val scanResults = MutableSharedFlow<TextPatternScannerResult>()

    /**
     * Receives every detected result, whether or not its validation succeeded.
     */
    val validResults = MutableSharedFlow<TextPatternScannerResult>()

    /** While true, camera frames are not processed. */
    val scanning = MutableStateFlow(false)

    /**
     * Set true only in Initial and Scanning, and false in Presentation, Success and Error, by the
     * state collector in init.
     */
    val busy = MutableStateFlow(false)

    /** Current state of the UI. */
    val uiState: StateFlow<UiState> = uiStateFlow.combine(previewEnabled) { state, previewEnabled ->
        var internalState = state
        // While the preview is enabled and the state is Initial, the first automatic intro sets
        // scanning true, which pauses frame processing, and marks the guidance shown; otherwise
        // the state moves straight to Scanning. The value emitted here stays Initial, and the
        // write to uiStateFlow re-runs this block.
        if (previewEnabled) {
            if (state == UiState.Initial) {
                if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                    scanning.value = true
                    userGuidanceShown = true
                } else {
                    uiStateFlow.value = UiState.Scanning
                }
            }
        } else {
            // With the preview off, the state is forced back to Initial, which turns the camera
            // flag on again through the init collector.
            internalState = UiState.Initial
            uiStateFlow.value = internalState
        }
        internalState
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UiState.Initial)

    /** Visible dialog. */
    val dialogHandler: StateFlow<GalleroDialogHandler?> = uiState
        .map { state -> mapUiStateToDialog(state, viewModel = this) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val previewBitmap = MutableStateFlow<Bitmap?>(null)

    /**
     * Registered as a frame handler in bindCamera; animating is switched on for Presentation and
     * Success and off for Initial and Scanning.
     */
    private val animator = FrozenPreviewAnimator(previewBitmap)

    /**
     * Combined with scanning in init to enable the frame handler; set true only in Initial and
     * Scanning.
     */
    private val cameraEnabled = MutableStateFlow(false)

    /** When set, a successful scan returns to the initial state. */
    private var restartAfterSuccess = false

    private val resultHandler = TextPatternScannerFrameHandler.ResultHandler { result ->
        handleFrameResult(result)
    }

    /**
     * Always returns true. Example: a DetectedResult whose validationSuccessful is false only goes
     * to validResults and leaves the state unchanged, so scanning continues; a successful one also
     * triggers a bleep and Presentation.
     */
    private fun handleFrameResult(result: FrameResult<TextPatternScannerResult, SdkLicenseError>): Boolean {
        if (result is FrameResult.DetectedResult<*>) {
            viewModelScope.launch {
                // emit is a suspending call, so it runs in a launched coroutine rather than in the
                // frame callback.
                validResults.emit(result.value as TextPatternScannerResult)
            }
            if ((result.value as TextPatternScannerResult).validationSuccessful) {
                viewModelScope.launch {
                    playBleepSound()
                }
                // Once the state collector handles Presentation, cameraEnabled turns false and the
                // frame handler stops processing frames.
                uiStateFlow.value = UiState.Presentation(result.value as TextPatternScannerResult)
            }
        } else if (result is FrameResult.ScanFailure) {
            // A scan failure is the licence error: the screen closes as LicenseInvalid.
            viewModelScope.launch {
                // Error turns busy and the camera flag off; the LicenseInvalid close event
                // follows.
                uiStateFlow.value = UiState.Error
                activityEvents.emit(LicenseInvalid)
            }
        }
        return true
    }

    /**
     * Setting scanning true disables the frame handler through the combine in init; stopScanning
     * re-enables it when the camera flag is on.
     */
    fun startScanning() {
        scanning.value = true
    }

    fun stopScanning() {
        scanning.value = false
    }

    val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio

    init {
        beeper.setUp()

        // Example: cameraEnabled true with scanning false enables the handler; scanning true or
        // cameraEnabled false disables it.
        cameraEnabled.combine(scanning) { enabled, scanning ->
            frameHandler.setEnabled(enabled && !scanning)
        }.launchIn(viewModelScope)

        // The collector handles one state at a time; while a branch is suspended, later states
        // wait, and StateFlow then delivers only the latest value.
        uiStateFlow.onEach {
            when (it) {
                is UiState.Error -> {
                    busy.value = false
                    cameraEnabled.value = false
                }

                UiState.Initial, UiState.Scanning -> {
                    busy.value = true
                    animator.setAnimating(false)
                    cameraEnabled.value = true
                }

                is UiState.Presentation -> {
                    busy.value = false
                    animator.setAnimating(true)
                    cameraEnabled.value = false

                    // Without the confirmation dialog, Presentation turns into Success after
                    // successOverlay.timeout, taken as milliseconds by delay; with the dialog, its
                    // buttons decide.
                    if (!configuration.confirmationAlertDialogEnabled) {
                        delay(configuration.successOverlay.timeout.toLong())
                        uiStateFlow.value = UiState.Success(it.result)
                    }
                }

                is UiState.Success -> {
                    busy.value = false
                    animator.setAnimating(true)
                    cameraEnabled.value = false

                    // This flow has no replay or buffer, so a result emitted with no subscriber is
                    // dropped, and emit waits for any subscribers to receive it.
                    scanResults.emit(it.result)
                    // When set, the screen goes back to Initial and the camera flag is turned on
                    // again.
                    if (restartAfterSuccess) {
                        uiStateFlow.value = UiState.Initial
                    }
                }

            }
        }.launchIn(viewModelScope)

        // The scanner receives the screen's scanner configuration once, at construction.
        textPatternScanner.setConfiguration(configuration.scannerConfiguration)

        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    /**
     * Each handler is removed before it is added, so binding the same view again leaves one
     * registration of each; the result handler is re-attached the same way.
     */
    fun bindCamera(camera: GalleroCameraXView) {
        camera.removeFrameHandler(screenSizeFrameHandler)
        camera.addFrameHandler(screenSizeFrameHandler)
        camera.removeFrameHandler(animator)
        camera.addFrameHandler(animator)
        camera.removeFrameHandler(frameHandler)
        camera.addFrameHandler(frameHandler)
        with(frameHandler) {
            removeResultHandler(resultHandler)
            addResultHandler(resultHandler)
        }
    }

    /**
     * Releases the sound controller that was set up in init before the superclass cleanup runs.
     */
    override fun onCleared() {
        soundController.release()
        super.onCleared()
    }

    /**
     * Plays the bleep sound unless a previous one is still playing.
     */
    protected suspend fun playBleepSound() {
        // Example: a second valid result that arrives while the first bleep still plays makes no
        // sound.
        if (beepJob?.isActive == true) return
        // Launched on the injected dispatcher; this function returns without waiting for the sound
        // to finish.
        beepJob = viewModelScope.launch(dispatcher) {
            soundController.playBleepSound()
            beepJob = null
        }
    }

    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        // Other sound types keep the controller's current bleep resource; the enabled flag and
        // vibration are applied in every case.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> {
                soundController.setBleepResId(R.raw.bleep_modern)
            }

            SoundType.CLASSIC_BEEP -> {
                soundController.setBleepResId(SdkR.raw.bleep)
            }

            else -> {}
        }
        soundController.setBleepEnabled(beepConfig.successBeepEnabled)
        soundController.setVibrationEnabled(vibrationEnabled)
    }

    /**
     * The confirmation alert of a presented result, shown only when confirmationAlertDialogEnabled:
     * its subtitle shows the detected text; the submit (ok) button turns the result into Success,
     * the retry (cancel) button goes back to scanning.
     */
    private fun mapUiStateToDialog(state: UiState, viewModel: BaseTextPatternViewModel): GalleroDialogHandler? {
        // Returning null hides the dialog for every other state, and also in Presentation when
        // confirmation is off.
        if (state !is UiState.Presentation || !viewModel.configuration.confirmationAlertDialogEnabled) return null
        val alert = viewModel.configuration.confirmationAlertDialog
        // The subtitle text is set to the result's rawText through copy calls on the configured
        // alert.
        return GalleroDialogHandler(
            config = alert.copy(subtitle = alert.subtitle.copy(text = state.result.rawText)),
            shouldLock = true,
            okButtonClick = { viewModel.uiStateFlow.value = UiState.Success(state.result) },
            cancelButtonClick = { viewModel.uiStateFlow.value = UiState.Scanning },
        )
    }
}
