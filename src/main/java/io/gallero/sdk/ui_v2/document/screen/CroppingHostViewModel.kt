package io.gallero.sdk.ui_v2.document.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.screen.crop.ScanSession
import io.gallero.sdk.util.log.LoggerProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import storage.DocumentStorage

/**
 * A host ViewModel for the cropping flow.
 * Manages the state and data for the cropping flow.
 *
 * @property configuration The configuration for the cropping screen.
 * @property documentStorage The GalleroSDK class to work with documents.
 * @property pageFileStorage The storage for the document pages data.
 * @property fileIOProcessor The util to deal with file IO operations.
 * @property documentApi The document API.
 * @property ioDispatcher The coroutine dispatcher for IO operations.
 * @property backgroundDispatcher The coroutine dispatcher for background operations.
 * @property mainDispatcher The coroutine dispatcher for the main operations.
 */
internal class CroppingHostViewModel(
    // Configuration and dependencies
    val configuration: CroppingConfiguration,
    private val documentStorage: DocumentStorage,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentApi: DocumentApi,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    private val mainDispatcher: CoroutineContext
) : ViewModel(), DocumentHost, ProgressHost, CroppingActions, ScanSession {

    /**
     * Blocks the constructing thread until the existence check on ioDispatcher finishes. A missing
     * document does not throw; the failure goes out through events, and a Document for that uuid
     * is still built.
     */
    override val document: Document = runBlocking(ioDispatcher) {
        val documentUuid = configuration.documentUuid
        val documentExists = documentApi.hasDocument(documentUuid)
        if (!documentExists) {
            handleMissingDocument(documentUuid)
        }

        Document(
            documentStorage = documentStorage,
            pageFileStorage = pageFileStorage,
            fileIOProcessor = fileIOProcessor,
            documentId = documentUuid,
            documentImageSizeLimit = Document.defaultSizeLimit,
        )
    }

    val dialogHandler = MutableStateFlow<GalleroDialogHandler?>(null)

    // Document Cropping ViewModel Flows
    val events: MutableSharedFlow<ScannerCloseResult> = MutableSharedFlow(replay = 1)
    /**
     * No replay and no buffer, so an emission made while nothing collects is lost.
     */
    val croppingApplied: MutableSharedFlow<Unit> = MutableSharedFlow()

    // ViewModel Progress Flows
    private val progress = MutableStateFlow<ProgressType?>(null)
    /**
     * Read-only view of progress; null means no progress is shown.
     */
    override val progressFlow: StateFlow<ProgressType?> = progress

    /**
     * No buffer, so emit suspends until the collector in init is ready; goBack launches it so
     * callers never wait.
     */
    private val goBackEvents = MutableSharedFlow<Unit>(onBufferOverflow = BufferOverflow.SUSPEND)

    init {
        LoggerProvider.logger.d(TAG, "DocumentScannerHostViewModel created")
        // Back presses pass through throttleFirst with a 200 ms window before reaching
        // dismissDialog, so a fast double press is not read as two.
        goBackEvents.throttleFirst(200).onEach {
            dismissDialog()
        }.launchIn(viewModelScope)
    }

    override fun goBack() {
        viewModelScope.launch { goBackEvents.emit(Unit) }
    }

    override suspend fun dismissCropping() {
        // Nothing to do here.
    }

    /**
     * A back press closes an open dialog first and cancels scanning only when no dialog is open.
     */
    private suspend fun dismissDialog() {
        val dialogOpen = dialogHandler.value
        if (dialogOpen != null) {
            // An open dialog is closed unless it is locked
            if (!dialogOpen.shouldLock) {
                dialogHandler.value = null
            }
            // Returns even for a locked dialog, so back never cancels scanning while any dialog is
            // shown.
            return
        }
        else {
            events.emit(CancelScanning)
        }
    }

    override fun setProgress(progressType: ProgressType) {
        progress.value = progressType
    }

    override fun clearProgress() {
        progress.value = null
    }

    override fun documentError(error: String) {
        viewModelScope.launch {
            LoggerProvider.logger.e(TAG, error)
            events.emit(CloseReasonFailure(error))
        }
    }

    override suspend fun notifyCroppingApplied() {
        // Launched rather than emitted here, so this returns before collectors receive the event.
        viewModelScope.launch {
            croppingApplied.emit(Unit)
        }
    }

    suspend fun handleMissingDocument(documentUuid: String) {
        documentError("Document with given uuid=\"$documentUuid\" don't exist")
    }

    companion object {
        private const val TAG = "DocScannerHostViewModel"
    }
}
