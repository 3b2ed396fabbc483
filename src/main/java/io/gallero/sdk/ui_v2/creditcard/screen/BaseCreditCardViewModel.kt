/*
 * Runs a credit card scanning camera screen. Camera frames go through a
 * CreditCardScannerFrameHandler, and its results become UiState values in a private flow. That
 * flow, combined with whether the preview is enabled, drives the public scan, overlay, progress
 * and guidance flags. A ResultState is held for a configured overlay timeout, then either resets
 * to InitialState or is emitted on scanResults. The frame handler is enabled only while guidance
 * is visible and processing is false, and bindCamera must be called to attach the handlers to a
 * camera.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.creditcard.CreditCardScannerFrameHandler
import io.gallero.sdk.creditcard.CreditCardScannerFrameHandler.ResultHandler
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.entity.CreditCard
import documentmodel.isValid
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.document.DocumentScannerFrameHandler.DetectedFrame
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.animation.FrozenPreviewAnimator
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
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
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Base for credit card screen view models. The camera settings default to the screen
 * configuration's, and startPreview is passed on as flashAvailable.
 */
abstract class BaseCreditCardViewModel(
    val configuration: CreditCardScannerScreenConfiguration,
    nativeConfiguration: CreditCardNativeConfiguration,
    creditCardScanner: CreditCardScanner,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    val dispatcher: CoroutineContext,
    startPreview: Boolean,
    private val beeper: SoundController,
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
    flashAvailable = startPreview,
) {
    /**
     * Holds the running bleep coroutine so that playBleepSound skips a bleep while one is still
     * active; the coroutine clears it when done.
     */
    var beepJob: Job? = null
    /**
     * Start time, from System.currentTimeMillis, of a run of incomplete results whose card number
     * is valid; null means no run is in progress.
     */
    private var lastIncompleteTimestamp: Long? = null
    /**
     * Compared against differences of currentTimeMillis, so it is used as milliseconds.
     */
    private val incompleteDataTimeout: Long = configuration.scanIncompleteDataTimeout.toLong()

    val frameHandler = CreditCardScannerFrameHandler(creditCardScanner = creditCardScanner)

    /**
     * Close events for the hosting screen; the only one sent here is LicenseInvalid after a scan
     * failure.
     */
    val activityEvents = MutableSharedFlow<ScannerCloseResult>()
    /**
     * Final results, emitted only when continuous scanning is off, after the overlay timeout.
     */
    val scanResults = MutableSharedFlow<CreditCardScanningResult>()
    /**
     * While true, the frame handler is disabled; it is set by startProcessing and by the intro
     * step in uiStates.
     */
    val processing = MutableStateFlow<Boolean>(false)
    val progressVisible = MutableStateFlow<Boolean>(false)
    val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio

    sealed interface UiState {
        data object InitialState : UiState {
            override fun toString(): String = "Initial"
        }

        class ResultState(
            val result: CreditCardScanningResult,
            val incomplete: Boolean,
        ) : UiState

        data object ErrorState : UiState {
            override fun toString(): String = "Error"
        }

        data class ScanningState(
            val detectionStatus: DocumentDetectionStatus,
            val cardStatus: CreditCardScanningStatus
        ) : UiState {
            override fun toString(): String =
                "Scanning(detectionStatus=$detectionStatus, cardStatus=$cardStatus)"
        }
    }

    /**
     * Private source of truth written by the frame callback and the init loop; uiStates is the
     * public view of it.
     */
    private val uiState = MutableStateFlow<UiState>(value = UiState.InitialState)

    val previewBitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Attached to the camera in bindCamera and given previewBitmap; it animates while a
     * ResultState is shown and stops in InitialState and ScanningState.
     */
    private val animation = FrozenPreviewAnimator(
        frozenPreview = previewBitmap
    )

    /**
     * True in InitialState and ScanningState, false in ErrorState and ResultState; feeds the frame
     * handler enable switch in init.
     */
    private val guidanceVisible = MutableStateFlow(false)
    /**
     * With the preview off, this forces InitialState. With it on, InitialState either starts the
     * intro once (processing on, userGuidanceShown set) or moves straight to ScanningState with
     * nothing-detected statuses. Those writes to uiState re-run this combine. For example, with no
     * automatic intro, enabling the preview emits Initial and then Scanning.
     */
    val uiStates: StateFlow<UiState> = combine(uiState, previewEnabled) { state, preview ->
        if (preview) {
            when (state) {
                UiState.InitialState -> {
                    if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                        processing.value = true
                        userGuidanceShown = true
                    } else {
                        uiState.value = UiState.ScanningState(
                            DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                            CreditCardScanningStatus.ERROR_NOTHING_FOUND
                        )
                    }
                }

                else -> Unit
            }
            // Returns the state as received; any change written above arrives as the next
            // emission.
            state
        } else {
            uiState.value = UiState.InitialState
            UiState.InitialState
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = UiState.InitialState
    )

    /**
     * False only while a result is shown, which is exactly when overlayVisible is true.
     */
    val scanEnabled: StateFlow<Boolean> =
        uiStates.map { state ->
            state !is UiState.ResultState
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = true
        )

    val overlayVisible: StateFlow<Boolean> = uiStates.map { state ->
        state is UiState.ResultState
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            false,
        )

    private val continuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Latest detection geometry, rebuilt from each detected result and the current frame size.
     */
    private val detectedFrame = MutableStateFlow<DetectedFrame?>(null)

    /**
     * Returns false only when no frame size is known yet; every other path, including a detected
     * result with no value, returns true.
     */
    private val frameResultHandler = ResultHandler { frameResult ->
        when (frameResult) {
            is FrameResult.DetectedResult -> {
                val frameSize = currentFrameSize ?: return@ResultHandler false

                val result = frameResult.value ?: return@ResultHandler true
                detectedFrame.value =
                    DetectedFrame(
                        result.detectionStatus,
                        result.quadNormalized,
                        frameSize.frameOrientation,
                        frameSize.width,
                        frameSize.height,
                        null,
                        frameSize.finderRect,
                    )

                // SUCCESS submits at once. INCOMPLETE with a card whose number is valid starts or
                // continues the incomplete timer. INCOMPLETE without such a card counts as nothing
                // found. Any other status leaves the state as it is.
                when (result.scanningStatus) {
                    CreditCardScanningStatus.SUCCESS -> {
                        lastIncompleteTimestamp = null
                        submitResult(result)
                    }

                    CreditCardScanningStatus.ERROR_NOTHING_FOUND -> {
                        showNothingFound(result)
                    }

                    CreditCardScanningStatus.INCOMPLETE -> result.creditCard?.let { document ->
                        val card = CreditCard(document)
                        // Compared with true, so a null or false validity both count as invalid.
                        if (card.cardNumber.isValid() == true) {
                            handleIncompleteData(result)
                        } else {
                            showNothingFound(result)
                        }
                    } ?: showNothingFound(result)

                    else -> {}
                }
            }

            // A scan failure is the licence error: the screen closes as LicenseInvalid.
            is FrameResult.ScanFailure -> viewModelScope.launch {
                // ErrorState hides progress and guidance, which in turn disables the frame
                // handler.
                uiState.value = UiState.ErrorState
                activityEvents.emit(LicenseInvalid)
            }
            else -> {}
        }

        true
    }

    /**
     * Clearing the timestamp means any later incomplete run starts its timeout from zero.
     */
    private fun showNothingFound(result: CreditCardScanningResult) {
        lastIncompleteTimestamp = null
        uiState.value =
            UiState.ScanningState(
                detectionStatus = result.detectionStatus,
                cardStatus = result.scanningStatus,
            )
    }

    /**
     * Example with a timeout of 3000: a first incomplete result at t=10000 stores the time and
     * keeps scanning. At t=12000, 2000 has passed and scanning continues. At t=13500, 3500 exceeds
     * 3000, so the result is submitted as incomplete. A nothing-found result in between restarts
     * the count.
     */
    private fun handleIncompleteData(result: CreditCardScanningResult) {
        val incompleteDateNullable = lastIncompleteTimestamp

        if (incompleteDateNullable == null) {
            lastIncompleteTimestamp = System.currentTimeMillis()
            uiState.value =
                UiState.ScanningState(
                    detectionStatus = result.detectionStatus,
                    cardStatus = result.scanningStatus,
                )
        } else {
            val timePassed = System.currentTimeMillis() - incompleteDateNullable
            // Strictly greater, so exactly the timeout still keeps scanning.
            if (timePassed > incompleteDataTimeout) {
                lastIncompleteTimestamp = null
                submitResult(result)
            } else {
                uiState.value =
                    UiState.ScanningState(
                        detectionStatus = result.detectionStatus,
                        cardStatus = result.scanningStatus,
                    )
            }
        }
    }

    /**
     * The bleep runs in its own coroutine so the state change is not held up. A non-SUCCESS status
     * marks the result incomplete, which selects the incomplete overlay timeout.
     */
    private fun submitResult(result: CreditCardScanningResult) {
        viewModelScope.launch { playBleepSound() }
        uiState.value =
            UiState.ResultState(
                result = result,
                incomplete = result.scanningStatus != CreditCardScanningStatus.SUCCESS,
            )
    }


    init {
        // The sound controller is set up before setupBeeper configures it at the end of init.
        beeper.setUp()
        combine(guidanceVisible, processing) { guidance, proc ->
            frameHandler.setEnabled(guidance && !proc)
        }.launchIn(viewModelScope)

        // mapLatest cancels a pending overlay delay when a new state arrives. So, for example,
        // disabling the preview during the overlay forces InitialState and drops that result's
        // emission.
        uiState.mapLatest { state ->
            when (state) {
                UiState.InitialState, is UiState.ScanningState -> {
                    progressVisible.value = true
                    animation.setAnimating(false)
                    guidanceVisible.value = true
                }

                UiState.ErrorState -> {
                    progressVisible.value = false
                    guidanceVisible.value = false
                }

                is UiState.ResultState -> {
                    progressVisible.value = false
                    animation.setAnimating(true)

                    guidanceVisible.value = false
                    delay(
                        if (state.incomplete) {
                            configuration.incompleteDataOverlay.timeout
                        } else {
                            configuration.successOverlay.timeout
                        }.toLong()
                    )
                    if (continuousScanning) {
                        // Back in InitialState, uiStates moves on to scanning again or starts the
                        // intro if it has not been shown.
                        uiState.value = UiState.InitialState
                    } else {
                        scanResults.emit(state.result)
                    }
                }
            }
        }.launchIn(viewModelScope)

        setupBeeper(configuration.sound, configuration.vibration.enabled)
        // Passes the screen's scanner settings to the scanner used by frameHandler.
        creditCardScanner.setConfiguration(configuration.scannerConfiguration)
    }

    /**
     * Pauses frame analysis through the processing flag; stopProcessing resumes it if guidance is
     * visible.
     */
    fun startProcessing() {
        processing.value = true
    }

    fun stopProcessing() {
        processing.value = false
    }

    /**
     * Each handler is removed before it is added, so rebinding re-registers it rather than
     * stacking it. The result callback is attached to frameHandler the same way.
     */
    fun bindCamera(camera: GalleroCameraXView) {
        camera.removeFrameHandler(screenSizeFrameHandler)
        camera.addFrameHandler(screenSizeFrameHandler)
        camera.removeFrameHandler(animation)
        camera.addFrameHandler(animation)

        camera.removeFrameHandler(frameHandler)
        camera.addFrameHandler(frameHandler)
        frameHandler.removeResultHandler(frameResultHandler)
        frameHandler.addResultHandler(frameResultHandler)
    }

    /**
     * Releases the sound controller that was set up in init.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * The check and launch are not atomic. Because beepJob is cleared inside the coroutine, a
     * bleep that finishes allows the next one.
     */
    protected suspend fun playBleepSound() {
        // Skip if a bleep is still playing
        if (beepJob?.isActive == true) return

        // Launch a new coroutine for the bleep sound
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            // Reset the job once it's complete
            beepJob = null
        }
    }

    /**
     * Sound types other than the two beeps leave the bleep resource unchanged; the enable flags
     * are applied either way.
     */
    protected fun setupBeeper(beepConfig: Sound, vibration: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(R.raw.bleep)
            else -> {}
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibration)
    }
}
