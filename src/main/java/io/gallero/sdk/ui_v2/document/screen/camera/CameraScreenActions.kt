package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the document scanner's host offers to its camera screen: the document, the page state that
 * the camera shows (count, last page, retake or add state), imported images, and the ways on
 * (acknowledgement, review, end of the flow).
 */
interface CameraScreenActions {

    /**
     * Whether the camera adds pages at the end ([Idle]), after a given page ([Captured], asked for
     * from the review screen) or in place of a given page ([Showing], a retake).
     */
    sealed class CameraState {
        object Idle : CameraState()

        data class Captured(val pageId: String) : CameraState()

        data class Showing(val pageId: String) : CameraState()
    }

    val document: Document

    val cameraState: StateFlow<CameraState>

    val uriEvents: MutableSharedFlow<Uri?>

    val pageCount: MutableStateFlow<Int>

    val resultUriState: MutableStateFlow<Uri?>

    val documentAnalysisMode: DocumentAnalysisMode

    suspend fun pagesLeftToScan(): Int

    suspend fun getPagesScanLimit(): Int

    suspend fun requestImageImport()

    suspend fun cameraNavigateAcknowledgement(page: Page)

    suspend fun cameraNavigateReviewOrSubmit(pageId: String?)

    suspend fun deleteRetakenPage()

    suspend fun emitCancelResult()

    suspend fun emitCloseResult()
}
