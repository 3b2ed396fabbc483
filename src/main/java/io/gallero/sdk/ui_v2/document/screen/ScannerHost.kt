package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the document scanner's host (DocumentScannerHostViewModel) offers to all of its screens:
 * the loading and progress state that it shows over them and the dialog that it shows.
 */
internal interface ScannerHostCallbacks {
    val loadingState: MutableStateFlow<Boolean>

    val progressState: StateFlow<ProgressType?>

    suspend fun showDialog(handler: GalleroDialogHandler)

    fun setProgress(progressType: ProgressType)

    fun clearProgress()
}

/**
 * How the host hears from its screens about the document: refresh the page state after a change,
 * or end the flow because of an error.
 */
internal interface ScannerLifecycleCallbacks {
    suspend fun updateCurrentPage()

    fun documentError(error: String)
}

/**
 * Back navigation between the host's screens; at the first screen it leaves the scanner.
 */
internal interface ScreenNavigation {
    fun goBack()

    suspend fun navigateBack()
}

/**
 * The progress that the host shows over its screens while a long step runs.
 */
enum class ProgressType {
    Indeterminate,
    Processing,
    Rotating,
    Saving,
}

/**
 * Events from the host to its view: [ImportImageEvent] opens the image picker.
 */
internal sealed interface ScreenEvent

internal object ImportImageEvent : ScreenEvent

/**
 * The navigation routes of the host's screens; toString() is the route to navigate to (the
 * destinations are registered in documentScannerNavGraph).
 */
internal data class AcknowledgementRoute(val pageId: String) {
    override fun toString(): String = "acknowledgement/$pageId"
}

internal data class CropRoute(val pageId: String) {
    override fun toString(): String = "cropping/$pageId"
}

internal data class ReviewRoute(val pageId: String?) {
    override fun toString(): String = if (pageId == null) "review" else "review?pageId=$pageId"
}

/**
 * The routes by which the review screen recognises the camera screen in the back stack.
 */
internal sealed class ScanScreenRoute {
    object CameraScreenRoute : ScanScreenRoute() {
        override fun toString(): String = "scanImport"
    }
}
