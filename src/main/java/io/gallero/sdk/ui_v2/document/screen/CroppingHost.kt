package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.docprocessing.Document
import kotlinx.coroutines.flow.StateFlow

/**
 * The cropping screen's own host (CroppingHostViewModel, behind CroppingActivity): the document
 * that it crops a page of, ...
 */
internal interface DocumentHost {
    val document: Document
}

/**
 * ... the progress that it shows over the screen ...
 */
internal interface ProgressHost {
    val progressFlow: StateFlow<ProgressType?>

    fun setProgress(progressType: ProgressType)

    fun clearProgress()
}

/**
 * ... and the ways out of the screen.
 */
internal interface CroppingActions {
    fun goBack()

    suspend fun dismissCropping()
}
