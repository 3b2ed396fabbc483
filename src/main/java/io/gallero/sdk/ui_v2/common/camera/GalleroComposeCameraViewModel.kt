/*
 * Holds the camera screen's UI state as flows and turns action bar actions into state changes.
 * Actions sent through onAction pass through throttleFirst(300) and are dispatched in init to the
 * flash, snap, zoom step or camera switch handlers; any other action goes to the overridable
 * processAction. Zoom lives in zoomState, bounded by zoomRange, which the supportedZoomRange
 * setter narrows to what the device reports. A frame handler publishes preview frame sizes through
 * frameSizeFlow. previewEnabled is true only while permission is granted and the screen is Active.
 */
package io.gallero.sdk.ui_v2.common.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameHandlerBase.PreviewFrame
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.components.CameraModuleAction
import io.gallero.sdk.ui_v2.common.components.FlashAction
import io.gallero.sdk.ui_v2.common.components.ZoomAction
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.max
import kotlin.math.min

/**
 * initialZoomSteps must be non-empty, because min() and max() on it throw during construction
 * otherwise.
 */
open class GalleroComposeCameraViewModel(
    private val initialCameraModule: CameraModule = CameraModule.BACK,
    private val initialZoomSteps: List<Double> = listOf(1.0, 2.0, 5.0),
    private val defaultZoomFactor: Double = 1.0,
    private val initialFlashEnabled: Boolean = false,
    private val initialMinFocusDistanceLock: Boolean = false,
    private val initialTouchToFocusEnabled: Boolean = false,
    private val initialPinchToZoomEnabled: Boolean = true,
    private val initialPlayFlashOnSnap: Boolean = true,
    private val initialOrientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    private val initialCameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    private val flashAvailable: Boolean,
    val captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,
) : ViewModel() {

    /**
     * Written by screenSizeFrameHandler on each frame; it holds only the size, with the image data
     * emptied.
     */
    var currentFrameSize: PreviewFrame? = null
    var userGuidanceShown = false
    val takePictureAction = MutableSharedFlow<TakePictureAction>()
    protected val actions = MutableSharedFlow<ActionBarAction>()

    val permissionEnabled = MutableStateFlow(false)
    /**
     * The starting zoom is the default factor clamped to the span of the steps. Default 1.0 with
     * steps 1, 2, 5 gives 1.0, while a default of 7.0 would give 5.0.
     */
    val zoomState = MutableStateFlow(ZoomState(getDefaultZoomRatio().toFloat(), true))
    /**
     * The range runs from the smallest to the largest step, floored at 0.2 and capped at 100; the
     * default steps give 1..5.
     */
    val zoomRange = MutableStateFlow(
        ZoomRange(
            initialZoomSteps.min().coerceAtLeast(0.2).toFloat(),
            initialZoomSteps.max().coerceAtMost(100.0).toFloat(),
        )
    )

    /**
     * The setter narrows the current range into the supported one and never widens it again.
     * Current 1..5 with device 0.5..10 stays 1..5. With device 2..4, min = max(min(1,4),2) = 2 and
     * max = min(max(5,2),4) = 4. Zoom outside the result is then pulled to the nearer bound.
     */
    var supportedZoomRange: ZoomRange = zoomRange.value
        set(value) {
            field = value
            zoomRange.value =
                ZoomRange(max(min(zoomRange.value.minZoomRatio, value.maxZoomRatio), value.minZoomRatio),
                    min(max(zoomRange.value.maxZoomRatio, value.minZoomRatio), value.maxZoomRatio))
            if (zoomState.value.zoomFactor < zoomRange.value.minZoomRatio) {
                zoomState.value = ZoomState(zoomRange.value.minZoomRatio, true)
            }
            if (zoomState.value.zoomFactor > zoomRange.value.maxZoomRatio) {
                zoomState.value = ZoomState(zoomRange.value.maxZoomRatio, true)
            }
        }

    /**
     * Starts at 1F, but Eagerly sharing picks up the real zoom factor at once.
     */
    val zoomFactorUi = zoomState.map { it.zoomFactor }
        .stateIn(viewModelScope, SharingStarted.Companion.Eagerly, 1F)
    val flashEnabled = MutableStateFlow(initialFlashEnabled)
    val snapAnimationEnabled = MutableStateFlow(initialPlayFlashOnSnap)
    /**
     * The flash button stays off for the front camera or when no flash is available;
     * switchCameraModule keeps this rule.
     */
    val flashButtonEnabled = MutableStateFlow(flashAvailable && initialCameraModule != CameraModule.FRONT)
    val cameraModule = MutableStateFlow(initialCameraModule)
    val minFocusDistanceLock = MutableStateFlow(initialMinFocusDistanceLock)
    val touchToFocusEnabled = MutableStateFlow(initialTouchToFocusEnabled)
    val pinchToZoomEnabled = MutableStateFlow(initialPinchToZoomEnabled)
    val orientationLockMode = MutableStateFlow(initialOrientationLockMode)
    val cameraPreviewMode = MutableStateFlow(initialCameraPreviewMode)
    val cameraHovered = MutableStateFlow(false)
    val screenState = MutableStateFlow<ScreenState>(ScreenState.Active)
    val previewEnabled = combine(permissionEnabled, screenState) { permissionGranted, screenState ->
        permissionGranted && screenState == ScreenState.Active
    }.stateIn(viewModelScope, SharingStarted.Companion.Eagerly, false)

    private var preferableZoomSteps = initialZoomSteps
    /**
     * replay = 1 lets a late collector get the most recent frame size at once.
     */
    val frameSizeFlow = MutableSharedFlow<PreviewFrame>(replay = 1)

    val screenSizeFrameHandler = object : FrameHandlerBase() {
        override fun handleFrame(previewFrame: PreviewFrame): Boolean {
            // Only the frame's size is of interest, so the image data is dropped
            val frame = previewFrame.copy(data = byteArrayOf())
            currentFrameSize = frame
            // handleFrame is not a suspend function, so runBlocking bridges to the suspending emit
            // and makes the calling thread wait until it completes.
            runBlocking {
                frameSizeFlow.emit(frame)
            }
            return false
        }

    }

    init {
        // Collection runs in viewModelScope, so it stops when the ViewModel is cleared.
        actions.throttleFirst(300).onEach { action ->
            when (action) {
                FlashAction -> {
                    toggleFlash()
                }

                TakePictureAction -> {
                    toggleSnap()
                }

                ZoomAction -> {
                    cycleZoomStep()
                }

                CameraModuleAction -> {
                    switchCameraModule()
                }

                else -> processAction(action)
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Steps 1, 2, 5 with a supported range of 0.5..3 become 1, 2, 3. With 2..4 they become 2, 2,
     * 4, and distinct leaves 2, 4.
     */
    private fun clampZoomStepsToRange(steps: List<Double>) =
        steps.map { it.toFloat().coerceIn(supportedZoomRange.minZoomRatio, supportedZoomRange.maxZoomRatio).toDouble() }
            .distinct()
            .sorted()

    private fun getDefaultZoomRatio() =
        defaultZoomFactor.coerceIn(initialZoomSteps.min(), initialZoomSteps.max())

    fun onAction(action: ActionBarAction) {
        // emit is suspending, so it is launched rather than called from this plain function.
        viewModelScope.launch { actions.emit(action) }
    }

    fun onPinchToZoom(zoomFactor: Float) {
        // Pinch updates pass false as the flag, while step, reset and range updates pass true. The
        // factor is not clamped to zoomRange here.
        zoomState.value = ZoomState(zoomFactor, false)
    }

    /**
     * Stores the steps as given. If the current zoom lies below the lowest or above the highest
     * clamped step, zoom is set to the first or last given step.
     */
    private fun applyPreferableZoomSteps(preferableZoomSteps: List<Double>) {
        val steps = clampZoomStepsToRange(preferableZoomSteps)
        if (steps.isNotEmpty() && steps.size == 1) {
            steps.plus(steps.first())
        }
        this.preferableZoomSteps = preferableZoomSteps
        if (zoomState.value.zoomFactor < steps.first()) {
            zoomState.value = ZoomState(preferableZoomSteps.first().toFloat(), true)
        } else if (zoomState.value.zoomFactor > steps.last()) {
            zoomState.value = ZoomState(preferableZoomSteps.last().toFloat(), true)
        }
    }

    protected open suspend fun processAction(action: ActionBarAction) {
        // No-op in base class. Subclasses may override to handle additional actions.
    }

    private fun switchCameraModule() {
        // BACK_WIDEST also switches to FRONT, so leaving the front camera always returns to BACK.
        cameraModule.value = when (cameraModule.value) {
            CameraModule.BACK -> CameraModule.FRONT
            CameraModule.FRONT -> CameraModule.BACK
            CameraModule.BACK_WIDEST -> CameraModule.FRONT
        }

        when (cameraModule.value) {
            CameraModule.BACK -> {
                flashButtonEnabled.value = flashAvailable
            }

            CameraModule.FRONT -> {
                flashButtonEnabled.value = false
            }

            CameraModule.BACK_WIDEST -> {
                flashButtonEnabled.value = flashAvailable
            }
        }
        // Each switch resets zoom to the default ratio and turns flash off.
        zoomState.value = ZoomState(getDefaultZoomRatio().toFloat(), true)

        flashEnabled.value = false
    }

    private fun toggleFlash() {
        flashEnabled.value = !flashEnabled.value
    }

    private fun cycleZoomStep() {
        val currentZoom = zoomState.value.zoomFactor.toDouble()
        val zoomSteps = clampZoomStepsToRange(preferableZoomSteps)
        var currentIndex = 0
        // currentIndex ends at the largest step not above the current zoom. With steps 1, 2, 5,
        // zoom 2.5 gives index 1, so zoom goes to 5; zoom 5 is the last index and wraps to 1. Zoom
        // 0.8, below every step, keeps index 0, so the next step is 2.
        zoomSteps.forEachIndexed { index, d ->
            if (currentZoom >= d) currentIndex = index
        }
        val nextIndex = if (currentIndex < zoomSteps.lastIndex) currentIndex + 1 else 0
        zoomState.value = ZoomState(zoomSteps[nextIndex].toFloat(), true)
    }

    /**
     * Subclasses may override this to change what a snap does; the base version only signals
     * takePictureAction observers.
     */
    open suspend fun toggleSnap() {
        takePictureAction.emit(TakePictureAction)
    }

    companion object {
        /**
         * Same values as the constructor's default initialZoomSteps.
         */
        private val DEFAULT_ZOOM_STEPS = listOf(1.0, 2.0, 5.0)

        fun getDefaultZoomSteps(): List<Double> = DEFAULT_ZOOM_STEPS
    }
}
