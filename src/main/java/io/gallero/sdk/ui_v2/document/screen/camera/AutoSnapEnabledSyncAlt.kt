/*
 * Each invocation ignores its CoroutineScope, takes whatever controller the shared state holds
 * right now and updates its enabled flag from the current auto-capture and progress values.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import kotlinx.coroutines.CoroutineScope

internal class AutoSnapEnabledSyncAlt(
    private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>,
    private val autoCapture: State<Boolean>,
    private val showProgress: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Auto-snapping runs only while auto capture is on and no progress is shown
        val value: BaseAutoSnappingController<*>? = documentAutosnappingController.value
        // Both states are read only at call time, so it must run again after either changes; with
        // no controller held there is nothing to update.
        value?.isEnabled = autoCapture.value && !showProgress.value
    }
}
