/*
 * Suspend function object whose CoroutineScope argument goes unused; each call reads the
 * controller now held in the shared state and sets its enabled flag from the auto-capture and
 * progress states.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import kotlinx.coroutines.CoroutineScope

internal class AutoSnapEnabledSync(
    private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>,
    private val autoCapture: State<Boolean>,
    private val showProgress: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Auto-snapping runs only while auto capture is on and no progress is shown
        val value: BaseAutoSnappingController<*>? = documentAutosnappingController.value
        // With auto capture on and progress shown, the flag becomes false; a null controller skips
        // the assignment entirely.
        value?.isEnabled = autoCapture.value && !showProgress.value
    }
}
