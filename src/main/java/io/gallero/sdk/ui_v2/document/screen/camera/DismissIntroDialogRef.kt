/*
 * Wraps the view model's introduction-hiding call as a no-argument function value.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class DismissIntroDialogRef(private val viewModel: DocumentCameraViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.hideIntroduction()
    }
}
