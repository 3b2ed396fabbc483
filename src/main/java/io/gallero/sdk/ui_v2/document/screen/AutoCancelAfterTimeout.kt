package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import kotlinx.coroutines.delay

/**
 * Waits [autoCancelTimeout] milliseconds, then emits a timeout event to the activity.
 * Launched from [DocumentScannerHostViewModel.setUpAutoCancelTimeout].
 */
internal suspend fun autoCancelAfterTimeout(
    autoCancelTimeout: Int,
    model: DocumentScannerHostViewModel,
) {
    // A zero or negative timeout makes delay return at once, so the event fires immediately.
    delay(autoCancelTimeout.toLong())
    // If the coroutine is cancelled during the delay, no timeout event is sent.
    model.activityEvents.emit(SnappingTimeout)
}
