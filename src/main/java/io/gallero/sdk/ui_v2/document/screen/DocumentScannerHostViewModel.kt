/*
 * Holds the state and navigation of a document scanning flow shared by the camera,
 * acknowledgement, review, crop and reorder screens, and implements each screen's action interface
 * against one Document. Screens call the suspend actions. The view model changes the document on
 * the IO or background dispatcher, publishes the page count and last-page URI as state flows, and
 * drives a weakly held NavController on the main dispatcher. Results leave through flows:
 * resultDocumentIds carries the finished document uuid, activityEvents carries close reasons, and
 * screenEvents requests image import. The host must set navControllerReference before navigation
 * actions can act, because while the reference is empty those calls do nothing.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import io.gallero.sap.SdkFeature
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.ForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.ScannerCloseResult
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.ScanSession
import io.gallero.sdk.ui_v2.document.screen.camera.CameraScreenActions
import io.gallero.sdk.ui_v2.document.screen.camera.CameraScreenActions.CameraState
import io.gallero.sdk.ui_v2.document.screen.crop.ScanSession as CropScanSession
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderScreenActions
import io.gallero.sdk.ui_v2.document.screen.review.ReviewScreenActions
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import io.gallero.sdk.util.log.LoggerProvider
import licensing.SapManagerProvider
import storage.DocumentStorage
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * The three dispatchers split the work: ioDispatcher for file-level document operations,
 * backgroundDispatcher for page edits and timers, and mainDispatcher for every NavController call.
 */
