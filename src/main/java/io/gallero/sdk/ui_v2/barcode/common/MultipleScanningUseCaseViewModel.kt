/*
 * Turns camera detections and user taps into the contents of a multi-barcode list, then into a
 * submitted result. Frames reach resultHandler, which passes usable detections to
 * processBarcodeResult; that derives BarcodeAction values per item and emits them on
 * barcodeActions. UI callbacks emit ActionBarAction values on actions, and the processAction
 * override interprets them. The set barcodesInTheList decides which scannedBarcodes entries are
 * listed, and barcodes, count, submitEnabled and isLoading are all derived from it. COUNTING mode
 * increments repeat scans, while UNIQUE mode keeps one entry per barcode.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeRegexFilter
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.ui_v2.barcode.common.mappers.toSdk
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.utils.nanoTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelResult
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Extends the base barcode view model with list membership, counting and dialog state; the camera
 * settings, dispatcher, continuous-scanning flag and beeper go straight to the base constructor.
 */
@Suppress("CyclomaticComplexMethod")
internal class MultipleScanningUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scanner: BarcodeScanner,
    dispatcher: CoroutineContext,
    enableContinuousScanning: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration, nativeConfiguration, dispatcher, enableContinuousScanning, beeper
) {

    /**
     * True while the mapping-error dialog is shown. It is set by data errors and by AR taps on
     * failed items, cleared by retry or cancel, and it pauses scanning through
     * scanProcessingEnabled.
     */
    val showErrorDialog = MutableStateFlow(false)

    /**
     * The cast throws ClassCastException at construction if the screen's use case is not
     * MultipleScanningMode.
     */
    private val useCase = configuration.useCase as MultipleScanningMode

    override val frameHandler = BarcodeScannerFrameHandler(scanner)

    /**
     * When the overlay is visible but automatic selection is off, processBarcodeResult ignores
     * detections, so items join the list only through AR taps.
     */
    private val arOverlayEnabled = useCase.arOverlay.visible

    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled

    /**
     * Non-null while the manual count editor is open for one uuid. It is filled only in COUNTING
     * mode and cleared by SetCounterAction or DismissCountEditAction.
     */
    val countEditDialog = MutableStateFlow<ManualEditDialogData?>(null)

    val showCountEditDialog: StateFlow<Boolean> = countEditDialog
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Scanning only runs while the camera is usable and no dialog is shown
    private var scanProcessingEnabled: StateFlow<Boolean> = combine(
        permissionEnabled, cameraHovered, countEditDialog, showErrorDialog
    ) { hasPermission, hovered, editDialog, errorDialogShown ->
        hasPermission && !hovered && editDialog == null && !errorDialogShown
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Uuids currently on the user's list. scannedBarcodes can keep entries outside this set, for
     * example after onDeleteBarcode or a UNIQUE-mode AR untap, so every list-facing flow filters
     * through it.
     */
    private val barcodesInTheList = MutableStateFlow<Set<String>>(emptySet())

    override val barcodeInfoMapping = useCase.barcodeInfoMapping

    override val barcodeItemMapper = barcodeInfoMapping?.barcodeItemMapper

    val barcodes: StateFlow<List<BarcodeFormattedData>> = combine(
        barcodesInTheList, scannedBarcodes
    ) { inList, scanned ->
        scanned.filterKeys { it in inList }.values.toList()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Sums the counts of listed entries only: listed A with count 3 and listed B with count 1 give
     * 4, and an unlisted C with count 5 adds nothing.
     */
    val count: StateFlow<Int> = combine(
        barcodesInTheList, scannedBarcodes
    ) { inList, scanned ->
        scanned.filterKeys { it in inList }.values.sumOf { it.count }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Seeded with allowEmptySubmission, which matches what the map yields for the initial count of
     * 0.
     */
    val submitEnabled: StateFlow<Boolean> = count.map { it > 0 || useCase.allowEmptySubmission }
        .stateIn(viewModelScope, SharingStarted.Eagerly, useCase.allowEmptySubmission)

    /**
     * True while any listed uuid appears in barcodeMappingJobs; jobs for unlisted uuids do not
     * show loading.
     */
    val isLoading = combine(
        barcodesInTheList, barcodeMappingJobs
    ) { inList, mappingJobs ->
        inList.any { it in mappingJobs }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { result ->
        when (result) {
            is FrameResult.DetectedResult -> {
                // Detections are dropped while scanProcessingEnabled is false or when the frame
                // carries no barcodes.
                if (scanProcessingEnabled.value && !result.value?.barcodes.isNullOrEmpty()) {
                    processBarcodeResult(result)
                }
            }
            is FrameResult.ScanFailure -> viewModelScope.launch { handleScanFailure() }
            else -> Unit
        }

        false
    }

    /**
     * A repeat scan only counts once countingRepeatDelay has passed since the stored timestamp.
     * For example, with a delay of 1000, a timestamp of 5000 and a current time of 5600, nothing
     * is emitted; at 6000 the timestamp is refreshed and the count rises by one. A null timestamp
     * always counts.
     */
    private suspend fun addCountedBarcode(
        uuid: String,
        data: BarcodeFormattedData
    ): List<BarcodeAction> {
        val timestamp = data.timestamp
        return if (timestamp == null || nanoTimeMillis() - timestamp >= useCase.countingRepeatDelay) {
            listOf(BarcodeAction.UpdateTimestamp(uuid), BarcodeAction.CounterUp(uuid))
        } else {
            emptyList()
        }
    }

    /**
     * Marks the uuid as listed before choosing an action. If its data survives from an earlier
     * listing, the count is reset to 1 instead of adding a second entry.
     */
    private suspend fun addNewBarcode(uuid: String, item: BarcodeItem): List<BarcodeAction> {
        barcodesInTheList.update { it + uuid }
        return if (scannedBarcodes.value[uuid] != null) {
            listOf(BarcodeAction.UpdateTimestamp(uuid), BarcodeAction.SetCount(uuid, 1))
        } else {
            listOf(BarcodeAction.AddBarcode(item, 1, true))
        }
    }

    /**
     * Unknown uuids are ignored. A failed item opens the error dialog; otherwise each tap adds
     * one, refreshes the timestamp and lists the item.
     */
    private suspend fun proceedCountingModeArClick(uuid: String) {
        val data = scannedBarcodes.value[uuid] ?: return
        if (data.isError) {
            showErrorDialog.value = true
        } else {
            barcodeActions.emit(BarcodeAction.CounterUp(uuid))
            barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
            barcodesInTheList.update { it + uuid }
            playBleepSound()
        }
    }

    /**
     * Toggles membership: a listed item is unlisted while its data stays in scannedBarcodes, and
     * an unlisted healthy item is listed with a bleep.
     */
    private suspend fun proceedUniqueModeArClick(uuid: String) {
        if (uuid in barcodesInTheList.value) {
            barcodesInTheList.update { it - uuid }
        } else {
            val data = scannedBarcodes.value[uuid] ?: return
            if (!data.isError) {
                barcodesInTheList.update { it + uuid }
                playBleepSound()
            } else {
                showErrorDialog.value = true
            }
        }
    }

    /**
     * A listed barcode yields no action in UNIQUE mode, and none in COUNTING mode if its data is
     * not in scannedBarcodes yet.
     */
    private suspend fun processBarcodeItem(item: BarcodeItem): List<BarcodeAction> {
        val uuid = getUniqueBarcodeUUID(item)
        if (uuid in barcodesInTheList.value) {
            val data = scannedBarcodes.value[uuid] ?: return emptyList()
            return when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> addCountedBarcode(uuid, data)
                MultipleBarcodesScanningMode.UNIQUE -> emptyList()
            }
        } else {
            return addNewBarcode(uuid, item)
        }
    }

    /**
     * runBlocking holds the calling thread until every action below has been emitted, so the
     * result handler does not return earlier.
     */
    private fun processBarcodeResult(result: FrameResult.DetectedResult<BarcodeScannerResult>) {
        runBlocking {
            if (arOverlayEnabled && !arOverlayAutoSelectionEnabled) return@runBlocking
            val barcodeResult = result.value ?: return@runBlocking

            val barcodeItems = when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> barcodeResult.barcodes
                // In UNIQUE mode, copies of the same code within one frame collapse to a single
                // item.
                MultipleBarcodesScanningMode.UNIQUE -> barcodeResult.barcodes
                    .distinctBy { item -> getUniqueBarcodeUUID(item) }
            }

            // Frames are skipped until the base class knows the current frame size.
            if (barcodeItems.isEmpty() || currentFrameSize == null) return@runBlocking

            val actions = barcodeItems
                .map { barcodeItem -> processBarcodeItem(barcodeItem) }.flatten()

            // The sound plays once per frame, however many actions the frame produced.
            if (actions.isNotEmpty()) {
                playBleepSound()
            }

            // Each action is emitted in its own coroutine on viewModelScope, and awaitAll waits
            // for all of them before runBlocking ends.
            actions.map { action ->
                viewModelScope.async {
                    barcodeActions.emit(action)
                }
            }.awaitAll()
        }
    }

    override val initialCount
        get() = when (useCase.mode) {
            // With the AR overlay in COUNTING mode the count starts at 0; otherwise it starts at
            // 1.
            MultipleBarcodesScanningMode.COUNTING -> if (useCase.arOverlay.visible) 0 else 1
            MultipleBarcodesScanningMode.UNIQUE -> 1
        }

    /**
     * AR taps go through actions so that processAction handles them in sequence with other UI
     * events.
     */
    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    /**
     * Errors on unlisted items do not raise the dialog.
     */
    override suspend fun onBarcodeDataError(uuid: String) {
        if (uuid in barcodesInTheList.value) showErrorDialog.value = true
    }

    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) {
            actions.emit(DismissCountEditAction)
        }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeCancelError.INSTANCE) }
    }

    fun onClearClick() {
        viewModelScope.launch { actions.emit(ClearAllAction) }
    }


    fun onCounterManual(uuid: String) {
        viewModelScope.launch { actions.emit(ManualCountAction(uuid)) }
    }

    fun onCounterMinus(uuid: String) {
        viewModelScope.launch { actions.emit(BarcodeAction.CounterDown(uuid)) }
    }

    fun onCounterPlus(uuid: String) {
        viewModelScope.launch { actions.emit(BarcodeAction.CounterUp(uuid)) }
    }

    /**
     * Only unlists the uuid; removing its scanned data is left to the DeleteBarcode action.
     */
    override suspend fun onDeleteBarcode(uuid: String) {
        barcodesInTheList.update { it - uuid }
    }

    fun onItemDelete(uuid: String) {
        viewModelScope.launch { actions.emit(DeleteItemAction(uuid)) }
    }

    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) { actions.emit(BarcodeRetryMapping.INSTANCE) }
    }

    fun onSetBarcodeCounter(uuid: String, count: Int) {
        viewModelScope.launch(dispatcher) {
            actions.emit(SetCounterAction(uuid, count))
        }
    }

    fun onSubmitClick() {
        viewModelScope.launch { actions.emit(BarcodeSubmit.INSTANCE) }
    }

    /**
     * Routes each UI action to barcodeActions, dialog state or list membership; unmatched actions
     * are ignored.
     */
    override suspend fun processAction(action: ActionBarAction) {
        if (action is BarcodeAction.CounterUp) {
            barcodeActions.emit(BarcodeAction.CounterUp(action.uuid))
        } else if (action is BarcodeAction.CounterDown) {
            barcodeActions.emit(BarcodeAction.CounterDown(action.uuid))
        } else if (action is ManualCountAction) {
            val uuid = action.uuid
            scannedBarcodes.value[uuid]?.let { data ->
                when (useCase.mode) {
                    // The manual editor opens only in COUNTING mode and is seeded with the item's
                    // current count.
                    MultipleBarcodesScanningMode.COUNTING ->
                        countEditDialog.value = ManualEditDialogData(uuid, data.count)
                    else -> Unit
                }
            }
        } else if (action is SetCounterAction) {
            val uuid = action.uuid
            // An unknown uuid leaves the dialog open and emits nothing.
            if (scannedBarcodes.value[uuid] != null) {
                barcodeActions.emit(BarcodeAction.SetCount(uuid, action.count))
                countEditDialog.value = null
            }
        } else if (action is DeleteItemAction) {
            barcodeActions.emit(BarcodeAction.DeleteBarcode(action.uuid))
        } else if (action is BarcodeSubmit) {
            // An empty list is submitted only when allowEmptySubmission allows it.
            if (barcodes.value.isEmpty() && !useCase.allowEmptySubmission) return
            // Entries without a barcodeItem, such as those whose mapping has not produced one, are
            // dropped from the result.
            resultFlow.emit(
                ViewModelResult.Success(
                    BarcodeScannerUiResult(
                        barcodes.value.mapNotNull { model ->
                            model.barcodeItem?.let { it.toV2(model.count) }
                        })))
            // In continuous scanning the screen stays open, so the list, scanned data and mappings
            // are reset and the initial scan delay starts again.
            if (enableContinuousScanning) {
                setInitialScanDelay()
                barcodesInTheList.value = emptySet()
                resetScannedBarcodes()
                resetMapping()
            }
        } else if (action is ClearAllAction) {
            // Clears membership here and the scanned data through the ClearAll action.
            barcodesInTheList.value = emptySet()
            barcodeActions.emit(BarcodeAction.ClearAll)
        } else if (action is BarcodeRetryMapping) {
            showErrorDialog.value = false
            onRetryErrorClicked()
        } else if (action is BarcodeArClicked) {
            val barcodeItem = action.barcodeItem
            val uuid = getUniqueBarcodeUUID(barcodeItem)
            when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> proceedCountingModeArClick(uuid)
                MultipleBarcodesScanningMode.UNIQUE -> proceedUniqueModeArClick(uuid)
            }
        } else if (action === DismissCountEditAction) {
            countEditDialog.value = null
        } else if (action === BarcodeCancelError.INSTANCE) {
            showErrorDialog.value = false
            // Every errored entry is deleted, whether or not it is on the list.
            scannedBarcodes.value.filter { (_, value) -> value.isError }.keys.forEach { uuid ->
                barcodeActions.emit(BarcodeAction.DeleteBarcode(uuid))
            }
        }
    }

    /**
     * Highlights only barcodes that are currently listed.
     */
    public override fun shouldHighlight(barcodeItem: BarcodeItem) =
        getUniqueBarcodeUUID(barcodeItem) in barcodesInTheList.value

    override fun submitCurrentResult() {
        viewModelScope.launch {
            // An empty list closes the screen instead of submitting, even when
            // allowEmptySubmission is set.
            if (barcodes.value.isNotEmpty()) actions.emit(BarcodeSubmit.INSTANCE)
            else forceClose()
        }
    }

    /**
     * Private actions that only this view model emits and handles.
     */
    private object DismissCountEditAction : ActionBarAction

    private object ClearAllAction : ActionBarAction

    private class DeleteItemAction(val uuid: String) : ActionBarAction

    private class ManualCountAction(val uuid: String) : ActionBarAction

    private class SetCounterAction(val uuid: String, val count: Int) : ActionBarAction

    companion object {
        /**
         * Interval passed to the frame handler's setScanningInterval.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    init {
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        setUpAutoCancelTimeout()
        scanner.setConfiguration(
            configuration.scannerConfiguration.toSdk().apply {
                if (useCase.arOverlay.visible) {
                    // Overlay optimization is only switched on, never off, on the converted
                    // scanner configuration.
                    optimizedForOverlays = true
                }
            }
        )
        // A blank regex filter installs no filter at all.
        configuration.scannerConfiguration.barcodesRegexFilter.takeIf { it.isNotBlank() }?.let {
            frameHandler.setBarcodeFilter(BarcodeRegexFilter(it))
        }
        frameHandler.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
        frameHandler.addResultHandler(resultHandler)
        // Keeps the frame handler's enabled state in step with the base class's
        // frameHandlerEnabled for as long as viewModelScope lives.
        frameHandlerEnabled.onEach { frameHandler.setEnabled(it) }.launchIn(viewModelScope)
        setInitialScanDelay()
    }
}
