package io.gallero.sdk.ui_v2.document.screen.reorder

import io.gallero.sdk.docprocessing.Document

/**
 * What the document scanner's host offers to the reorder screen: the document, storing the new
 * order, and the way back.
 */
interface ReorderScreenActions {
    val document: Document

    suspend fun reorderApplyOrder(pageIds: List<String>)

    suspend fun navigateBack()
}
