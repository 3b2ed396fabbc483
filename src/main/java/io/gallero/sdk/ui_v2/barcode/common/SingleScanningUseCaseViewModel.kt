/*
 * Runs a single-barcode scanning screen as a state machine over SingleScanningStep values held in
 * steps. Detections from the frame handler pass through processBarcodeResult, which picks the
 * focused barcode and moves to LoadingData. A collector on steps reacts to each step: it turns
 * scanProcessingEnabled on or off, beeps, emits to resultFlow or starts data mapping. Mapping
 * callbacks and button clicks then move the flow to PresentingResult, MappingFailure, Success or
 * back to Scanning. Button clicks first pass through actions into processAction. uiSteps shows
 * PermissionDenied over any step while camera permission is off.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeRegexFilter
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui_v2.barcode.common.mappers.toSdk
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.utils.nanoTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelError
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelResult
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class SingleScanningUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scanner: BarcodeScanner,
    dispatcher: CoroutineContext,
    soundEnabled: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    nativeConfiguration,
    dispatcher,
    soundEnabled,
    beeper,
) {

    /**
     * Time from nanoTimeMillis of the last accepted detection, where 0 means none yet. The first
     * detection is therefore accepted at once and starts the 500 ms throttle window.
     */
    private var lastScanningTime: Long = 0L
    /**
     * Gate checked by resultHandler. Only the Scanning step sets it to true, so detections that
     * arrive while loading, presenting or failing are dropped.
     */
    private var scanProcessingEnabled: Boolean = false

    /**
     * Throws ClassCastException if the screen is configured with any other use case type.
     */
    private val useCase = configuration.useCase as SingleScanningMode

    override val frameHandler = BarcodeScannerFrameHandler(scanner)

    // region Mapping of data to UI state
    private val steps: MutableStateFlow<SingleScanningStep> = MutableStateFlow(SingleScanningStep.Scanning)
    /**
     * Starts as PermissionDenied until combine first emits. Whenever permissionEnabled is false
     * the real step is hidden, but steps keeps it, so it reappears when permission returns.
     */
    internal val uiSteps: StateFlow<SingleScanningStep> = combine(permissionEnabled, steps) { enabled, step ->
        if (enabled) step else SingleScanningStep.PermissionDenied
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        SingleScanningStep.PermissionDenied,
    )

    private val arOverlayEnabled = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled

    override val barcodeInfoMapping: BarcodeInfoMapping = useCase.barcodeInfoMapping

    override val barcodeItemMapper: BarcodeItemMapper? = barcodeInfoMapping.barcodeItemMapper

    /**
     * True only while the visible step is MappingFailure, so the error dialog also hides while
     * permission is denied.
     */
    val showDialog: StateFlow<Boolean> = uiSteps.map { it is SingleScanningStep.MappingFailure }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        initialValue = false,
    )

    /**
     * A licence failure moves to LicenseError even when processing is paused. Other failures are
     * ignored.
     */
    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { result ->
        if (result is FrameResult.DetectedResult) {
            if (scanProcessingEnabled) {
                processBarcodeResult(result)
            }
        } else if (result is FrameResult.ScanFailure && result.error is SdkLicenseError) {
            steps.value = SingleScanningStep.LicenseError
        }
        false
    }

    init {
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        setUpAutoCancelTimeout()
        frameHandler.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
        frameHandler.addResultHandler(resultHandler)
        // This local shadows the configuration property, which is why the regex filter below uses
        // this.configuration.
        val configuration = configuration.scannerConfiguration.toSdk()
        if (useCase.arOverlay.visible) {
            configuration.optimizedForOverlays = true
        }
        scanner.setConfiguration(configuration)

        // A null or blank regex installs no filter, so every detected barcode is passed on.
        this.configuration.scannerConfiguration.barcodesRegexFilter
            ?.takeUnless { it.isBlank() }
            ?.let { frameHandler.setBarcodeFilter(BarcodeRegexFilter(it)) }

        // Each step has one reaction here. Some reactions set steps.value again, which feeds the
        // next step back into this same collector, for example LoadingData leading to Success and
        // then to Scanning.
        steps.onEach { step ->
            when (step) {
                is SingleScanningStep.PresentingResult,
                is SingleScanningStep.MappingFailure,
                SingleScanningStep.PermissionDenied,
                -> scanProcessingEnabled = false

                is SingleScanningStep.Success -> {
                    scanProcessingEnabled = false
                    // The single barcode is reported with a count of 1.
                    resultFlow.emit(ViewModelResult.Success(BarcodeScannerUiResult(listOf(step.item.toV2(1)))))
                    // With continuous scanning the screen stays open. The scan delay is reset and
                    // scanning resumes instead of finishing after one result.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()
                        steps.value = SingleScanningStep.Scanning
                    }
                }

                SingleScanningStep.LicenseError -> {
                    scanProcessingEnabled = false
                    resultFlow.emit(ViewModelResult.Failure(ViewModelError.LicenseError))
                }

                is SingleScanningStep.LoadingData -> {
                    playBleepSound()
                    scanProcessingEnabled = false // pause scanning when detection is performed
                    // Without the confirmation sheet, no data mapping happens and the detection is
                    // reported straight away as Success.
                    if (!useCase.confirmationSheetEnabled) {
                        steps.value = SingleScanningStep.Success(step.item)
                    } else {
                        val id = getUniqueBarcodeUUID(step.item)
                        // A new barcode is added with initialCount. A known barcode whose earlier
                        // mapping failed goes straight to MappingFailure. In both cases mapping is
                        // requested below, and onBarcodeDataLoaded or onBarcodeDataError later
                        // moves the step on.
                        if (!scannedBarcodes.value.containsKey(id)) {
                            barcodeActions.emit(BarcodeAction.AddBarcode(step.item, initialCount, false))
                        } else {
                            scannedBarcodes.value[id]?.let {
                                if (it.isError) {
                                    steps.value = SingleScanningStep.MappingFailure(step.item)
                                }
                            }
                        }
                        mapDataForBarcodeItem(step.item)
                    }
                }

                SingleScanningStep.Scanning -> scanProcessingEnabled = true

                else -> {}
            }
        }.launchIn(viewModelScope)

        frameHandlerEnabled.onEach { frameHandler.setEnabled(it) }.launchIn(viewModelScope)
        setInitialScanDelay()
    }

    /**
     * Stops if the result has no value, no barcodes or no known frame size. When the AR overlay is
     * visible without automatic selection, nothing is chosen here and the user must tap a barcode
     * instead.
     */
    private fun processBarcodeResult(detected: FrameResult.DetectedResult<BarcodeScannerResult>) {
        with(detected.value ?: return) {
            if (barcodes.isNotEmpty()) {
                currentFrameSize?.let { frameSize ->
                    if (!arOverlayEnabled || arOverlayAutoSelectionEnabled) {
                        // Example of the throttle: a detection accepted at 1000 ms sets
                        // lastScanningTime to 1000. A detection at 1300 ms (delta 300) returns
                        // early, and one at 1600 ms is accepted.
                        if (lastScanningTime == 0L) {
                            lastScanningTime = nanoTimeMillis()
                        } else {
                            val deltaTime = nanoTimeMillis() - lastScanningTime
                            if (deltaTime < TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS) {
                                return
                            }
                        }
                        barcodes.getFocusedBarcode(frameSize)?.let {
                            steps.value = SingleScanningStep.LoadingData(it)
                        }
                        // The timestamp is refreshed even if no focused barcode was found, which
                        // restarts the 500 ms window.
                        lastScanningTime = nanoTimeMillis()
                    }
                }
            }
        }
    }
    // endregion

    // region Mapping of UI callbacks to data
    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        // The tap is routed through actions, so processAction handles it on the action path. It
        // only acts while in Scanning and when the barcode is already in scannedBarcodes.
        viewModelScope.launch { actions.emit(BarcodeArClicked(barcodeItem)) }
    }

    /**
     * Applies only while loading the same barcode, so late callbacks for other barcodes are
     * ignored. It requires scannedBarcodes to hold uuid; the !! throws otherwise.
     */
    override suspend fun onBarcodeDataLoaded(uuid: String) {
        steps.value
            .takeIf { it is SingleScanningStep.LoadingData }
            ?.let { loadingDataStep ->
                if (getUniqueBarcodeUUID((loadingDataStep as SingleScanningStep.LoadingData).item) == uuid) {
                    steps.value = SingleScanningStep.PresentingResult(
                        loadingDataStep.item,
                        scannedBarcodes.value[uuid]!!,
                    )
                }
            }
    }

    /**
     * Uses the same uuid match as onBarcodeDataLoaded, so a failure for a barcode that is no
     * longer loading leaves the step unchanged.
     */
    override suspend fun onBarcodeDataError(uuid: String) {
        steps.value
            .takeIf { it is SingleScanningStep.LoadingData }
            ?.let { loadingDataStep ->
                if (getUniqueBarcodeUUID((loadingDataStep as SingleScanningStep.LoadingData).item) == uuid) {
                    steps.value = SingleScanningStep.MappingFailure(loadingDataStep.item)
                }
            }
    }

    /**
     * Only the barcode currently being presented is highlighted. No barcode is highlighted in any
     * other step.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        return steps.value.let {
            if (it is SingleScanningStep.PresentingResult) {
                getUniqueBarcodeUUID(it.item) == getUniqueBarcodeUUID(barcodeItem)
            } else {
                false
            }
        }
    }

    /**
     * Each click handler only emits an action. processAction checks the current step, so clicks
     * that arrive in the wrong step have no effect.
     */
    fun onDiscardResultClick() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeRestart.INSTANCE) }
    }

    fun onSubmitResultClick() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeSubmit.INSTANCE) }
    }

    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeRetryMapping.INSTANCE) }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeCancelError.INSTANCE) }
    }

    override suspend fun processAction(action: ActionBarAction) {
        when (action) {
            is BarcodeArClicked ->
                if (steps.value is SingleScanningStep.Scanning) {
                    scannedBarcodes.value[getUniqueBarcodeUUID(action.barcodeItem)]?.barcodeItem?.let {
                        steps.value = SingleScanningStep.LoadingData(it)
                    }
                }

            is BarcodeRetryMapping -> {
                // The step is read before onRetryErrorClicked runs, so the check uses the step as
                // it was when retry was requested.
                val previousStep = steps.value
                onRetryErrorClicked()
                if (previousStep is SingleScanningStep.MappingFailure) {
                    steps.value = SingleScanningStep.LoadingData(previousStep.item)
                }
            }

            is BarcodeRestart -> {
                // Discarding a result is only valid while it is presented.
                if (steps.value is SingleScanningStep.PresentingResult) {
                    steps.value = SingleScanningStep.Scanning
                }
            }

            is BarcodeSubmit -> {
                // Moving to Success lets the steps collector emit the result and, if enabled,
                // resume continuous scanning.
                steps.value
                    .takeIf { it is SingleScanningStep.PresentingResult }
                    ?.let { steps.value = SingleScanningStep.Success((it as SingleScanningStep.PresentingResult).item) }
            }

            is BarcodeCancelError ->
                if (steps.value is SingleScanningStep.MappingFailure) {
                    steps.value = SingleScanningStep.Scanning
                }

            else -> {
                // ignore
            }
        }
    }
    // endregion

    override fun submitCurrentResult() {
        // Closes the screen through forceClose without going through the Success step.
        forceClose()
    }

    companion object {
        /**
         * Interval in milliseconds passed to frameHandler.setScanningInterval.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS: Long = 10
        /**
         * Minimum gap in milliseconds between two accepted detections in processBarcodeResult.
         */
        private const val TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS = 500
    }
}
