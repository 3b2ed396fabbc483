/*
 * Disposable-effect body that does no setup of its own and returns a disposal result sharing this
 * controller state, so leaving the effect cleans up whichever controller is current then.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import io.gallero.sdk.document.DocumentAutoSnappingController

internal class AutoSnappingEffectLambda(private val documentAutosnappingController: MutableState<DocumentAutoSnappingController?>) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return AutoSnappingDisposable(
            documentAutosnappingController
        )
    }
}
