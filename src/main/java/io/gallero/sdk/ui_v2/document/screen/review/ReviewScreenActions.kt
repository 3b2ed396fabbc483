package io.gallero.sdk.ui_v2.document.screen.review

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlinx.coroutines.flow.StateFlow

/**
 * What the document scanner's host offers to the review screen: the document, the progress shown
 * over the screen, and the ways on from the page shown (add, retake, crop, delete, reorder,
 * submit).
 */
internal interface ReviewScreenActions {
    val document: Document

    val progressState: StateFlow<ProgressType?>

    fun goBack()

    fun setProgress(progressType: ProgressType)

    fun clearProgress()

    suspend fun reviewSubmitDocument()

    suspend fun reviewAddPage(currentPage: String)

    suspend fun reviewRetakePage(pageId: String)

    suspend fun reviewNavigatePageCrop(pageId: String)

    suspend fun reviewShowDeletePageDialog(pageId: String)

    suspend fun reviewShowDeleteAllDialog()

    suspend fun reviewNavigateReorder()
}
