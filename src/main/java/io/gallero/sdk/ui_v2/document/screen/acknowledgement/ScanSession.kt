package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import io.gallero.sdk.docprocessing.Document

/**
 * What the document scanner's host offers to the acknowledgement screen: the document, and the
 * two answers to the question whether the page just taken is good enough.
 */
interface ScanSession {
    val document: Document

    /** The page is kept; the flow goes on (back to the camera or to the review). */
    suspend fun acknowledgementUseCurrentPage(pageId: String)

    /** The page is deleted and the camera shows again. */
    suspend fun acknowledgementRetakePage(pageId: String)
}
