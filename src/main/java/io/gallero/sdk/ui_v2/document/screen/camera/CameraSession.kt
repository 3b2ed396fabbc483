package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.screen.ScannerHostCallbacks
import io.gallero.sdk.ui_v2.document.screen.ScannerLifecycleCallbacks
import io.gallero.sdk.ui_v2.document.screen.camera.CameraScreenActions.CameraState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The scanning session as DocumentCameraViewModel sees it: the host's document and page state,
 * and the host's ways on after a page was taken.
 */
class CameraSession internal constructor(
    private val actions: CameraScreenActions,
    private val host: ScannerHostCallbacks,
    private val lifecycle: ScannerLifecycleCallbacks,
) {
    val document: Document
        get() = actions.document

    /** True while the host shows a dialog or is busy; the camera analyses no frames then. */
    fun isPaused(): StateFlow<Boolean> = host.loadingState

    fun documentCounter(): StateFlow<Int> = actions.pageCount

    fun lastPageImageUri(): StateFlow<Uri?> = actions.resultUriState

    /** The images that the user picked to import. */
    fun imports(): SharedFlow<Uri?> = actions.uriEvents

    fun state(): StateFlow<CameraState> = actions.cameraState

    fun analysisMode(): DocumentAnalysisMode = actions.documentAnalysisMode

    suspend fun pageCount(): Int = actions.document.pages.size

    suspend fun remainingPageCount(): Int = actions.pagesLeftToScan()

    /** Ends the flow with the error. */
    fun logError(message: String) = lifecycle.documentError(message)

    suspend fun showDialog(handler: GalleroDialogHandler) = host.showDialog(handler)

    /** The page needs the user's acknowledgement: opens the acknowledgement screen for it. */
    suspend fun savePage(page: Page) = actions.cameraNavigateAcknowledgement(page)

    /** A page was added after the page asked for: the page state is brought up to date. */
    suspend fun finishCapturing() = lifecycle.updateCurrentPage()

    /**
     * Goes on to the review screen (or submits the document when it has none). A retaken page
     * replaces the page it was taken for, which is deleted first.
     */
    suspend fun openReview(pageId: String?) {
        if (actions.cameraState.value is CameraState.Showing) {
            actions.deleteRetakenPage()
        }
        lifecycle.updateCurrentPage()
        actions.cameraNavigateReviewOrSubmit(pageId)
    }

    /** Scanning starts over: the page state is read again from the document. */
    suspend fun reset() = lifecycle.updateCurrentPage()

    /** The snap feedback is over: the new page shows in the page counter and preview. */
    suspend fun resultShown() = lifecycle.updateCurrentPage()

    /** Opens the image picker; the picked images arrive through [imports]. */
    suspend fun requestImageImport() = actions.requestImageImport()

    /** Without the camera permission the flow ends as cancelled. */
    suspend fun permissionDenied() = actions.emitCancelResult()
}
