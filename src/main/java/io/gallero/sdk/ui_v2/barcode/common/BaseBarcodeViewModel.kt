/*
 * Holds the state of a barcode scanning screen on top of the camera view model: a map of scanned
 * barcodes keyed by a text-and-format id, background jobs that fetch display data for them through
 * an optional mapper, and the result, sound and timing controls the screen uses. Changes to the
 * barcode map are sent as BarcodeAction values to barcodeActions, and the collector started in
 * init applies them in order, so the mapping coroutines and getFormattedData post updates instead
 * of writing the map themselves. Mapping results are cached per id, guarded against duplicate jobs
 * and bounded by a five-second timeout. Top-level helpers pick the barcode nearest the frame
 * centre and turn the mapper's callbacks into a suspend call.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Point

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.getTextWithExtension
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.AddBarcode
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.ClearAll
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.CounterDown
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.CounterUp
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.DeleteBarcode
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.RegisterExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.SetCount
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.UpdateFormattedData
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.UpdateImage
import io.gallero.sdk.ui_v2.barcode.common.BarcodeAction.UpdateTimestamp
import io.gallero.sdk.ui_v2.barcode.common.mappers.getName
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.utils.nanoTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelResult
import io.gallero.sdk.ui_v2.common.viewmodel.ResultReason
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelError
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext

/**
 * Measures from the average of the quad's points to the centre of the finder rectangle, taken as
 * half its width and height, or to the centre of the whole preview when there is no finder. For a
 * 1000x800 frame without a finder, a quad centred at (600, 400) is measured against (500, 400).
 */
internal fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandlerBase.PreviewFrame): Float {
    val itemCenter = item.quad.getCenterOfPoints()
    val frameCenter = frame.finderRect?.let {
        ResultPoint(it.width() / 2f, it.height() / 2f)
    } ?: ResultPoint(frame.width.toFloat() / 2f, frame.height.toFloat() / 2f)

    return ResultPoint.distance(itemCenter, frameCenter)
}

/**
 * Plain arithmetic mean of the points; an empty list divides 0f by 0 and gives NaN coordinates.
 * For corners (0,0), (10,0), (10,10), (0,10) the centre is (5,5).
 */
private fun List<Point>.getCenterOfPoints(): ResultPoint {
    var sumX = 0f
    var sumY = 0f
    for (point in this) {
        sumX += point.x.toFloat()
        sumY += point.y.toFloat()
    }
    val averageX = sumX / this.size
    val averageY = sumY / this.size

    return ResultPoint(averageX, averageY)
}

/**
 * The barcode with the smallest distance to the frame centre counts as focused; an empty list
 * gives null.
 */
internal fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandlerBase.PreviewFrame): BarcodeItem? {
    return this.minByOrNull { averagePointDistanceToFrameCenter(it, frame) }
}

/**
 * Suspends until the mapper calls back: onResult resumes with the data, and onError resumes with
 * an IllegalStateException, which mapDataForBarcodeItem catches and turns into an error state.
 */
internal suspend fun loadData(mapper: BarcodeItemMapper, item: BarcodeScannerUiItem): BarcodeMappedData {
    return suspendCancellableCoroutine { cont ->
        mapper.mapBarcodeItem(item.barcode, object : BarcodeMappingResultCallback {
            override fun onResult(data: BarcodeMappedData) {
                cont.resume(data)
            }
        }, object : BarcodeMappingErrorCallback {
            override fun onError() {
                cont.resumeWithException(IllegalStateException("Mapping failed"))
            }
        })
    }
}