internal class DocumentScannerHostViewModel(
    val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration,
    internal val documentStorage: DocumentStorage,
    internal val pageFileStorage: PageFileStorage,
    internal val fileIOProcessor: FileIOProcessor,
    internal val documentApi: DocumentApi,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    internal val mainDispatcher: CoroutineContext,
) : ViewModel(),
    ScannerHostCallbacks,
    ScannerLifecycleCallbacks,
    ScreenNavigation,
    CameraScreenActions,
    ScanSession,
    ReorderScreenActions,
    CropScanSession,
    ReviewScreenActions,
    ForceCloseCallback {
    /**
     * The first access blocks its calling thread until createDocument finishes on ioDispatcher.
     * isNewSession reads document during construction, so the document is created when the view
     * model is built.
     */
    override val document: Document by lazy {
        runBlocking(ioDispatcher) {
            createDocument()
        }
    }

    /**
     * Set to true while the cancel confirmation is shown for a draft with pages. It is cleared
     * when that dialog is cancelled, dismissed by back, or when closing finishes.
     */
    override val loadingState = MutableStateFlow(false)

    private val _progressState = MutableStateFlow<ProgressType?>(null)

    override val progressState: StateFlow<ProgressType?> = _progressState

    val dialogHandlerState = MutableStateFlow<GalleroDialogHandler?>(null)

    /**
     * Idle for ordinary capture, Captured(pageId) after review asked for another page, and
     * Showing(pageId) while an existing page is being retaken.
     */
    private var _cameraState = MutableStateFlow<CameraState>(CameraState.Idle)

    override val cameraState: StateFlow<CameraState>
        get() = _cameraState

    override val uriEvents = MutableSharedFlow<Uri?>()

    val screenEvents = MutableSharedFlow<ScreenEvent>()

    /**
     * replay = 1 keeps the latest close result, so a result emitted before the activity starts
     * collecting (for example by the licence check in init) is still delivered.
     */
    val activityEvents = MutableSharedFlow<ScannerCloseResult>(replay = 1)

    val resultDocumentIds = MutableSharedFlow<String>()

    override val pageCount = MutableStateFlow(0)

    override val resultUriState = MutableStateFlow<Uri?>(null)

    /**
     * With no buffer and SUSPEND, each emit in goBack waits until the throttled collector takes
     * the event.
     */
    private val goBackEvents = MutableSharedFlow<Unit>(onBufferOverflow = BufferOverflow.SUSPEND)

    var navControllerReference: WeakReference<NavHostController> = WeakReference(null)

    /**
     * This is false only for the draft document when cleanScanningSession is set. In that case
     * init wipes pages left from an earlier session instead of restoring the last page.
     */
    private val isNewSession = (document.uuid != "_draft_document_uuid_")
            || !configuration.cleanScanningSession

    override val documentAnalysisMode: DocumentAnalysisMode
        get() = configuration.outputSettings.documentAnalysisMode

    private val currentNavController: NavController?
        get() = navControllerReference.get()

    init {
        viewModelScope.launch(backgroundDispatcher) {
            if (isNewSession) {
                updateCurrentPage()
            } else {
                document.clearPages()
            }
        }

        // Back presses pass through a 200 ms throttle before goBackBlocking runs, so a burst of
        // presses does not pop several screens.
        goBackEvents
            .throttleFirst(windowDuration = 200L)
            .onEach { goBackBlocking() }
            .launchIn(viewModelScope)

        viewModelScope.launch { checkLicense() }

        setUpAutoCancelTimeout()
    }

    private suspend fun checkLicense() {
        // A missing EdgeDetection feature closes the scanner as refused by the licence
        // (LicenseInvalid: the activity's result 501). The replayed activity event delivers it even
        // if it fires before collection starts.
        if (!SapManagerProvider.get().checkFeature(SdkFeature.EdgeDetection)) {
            LoggerProvider.logger.e(TAG, "License is not valid or feature SdkFeature.EdgeDetection is not enabled")
            emitCloseResult()
        }
    }

    /**
     * The document is deleted before the close reason is emitted, so the activity never receives a
     * result while the files still exist.
     */
    internal suspend fun closeScreenAndDeleteDocument(closeReason: ScannerCloseResult = CancelScanning) {
        withContext(ioDispatcher) {
            document.delete()
        }
        activityEvents.emit(closeReason)
        loadingState.value = false
    }

    suspend fun reportMissingDocument(searchKey: String) {
        documentError("Document with given uuid=\"$searchKey\" don't exist")
    }

    /**
     * For example, a limit of 5 with 3 pages gives 2. A limit of 0 gives Int.MAX_VALUE minus the
     * page count, which stays positive. The result is negative if the document already holds more
     * pages than the limit.
     */
    override suspend fun pagesLeftToScan(): Int = getPagesScanLimit() - document.pages.size

    // a limit of 0 means no limit
    override suspend fun getPagesScanLimit(): Int {
        val pagesScanLimit = configuration.outputSettings.pagesScanLimit
        return if (pagesScanLimit == 0) Int.MAX_VALUE else pagesScanLimit
    }

    override fun goBack() {
        viewModelScope.launch {
            goBackEvents.emit(Unit)
        }
    }

    override suspend fun navigateBack() {
        goBack()
    }

    /**
     * Back handling runs in a fixed order. An open dialog is handled first; only when no dialog is
     * shown does the current route decide whether to ignore back, pop the screen, or close the
     * scanner.
     */
    private suspend fun goBackBlocking() {
        // first dismiss dialog, if any
        if (dialogHandlerState.value != null) {
            dialogHandlerState.value?.let {
                if (it.shouldLock) {
                    // a locked dialog stays open
                    return
                } else {
                    dialogHandlerState.value = null
                    if (loadingState.value) {
                        loadingState.value = false
                    }
                }
            }
        } else {
            val currentRoute = currentNavController
                ?.currentBackStackEntry
                ?.destination
                ?.route
            // Routes are matched by substring, so any route whose name contains "acknowledgement"
            // or "review" falls into these branches.
            if (currentRoute?.contains("acknowledgement") == true) {
                // ignoring back button on acknowledgement screen
                return
            } else if (currentRoute?.contains("review") == true) {
                // resetting the camera before leaving the review screen
                runBlocking {
                    // Leaving review resets the camera to Idle and shows the last page again. This
                    // undoes any Captured or Showing state that review had set.
                    resetCameraToIdle()
                }
            }

            // maybe we can pop from stack
            withContext(mainDispatcher) {
                // navigateUp returns false when nothing is left to pop, meaning the camera is the
                // root screen.
                if (currentNavController?.navigateUp() != true) {
                    // we are essentially in root of the nav stack
                    // we need to close the camera scanner
                    if (document.uuid == "_draft_document_uuid_" && document.pages.isNotEmpty()) {
                        loadingState.value = true
                        // apply changes the shared configuration object itself, so the action
                        // button stays hidden for every later use of this dialog config.
                        val config = configuration.screens.camera.cancelAlertDialog.apply {
                            actionButton.visible = false
                        }
                        val dialog = GalleroDialogHandler(
                            config = config,
                            shouldLock = false,
                            okButtonClick = {
                                viewModelScope.launch(ioDispatcher) {
                                    closeScreenAndDeleteDocument()
                                }
                            },
                            cancelButtonClick = {
                                loadingState.value = false
                            }
                        )
                        showDialog(dialog)
                    } else {
                        activityEvents.emit(CancelScanning)
                    }
                }
            }
        }
    }

    /**
     * Each wrapped button first clears dialogHandlerState and then runs the caller's callback, so
     * any button closes the dialog. Setting the state replaces whatever dialog was already shown.
     */
    override suspend fun showDialog(handler: GalleroDialogHandler) {
        val modifiedHandler = handler.copy(
            okButtonClick = {
                dialogHandlerState.value = null
                handler.okButtonClick.invoke()
            },
            actionButtonClick = {
                dialogHandlerState.value = null
                handler.actionButtonClick.invoke()
            },
            cancelButtonClick = {
                dialogHandlerState.value = null
                handler.cancelButtonClick.invoke()
            },
        )
        dialogHandlerState.value = modifiedHandler
    }

    private fun updatePageState(
        pagesCount: Int,
        page: Page?,
    ) {
        pageCount.value = pagesCount
        resultUriState.value = page?.imageUri
    }

    private fun resetPageState() {
        pageCount.value = 0
        resultUriState.value = null
    }

    /**
     * A draft is renamed to a random UUID before its id is emitted, so the reported uuid is never
     * the draft marker. The progress indicator stays on Saving only while the rename runs.
     */
    private suspend fun returnResultDocument() {
        setProgress(ProgressType.Saving)
        if (document.uuid == "_draft_document_uuid_") {
            withContext(ioDispatcher) {
                document.rename(UUID.randomUUID().toString())
            }
        }
        clearProgress()
        resultDocumentIds.emit(document.uuid)
    }

    override suspend fun reviewSubmitDocument() {
        returnResultDocument()
    }

    override suspend fun emitCancelResult() {
        activityEvents.emit(CancelScanning)
    }

    /**
     * Despite its generic name, this always reports LicenseInvalid. It is the path checkLicense
     * uses.
     */
    override suspend fun emitCloseResult() {
        activityEvents.emit(LicenseInvalid)
    }

    override suspend fun requestImageImport() {
        screenEvents.emit(ImportImageEvent)
    }

    /**
     * Used when review sends the user back for another page. The count is the full page count, and
     * the URI is the chosen page, or null if the id is not found.
     */
    private fun updateCameraPage(pageId: String) {
        _cameraState.value = CameraState.Captured(pageId)
        val page = document.findPage(pageId)
        updatePageState(document.pages.size, page)
    }

    private suspend fun resetCameraToIdle() {
        _cameraState.value = CameraState.Idle
        updateCurrentPage()
    }

    /**
     * While a page is being retaken, the count is forced to 1 whatever the document holds, and the
     * camera shows only that page.
     */
    private fun showPageInCamera(pageId: String) {
        _cameraState.value = CameraState.Showing(pageId)
        updatePageState(1, document.findPage(pageId))
    }

    /**
     * The last page is treated as current. For an empty document this sets the count to 0 and the
     * URI to null.
     */
    override suspend fun updateCurrentPage() {
        val currentPage = document.pages.lastOrNull()
        updatePageState(document.pages.size, currentPage)
    }

    override suspend fun reviewNavigateReorder(): Unit = withContext(mainDispatcher) {
        currentNavController?.navigate("reorder")
    }

    /**
     * Pops review off the stack to return to the camera in Captured state.
     */
    override suspend fun reviewAddPage(currentPage: String) {
        withContext(mainDispatcher) {
            updateCameraPage(currentPage)
            currentNavController?.popBackStack()
        }
    }

    override suspend fun reviewNavigatePageCrop(pageId: String): Unit = withContext(mainDispatcher) {
        currentNavController?.navigate(CropRoute(pageId).toString())
    }

    /**
     * shouldLock = true means back cannot dismiss this dialog (see goBackBlocking). The action
     * button switches to retaking the page instead of deleting it.
     */
    override suspend fun reviewShowDeletePageDialog(pageId: String) {
        showDialog(
            GalleroDialogHandler(
                config = configuration.screens.review.deletePageAlertDialog,
                shouldLock = true,
                okButtonClick = {
                    viewModelScope.launch(backgroundDispatcher) {
                        document.removePageById(pageId)
                        updateCurrentPage()
                    }
                },
                actionButtonClick = {
                    viewModelScope.launch {
                        reviewRetakePage(pageId)
                    }
                }
            )
        )
    }

    override suspend fun reviewRetakePage(pageId: String) {
        withContext(mainDispatcher) {
            showPageInCamera(pageId)
            currentNavController?.popBackStack()
        }
    }

    override suspend fun reviewShowDeleteAllDialog() {
        val deleteAllPagesAlertDialog = configuration.screens.review.deleteAllPagesAlertDialog
        // This setting is written into the shared configuration, so the action button also stays
        // hidden on later showings.
        deleteAllPagesAlertDialog.actionButton.visible = false
        showDialog(
            GalleroDialogHandler(
                config = deleteAllPagesAlertDialog,
                shouldLock = true,
                okButtonClick = {
                    viewModelScope.launch(backgroundDispatcher) {
                        document.clearPages()
                        updateCurrentPage()
                    }
                }
            )
        )
    }

    override suspend fun cameraNavigateAcknowledgement(page: Page): Unit = withContext(mainDispatcher) {
        currentNavController?.navigate(AcknowledgementRoute(page.uuid).toString())
    }

    override suspend fun cameraNavigateReviewOrSubmit(pageId: String?): Unit = withContext(mainDispatcher) {
        // With review enabled, the stack is popped up to "scanImport" (which stays) before review
        // is pushed, so repeated captures do not stack review screens. With review disabled, the
        // document is returned at once.
        if (configuration.screens.review.enabled) {
            currentNavController?.navigate(
                ReviewRoute(pageId).toString(),
                NavOptions.Builder().setPopUpTo("scanImport", false).build()
            )
        } else {
            returnResultDocument()
        }
    }

    // removes the page that is being retaken
    override suspend fun deleteRetakenPage() {
        // This only acts in Showing state. In every other state nothing is removed.
        val state = cameraState.value as? CameraState.Showing
        state?.pageId?.let { document.removePageById(it) }
    }

    /**
     * The next step depends on how the page was captured. Captured goes to review. Idle returns to
     * the camera while the limit allows more pages (limit 3 with 2 pages leaves 1, so it pops) and
     * otherwise submits or reviews; with 3 pages, 0 are left. Showing deletes the page being
     * replaced, then continues to review.
     */
    override suspend fun acknowledgementUseCurrentPage(pageId: String) {
        updateCurrentPage()
        when (cameraState.value) {
            is CameraState.Captured -> cameraNavigateReviewOrSubmit(pageId)
            CameraState.Idle -> {
                if (pagesLeftToScan() > 0) {
                    currentNavController?.popBackStack()
                } else {
                    cameraNavigateReviewOrSubmit(null)
                }
            }
            is CameraState.Showing -> {
                deleteRetakenPage()
                cameraNavigateReviewOrSubmit(pageId)
            }
        }
    }

    override suspend fun acknowledgementRetakePage(pageId: String) {
        // Launched rather than awaited, so the caller returns before the page is removed and the
        // screen is popped.
        viewModelScope.launch(ioDispatcher) {
            document.removePageById(pageId)
            withContext(mainDispatcher) {
                currentNavController?.popBackStack()
            }
        }
    }

    override suspend fun notifyCroppingApplied() {
        // The cropped page shows on the review screen, back where cropping was started.
        navigateBack()
    }

    /**
     * Persisting after reordering keeps the saved order in line with the list in memory.
     * Refreshing afterwards makes the last page in the new order the current page.
     */
    override suspend fun reorderApplyOrder(pageIds: List<String>) {
        document.reorderPages(pageIds)
        // reorderPages changes only the list in memory: the new order is written to the metadata.
        document.save()
        updateCurrentPage()
    }

    /**
     * Errors close the scanner with a failure reason that carries the message instead of throwing.
     */
    override fun documentError(error: String) {
        viewModelScope.launch {
            activityEvents.emit(CloseReasonFailure(error))
        }
    }

    /**
     * Used both externally and by the auto-cancel timer. It closes whatever screen is showing,
     * without any confirmation dialog.
     */
    override fun forceClose() {
        viewModelScope.launch {
            // a draft document with pages gets deleted before closing
            if (document.uuid == "_draft_document_uuid_" && document.pages.isNotEmpty()) {
                closeScreenAndDeleteDocument(CloseReasonDismissed)
            } else {
                // otherwise just close
                activityEvents.emit(CloseReasonDismissed)
            }
        }
    }

    override fun submitCurrentResult() {
        viewModelScope.launch {
            returnResultDocument()
        }
    }

    private fun setUpAutoCancelTimeout() {
        // The timeout is in milliseconds because it is passed to delay. A value of 0 or less
        // disables it. For example, 30000 force-closes the scanner 30 s after the view model is
        // created, unless viewModelScope is cancelled first.
        configuration.screens.camera.timeouts.autoCancelTimeout.takeIf { it > 0 }?.let {
            viewModelScope.launch(backgroundDispatcher) {
                delay(it.toLong())
                forceClose()
            }
        }
    }

    /**
     * progressState exposes this value read-only. A null value means no progress indicator is
     * shown.
     */
    override fun setProgress(progressType: ProgressType) {
        _progressState.value = progressType
    }

    override fun clearProgress() {
        _progressState.value = null
    }

    private companion object {
        private const val TAG = "DocScannerHostViewModel"
    }
}
