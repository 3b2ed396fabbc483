/*
 * Runs an MRZ scanning screen as a state machine. Camera frames pass through frameHandler to
 * frameResultHandler, which moves the private state from Scanning to Presentation on a successful
 * read. An observer of that state shows or hides the overlay, animates the frozen preview and sets
 * the flag that, together with guidance visibility, switches frame processing on or off. After the
 * success timeout, the observer publishes the result and, with continuous scanning, returns to
 * Initial. attachCamera must be called before frames arrive, and onCleared releases the sound
 * controller set up in init.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerFrameHandler
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.animation.FrozenPreviewAnimator
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Shared base ViewModel for MRZ scanner screens. Handles frame processing,
 * state/event wiring, beeps/vibration, and frozen-frame presentation overlay.
 */
internal abstract class BaseMrzViewModel(
    val configuration: MrzScannerScreenConfiguration,
    nativeConfiguration: MrzNativeConfiguration,
    mrzScanner: MrzScanner,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    val dispatcher: CoroutineContext,
    useHybridAutofocus: Boolean,
    private val beeper: SoundController
) : GalleroComposeCameraViewModel(
    cameraConfiguration.cameraModule,
    cameraConfiguration.zoomSteps,
    cameraConfiguration.defaultZoomFactor,
    cameraConfiguration.flashEnabled,
    cameraConfiguration.minFocusDistanceLock,
    cameraConfiguration.touchToFocusEnabled,
    cameraConfiguration.pinchToZoomEnabled,
    false,
    cameraConfiguration.orientationLockMode,
    cameraConfiguration.cameraPreviewMode,
    useHybridAutofocus,
) {

    /**
     * Read once at construction. When true, SuccessState sends the screen back to InitialState, so
     * scanning resumes after each result.
     */
    private var restartScan: Boolean = nativeConfiguration.enableContinuousScanning

    val frameHandler = MrzScannerFrameHandler(mrzScanner)
    /**
     * Receives LicenseInvalid whenever the scanner reports a ScanFailure.
     */
    val closeEvents = MutableSharedFlow<ScannerCloseResult>()
    /**
     * Receives each successful result after the presentation timeout. With no buffer or replay, an
     * emission is dropped if nobody is collecting.
     */
    val scanResults = MutableSharedFlow<MrzScannerResult>()
    val guidanceVisible = MutableStateFlow(false)
    val overlayVisible = MutableStateFlow(false)

    private val _uiState = MutableStateFlow<UiState>(UiState.InitialState)

    val frozenPreview = MutableStateFlow<Bitmap?>(null)
    private val frozenPreviewAnimator = FrozenPreviewAnimator(frozenPreview)
    /**
     * True only in InitialState and ScanningState. Frames are processed only while this is true
     * and the guidance is hidden.
     */
    private val frozenFrameActive = MutableStateFlow(false)

    private val frameResultHandler: MrzScannerFrameHandler.ResultHandler =
        MrzScannerFrameHandler.ResultHandler { frameResult ->
            when (frameResult) {
                is FrameResult.DetectedResult -> {
                    // A detection without a value is ignored but still answered with true.
                    val result = frameResult.value ?: return@ResultHandler true
                    // This acts only while scanning. Later results after the first success, and
                    // frames arriving in InitialState, change nothing until the state is
                    // ScanningState again.
                    if (result.success && _uiState.value == UiState.ScanningState) {
                        viewModelScope.launch {
                            playBleepSound()
                        }
                        _uiState.value = UiState.PresentationState(result)
                    }
                }

                is FrameResult.ScanFailure -> {
                    viewModelScope.launch { closeEvents.emit(LicenseInvalid) }
                }
            }
            true
        }

    /**
     * Example: the preview is on, the state is Initial, guidance has not been shown and the intro
     * is set to show automatically. The guidance opens, the state stays Initial and processing
     * stays off until dismissUserGuidance.
     */
    val uiState = combine(_uiState, previewEnabled) { state, isPreviewEnabled ->
        if (isPreviewEnabled) {
            if (state == UiState.InitialState) {
                // Setting the flag here means later returns to Initial go straight to Scanning
                // instead of reopening the guidance.
                if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                    guidanceVisible.value = true
                    userGuidanceShown = true
                } else _uiState.value = UiState.ScanningState
            }
        } else {
            // Turning the preview off resets the private state, so scanning starts over from
            // Initial when the preview returns.
            _uiState.value = UiState.InitialState
            return@combine UiState.InitialState
        }

        state
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UiState.InitialState)


    val aspectRatio: AspectRatio =
        if (!(configuration.viewFinder.aspectRatio.height > 0.0) && !(configuration.viewFinder.aspectRatio.width > 0.0)) {
            when (val example = configuration.mrzExampleOverlay) {
                is ThreeLineMrzFinderLayoutPreset -> AspectRatio(example.adjustedFinderAspectRatio, 1.0)
                is TwoLineMrzFinderLayoutPreset -> AspectRatio(example.adjustedFinderAspectRatio, 1.0)
                is NoLayoutPreset -> AspectRatio(4.0, 3.0)
            }
        } else configuration.viewFinder.aspectRatio

    init {

        // Paired with release in onCleared.
        beeper.setUp()

        combine(frozenFrameActive, guidanceVisible) { frozenFrameActive, guidanceVisible ->
            val isFrameProcessingEnabled = frozenFrameActive && !guidanceVisible
            frameHandler.setEnabled(isFrameProcessingEnabled)
        }.launchIn(viewModelScope)

        // we observe the ui state to update related states automatically
        _uiState.onEach { state ->
            when (state) {
                is UiState.InitialState, UiState.ScanningState -> {
                    overlayVisible.value = true
                    frozenPreviewAnimator.setAnimating(false)
                    frozenFrameActive.value = true
                }

                is UiState.ErrorState -> {
                    overlayVisible.value = false
                    frozenFrameActive.value = false
                }

                is UiState.PresentationState -> {
                    overlayVisible.value = false
                    frozenPreviewAnimator.setAnimating(true)
                    frozenFrameActive.value = false
                    // This collector suspends here for the timeout in milliseconds. State changes
                    // made meanwhile are seen only afterwards, conflated to the latest value.
                    delay(configuration.successOverlay.timeout.toLong())
                    _uiState.value = UiState.SuccessState(state.result)
                }

                is UiState.SuccessState -> {
                    overlayVisible.value = false
                    frozenPreviewAnimator.setAnimating(true)
                    frozenFrameActive.value = false
                    // emit suspends until every current collector has the result, and only then is
                    // the restart flag checked.
                    scanResults.emit(state.result)

                    // Returning to Initial lets uiState's combine move on to Scanning again while
                    // the preview is on.
                    if (restartScan) _uiState.value = UiState.InitialState
                }
            }
        }.launchIn(viewModelScope)

        mrzScanner.setConfiguration(configuration.scannerConfiguration)

        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    /**
     * Pauses frame processing through the combine in init without changing the UI state.
     */
    fun showUserGuidance() {
        guidanceVisible.value = true
    }

    fun dismissUserGuidance() {
        guidanceVisible.value = false
        // The state is set directly because closing the guidance does not rerun uiState's combine,
        // which watches only the private state and the preview flag.
        _uiState.value = UiState.ScanningState
    }

    fun attachCamera(camera: GalleroCameraXView) {
        // remove before adding so repeated calls don't register the handlers twice
        camera.removeFrameHandler(frozenPreviewAnimator)
        camera.addFrameHandler(frozenPreviewAnimator)
        camera.removeFrameHandler(frameHandler)
        camera.addFrameHandler(frameHandler)
        frameHandler.removeResultHandler(frameResultHandler)
        frameHandler.addResultHandler(frameResultHandler)
    }

    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    var beepJob: Job? = null
    protected suspend fun playBleepSound() {
        // While a beep is still playing, further calls return at once, so repeated successes do
        // not stack beeps.
        if (beepJob?.isActive == true) return

        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            // Cleared when finished so that the next success can beep again.
            beepJob = null
        }
    }

    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        // Other sound types leave the controller's current resource unchanged. Whether the beep
        // plays at all is set separately below.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(R.raw.bleep)
            else -> { /* no-op */
            }
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    /**
     * The toString overrides give short names in string output, with the result included for the
     * two result-carrying states.
     */
    sealed interface UiState {
        data object InitialState : UiState {
            override fun toString(): String = "Initial"
        }

        data object ScanningState : UiState {
            override fun toString(): String = "Scanning"
        }

        data class PresentationState(val result: MrzScannerResult) : UiState {
            override fun toString(): String = "Presentation(result=$result)"
        }

        data class SuccessState(val result: MrzScannerResult) : UiState {
            override fun toString(): String = "Success(result=$result)"
        }

        data object ErrorState : UiState {
            override fun toString(): String = "Error"
        }
    }
}