abstract class BaseBarcodeViewModel(
    cameraConfiguration: CameraConfiguration,
    val nativeConfiguration: BarcodeNativeConfiguration,
    internal val dispatcher: CoroutineContext,
    keepScreenOn: Boolean,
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
    keepScreenOn
), ForceCloseCallback {

    abstract val configuration: BarcodeScannerScreenConfiguration

    abstract val frameHandler: BarcodeScannerFrameHandler
    /**
     * Source of the mapper used by mapDataForBarcodeItem; when it or its mapper is null, entries
     * are reported as loaded at once without fetching anything.
     */
    protected open val barcodeInfoMapping: BarcodeInfoMapping? = null
    /**
     * Only decides, through isLoadingDefault, whether new entries start with isLoading true; the
     * fetching itself uses barcodeInfoMapping's mapper.
     */
    protected open val barcodeItemMapper: BarcodeItemMapper? = null
    /**
     * Read once at construction from the native configuration.
     */
    protected val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Carries the screen's outcome, such as close, auto-cancel or licence failure; with no replay,
     * a value emitted while nobody collects is not kept.
     */
    val resultFlow = MutableSharedFlow<ViewModelResult<BarcodeScannerUiResult, ResultReason>>()
    /**
     * Every action is applied by the collector in init, one at a time in emission order.
     */
    internal val barcodeActions = MutableSharedFlow<BarcodeAction>()
    /**
     * Gates frame processing; setInitialScanDelay switches it off and back on.
     */
    protected val frameHandlerEnabled = MutableStateFlow(false)

    /**
     * Entries keyed by getUniqueBarcodeUUID; each update assigns a new map, so StateFlow observers
     * see a new value.
     */
    internal var scannedBarcodes = MutableStateFlow<Map<String, BarcodeFormattedData>>(emptyMap())
    /**
     * Ids whose mapping job has been registered and not yet finished; an id present here is not
     * mapped again until its entry is removed.
     */
    internal var barcodeMappingJobs = MutableStateFlow<Map<String, Job>>(emptyMap())
    /**
     * Cache of mapper results per id, so an id mapped before is filled in without calling the
     * mapper; resetMapping empties it.
     */
    internal val barcodeMappedData = mutableMapOf<String, BarcodeMappedData>()
    abstract fun onArBarcodeItemClick(item: BarcodeItem)

    open fun shouldHighlight(barcodeItem: BarcodeItem): Boolean = false
    /**
     * Ignores a barcode whose id is already present, so repeated AddBarcode actions for the same
     * code keep the first entry and its count. A new entry takes the action's count and, when
     * withTimeStamp is set, the current time, and then its mapping starts.
     */
    internal open suspend fun addBarcodeItem(
        barcode: AddBarcode
    ) {
        val barcodeItem = barcode.barcodeItem
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        if (scannedBarcodes.value[uuid] == null) {
            val formattedData = getNewBarcodeData(barcodeItem).copy(
                count = barcode.count,
                timestamp = if (barcode.withTimeStamp) nanoTimeMillis() else null
            )
            scannedBarcodes.value = scannedBarcodes.value.plus(uuid to formattedData)
            mapDataForBarcodeItem(barcodeItem)
        }
    }

    init {
        beeper.setUp()
        // The collector runs in viewModelScope and finishes one action before taking the next, so
        // read-modify-write updates made by actions do not interleave with each other.
        barcodeActions.onEach {
            when (it) {
                is AddBarcode -> addBarcodeItem(it)
                is CounterUp -> {
                    val uuid = it.uuid
                    scannedBarcodes.value[uuid]?.let { barcodeData ->
                        scannedBarcodes.value =
                            scannedBarcodes.value.plus(uuid to barcodeData.copy(count = barcodeData.count + 1))
                    }
                }

                is CounterDown -> {
                    // A count above 1 goes down by one, while a count of 1 removes the entry and
                    // runs onDeleteBarcode; for example 3 becomes 2.
                    val uuid = it.uuid
                    scannedBarcodes.value[uuid]?.let { barcodeData ->
                        if (barcodeData.count > 1) {
                            scannedBarcodes.value =
                                scannedBarcodes.value.plus(uuid to barcodeData.copy(count = barcodeData.count - 1))
                        } else {
                            scannedBarcodes.value = scannedBarcodes.value.minus(uuid)
                            onDeleteBarcode(uuid)
                        }
                    }
                }

                is UpdateFormattedData -> {
                    // Updates for an id deleted in the meantime are dropped, so a mapping job
                    // finishing late does not bring the entry back.
                    if (scannedBarcodes.value[it.uuid] != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value.plus(it.uuid to it.data)
                    }
                }

                is DeleteBarcode -> {
                    val uuid = it.uuid
                    scannedBarcodes.value = scannedBarcodes.value.minus(uuid)
                    onDeleteBarcode(uuid)
                }

                is ClearAll -> {
                    // Unlike DeleteBarcode, this runs no onDeleteBarcode for the removed entries
                    // and leaves mapping jobs and cached data as they are.
                    scannedBarcodes.value = emptyMap()
                }

                is UpdateTimestamp -> {
                    val uuid = it.uuid
                    scannedBarcodes.value[uuid]?.let { barcodeData ->
                        scannedBarcodes.value =
                            scannedBarcodes.value.plus(uuid to barcodeData.copy(timestamp = nanoTimeMillis()))
                    }
                }

                is UpdateImage -> {
                    val uuid = it.uuid
                    val image = it.image
                    scannedBarcodes.value[uuid]?.let { barcodeData ->
                        scannedBarcodes.value =
                            scannedBarcodes.value.plus(uuid to barcodeData.copy(barcodeImageBitmap = image))
                    }
                }

                is SetCount -> {
                    val uuid = it.uuid
                    val count = it.count
                    scannedBarcodes.value[uuid]?.let { barcodeData ->
                        scannedBarcodes.value =
                            scannedBarcodes.value.plus(uuid to barcodeData.copy(count = count))
                    }
                }

                is RegisterExpectedBarcode -> onRegisterExpectedBarcode(it.barcodeItem)
                else -> {}
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Two detections with the same text and format share one entry; if getTextWithExtension
     * returns 12345 and the format name is EAN_13, the id is "12345_EAN_13".
     */
    protected open fun getUniqueBarcodeUUID(item: BarcodeItem): String {
        return "${item.getTextWithExtension()}_${item.format.name}"
    }

    /**
     * Count given to new entries and to the AddBarcode action sent by getFormattedData.
     */
    protected open val initialCount: Int
        get() = 1

    protected open suspend fun onDeleteBarcode(uuid: String) {}
    protected open suspend fun onBarcodeDataLoaded(uuid: String) {}
    protected open suspend fun onBarcodeDataError(uuid: String) {}
    protected open suspend fun onRegisterExpectedBarcode(barcode: ExpectedBarcode) {}
    private val isLoadingDefault: Boolean get() = barcodeItemMapper != null

    /**
     * Retries only entries marked isError; the failed jobs removed their ids from
     * barcodeMappingJobs and left nothing in barcodeMappedData, so the mapper is called again.
     */
    open suspend fun onRetryErrorClicked() {
        val retryBarcodes = scannedBarcodes.value.filter { it.value.isError }.values
        retryBarcodes.forEach {
            it.barcodeItem?.let { item ->
                mapDataForBarcodeItem(item)
            }
        }
    }

    /**
     * forceClose is not a suspend function, so the emission runs in a new viewModelScope
     * coroutine.
     */
    override fun forceClose() {
        viewModelScope.launch {
            resultFlow.emit(ViewModelResult.Action(ResultReason.Close))
        }
    }

    /**
     * Returns the stored entry, or a fresh one that is not yet in the map while an AddBarcode
     * action is sent in the background. Two calls before the collector runs send two actions, and
     * addBarcodeItem keeps only the first.
     */
    internal open fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        return scannedBarcodes.value[uuid] ?: getNewBarcodeData(barcodeItem).also {
            viewModelScope.launch(dispatcher) {
                barcodeActions.emit(
                    AddBarcode(
                        barcodeItem = barcodeItem,
                        count = initialCount,
                        withTimeStamp = false
                    )
                )
            }
        }
    }

    /**
     * Builds an entry without storing it; count is initialCount, and the bitmap comes from the
     * item's source image when it has one.
     */
    internal fun getNewBarcodeData(
        barcodeItem: BarcodeItem,
    ): BarcodeFormattedData {
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        val title = getName(barcodeItem.format)
        val subtitle = barcodeItem.getTextWithExtension()
        val barcodeImage = "BARCODE_IMAGE"
        val image = barcodeItem.sourceImage?.toBitmap()
        val formattedData = BarcodeFormattedData(
            uuid = uuid,
            title = subtitle,
            subtitle = title,
            barcodeImage = barcodeImage,
            barcodeImageBitmap = image,
            count = initialCount,
            isLoading = isLoadingDefault,
            barcodeItem = barcodeItem
        )
        return formattedData
    }

    /**
     * Starts at most one fetch per id. A cached result is used directly; otherwise the entry is
     * marked loading, the mapper is called and its result cached. A mapper error and no answer
     * within mappingTimeout both end in the IllegalStateException branch and mark the entry as an
     * error.
     */
    fun mapDataForBarcodeItem(barcodeItem: BarcodeItem) {
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        val mapper = barcodeInfoMapping?.barcodeItemMapper
        if (mapper != null) {
            if (!barcodeMappingJobs.value.containsKey(uuid)) {
                val job = viewModelScope.launch(dispatcher) {
                    try {
                        // withTimeoutOrNull returns null after 5000 ms, which becomes an
                        // IllegalStateException so a timeout is handled like a mapper error.
                        val result = barcodeMappedData[uuid] ?: withTimeoutOrNull(mappingTimeout) {
                            withContext(dispatcher) {
                                scannedBarcodes.value[uuid]?.let {
                                    barcodeActions.emit(
                                        UpdateFormattedData(
                                            uuid, it.copy(
                                                isLoading = true,
                                                isError = false
                                            )
                                        )
                                    )
                                }
                                val v2Item = barcodeItem.toV2(1)
                                loadData(mapper, v2Item).also {
                                    barcodeMappedData[uuid] = it
                                }
                            }
                        } ?: throw IllegalStateException("Mapping timeout")

                        // Removing the id lets a later call map this barcode again.
                        barcodeMappingJobs.value = barcodeMappingJobs.value.minus(uuid)

                        // Nothing is posted if the entry was deleted while mapping, but the data
                        // stays cached for the id.
                        scannedBarcodes.value[uuid]?.let {
                            barcodeActions.emit(
                                UpdateFormattedData(
                                    uuid, it.copy(
                                        title = result.title,
                                        subtitle = result.subtitle,
                                        barcodeImage = result.barcodeImage,
                                        isLoading = false,
                                        isError = false
                                    )
                                )
                            )

                            onBarcodeDataLoaded(uuid)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: IllegalStateException) {
                        // Clearing the id lets onRetryErrorClicked start a new job for this
                        // barcode.
                        barcodeMappingJobs.value = barcodeMappingJobs.value.minus(uuid)
                        scannedBarcodes.value[uuid]?.let {
                            barcodeActions.emit(
                                UpdateFormattedData(
                                    uuid, it.copy(
                                        isLoading = false,
                                        isError = true
                                    )
                                )
                            )
                            onBarcodeDataError(uuid)
                        }
                    }
                }

                barcodeMappingJobs.value = barcodeMappingJobs.value.plus(uuid to job)
            }
        } else {
            // Without a mapper there is nothing to fetch, so the entry counts as loaded at once;
            // this coroutine uses viewModelScope's own dispatcher, not dispatcher.
            viewModelScope.launch {
                onBarcodeDataLoaded(uuid)
            }
        }
    }

    /**
     * Pairs with beeper.setUp in init.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    var beepJob: Job? = null

    /**
     * While a beep is still playing, further calls return at once, so rapid scans do not stack
     * sounds; the job clears its own reference when playback returns.
     */
    protected suspend fun playBleepSound() {
        if (beepJob?.isActive == true) return
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    /**
     * Cancels every registered fetch and drops cached results, so barcodes mapped afterwards call
     * the mapper again; entries already in scannedBarcodes keep their current loading or error
     * flags.
     */
    protected fun resetMapping() {
        barcodeMappingJobs.value.forEach { it.value.cancel() }
        barcodeMappingJobs.value = emptyMap()
        barcodeMappedData.clear()
    }

    protected open fun resetScannedBarcodes() {
        scannedBarcodes.value = emptyMap()
    }

    /**
     * Scanning stays off for initialScanDelay milliseconds, so 500 enables frames after half a
     * second, while zero or less enables them at once.
     */
    protected fun setInitialScanDelay() {
        frameHandlerEnabled.value = false
        if (configuration.timeouts.initialScanDelay > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.initialScanDelay.toLong())
                frameHandlerEnabled.value = true
            }
        } else {
            frameHandlerEnabled.value = true
        }
    }

    /**
     * A frame could not be scanned (the licence was refused): the screen closes with the failure.
     */
    protected suspend fun handleScanFailure() {
        resultFlow.emit(ViewModelResult.Failure(ViewModelError.LicenseError))
    }

    /**
     * Emits AutoCancel after autoCancelTimeout milliseconds; zero or less starts no timer.
     */
    protected fun setUpAutoCancelTimeout() {
        if (configuration.timeouts.autoCancelTimeout > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.autoCancelTimeout.toLong())
                resultFlow.emit(ViewModelResult.Action(ResultReason.AutoCancel))
            }
        }
    }

    /**
     * Sound types other than the two beeps leave the previously set resource unchanged; the beep
     * and vibration switches are applied in every case.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrate: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> {
                beeper.setBleepResId(R.raw.bleep_modern)
            }

            SoundType.CLASSIC_BEEP -> {
                beeper.setBleepResId(R.raw.bleep)
            }

            else -> {}
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)

        beeper.setVibrationEnabled(vibrate)
    }

    /**
     * Uses the ForceCloseCallback implementation, named explicitly through the qualified super
     * call.
     */
    override fun submitCurrentResult() {
        super<ForceCloseCallback>.submitCurrentResult()
    }

    companion object {
        /**
         * Milliseconds a single mapping may take before its entry is marked as an error.
         */
        const val mappingTimeout = 5_000L
    }
}
