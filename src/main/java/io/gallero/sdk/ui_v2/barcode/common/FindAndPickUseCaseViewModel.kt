package io.gallero.sdk.ui_v2.barcode.common

import android.util.Log
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.barcode.BarcodeFormat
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
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FindAndPickUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scanner: BarcodeScanner,
    dispatcher: CoroutineContext,
    isLiveMode: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    nativeConfiguration,
    dispatcher,
    isLiveMode,
    beeper
) {
    // Container to store the dialog that is to be shown
    val dialog = MutableStateFlow<FindAndPickDialog>(None)

    // Whether or not a dialog should be shown
    val showDialog = dialog.map { it != None }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Use Case configuration
    private val useCase: FindAndPickScanningMode = configuration.useCase as FindAndPickScanningMode

    /**
     * Bound to the same scanner that is configured in init.
     */
    override val frameHandler = BarcodeScannerFrameHandler(scanner)

    private val arOverlayEnabled = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled

    // Whether scan processing should be enabled or not
    // The viewmodel will start processing a scanned barcode only if the permission is enabled,
    // the camera is not in hovering mode and no dialog is shown
    private var scanProcessingEnabled: StateFlow<Boolean> = combine(
        permissionEnabled,
        cameraHovered,
        dialog
    ) { permission, hovered, currentDialog ->
        permission && !hovered && currentDialog == None
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // A transformation from barcode container to a list of barcodes used by ui to render
    val barcodes = scannedBarcodes.map {
        // Order follows the map's iteration order, which the UI uses for rendering.
        it.values.toList()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, listOf())

    // The number of barcodes that have been scanned in total
    val count = barcodes.map {
        it.sumOf { barcode -> barcode.count }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // The number of total barcodes that are requested during run time
    val requestedCount = barcodes.map {
        // Sum of targets over all registered items; placeholders for unexpected barcodes are never
        // stored, so they add nothing.
        it.sumOf { barcode -> barcode.expectedCount }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // Submit is possible after a partial scan (if allowed) or once all requested barcodes are scanned
    val submitButtonEnabled = combine(count, requestedCount) { count, items: Int ->
        (count > 0 && useCase.allowPartialScan) || (count >= items)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Frame Result handler to handle barcode scanning results
    private val resultHandler = BarcodeScannerFrameHandler
        .ResultHandler { frameResult: FrameResult<BarcodeScannerResult, Throwable> ->
        when (frameResult) {
            is FrameResult.DetectedResult -> {
                // Frames are dropped while a dialog is open, the camera is hovered or permission
                // is missing, so counts cannot change under an open dialog.
                if (scanProcessingEnabled.value && !frameResult.value?.barcodes.isNullOrEmpty()) {
                    processBarcodeResult(frameResult)
                }
            }

            is FrameResult.ScanFailure -> {
                // Launched because the handler itself is not a suspending context.
                viewModelScope.launch { handleScanFailure() }
            }

            else -> { }
        }
        return@ResultHandler false
    }

    init {
        // Register all expected barcodes at start
        viewModelScope.launch {
            // Expected barcodes are keyed by barcodeValue; entries sharing a value end up as a
            // single map entry.
            useCase.expectedBarcodes.map { barcode ->
                viewModelScope.async { barcodeActions.emit(BarcodeAction.RegisterExpectedBarcode(barcode)) }
            }.awaitAll()
        }

        // Setup the audio
        setupBeeper(
            configuration.sound,
            configuration.vibration.enabled
        )

        // Setup the autocancel handler
        setUpAutoCancelTimeout()

        // Setup Scanner configuration
        val scannerConfiguration = configuration.scannerConfiguration.toSdk()
        // Overlay optimisation is applied only when the AR overlay is visible.
        if (useCase.arOverlay.visible) {
            scannerConfiguration.optimizedForOverlays = true
        }
        // The configuration must be set before frames arrive, since the handler below starts
        // consuming scanner results.
        scanner.setConfiguration(scannerConfiguration)

        // Setup the Frame Handler
        // Barcode filter
        configuration.scannerConfiguration.barcodesRegexFilter
            ?.takeIf { it.isNotBlank() }
            ?.let {
                frameHandler.setBarcodeFilter(BarcodeRegexFilter(it))
            }

        // ScanInterval
        frameHandler.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)

        // Result handler
        frameHandler.addResultHandler(resultHandler)

        // Whether the frame handler is enabled
        frameHandlerEnabled.onEach {
            // The handler follows frameHandlerEnabled for the whole lifetime of viewModelScope.
            frameHandler.setEnabled(it)
        }.launchIn(viewModelScope)

        // Assign the initial scan delay
        setInitialScanDelay()
    }

    // Get the UUID from an expected barcode
    private fun getUuid(barcode: ExpectedBarcode): String {
        // The value itself is the key, so a scan matches an expected barcode only when its text
        // equals barcodeValue exactly.
        return barcode.barcodeValue
    }

    // Get the UUID from a actual scanned barcode
    private fun getUuid(item: BarcodeItem): String {
        // Different formats carrying the same text map to the same entry.
        return item.text
    }

    override fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        return scannedBarcodes.value[getUniqueBarcodeUUID(barcodeItem)]
            ?.let { it.copy(isHighlighted = (it.count <= 0 && !useCase.arOverlay.automaticSelectionEnabled)) }
            ?: BarcodeFormattedData(
                uuid = getUuid(barcodeItem),
                title = barcodeItem.text,
                subtitle = "",
                count = 0,
                expectedCount = 0,
                barcodeItem = barcodeItem
            )
    }

    override fun getUniqueBarcodeUUID(item: BarcodeItem): String {
        return getUuid(item)
    }

    // Accept an ARBarcode item click
    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch { actions.emit(BarcodeArClicked(barcodeItem)) }
    }

    // Manage the counter and take relevant action accordingly
    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) { actions.emit(CancelBarcodeCounter) }
    }

    // Manage the counter and take relevant action accordingly
    fun onConfirmationDiscarded() {
        viewModelScope.launch { actions.emit(ConfirmationDiscarded) }
    }

    // Manage the counter and take relevant action accordingly
    fun onCounterManual(uuid: String) {
        viewModelScope.launch { actions.emit(ManualEdit(uuid)) }
    }

    // Manage the counter and take relevant action accordingly
    fun onCounterMinus(uuid: String) {
        viewModelScope.launch { actions.emit(BarcodeAction.CounterDown(uuid)) }
    }

    // Manage the counter and take relevant action accordingly
    fun onCounterPlus(uuid: String) {
        viewModelScope.launch { actions.emit(BarcodeAction.CounterUp(uuid)) }
    }

    // Manage the counter and take relevant action accordingly
    fun onItemReset(uuid: String) {
        viewModelScope.launch { actions.emit(ItemReset(uuid)) }
    }

    // Register expected barcodes in a similar manner to regular ones to utilise same functionality
    override suspend fun onRegisterExpectedBarcode(barcode: ExpectedBarcode) {
        val uuid = getUuid(barcode)

        val data = BarcodeFormattedData(
            uuid = uuid,
            title = barcode.title ?: barcode.barcodeValue,
            subtitle = "",
            barcodeImage = barcode.image,
            count = 0,
            expectedCount = barcode.count,
            barcodeItem = null,
        )

        // Registering again under the same uuid replaces the entry, resetting its count to 0.
        scannedBarcodes.value += (uuid to data)
    }

    // Reset the counter to its default state
    fun onResetClick() {
        viewModelScope.launch { actions.emit(Reset) }
    }



    // Mutate the counter to a set value, also remove the dialog from screen
    fun onSetBarcodeCounter(uuid: String, count: Int) {
        viewModelScope.launch(dispatcher) { actions.emit(SetCounter(uuid, count)) }
    }

    // Approve the submit button action
    fun onSubmitApproved() {
        viewModelScope.launch { actions.emit(BarcodeSubmit.INSTANCE) }
    }

    // Submit action handler based on preferences selected
    // Confirmation and/or partial warning
    fun onSubmitClick() {
        viewModelScope.launch {
            // Partial scan alert is enabled and at least one counter is not satisfied
            if (useCase.partialScannedAlertDialogEnabled && barcodes.value.any { it.count < it.expectedCount }) {
                dialog.value = FindAndPickDialogPartial
            }
            // Confirmation is enabled and at least one counter is satisfied
            else if (useCase.confirmationAlertDialogEnabled && barcodes.value.any { it.count >= it.expectedCount }) {
                dialog.value = FindAndPickDialogConfirmation
            }
            else {
                actions.emit(BarcodeSubmit.INSTANCE)
            }
        }
    }

    /**
     * Mutate counters actions execute here
     */
    override suspend fun processAction(action: ActionBarAction) {
        when (action) {
            is BarcodeAction.CounterUp -> {
                val uuid = action.uuid
                // Manual increments are not capped by expectedCount, unlike scanned ones.
                barcodeActions.emit(BarcodeAction.CounterUp(uuid))
                barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
            }

            is BarcodeAction.CounterDown -> {
                val uuid = action.uuid
                val item = scannedBarcodes.value[uuid]
                item?.let {
                    // Decrement stops at 0; a missing uuid or a zero count emits nothing.
                    if (item.count > 0) {
                        barcodeActions.emit(BarcodeAction.SetCount(uuid, item.count - 1))
                        barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
                    }
                }
            }

            is ManualEdit -> {
                val uuid = action.uuid
                val item = scannedBarcodes.value[uuid]
                item?.let {
                    // Opening the editor also stops frame processing until the dialog is cleared.
                    dialog.value = FindAndPickDialogEditCount(
                        data = ManualEditDialogData(uuid, it.count, it.expectedCount)
                    )
                    barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
                }
            }

            is SetCounter -> {
                val uuid = action.uuid
                val item = scannedBarcodes.value[uuid]
                item?.let {
                    // The count is set as given, without clamping, and the dialog closes only when
                    // the uuid is known.
                    barcodeActions.emit(BarcodeAction.SetCount(uuid, action.count))
                    dialog.value = None
                }
            }

            is ItemReset -> {
                // Reset sets the count to 0 but keeps the entry and its expected count.
                barcodeActions.emit(BarcodeAction.SetCount(action.uuid, 0))
            }

            is BarcodeSubmit -> {
                // Submitting with no items emits no result; submitCurrentResult closes the screen
                // in that case instead.
                if (barcodes.value.isNotEmpty()) {
                    resultFlow.emit(
                        ViewModelResult.Success(
                            value = BarcodeScannerUiResult(
                                items = barcodes.value.map { formattedData ->
                                    formattedData.barcodeItem?.toV2(formattedData.count) // Case where barcode was identified and captured
                                        ?: useCase.expectedBarcodes.firstOrNull { // Case where barcode was not captured
                                            getUuid(it) == formattedData.uuid
                                        }?.barcodeValue.let { barcodeValue ->
                                            BarcodeScannerUiItem(
                                                barcode = BarcodeItem(
                                                    barcodeValue ?: formattedData.uuid,
                                                    BarcodeFormat.NONE,
                                                    emptyList(),
                                                    emptyList(),
                                                    false,
                                                    null,
                                                    ByteArray(0),
                                                    "",
                                                    false,
                                                    false,
                                                    0,
                                                    0.0,
                                                    null
                                                ),
                                                count = formattedData.count
                                            )
                                        }
                                }
                            )
                        )
                    )
                    // In continuous mode the screen restarts after a submit: delay, cleared counts
                    // and re-registered expected barcodes.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()
                        resetScannedBarcodes()
                        resetMapping()
                    }
                }
            }

            is Reset -> {
                // Every entry is zeroed, including entries for items not yet scanned.
                scannedBarcodes.value.forEach {
                    barcodeActions.emit(BarcodeAction.SetCount(it.value.uuid, 0))
                }
            }

            is BarcodeArClicked -> {
                val uuid = getUniqueBarcodeUUID(action.barcodeItem)
                proceedArClick(uuid, action.barcodeItem)
            }

            is CancelBarcodeCounter -> {
                dialog.value = None
            }

            is ConfirmationDiscarded -> {
                dialog.value = None
            }

            else -> { }
        }
    }

    /**
     * Clears all entries, then re-adds the expected barcodes with zero counts; the re-adding is
     * launched, so it finishes after this returns.
     */
    override fun resetScannedBarcodes() {
        super.resetScannedBarcodes()
        viewModelScope.launch {
            useCase.expectedBarcodes.map { barcode ->
                viewModelScope.async { barcodeActions.emit(BarcodeAction.RegisterExpectedBarcode(barcode)) }
            }.awaitAll()
        }
    }

    // Whether or not to show the counter as active
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        // Unknown barcodes and zero counts are not highlighted.
        return scannedBarcodes.value[getUuid(barcodeItem)]?.count?.let {
            it > 0
        } ?: false
    }

    override fun submitCurrentResult() {
        viewModelScope.launch {
            // Only a non-empty list goes through submit handling; otherwise the screen closes
            // without a result.
            if (barcodes.value.isNotEmpty()) {
                actions.emit(BarcodeSubmit.INSTANCE)
            } else {
                forceClose()
            }
        }
    }

    /**
     * A barcode counts on tap only if its uuid is registered, not an error, and below its expected
     * count; an unknown uuid gives null, which also fails the "!= false" test and returns.
     */
    private suspend fun proceedArClick(uuid: String, item: BarcodeItem) {
        // Unknown item, irrelevant or matching was already completed for this item
        if (scannedBarcodes.value[uuid]?.let { it.isError || it.count >= it.expectedCount } != false) return

        // OnClick function is disabled when automaticSelectionEnabled returns true
        if (useCase.arOverlay.automaticSelectionEnabled) return
        barcodeActions.emit(BarcodeAction.CounterUp(uuid))
        item.sourceImage?.toBitmap()?.let { bitmap ->
            barcodeActions.emit(BarcodeAction.UpdateImage(uuid, bitmap))
        }
        barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
        playBleepSound()
    }

    /**
     * Counter actions to be taken when a barcode is scanned
     * This function just adds actions to a list; the caller executes them
     */
    private fun processBarcodeItem(item: BarcodeItem): List<BarcodeAction> {
        val uuid = getUuid(item)
        val actions = mutableListOf<BarcodeAction>()
        // Only uuids already in scannedBarcodes (the registered expected barcodes) produce
        // actions; any other barcode in the frame is ignored.
        scannedBarcodes.value[getUuid(item)]?.let {
            // A repeat sighting within countingRepeatDelay of the last update is dropped, e.g.
            // last update at 1000 ms, now 1400 ms, delay 500 ms: 400 < 500, so no count.
            it.timestamp?.let { timestamp ->
                if (nanoTimeMillis() - timestamp < useCase.countingRepeatDelay) return emptyList()
            }
            // An expected count of 0 or less means no cap, so such items keep counting; otherwise
            // scanning stops at the target, e.g. 3 of 3 gives no action.
            if (it.expectedCount > 0 && (it.count >= it.expectedCount)) return emptyList()
            actions.add(BarcodeAction.CounterUp(uuid))
            item.sourceImage?.toBitmap()?.let {
                actions.add(BarcodeAction.UpdateImage(uuid, it))
            }
            actions.add(BarcodeAction.UpdateTimestamp(uuid))
        }
        return actions
    }

    /**
     * When a Barcode is scanned this function is invoked
     * AR Overlay is shown and automatic selection is enabled check is performed first
     * Once an action for a scanned barcode is picked rest of the operations take place
     */
    private fun processBarcodeResult(frameResult: FrameResult.DetectedResult<BarcodeScannerResult>) {
        // Blocks the calling thread until every action is emitted, so this frame's updates are out
        // before the handler returns.
        runBlocking {
            // With the AR overlay shown and automatic selection off, counting happens only through
            // taps in proceedArClick, so frame results are ignored here.
            if (arOverlayEnabled && !arOverlayAutoSelectionEnabled) {
                return@runBlocking
            }

            frameResult.value?.barcodes?.let {
                // Nothing is processed until a frame size is known.
                if (it.isEmpty() || currentFrameSize == null) {
                    return@runBlocking
                }
                // Distinct barcodes from a frame
                val distinctBarcode = ArrayList<BarcodeItem>(it.size)
                // getting barcodes
                val seenBarcodes = HashSet<String>()
                // Deduplicates by text, so a value detected twice in one frame counts once.
                for (barcode in it) {
                    if (seenBarcodes.add(getUuid(barcode))) {
                        distinctBarcode.add(barcode)
                    }
                }
                // Process distinct barcodes
                val actions = distinctBarcode.flatMap { item ->
                    Log.d("FindAndPickUseCase", "Barcode scanned: ${item.text}")
                    processBarcodeItem(item)
                }
                // One bleep per frame, however many items were counted in it.
                if (actions.isNotEmpty()) {
                    playBleepSound()
                }
                actions.map { action ->
                    viewModelScope.async { barcodeActions.emit(action) }
                }.awaitAll()
            }
        }
    }

    companion object {

        /**
         * Interval between scan attempts, in milliseconds.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    // Actions and dialogs list used within the ViewModel
    object None : FindAndPickDialog()
    object FindAndPickDialogConfirmation : FindAndPickDialog()
    object FindAndPickDialogPartial : FindAndPickDialog()
    class FindAndPickDialogEditCount(val data: ManualEditDialogData) : FindAndPickDialog()
    private class ManualEdit(val uuid: String) : ActionBarAction
    private object Reset : ActionBarAction
    private object CancelBarcodeCounter : ActionBarAction
    private object ConfirmationDiscarded : ActionBarAction
    private class ItemReset(val uuid: String) : ActionBarAction
    private class SetCounter(val uuid: String, val count: Int) : ActionBarAction

    /**
     * Dialog states form a closed set so "when" checks can cover all of them.
     */
    sealed class FindAndPickDialog
}
