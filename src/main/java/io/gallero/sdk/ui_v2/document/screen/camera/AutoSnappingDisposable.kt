/*
 * Disposal result that calls cleanup on the auto-snapping controller when disposed, doing nothing
 * if none is held.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController

internal class AutoSnappingDisposable(private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>) : DisposableEffectResult {
    override fun dispose() {
        // Read at dispose time rather than at creation, so a controller set later is still the one
        // cleaned up.
        val value: BaseAutoSnappingController<*>? = documentAutosnappingController.value
        value?.cleanup()
    }
}
