package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import java.lang.ref.WeakReference

/**
 * Effect result that releases the view model's navigation controller reference on dispose.
 */
internal class ViewModelReleaseEffect(private val hostViewModel: DocumentScannerHostViewModel) :
    DisposableEffectResult {

    /**
     * Runs when the effect leaves composition; the setter takes a reference, so an empty one
     * stands for no controller.
     */
    override fun dispose() {
        // Clear the navigation controller reference held by the view model.
        hostViewModel.navControllerReference = WeakReference(null)
    }
}
