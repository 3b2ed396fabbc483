package io.gallero.sdk.ui_v2.document.screen.crop

import io.gallero.sdk.docprocessing.Document

/**
 * What a host (the document scanner's or the cropping screen's own) offers to the cropping
 * screen: the document, the end of the flow with an error, and the way on once the crop is done.
 */
interface ScanSession {
    val document: Document

    fun documentError(error: String)

    /** The page was cropped (or left as it was): the host goes on. */
    suspend fun notifyCroppingApplied()
}
